/*
 * Shows one web page inside the app: the page address and title arrive as Intent extras, and the
 * page loads in a WebView with JavaScript and DOM storage on. The bar title is the title extra, or
 * the page's own title when that extra is empty. The page can call a JavaScript object named "app"
 * whose share() sends the starting address to a WeChat chat, titled with whatever the bar shows at
 * that moment. Back, from the button or the key, walks the page history before closing the screen,
 * and the WebView is destroyed with the activity.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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
 * Web page screen. Extras: "weburl" the page to load, "titlename" the title; an empty title is
 * replaced by the page's own title.
 */
public class WebActivity extends BaseActivity {
    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private WebView webview;
    private String titlename;

    /**
     * Both extras are strings; passing null or "" as the title leaves the bar to be filled from
     * the page's own title.
     */
    public static void toMe(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("weburl", url);
        intent.putExtra("titlename", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Final because the JavaScript bridge below captures it, so share() always sends this
        // starting address, even after the user has followed links to other pages.
        final String weburl = getIntent().getStringExtra("weburl");
        titlename = getIntent().getStringExtra("titlename");

        topbar = (LinearLayout) findViewById(R.id.topbar);
        // Adds the status bar height to a 5-pixel top padding so the bar's content sits below the
        // status bar; with a 72-pixel status bar the top padding is 77.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        webview = (WebView) findViewById(R.id.webview);

        nav_title.setText(titlename);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the on-screen button also steps back through page
                // history instead of closing at once.
                onBackPressed();
            }
        });

        WebSettings settings = webview.getSettings();
        // Needed for the page to reach the "app" object added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen, not in a browser.
        webview.setWebViewClient(new WebViewClient());
        // Used only to learn each page's title.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Checked on every title event: with a non-empty extra the bar never changes,
                // otherwise each newly loaded page overwrites the bar with its own title.
                if (TextUtils.isEmpty(titlename)) {
                    nav_title.setText(title);
                }
            }
        });
        // The page can offer a WeChat share of itself (the lottery page gives a draw for one).
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void share() {
                // Methods marked @JavascriptInterface run on a WebView thread, not the UI thread,
                // so reading nav_title and sending happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(weburl));
                        // Uses the bar text at share time, which is either the title extra or the
                        // latest page title.
                        message.title = nav_title.getText().toString();
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The millisecond clock gives each request a distinct transaction id.
                        req.transaction = "webpage" + System.currentTimeMillis();
                        req.message = message;
                        // The session scene sends to a single chat, not to Moments.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        // The result of sendReq is not checked here.
                        MyApplication.api.sendReq(req);
                    }
                });
            }
        }, "app");
        webview.loadUrl(weburl);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history before leaving the screen.
        if (webview.canGoBack()) {
            // Each press undoes one page load until none remain.
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown; the field must not be used
        // after this.
        webview.destroy();
        super.onDestroy();
    }
}
