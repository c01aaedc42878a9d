/*
 * Collects a review for one ordered item: text, an anonymity flag, three star ratings and optional
 * photos. It sends them as a multipart upload and closes when the server answers status 1. Callers
 * start it through tome with a Bundle holding the order id, goods id, name and picture URL. Adding
 * photos first passes a storage-permission check, then opens SelectImageActivity. A background
 * MyTask compresses each new path to a file and posts Handler messages that refresh the grid on
 * the UI thread. imgList, selectPic, selectPicMap and curImgCount must change together, because
 * the picker limit and the add cell depend on them.
 */
package com.belroria.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.DownLoadListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollGridView;
import com.telnonix.ui.pickImg.SelectImageActivity;
import com.telnonix.utils.AbViewHolder;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on both top-bar buttons and on the initial add-photo image all arrive at onClick here.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private Button btn_right;
    private EditText cotent;
    /**
     * The three bars are sent as goods_rank, service_rank and deliver_rank, in that order, and
     * checkData rejects each one while it is still at 0.
     */
    private RatingBar start1;
    private RatingBar start2;
    private RatingBar start3;

    private Bundle bundle;
    private String orderId;
    private String goodsId;
    private String content_str;
    private String goods_name;
    private String pic;
    /**
     * Ratings are floats, so a four-star rating is sent as the string "4.0".
     */
    private float start1_str;
    private float start2_str;
    private float start3_str;
    /**
     * Set to 1 when the isshowName box is checked, otherwise 0, and sent as hide_username.
     */
    private int hideUsername;
    private TextView product_title;
    private ImageView product_pic;
    private NoScrollGridView gv_img_act;
    private ImageView add_img;
    private CheckBox isshowName;

    // 最多上传多少张图片
    private final int MAX_IMG_COUNT = 5;

    /**
     * Raised by the size of each batch in handler message 1 and lowered by delImgResult; when it
     * drops back to 0 the grid is hidden again.
     */
    private int curImgCount = 0;

    // 存放的所有图片
    private List<String> imgList = null;
    /**
     * Keyed by the original picked path, with the same path as value, so MyTask can skip a path
     * that is already in the grid; delImgResult removes the entry so that photo can be picked
     * again.
     */
    private Map<String, String> selectPic = new HashMap<>();
    /**
     * Maps each compressed file path to its original path, which lets delImgResult find the
     * selectPic key to drop.
     */
    private Map<String, String> selectPicMap = new HashMap<>();

    /**
     * The Bundle needs the keys order_id, goods_id, goods_name and pic, which onCreate reads back
     * under the extra name "bundle".
     */
    public static void tome(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        bundle = getIntent().getBundleExtra("bundle");
        orderId = bundle.getString("order_id");
        goodsId = bundle.getString("goods_id");
        goods_name = bundle.getString("goods_name");
        pic = bundle.getString("pic");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // The top bar is padded by the status bar height plus 5 px so its contents sit below the
        // status bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        btn_right = findViewById(R.id.btn_right);
        cotent = findViewById(R.id.cotent);
        gv_img_act = findViewById(R.id.gv_img_act);
        add_img = findViewById(R.id.add_img);
        isshowName = findViewById(R.id.isshowName);
        start1 = findViewById(R.id.start1);
        start2 = findViewById(R.id.start2);
        start3 = findViewById(R.id.start3);
        product_title = findViewById(R.id.product_title);
        product_pic = findViewById(R.id.product_pic);
        nav_title.setText("评论");
        btn_right.setText("提交");
        Glide.with(this).load(pic).into(product_pic);
        product_title.setText(goods_name);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        add_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                checkData();
                break;
            case R.id.add_img:
                // Once photos exist add_img is hidden, and the grid's add cell calls the same
                // method.
                getpermision();
                break;
        }
    }

    /**
     * Checks run in this order: text, then each rating. The first failure shows a toast and
     * returns, so commit runs only when the text is non-blank and all three bars are above 0.
     */
    private void checkData() {
        content_str = cotent.getText().toString().trim();

        if (content_str.equals("")) {
            TShow.makeText(this, "请填写评价");
            return;
        }
        if (isshowName.isChecked()) {
            hideUsername = 1;
        } else {
            hideUsername = 0;
        }

        start1_str = start1.getRating();

        if (start1_str == 0) {
            TShow.makeText(this, "请为商品符合度评分");
            return;
        }

        start2_str = start2.getRating();

        if (start2_str == 0) {
            TShow.makeText(this, "请为店家服务态度评分");
            return;
        }

        start3_str = start3.getRating();

        if (start3_str == 0) {
            TShow.makeText(this, "请为物流发货速度评分");
            return;
        }
        commit();
    }

    /**
     * Every value is sent as a string; the numbers are turned into text by concatenating them with
     * "".
     */
    private void commit() {
        String url = UrlManager.getInstance().addComment();

        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("goods_id", goodsId);
        params.put("content", content_str);
        params.put("hide_username", hideUsername + "");
        params.put("goods_rank", start1_str + "");
        params.put("service_rank", start2_str + "");
        params.put("deliver_rank", start3_str + "");

        // 文件
        Map<String, File[]> fileMap = new HashMap<>();
        File[] seleImgFile = null;
        // imgList stays null until a photo is first added, so with no photos no file part is sent.
        // The array has one slot per entry, and a path whose file is gone leaves a null slot that
        // is only logged.
        if (imgList != null) {
            seleImgFile = new File[imgList.size()];
            for (int i = 0; i < imgList.size(); i++) {
                File f = new File(imgList.get(i));
                if (f.exists()) {
                    seleImgFile[i] = f;
                } else {
                    L.i("图片" + i + "有错");
                }
            }
        }
        if (seleImgFile != null) {
            fileMap.put("comment_img_file[]", seleImgFile);
        }

        // The context is set on the shared instance before each upload.
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().UploadMoreImg(url, params, fileMap, new DownLoadListener() {
            @Override
            public void onFailure(String error) {
                // On failure the error is only logged, the screen stays open and the user can
                // submit again.
                L.e("退货fail" + ":" + error);
            }

            @Override
            public void onResponse(String reponse) {
                try {
                    JSONObject object = new JSONObject(reponse);
                    // Only status 1 closes the screen; any other status shows the server's msg,
                    // and a response that is not JSON is only printed.
                    if (object.getInt("status") == 1) {
                        finish();
                    } else {
                        TShow.makeText(CommentActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, long total, long length) {
            }
        });
    }

    /**
     * The picker is asked for the remaining slots; with 2 photos already shown it allows 3 more.
     * Results are used only when the type matches 6, the value passed as the fourth argument here.
     */
    public void setimg() {
        SelectImageActivity.toMe(this, new SelectImageActivity.SelectImageListener() {
            @Override
            public void selectSuccess(int type, List<String> pathList) {
                if (type == 6) {
                    MyTask myTask = new MyTask(pathList);
                    // Compression runs on a separate thread, and its results come back through
                    // handler.
                    myTask.start();
                }
            }
        }, MAX_IMG_COUNT - curImgCount, 6, false);
    }

    /**
     * All three are requested together, but only the first entry is checked before opening the
     * picker and in the permission result.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Below API 23 permissions are granted at install time, so the picker opens directly.
     */
    private void getpermision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            } else {
                setimg();
            }
        } else {
            setimg();
        }

    }

    /**
     * This dialog cannot be dismissed without a button; Cancel does nothing, and the user can tap
     * add again later.
     */
    private void showDialogTipUserRequestPermission() {
        new AlertDialog.Builder(this)
                .setTitle("存储权限")
                .setMessage("需要读取手机图片；\n请确定开启")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).show();
    }

    private void startRequestPermission() {
        // 321 is the request code that onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If the storage grant is refused and the system will no longer show a rationale,
                // the user is sent to the settings dialog. If it is refused but a rationale can
                // still be shown, nothing happens.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // 提示用户去应用设置界面手动开启权限
                        showDialogTipUserGoToAppSettting();
                    }
                } else {
                    setimg();
                }
            }
        }
    }

    /**
     * Kept so onActivityResult can dismiss it once the user returns from settings with the
     * permission granted.
     */
    private AlertDialog dialog;

    private void showDialogTipUserGoToAppSettting() {
        dialog = new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许爱选课使用存储权限来获取手机图片")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // 123 is matched in onActivityResult, which ignores the result code and checks the
        // permission again.
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, permissions[0])
                        != PackageManager.PERMISSION_GRANTED) {
                    // While the permission is still refused the dialog is shown again and the
                    // field points to the new instance.
                    showDialogTipUserGoToAppSettting();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setimg();
                }
            }
        }
    }

    /**
     * The handler is created while the activity is constructed, so MyTask's messages are handled
     * on that thread. MyTask sends what 2 once per newly added image and what 1 once at the end
     * with the batch list. Only what 1 changes curImgCount.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                List<String> list = (List<String>) msg.obj;
                // Example: picking three paths where one is already shown yields two what-2
                // messages, then what 1 with two paths, so curImgCount rises by 2. If all the
                // paths are duplicates the list is empty and nothing changes.
                if (list.size() == 0) {
                    return true;
                }
                curImgCount += list.size();
                // The first message creates and attaches the adapter, and later ones only notify
                // it; either way the grid replaces the lone add image.
                if (mAdapter == null) {
                    mAdapter = new ImgAdapter();
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    gv_img_act.setAdapter(mAdapter);
                } else {
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            } else if (msg.what == 2) {
                if (mAdapter == null) {
                    mAdapter = new ImgAdapter();
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    gv_img_act.setAdapter(mAdapter);
                } else {
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    /**
     * Each picked path not already in selectPic is compressed to a file and recorded in imgList
     * and both maps.
     */
    class MyTask extends Thread {
        private List<String> imgPathList;

        public MyTask(List<String> imgPathList) {
            super();
            this.imgPathList = imgPathList;
        }

        @Override
        public void run() {
            super.run();
            // imgList is created lazily on the first selection; commit and the adapter rely on it
            // existing once a photo has been added.
            if (imgList == null) {
                imgList = new ArrayList<String>();
            }
            List<String> result = new ArrayList<>();
            for (int index = 0; index < imgPathList.size(); index++) {
                L.e("选择的图片=" + imgPathList.get(index));
                if (!selectPic.containsKey(imgPathList.get(index))) {
                    selectPic.put(imgPathList.get(index), imgPathList.get(index));
                    // compressPic receives the source path and 23 dp converted to pixels, and
                    // getShowFile writes the result to a file using the loop index.
                    ByteArrayOutputStream baos = CommonMethod.compressPic(
                            imgPathList.get(index), CommonMethod.dip2px(CommentActivity.this, 23));
                    File uploadFile = CommonMethod.getShowFile(CommentActivity.this, baos, index);
                    selectPicMap.put(uploadFile.getAbsolutePath(), imgPathList.get(index));
                    result.add(uploadFile.getAbsolutePath());
                    imgList.add(uploadFile.getAbsolutePath());
                    // Notifying after each image lets the grid fill in while the rest of the batch
                    // is still compressing.
                    handler.obtainMessage(2).sendToTarget();
                }
            }

            // This final message is sent even when every path was a duplicate, so the handler gets
            // an empty list.
            handler.obtainMessage(1, result).sendToTarget();
        }
    }

    /**
     * The index is a grid position, which equals the imgList index for photo cells. The key is
     * read before imgList.remove so both maps can be cleaned first.
     */
    public void delImgResult(int index) {
        String key = imgList.get(index);
        String sourcePic = selectPicMap.get(key);
        for (String key2 : selectPicMap.keySet()) {
            L.e("selectPicMap--key==" + key2 + "--value==" + selectPicMap.get(key2));
        }
        for (String key2 : selectPic.keySet()) {
            L.e("selectPic--key==" + key2 + "--value==" + selectPic.get(key2));
        }
        selectPic.remove(sourcePic);
        selectPicMap.remove(key);// 删除压缩后选中的文件列表
        imgList.remove(index);
        curImgCount--;

        mAdapter.notifyDataSetChanged();
        // When the last photo is removed the grid is hidden and add_img returns, while the adapter
        // is kept for reuse.
        if (curImgCount == 0) {
            gv_img_act.setVisibility(View.GONE);
            add_img.setVisibility(View.VISIBLE);
        }
    }

    private ImgAdapter mAdapter = null;

    /**
     * Shows a grid of photos followed by an add cell, with delete buttons on the photo cells.
     */
    class ImgAdapter extends BaseAdapter {

        int itemWidth = 0;

        public ImgAdapter() {
            super();
            // Cells are a third of the screen width minus 40 dp, rounded. On a 1080 px screen at
            // density 3 that is (1080 − 120) / 3 + 0.5 = 320.5, which truncates to 320 px.
            itemWidth = (int) ((CommonMethod.getScreenSize()[0] - CommonMethod
                    .dip2px(CommentActivity.this, 40)) * 1.0 / 3 + 0.5);
        }

        @Override
        public int getCount() {
            // At MAX_IMG_COUNT photos there is no add cell, and with none the grid is empty.
            // Otherwise there is one extra cell; for example, 2 photos give 3 cells with the add
            // cell at position 2.
            if (imgList.size() == MAX_IMG_COUNT) {
                return imgList.size();
            } else if (imgList.size() == 0){
                return 0;
            } else {
                return imgList.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells may have been either kind, so each bind resets size, scale type,
            // visibility, image and listener.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_img_shaihaowu, parent, false);
            }
            ImageView img = AbViewHolder.get(convertView, R.id.iv_item_shaihaowu);
            ImageView delImg = AbViewHolder.get(convertView,
                    R.id.iv_item_del_shaihaowu);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The position just past the last photo is the "add" cell.
            if (position == imgList.size() && imgList.size() != MAX_IMG_COUNT) {
                delImg.setVisibility(View.GONE);
                img.setImageResource(R.mipmap.show_add);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getpermision();
                    }
                });
            } else {
                delImg.setVisibility(View.VISIBLE);
                // Clears the add listener a recycled cell may still carry.
                img.setOnClickListener(null);
                // Entries containing "http" load as URLs and all others as local files; MyTask
                // adds only absolute local paths.
                if (imgList.get(position).contains("http")) {
                    Glide.with(CommentActivity.this).load(imgList.get(position)).into(img);
                } else {
                    Glide.with(CommentActivity.this).load(new File(imgList.get(position))).into(img);
                }
            }
            // The tag holds the position at bind time, and the delete click reads it back instead
            // of capturing the loop value.
            delImg.setTag(position);
            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delImgResult((Integer) v.getTag());
                }
            });
            return convertView;
        }

    }


}
