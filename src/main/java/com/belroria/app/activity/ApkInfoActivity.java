/*
 * Shows the installed version name and reads the "apkinfo" bundle passed by tome. When isHadNewApk
 * is true, it shows the new version's title and description and an update button. Otherwise it
 * shows that the app is current and hides both the description and the button. The update button
 * opens ApkDownLoadActivity with the stored link.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.telnonix.BaseActivity;
import com.telnonix.utils.CommonMethod;

/**
 * 版本信息：the installed version and, when the bundle from SetActivity says a new apk exists
 * (isHadNewApk, with title, description and link), the update offer.
 */
public class ApkInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private TextView version, apk_title, apk_des, update_btn;
    /**
     * Starts empty and is set only when a new version exists. The button that reads it is visible
     * only in that case.
     */
    private String link = "";

    public static void tome(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ApkInfoActivity.class);
        intent.putExtra("apkinfo", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_info);
        topbar = (LinearLayout) findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        version = (TextView) findViewById(R.id.version);
        apk_title = (TextView) findViewById(R.id.apk_title);
        apk_des = (TextView) findViewById(R.id.apk_des);
        update_btn = (TextView) findViewById(R.id.update_btn);

        nav_title.setText("版本信息");
        // The version name comes from the installed package, not from the bundle.
        version.setText("当前版本：" + CommonMethod.getAppVersionName(this));

        Bundle b = getIntent().getBundleExtra("apkinfo");
        // getBoolean returns false when the key is absent, so a bundle without isHadNewApk shows
        // the up-to-date branch.
        if (b.getBoolean("isHadNewApk")) {
            link = b.getString("link");
            apk_title.setText(b.getString("title"));
            apk_des.setText(b.getString("description"));
            update_btn.setVisibility(View.VISIBLE);
        } else {
            apk_title.setText("已是最新版本");
            apk_des.setVisibility(View.GONE);
            update_btn.setVisibility(View.GONE);
        }

        btn_left.setOnClickListener(this);
        update_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.update_btn:
                // Chosen here by the user, so never a forced update.
                ApkDownLoadActivity.tome(this, link, 0);
                break;
        }
    }
}
