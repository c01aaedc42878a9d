/*
 * toMe stores the listener in a static field and starts the screen with maxCount, type and single
 * as extras. onCreate reads those extras, fills images from MediaStore and binds the grid. Taps go
 * through pick, which edits selected; selected is the ordered list read by both the cell badges
 * and the done label. finishWithResult hands a copy of selected to the stored listener once and
 * clears the field; onDestroy clears it when the screen finishes any other way.
 */
package com.telnonix.ui.pickImg;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.app.R;
import com.bumptech.glide.Glide;
import com.telnonix.BaseActivity;
import com.telnonix.utils.AbViewHolder;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.TShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's pictures, newest first, for picking up to maxCount of them. "完成" hands
 * the picked file paths, in the order they were tapped, to the listener given to toMe together
 * with the type passed there; leaving with the back key reports nothing.
 */
public class SelectImageActivity extends BaseActivity {

    public interface SelectImageListener {
        void selectSuccess(int type, List<String> pathList);
    }

    /**
     * Static because an Intent cannot carry a listener object; it holds one listener at a time,
     * and a second toMe replaces the first.
     */
    private static SelectImageListener selectListener;

    /**
     * Paths of every picture shown, in grid order; grid positions index into this list.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Picked paths in tap order; a path's index plus 1 is the number on its badge.
     */
    private final List<String> selected = new ArrayList<>();
    private int maxCount;
    private int type;
    private boolean single;
    /**
     * Side of each square cell in pixels.
     */
    private int cellSize;
    private int checkedColor;
    private int uncheckedColor;
    private TextView done;
    private ImgAdapter adapter;

    /**
     * @param maxCount how many pictures may be picked at most
     * @param type     handed back unchanged to selectSuccess
     * @param single   true: one tap picks that picture and returns at once
     */
    public static void toMe(Context context, SelectImageListener listener, int maxCount, int type, boolean single) {
        selectListener = listener;
        Intent intent = new Intent(context, SelectImageActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("type", type);
        intent.putExtra("single", single);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tnx_activity_select_image);
        // Missing extras mean one picture, type 0 and multi-select.
        maxCount = getIntent().getIntExtra("maxCount", 1);
        type = getIntent().getIntExtra("type", 0);
        single = getIntent().getBooleanExtra("single", false);
        View topbar = findViewById(R.id.tnx_select_topbar);
        // The top padding is the status bar height plus 5, so the bar's contents sit clear of the
        // status bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        done = (TextView) findViewById(R.id.tnx_select_done);
        done.setVisibility(single ? View.GONE : View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        findViewById(R.id.tnx_select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Example: a 1080 px wide screen gives 360 px cells.
        cellSize = CommonMethod.getScreenSize()[0] / 3;
        checkedColor = ContextCompat.getColor(this, R.color.tnx_picker_select);
        uncheckedColor = ContextCompat.getColor(this, R.color.tnx_select_unchecked);
        // Runs before the adapter exists; the query runs synchronously on the main thread.
        loadImages();
        GridView grid = (GridView) findViewById(R.id.tnx_select_grid);
        adapter = new ImgAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(images.get(position));
            }
        });
        // Sets the label from the empty selection before any tap.
        updateDone();
    }

    private void loadImages() {
        // Only the DATA column (the file path) is requested, newest DATE_ADDED first, so column 0
        // is the path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Without a cursor, images stays empty and the grid shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows with a null path or a file no longer on disk are skipped.
            if (path != null && new File(path).exists()) {
                images.add(path);
            }
        }
        cursor.close();
    }

    /**
     * A tap on a picked picture unpicks it; a new pick beyond maxCount is refused with a toast.
     */
    private void pick(String path) {
        // Single mode has no toggle and no limit: the tapped path is delivered alone and the
        // screen closes.
        if (single) {
            selected.add(path);
            finishWithResult();
            return;
        }
        // Removing a pick shifts later picks down: after picking A, B and C, unpicking A makes B
        // show 1 and C show 2.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            TShow.makeText(this, getString(R.string.tnx_select_max, maxCount));
            return;
        } else {
            selected.add(path);
        }
        // Every cell is redrawn because one removal renumbers the others.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText(getString(R.string.tnx_select_done, selected.size(), maxCount));
    }

    private void finishWithResult() {
        // The field is cleared before the call, so the result is delivered at most once. The copy
        // keeps later changes to selected from reaching the caller.
        SelectImageListener listener = selectListener;
        selectListener = null;
        if (listener != null) {
            listener.selectSuccess(type, new ArrayList<>(selected));
        }
        finish();
    }

    /**
     * isFinishing is false when the screen is destroyed for a configuration change, so the
     * listener is kept for the recreated screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without a result drops the listener, so the calling screen is not held.
        if (isFinishing()) {
            selectListener = null;
        }
    }

    /**
     * Inner class that reads images, selected, single, cellSize and the colours straight from the
     * activity.
     */
    class ImgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tnx_item_select_image, parent, false);
                // Layout params are set only when the cell is inflated; recycled cells keep them.
                convertView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            }
            // AbViewHolder caches these lookups in the cell's tag, so findViewById runs once per
            // cell.
            ImageView img = AbViewHolder.get(convertView, R.id.tnx_select_img);
            TextView check = AbViewHolder.get(convertView, R.id.tnx_select_check);
            String path = images.get(position);
            // Loads on every bind, so a recycled cell is switched to the new path.
            Glide.with(SelectImageActivity.this).load(new File(path)).into(img);
            int index = selected.indexOf(path);
            // The badge's visibility, colour and text are all set on every bind, because a
            // recycled cell still carries the state of its previous position.
            check.setVisibility(single ? View.GONE : View.VISIBLE);
            check.setBackgroundColor(index >= 0 ? checkedColor : uncheckedColor);
            check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            return convertView;
        }
    }
}
