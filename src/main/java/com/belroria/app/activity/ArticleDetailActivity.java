/*
 * Shows one article in a bridged WebView and lets the user like it and share it to WeChat. The
 * caller passes an article id and title through tome. onCreate reads them, then initView wires the
 * views and calls getData, which fetches the article URL to load and the current like state.
 * Sharing starts from the share icon or from the page's article_share bridge call: share fields
 * are fetched into member fields, a bottom dialog is shown, the thumbnail is loaded, and a
 * main-thread Handler then builds and sends the WeChat webpage request from those fields.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hjhrq1991.library.BridgeHandler;
import com.hjhrq1991.library.BridgeWebView;
import com.hjhrq1991.library.BridgeWebViewClient;
import com.hjhrq1991.library.CallBackFunction;
import com.hjhrq1991.library.DefaultHandler;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.LikeBean;
import com.belroria.app.util.ShareUtils;
import com.belroria.app.util.WebSoftUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    private BridgeWebView webview;
    /**
     * id keys every server request this screen makes; title sets the nav bar text and must be
     * non-null, because initView calls equals on it.
     */
    private String id,title;
    private TextView nav_title;
    private ImageView iv_back,iv_like,iv_share;
    private Button btn_right;
    /**
     * Filled by shareArticle from the share reply and read later by the Handler when the WeChat
     * message is built; they stay empty strings until a share request succeeds.
     */
    private String sharetitle="",description="",thumb="",share_url="";
    /**
     * Holds the most recently shown share dialog so onClick can dismiss it; each showDialogWindow
     * call replaces it.
     */
    private AlertDialog dialog;

    /**
     * Starts this screen with the article id and title as extras, under the same keys onCreate
     * reads back.
     */
    public static void tome(Context context, String id, String title) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // Extras are read before initView because it uses title at once and its getData call sends
        // id.
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        initView();
        WebSoftUtils.assistActivity(ArticleDetailActivity.this);
    }

    private void initView() {
        nav_title = findViewById(R.id.nav_title);
        iv_back = findViewById(R.id.iv_back);
        iv_like = findViewById(R.id.iv_like);
        iv_share = findViewById(R.id.iv_share);
        btn_right = findViewById(R.id.btn_right);
        // An empty title falls back to the fixed heading.
        if (!title.equals("")){
            nav_title.setText(title);
        }else {
            nav_title.setText("详情");
        }
        webview = findViewById(R.id.webview);
        WebSettings mSettings = webview.getSettings();
        // JavaScript must be on for the page to reach the bridge handlers registered below.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setSupportZoom(false);
        mSettings.setBuiltInZoomControls(false);
        // A wide viewport with overview mode fits the page's layout width to the screen, and zoom
        // is switched off above.
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setDefaultTextEncodingName("utf-8");
        webview.requestFocus();
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Bridge calls whose handler name has no registration go to DefaultHandler.
        webview.setDefaultHandler(new DefaultHandler());
        webview.setWebChromeClient(new WebChromeClient());//接收网页加载进度
        webview.setWebViewClient(new MywebviewClient(webview));//拦截网页加载链接,在此添加其他功能
        // Lets the page start the same share flow as the share icon; the data it passes is ignored
        // and the callback is never invoked.
        webview.registerHandler("article_share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //获取分享信息
                shareArticle();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_point is sent as 2 (cancel) when the icon is already selected and as 1 (like)
                // otherwise; type 1 marks an article.
                String url = UrlManager.getInstance().userClick();
                HashMap<String,String> params = new HashMap<>();
                params.put("id",id);
                params.put("type","1");//1文章
                params.put("is_point",iv_like.isSelected()?"2":"1");//1点赞，2取消
                LogUtils.e(params.toString());
                OkHttpUtils.getInstance().post(url, params, new BaseListener() {
                    @Override
                    public void onFailure(String error) {
                        LogUtils.e(error);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.e(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status")==1){
                                LikeBean likeBean = new Gson().fromJson(response,LikeBean.class);
                                // The icon flips only when the reply's is_point equals 1. For
                                // example, an unselected icon sends 1 and a reply of 1 selects it,
                                // while a selected icon sends 2 and a reply of 1 deselects it. Any
                                // other is_point leaves the icon as it was.
                                if (likeBean.getData().getIs_point()==1){
                                    //1时切换按钮选中状态
                                    if (iv_like.isSelected()){
                                        iv_like.setSelected(false);
                                    }else {
                                        iv_like.setSelected(true);
                                    }
                                }
                            }else {
                                TShow.makeText(ArticleDetailActivity.this,object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareArticle();
            }
        });
        // Requests start only after every view is bound, because their callbacks touch webview and
        // iv_like.
        getData();
    }

    /**
     * Fetches the share title, description, thumbnail URL and link for id. Only status 1 stores
     * them and opens the dialog; otherwise the server msg is shown. A missing key throws
     * JSONException, which is only printed, so no dialog appears.
     */
    private void shareArticle() {
        String aircle_share = UrlManager.getInstance().getAircleShare();
        Map<String ,String> map = new HashMap<>();
        map.put("id",id);
        OkHttpUtils.getInstance().post(aircle_share, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("aircle_share_fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status")==1){
                        JSONObject obj = object.getJSONObject("data");
                        sharetitle = obj.getString("title");
                        description = obj.getString("description");
                        thumb = obj.getString("thumb");
                        share_url = obj.getString("share_url");
                        // The fields are set before the dialog opens, so a later share choice
                        // reads the values from this reply.
                        showDialogWindow();
                    }else {
                        TShow.makeText(ArticleDetailActivity.this,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示弹出框
     */
    private void showDialogWindow() {
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.share_dialog_layout,null);
        builder.setView(view);
        TextView cancel = view.findViewById(R.id.cancel);
        LinearLayout wx_sharecode_ll = view.findViewById(R.id.wx_sharecode_ll);
        LinearLayout wx_friend_ll = view.findViewById(R.id.wx_friend_ll);
        LinearLayout wx_chat_ll = view.findViewById(R.id.wx_chat_ll);
        cancel.setOnClickListener(this);
        // The share-code row is hidden, which leaves the chat and timeline targets plus cancel,
        // all routed to onClick.
        wx_sharecode_ll.setVisibility(View.GONE);
        wx_friend_ll.setOnClickListener(this);
        wx_chat_ll.setOnClickListener(this);
        dialog = builder.create();
        // Window attributes are taken from the created dialog and set before show.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The dialog sits at the bottom with a 10 px offset and is half the display height and 60%
        // of its width; for example, a 1080 x 1920 display gives 648 x 960.
        params.x = 10;
        params.y = 10;
        Display d = getWindowManager().getDefaultDisplay();
        params.height = (int) (d.getHeight()*0.5);
        params.width = (int) (d.getWidth()*0.6);
        window.setAttributes(params);
        dialog.show();
    }
    /**
     * Handles the share dialog's clicks. Each share choice dismisses the dialog first, then passes
     * its WeChat scene (chat session or timeline) to shareWeburl.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.wx_chat_ll://分享到微信好友
                dialog.dismiss();
                shareWeburl(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.wx_friend_ll://分享到微信朋友圈
                dialog.dismiss();
                shareWeburl(SendMessageToWX.Req.WXSceneTimeline);
                break;
        }
    }
    /**
     * Scene 分享
     */
    private void shareWeburl(final int scene) {
        // Glide loads the thumb URL as a Bitmap, and only onResourceReady posts the message, so a
        // thumbnail that never loads means no request is sent.
        Glide.with(this).asBitmap().load(thumb).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                byte[] data = ShareUtils.compressImage(resource);
                Message msg = new Message();
                // Index 0 carries the compressed thumbnail bytes and index 1 the boxed scene int;
                // handleMessage unpacks them in that order.
                msg.obj = new Object[]{data,scene};
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Created during field initialisation on the activity's thread, so its messages run on that
     * thread's looper; what 1 is the only code acted on.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1){
                Object[] shuzhu= (Object[]) msg.obj;
                int sc = (int) shuzhu[1];
                byte[] data = (byte[]) shuzhu[0];
                WXWebpageObject webpage = new WXWebpageObject();
                // The link, title and description come from the fields stored by the last
                // successful shareArticle reply.
                webpage.webpageUrl = share_url;
                WXMediaMessage msg1 = new WXMediaMessage(webpage);
                msg1.title = sharetitle;
                msg1.description = description;
                msg1.thumbData = data;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg1;
                req.scene = sc;
                // The request goes out through the API object held by MyApplication.
                MyApplication.api.sendReq(req);
                LogUtils.e("req"+req.message);
            }
            // Returning false lets Handler.handleMessage still run after this callback.
            return false;
        }
    });

    /**
     * Appends the current millisecond count to type; for example, "webpage" at 123 ms gives
     * "webpage123". An empty or null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Sends two independent requests for id. The first loads its data string as the WebView URL,
     * and the second uses is_point to set the like icon. The replies may arrive in either order,
     * since neither waits for the other.
     */
    private void getData() {
        String aircle_detail_url = UrlManager.getInstance().getAircleDetail();
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        OkHttpUtils.getInstance().post(aircle_detail_url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("aircle_detail_fail:"+error);
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status")==1){
                        String data = object.getString("data");
                        webview.loadUrl(data);
                    }else {
                        TShow.makeText(ArticleDetailActivity.this,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //文章是否已喜欢，获取喜欢图标
        String article_like = UrlManager.getInstance().isArticleLike();
        HashMap<String ,String> params2 = new HashMap<>();
        params2.put("id",id);
        params2.put("type","1");
        OkHttpUtils.getInstance().post(article_like, params2, new BaseListener() {
            @Override
            public void onFailure(String error) {
                LogUtils.e(error);
            }
            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status")==1){
                        LikeBean likeBean = new Gson().fromJson(response,LikeBean.class);
                        // The icon is selected exactly when is_point is 1, the same state that a
                        // like click flips.
                        iv_like.setSelected(likeBean.getData().getIs_point()==1);
                    }else {
                        TShow.makeText(ArticleDetailActivity.this,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bridge-aware client that runs the activity's onPause on every intercepted link load, then
     * returns BridgeWebViewClient's decision on whether the WebView handles the url itself.
     */
    private class MywebviewClient extends BridgeWebViewClient {

        public MywebviewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ArticleDetailActivity.this.onPause();
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
