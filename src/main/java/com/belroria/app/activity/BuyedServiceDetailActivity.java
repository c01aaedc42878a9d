/*
 * Shows the details of one after-sales service application. It posts the application id to the
 * detail endpoint and fills in the order number, application time, state, type, reason, remark, an
 * image grid and the goods summary. The cancel button shows only for some status values.
 * Confirming it posts to the cancel endpoint, and a status-1 reply calls getData again so the page
 * reflects the new status. The image grid reads imgList through ImgAdapter, and tapping an image
 * opens a preview at that index.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollGridView;
import com.telnonix.ui.NoScrollListView;
import com.belroria.app.activity.chatclass.util.PreViewImgActivity;
import com.telnonix.utils.AbViewHolder;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyedServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView nav_title, btn_left;
    private NoScrollListView product_list;
    private ImgAdapter mAdapter;
    private NoScrollGridView pics_grid;
    /**
     * Filled only when the reply carries an "imgs" array. ImgAdapter reads it directly.
     */
    private List<String> imgList;
    private TextView cancel_return, order_time, order_code, state, type, question_note, service_note, product_title, product_price;
    private ImageView product_pic;
    private String id;
    private LinearLayout topbar;

    public static void tome(Context context,String id){
        Intent intent=new Intent(context,BuyedServiceDetailActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyed_service_detail);
        id=getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        topbar=findViewById(R.id.topbar);
        // Adds the status-bar height plus 5 px above the top bar so it sits below the status bar.
        topbar.setPadding(10,CommonMethod.getStatusBarHeight(this)+5,10,5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        product_list = findViewById(R.id.product_list);
        pics_grid=findViewById(R.id.pics_grid);
        cancel_return = findViewById(R.id.cancel_return);
        order_time = findViewById(R.id.order_time);
        order_code = findViewById(R.id.order_code);
        state = findViewById(R.id.state);
        type=findViewById(R.id.type);
        question_note = findViewById(R.id.question_note);
        service_note = findViewById(R.id.service_note);
        product_pic = findViewById(R.id.product_pic);
        product_title = findViewById(R.id.product_title);
        product_price = findViewById(R.id.product_price);
        nav_title.setText("申请服务详情");
        btn_left.setOnClickListener(this);
        cancel_return.setOnClickListener(this);
        getData();

    }

    /**
     * Posts the application id. A failure is only logged, and every reply goes to setData.
     */
    private void getData() {
        String url = UrlManager.getInstance().DetailReturn();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("退货详情fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                setData(response);
            }
        });
    }

    /**
     * On status 1 it fills the views in order. Any other status shows the server's "msg" as a
     * toast. A JSONException part-way, such as a missing key, stops the filling and leaves the
     * views already set as they are.
     */
    private void setData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getInt("status") == 1) {
                JSONObject obj = jsonObject.getJSONObject("data");
                // 仅在状态小于1且未取消(-1)时可取消申请
                if (obj.getInt("status") == -1 || obj.getInt("status") >= 1) {
                    cancel_return.setVisibility(View.GONE);
                } else {
                    cancel_return.setVisibility(View.VISIBLE);
                }
                order_code.setText(obj.getString("order_sn") == null ? "订单编号：" : "订单编号：" + obj.getString("order_sn"));
                // addtime is in seconds and is multiplied by 1000 to get milliseconds for the
                // formatter.
                order_time.setText("申请时间：" + CommonMethod.formatDate(obj.getLong("addtime") * 1000, "yyyy-MM-dd HH:mm:ss"));
                state.setText(obj.getString("status_desc") == null ? "" : obj.getString("status_desc"));
                type.setText(obj.getString("type_desc") == null ? "" : obj.getString("type_desc"));
                question_note.setText(obj.getString("reason") == null ? "" : obj.getString("reason"));
                service_note.setText(obj.getString("remark") == null ? "" : obj.getString("remark"));
                // The grid is built only when "imgs" is a JSON array. An absent or non-array value
                // leaves the grid as it was. On a reload, a new list and a new adapter replace the
                // old ones.
                if (obj.opt("imgs") instanceof JSONArray) {
                    imgList = new ArrayList<>();
                    JSONArray jsonArray = obj.getJSONArray("imgs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imgList.add(jsonArray.getString(i));
                    }
                    mAdapter = new ImgAdapter();
                    pics_grid.setAdapter(mAdapter);
                }
                // The "goods" object is required. If it is missing, getJSONObject throws after the
                // fields above are already shown, and the goods section stays unfilled.
                JSONObject object = obj.getJSONObject("goods");
                product_title.setText(object.getString("goods_name") == null ? "" : object.getString("goods_name"));
                product_price.setText(object.getString("shop_price") == null ? "最新价格：" : "最新价格：￥" + object.getString("shop_price"));
                Glide.with(this).load(object.getString("thumb")).into(product_pic);

            } else {
                TShow.makeText(this, jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;

            // Asks for confirmation before cancelling. The negative button has a null listener, so
            // it only closes the dialog.
            case R.id.cancel_return:
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setMessage("确定取消此次申请");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancels using the id field read in onCreate.
                        cancelOrder(id);
                    }
                });
                builder.setNegativeButton("取消",null);
                AlertDialog dialog= builder.create();
                dialog.show();
                break;


        }
    }

    /**
     * Posts the cancel request. On status 1 it shows a toast and re-fetches the detail so the
     * state text and cancel button update. Any other status shows the server's "msg".
     */
    private void cancelOrder(String id) {
        String url = UrlManager.getInstance().cancelReturn();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("取消售后申请_fail" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(BuyedServiceDetailActivity.this, "取消成功");
                        getData();

                    } else {
                        TShow.makeText(BuyedServiceDetailActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows imgList as fixed-size square thumbnails with the delete icon hidden, so the grid is
     * view-only.
     */
    class ImgAdapter extends BaseAdapter {
        int imageWidth = 0;

        /**
         * Thumbnail width is (screen width − 40 dp) / 3, rounded. For example, a 1080 px screen at
         * density 3 gives (1080 − 120) / 3 + 0.5 = 320 px.
         */
        public ImgAdapter() {

            //图片宽度
            imageWidth = (int) ((1.0 * (CommonMethod.getScreenSize()[0] - CommonMethod.dip2px(BuyedServiceDetailActivity.this, 40))) / 3 + 0.5);
        }

        @Override
        public int getCount() {
            // imgList is not null here, because the adapter is created only after the list has
            // been built.
            return imgList.size();
        }

        @Override
        public Object getItem(int i) {
            return imgList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and only a new one is inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_img_shaihaowu, viewGroup, false);
            }

            ImageView image = AbViewHolder.get(view, R.id.iv_item_shaihaowu);
            ImageView del = AbViewHolder.get(view, R.id.iv_item_del_shaihaowu);
            del.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
            image.setLayoutParams(params);//设置layout布局
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Any entry containing "http" is loaded as a URL. Anything else is treated as a local
            // file path.
            if (imgList.get(position).contains("http")) {
                Glide.with(BuyedServiceDetailActivity.this)
                        .load(imgList.get(position))
                        .into(image);
            } else {
                Glide.with(BuyedServiceDetailActivity.this)
                        .load(new File(imgList.get(position)))
                        .into(image);
            }
            // The position is stored as a tag so the tap listener reads the row's current position
            // when opening the preview.
            image.setTag(R.id.img_item, position);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int) v.getTag(R.id.img_item);
                    PreViewImgActivity.toMe(BuyedServiceDetailActivity.this, imgList, p);
                }
            });

            return view;
        }
    }
}
