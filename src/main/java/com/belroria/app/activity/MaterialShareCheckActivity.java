/*
 * Shows the pictures of one material, fetched by id, in a three-column grid where every picture
 * starts checked and can be unchecked, then passes the checked ones to MaterialShareActivity.
 * onCreate reads the id from the launching Intent, and initView binds the views and starts
 * getData. The server reply fills both detailBean and checkmap, which checkData later reads
 * together. Checkmap is keyed by picture index, so the grid check boxes and checkData agree on
 * positions as long as the picture list is the one from the last load. The text of the material is
 * copied to the clipboard as soon as the load succeeds.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.MaterialDetailBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollGridView;
import com.belroria.app.activity.chatclass.util.PreViewImgActivity;
import com.telnonix.utils.AbViewHolder;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.TShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialShareCheckActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView nav_title,btn_left;
    private NoScrollGridView pics_grid;
    /**
     * Checked state per picture, keyed by index 0..n-1 in the picture list; filled by getData and
     * flipped by the grid check boxes.
     */
    private Map<Integer,Boolean> checkmap=new HashMap<>();
    private TextView share;
    private ImgAdapter adapter;
    private MaterialDetailBean detailBean;
    private String id;

    /**
     * Starts this screen; the id travels as the "id" extra and is sent unchanged as the "id"
     * parameter of the detail request.
     */
    public static void tome(Context context,String id){
        Intent intent=new Intent(context,MaterialShareCheckActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_share_check);
        id=getIntent().getStringExtra("id");
        initView();
    }

    private void initView(){
        topbar= findViewById(R.id.topbar);
        // Pushes the top bar below the status bar, plus 5 px.
        topbar.setPadding(0,CommonMethod.getStatusBarHeight(this)+5,0,0);
        nav_title= findViewById(R.id.nav_title);
        btn_left= findViewById(R.id.btn_left);
        pics_grid= findViewById(R.id.pics_grid);
        share= findViewById(R.id.share);

        nav_title.setText("分享图片");

        btn_left.setOnClickListener(this);
        share.setOnClickListener(this);

        getData();
    }

    private void getData(){
        String url=UrlManager.getInstance().getMaterialDetail();
        Map<String,String> params=new HashMap<>();
        params.put("id",id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // On failure only a toast is shown; the grid and checkmap stay empty, so the share
                // button will report that nothing is selected.
                TShow.makeText(MaterialShareCheckActivity.this,"获取数据失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j=new JSONObject(response);
                    // Any status other than 1 is ignored without a message; a reply that is not
                    // JSON or lacks an int status lands in the catch below.
                    if(j.getInt("status")==1){
                        detailBean=new Gson().fromJson(response,MaterialDetailBean.class);
                        // Grid position i shows picture i, the same index that checkmap and
                        // checkData use.
                        adapter=new ImgAdapter(MaterialShareCheckActivity.this,detailBean.getData().getPictures());
                        pics_grid.setAdapter(adapter);
                        // 复制文案
                        CommonMethod.copyToClipboard(MaterialShareCheckActivity.this,detailBean.getData().getText());

                        // Every picture starts selected: for three pictures checkmap becomes
                        // {0:true, 1:true, 2:true}.
                        for (int i=0;i<detailBean.getData().getPictures().size();i++){
                            checkmap.put(i,true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.share:
                checkData();
                break;
        }
    }

    private void checkData(){
        ArrayList<String> list=new ArrayList<>();
        // Walks indexes 0..size-1, which works because getData fills checkmap with consecutive
        // keys from 0, and keeps picture order. With {0:true, 1:false, 2:true} the list holds
        // pictures 0 and 2. Before a successful load checkmap is empty, so nothing is added and
        // the toast below shows.
        for (int i=0;i<checkmap.size();i++){
            if(checkmap.get(i)){
                list.add(detailBean.getData().getPictures().get(i));
            }
        }

        if(list.size()==0){
            TShow.makeText(this,"请选择需要分享的图片");
            return;
        }

        MyApplication.clearActivity();
        MyApplication.setActivity(this);

        // Hands over only the checked picture paths or URLs, in grid order.
        MaterialShareActivity.tome(this,list);
    }

    /**
     * Grid adapter over the picture strings; each cell shows a square image plus a check box that
     * flips the matching entry in the outer activity's checkmap.
     */
    class ImgAdapter extends BaseAdapter {
        int w=0;
        private List<String> imgList;
        private Context context;

        public ImgAdapter(Context context, List<String> imgList) {
            // Cell side is a third of the screen width after 40 dp of margins, rounded to the
            // nearest pixel. For a 1080 px screen where 40 dp is 120 px, item_w = 960 / 3 = 320.0
            // and w = 320; for 1000 px, item_w = 293.33 and w = 293.
            int  option_w = CommonMethod.getScreenSize()[0];
            int m = CommonMethod.dip2px(context,40.0f);
            double item_w = (option_w - m) * 1.0 / 3;
            w= (int) (item_w + 0.5);
            this.imgList = imgList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return imgList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so everything below is set again for the current position on
            // each call.
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.pics_check_item,parent,false);
            }
            ImageView image= AbViewHolder.get(convertView,R.id.iv_item_shaihaowu);
            CheckBox check= AbViewHolder.get(convertView,R.id.iv_item_check);

            // A w by w size keeps the three columns even, and CENTER_CROP fills the square without
            // distortion.
            RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(w,w);
            image.setLayoutParams(param);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Any string containing "http" is loaded as a URL; everything else is treated as a
            // local file path.
            if(imgList.get(position).contains("http")){
                Glide.with(context).load(imgList.get(position)).into(image);
            }else{
                Glide.with(context).load(new File(imgList.get(position))).into(image);
            }
            // The click listener reads the position from this tag, which is set on every call, so
            // a recycled cell reports its current picture.
            image.setTag(R.id.img_item,position);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p= (int) v.getTag(R.id.img_item);
                    // Opens the preview over the whole list, starting at the tapped picture.
                    PreViewImgActivity.toMe(context,imgList,p);
                }
            });
            check.setTag(R.id.img_item_check,position);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p= (int) v.getTag(R.id.img_item_check);
                    // Flips the stored flag for this picture; the get relies on getData having put
                    // every index into checkmap.
                    boolean status=checkmap.get(p);
                    checkmap.put(p,!status);
                }
            });
            return convertView;
        }
    }
}
