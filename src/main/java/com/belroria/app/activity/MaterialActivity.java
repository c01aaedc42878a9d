package com.belroria.app.activity;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.MaterialAdapter;
import com.belroria.app.bean.PicsBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.DownLoadImgUtils;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材：material posts (text and pictures). Share opens the picture picker, download saves the
 * post's pictures to the gallery.
 */
public class MaterialActivity extends BaseActivity implements MaterialAdapter.MaterialClickCallBack {
    private LinearLayout topbar;
    private TextView nav_title, btn_left, nodata;
    private RecyclerView material_list;
    private MaterialAdapter adapter;
    private List<PicsBean.DataBean> listdata = new ArrayList<>();

    /**
     * Lets the gallery see saved pictures: each entry is the path of a saved file.
     */
    public static void updatePhotoMedia(List<String> urls, Context context) {
        String[] paths = new String[urls.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = DownLoadImgUtils.fileFor(urls.get(i)).getPath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);
        topbar = (LinearLayout) findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        nodata = (TextView) findViewById(R.id.nodata);
        material_list = (RecyclerView) findViewById(R.id.material_list);

        nav_title.setText("素材");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        material_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MaterialAdapter(this, this);
        material_list.setAdapter(adapter);
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(UrlManager.getInstance().getMaterialList(), map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("素材列表fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        listdata = new Gson().fromJson(response, PicsBean.class).getData();
                        adapter.setData(listdata);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nodata.setVisibility(listdata.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void sharePics(String id) {
        MaterialShareCheckActivity.tome(this, id);
    }

    @Override
    public void downLoadPics(int position) {
        new DownLoadImgUtils(this).add(listdata.get(position).getPictures(), new DownLoadImgUtils.onFinishListener() {
            @Override
            public void success(List<String> urlList, List<File> savedFileList) {
                updatePhotoMedia(urlList, getApplicationContext());
                TShow.makeText(MaterialActivity.this, "图片已保存到相册");
            }

            @Override
            public void error(String msg) {
                TShow.makeText(MaterialActivity.this, "保存失败");
            }
        });
    }
}
