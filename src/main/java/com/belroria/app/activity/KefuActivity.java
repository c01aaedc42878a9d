/*
 * Screen that lists the contact entries fetched from the kefu URL in a vertical list and closes
 * from the left nav button. It also passes the result of a storage-permission request, made with
 * code 100, on to KefuAdapter.
 */
package com.belroria.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.KefuAdapter;
import com.belroria.app.bean.KefuBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.util.List;

public class KefuActivity extends BaseActivity {

    private KefuAdapter adapter;
    private TextView nav_title, btn_left;
    private RecyclerView recyclerView;

    /**
     * Static helper that starts this screen from any Context.
     */
    public static void tome(Context context) {
        Intent intent = new Intent(context, KefuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty arrays
        if (requestCode == 100 && permissions.length > 0 && grantResults.length > 0) {
            // Only the first permission in the result is checked, and its grant result is passed
            // on as a boolean.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The adapter may not exist yet if a result arrives before initView has run.
                if (adapter != null)
                    adapter.onPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    private void initView() {
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        recyclerView = findViewById(R.id.rv);

        nav_title.setText("客服");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data, and getkefuData fills it once the server replies.
        recyclerView.setAdapter(adapter = new KefuAdapter(this, null));
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getkefuData();
    }

    private void getkefuData() {
        String url = UrlManager.getInstance().kefu();
        OkHttpUtils.getInstance().get(url, new BaseListener() {
            @Override
            public void onResponse(String response) {
                KefuBean kefuBean = new Gson().fromJson(response, KefuBean.class);
                List<KefuBean.DataBean> data = kefuBean.getData();
                // Replaces whatever the adapter held with the parsed list; a failed request
                // changes nothing.
                adapter.setNewData(data);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

}
