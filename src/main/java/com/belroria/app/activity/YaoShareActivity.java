/*
 * Shows an invite page in a WebView and shares its link to WeChat. The address and title arrive as
 * Intent extras and are kept in fields. The right bar button opens a two-choice dialog, and the
 * choice sets the WeChat scene for shareLink, which sends the kept address with the kept title.
 * The left button closes the screen at once, without stepping back through page history. The
 * WebView is destroyed with the activity.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.telnonix.BaseActivity;
import com.telnonix.utils.CommonMethod;

/**
 * 邀请分享页：shows the invite page the server gave and shares its link to WeChat.
 */
public class YaoShareActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView nav_title, btn_left, btn_right;
    private WebView webview;
    private String weburl;
    private String title;

    /**
     * The parameter named webview holds the page address; it is stored under the key "webview",
     * which onCreate reads back.
     */
    public static void toMe(Context context, String webview, String title) {
        Intent intent = new Intent(context, YaoShareActivity.class);
        intent.putExtra("webview", webview);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yao_share);
        // Key must match the one toMe writes.
        weburl = getIntent().getStringExtra("webview");
        title = getIntent().getStringExtra("title");

        topbar = (LinearLayout) findViewById(R.id.topbar);
        // Adds the status bar height to a 5-pixel top padding so the bar's content sits below the
        // status bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        btn_right = (TextView) findViewById(R.id.btn_right);
        webview = (WebView) findViewById(R.id.webview);

        nav_title.setText(title);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Keeps followed links inside this WebView.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(weburl);
    }

    @Override
    public void onClick(View v) {
        // Only the two bar buttons are registered with this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_left:
                // Closes the screen even when the WebView has pages to go back to.
                finish();
                break;
            case R.id.btn_right:
                chooseScene();
                break;
        }
    }

    private void chooseScene() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 sends to a chat; any other index, here only 1, posts to Moments.
                        shareLink(which == 0 ? SendMessageToWX.Req.WXSceneSession
                                : SendMessageToWX.Req.WXSceneTimeline);
                    }
                })
                .create()
                .show();
    }

    /**
     * 分享邀请链接
     */
    private void shareLink(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Always the address given at start, not the page the user may have navigated to.
        webpage.webpageUrl = weburl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock gives each request a distinct transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The result of sendReq is not checked here.
        MyApplication.api.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown.
        webview.destroy();
        super.onDestroy();
    }
}
