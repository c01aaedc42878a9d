// Stand-in for the emoji panel library (not served): a panel with a grid of faces, a delete key and a row of gifts.
package com.tb.emoji;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The host activity (or parent fragment) implements OnEmojiClickListener to receive the picks. */
public class FaceFragment extends Fragment {

    public interface OnEmojiClickListener {
        void onEmojiDelete();

        void onEmojiClick(Emoji emoji);

        void onEmojiGift(Emoji emoji);
    }

    private OnEmojiClickListener listener;

    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnEmojiClickListener) {
            listener = (OnEmojiClickListener) getParentFragment();
        } else if (context instanceof OnEmojiClickListener) {
            listener = (OnEmojiClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = dp(context, 8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F5F5F5"));
        root.setPadding(pad, pad, pad, pad);

        final List<Emoji> faces = EmojiUtil.getFaces();
        GridView faceGrid = grid(context, 7);
        // The last cell is the delete key.
        faceGrid.setAdapter(new CellAdapter(faces, true));
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                if (position == faces.size()) {
                    listener.onEmojiDelete();
                } else {
                    listener.onEmojiClick(faces.get(position));
                }
            }
        });
        root.addView(faceGrid);

        TextView giftTitle = new TextView(context);
        giftTitle.setText("礼物");
        giftTitle.setTextColor(Color.parseColor("#666666"));
        giftTitle.setPadding(0, pad, 0, pad / 2);
        root.addView(giftTitle);

        final List<Emoji> gifts = EmojiUtil.getGifts();
        GridView giftGrid = grid(context, 7);
        giftGrid.setAdapter(new CellAdapter(gifts, false));
        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiGift(gifts.get(position));
                }
            }
        });
        root.addView(giftGrid);
        return root;
    }

    private static GridView grid(Context context, int columns) {
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        grid.setVerticalSpacing(dp(context, 6));
        grid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return grid;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static final class CellAdapter extends BaseAdapter {
        private final List<Emoji> emojis;
        private final boolean withDelete;

        CellAdapter(List<Emoji> emojis, boolean withDelete) {
            this.emojis = emojis;
            this.withDelete = withDelete;
        }

        @Override
        public int getCount() {
            return emojis.size() + (withDelete ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position < emojis.size() ? emojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int size = dp(context, 30);
            if (position == emojis.size()) {
                TextView delete = new TextView(context);
                delete.setText("删除");
                delete.setGravity(Gravity.CENTER);
                delete.setTextColor(Color.parseColor("#666666"));
                delete.setMinHeight(size);
                return delete;
            }
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setMinimumHeight(size);
            image.setImageDrawable(emojis.get(position).getDrawable(size));
            return image;
        }
    }
}
