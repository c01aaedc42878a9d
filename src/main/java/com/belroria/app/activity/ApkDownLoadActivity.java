/*
 * Downloads an apk from the "link" extra as soon as the screen opens. The file is written to
 * update.apk in the app's external downloads folder, replacing any earlier file. OkHttp's callback
 * runs off the main thread, so every view change goes through runOnUiThread. The bar is updated
 * only when the whole percent changes. When the download completes, the install button appears and
 * the system installer opens at once. With is_force equal to 1, leaving the screen by back or the
 * toolbar first finishes every activity registered in MyApplication.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.telnonix.BaseActivity;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本：downloads the apk at "link" with a progress bar, then opens the installer.
 * With is_force 1 leaving this screen closes the app (the activities MyApplication holds).
 */
public class ApkDownLoadActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private ProgressBar progress_bar;
    private TextView progress_txt, install_btn;
    private String link;
    /**
     * 1 means a forced update. A missing extra reads as 0, so by default leaving the screen closes
     * only this activity.
     */
    private int is_force;
    /**
     * The name is fixed, so each download overwrites the previous file, and install always opens
     * the latest one.
     */
    private File apkFile;

    public static void tome(Context context, String link, int is_force) {
        Intent intent = new Intent(context, ApkDownLoadActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("is_force", is_force);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_download);
        link = getIntent().getStringExtra("link");
        is_force = getIntent().getIntExtra("is_force", 0);

        topbar = (LinearLayout) findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        progress_txt = (TextView) findViewById(R.id.progress_txt);
        install_btn = (TextView) findViewById(R.id.install_btn);

        nav_title.setText("版本更新");
        progress_bar.setMax(100);
        install_btn.setVisibility(View.GONE);
        btn_left.setOnClickListener(this);
        install_btn.setOnClickListener(this);

        // An app-specific external folder, which the FileProvider used in install must be
        // configured to expose.
        apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        download();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Sent through onBackPressed so the toolbar button follows the same forced-update
                // rule as the system back key.
                onBackPressed();
                break;
            case R.id.install_btn:
                install();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (is_force == 1) {
            // Closes only the activities that were put on MyApplication's stack; this one is
            // finished on the next line either way.
            MyApplication.finishAllActivity();
        }
        finish();
    }

    private void download() {
        progress_txt.setText("正在下载 0%");
        Request request = new Request.Builder().url(link).build();
        // A fresh client used just for this file, not the shared OkHttpUtils. Callbacks arrive on
        // OkHttp's worker thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("apk下载fail:" + e.getMessage());
                showFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // For a non-2xx answer, the body is closed unread and the failure message is
                // shown.
                if (!response.isSuccessful()) {
                    L.e("apk下载fail:" + response.code());
                    response.close();
                    showFailure();
                    return;
                }
                // contentLength is -1 when the server sends no length, which the percent step
                // handles.
                long total = response.body().contentLength();
                InputStream is = response.body().byteStream();
                FileOutputStream fos = new FileOutputStream(apkFile);
                byte[] buf = new byte[8192];
                long sum = 0;
                // Starting at -1 makes the first computed percent, 0, differ, so the bar is posted
                // at least once.
                int shown = -1;
                int len;
                try {
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // An unknown length (-1) leaves the bar at 0 until the end.
                        final int percent = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Posting only on a change limits UI updates to about 101, instead of one
                        // per 8 KB chunk.
                        if (percent != shown) {
                            shown = percent;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress_bar.setProgress(percent);
                                    progress_txt.setText("正在下载 " + percent + "%");
                                }
                            });
                        }
                    }
                    fos.flush();
                } finally {
                    fos.close();
                    is.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_bar.setProgress(100);
                        progress_txt.setText("下载完成");
                        install_btn.setVisibility(View.VISIBLE);
                        // The installer opens without a tap; the now-visible button lets the user
                        // open it again after dismissing it.
                        install();
                    }
                });
            }
        });
    }

    /**
     * Can be called from OkHttp's thread, so the text change is posted to the UI thread.
     */
    private void showFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_txt.setText("下载失败，请检查网络");
            }
        });
    }

    /**
     * 打开系统安装界面
     */
    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared under that name.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
