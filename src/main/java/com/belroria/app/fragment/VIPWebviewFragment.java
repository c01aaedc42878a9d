/*
 * Shows a VIP web page inside a bridged WebView and shares goods from it to WeChat. getData asks
 * the server for the page URL and loads it, and the page then calls the registered bridge handlers
 * to open a product detail screen or to start a share. A share first fetches its title,
 * description, thumbnail, link and poster image into fields, then shows a choice dialog. Each
 * choice either previews the poster in a second dialog or loads a bitmap with Glide. The bitmap is
 * shrunk by compressImage and sent through a Message to the handler, which builds and sends the
 * WeChat request. A single onClick serves the buttons of both dialogs.
 */
package com.belroria.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjhrq1991.library.BridgeHandler;
import com.hjhrq1991.library.BridgeWebView;
import com.hjhrq1991.library.BridgeWebViewClient;
import com.hjhrq1991.library.CallBackFunction;
import com.hjhrq1991.library.DefaultHandler;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ProductDetailActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class VIPWebviewFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Bridged web view: initView registers its handlers and client, and getData sets its URL.
     */
    private BridgeWebView web_vip;
    private String mParam1;
    private String mParam2;
    private Context context;
    /**
     * dialog is the share-choice dialog and imgdialog is the poster preview, and each is replaced
     * whenever showDialogWindow or showImg builds a new one.
     */
    private AlertDialog dialog;
    private AlertDialog imgdialog;
    private LinearLayout topbar;
    private ImageView navBackIv;
    private TextView navTitleTv;
    /**
     * Lets onResume load the page only the first time, while later loads come from the visibility
     * callbacks.
     */
    private boolean isfirst = true;
    /**
     * Poster image URL filled by getShareImg and read by both showImg and shareImg, and it stays
     * empty until a share reply arrives.
     */
    private String share_imgurl = "";

    public static VIPWebviewFragment newInstance(String param1, String param2) {
        VIPWebviewFragment fragment = new VIPWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vipwebview, container, false);
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        topbar = view.findViewById(R.id.topbar);
        navBackIv = view.findViewById(R.id.nav_back_iv);
        navTitleTv = view.findViewById(R.id.nav_title_tv);
        // The back arrow starts hidden, and onReceivedTitle then shows or hides it for each page
        // title.
        navBackIv.setVisibility(View.INVISIBLE);
        // Offsets the top bar by the status bar height plus 5 px.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(context) + 5, 0, 0);
        web_vip = view.findViewById(R.id.web_vip);
        navBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back only through the web view's own history, and when there is none the
                // click does nothing.
                if (web_vip.canGoBack()) {
                    web_vip.goBack();
                }
            }
        });
        web_vip.setDefaultHandler(new DefaultHandler());
        web_vip.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                navTitleTv.setText(title);

                // Only a page title exactly equal to "VIP" hides the back arrow, and every other
                // title shows it.
                if (title.equals("VIP")) {
                    navBackIv.setVisibility(View.INVISIBLE);

                } else {
                    navBackIv.setVisibility(View.VISIBLE);
                }

            }
        });
        // The custom client extends the bridge's client, so bridge messages from the page are
        // still intercepted.
        web_vip.setWebViewClient(new MywebviewClient(web_vip));

        //跳转到详情页
        web_vip.registerHandler("goToGoods", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The page must send JSON with an integer goods_id, which is turned into a
                    // string. A missing or non-integer id throws, and the exception is printed
                    // without opening anything.
                    JSONObject object =new JSONObject(data);
                    String goodsid=""+object.getInt("goods_id");
                    ProductDetailActivity.tome(context,goodsid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //分享功能实现
        web_vip.registerHandler("shareGoods", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object=new JSONObject(data);
                    // Parses goods_id the same way as goToGoods, then starts the network request
                    // that leads to the share dialog.
                    String goodid=""+object.getInt("goods_id");
                    getShareImg(goodid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before calling getData makes later resumes skip the load.
        if (isfirst) {
            isfirst=false;
            getData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike onResume, this reloads the page each time the fragment becomes visible.
        if (isVisibleToUser) {
            getData();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }

    }

    private void getData() {
        String url = UrlManager.getInstance().vip();
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("vipwebview_fragment_fail:" + msg);
            }
            @Override
            public void onResponse(String rst) {
                try {
                    // A status of 1 loads data.webview into the web view, and any other status
                    // shows the server's msg as a toast. A missing key throws and is only printed.
                    JSONObject object = new JSONObject(rst);
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject dataobj = object.getJSONObject("data");
                        web_vip.loadUrl(dataobj.getString("webview"));
                    } else {
                        TShow.makeText(context, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true after stepping back one page in web history, and returns false with nothing
     * done when there is no history.
     */
    public boolean canGoback() {
        if (web_vip.canGoBack()) {
            web_vip.goBack();
            return true;
        }
        return false;
    }

    private void getShareImg(String goodid) {
        String url = UrlManager.getInstance().shareWx();
        Map<String, String> pmap = new HashMap<>();
        // The goods id is the only parameter the share endpoint receives.
        pmap.put("goods_id", goodid);
        OkHttpUtils.getInstance().post(url, pmap, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("微信分享内容_fail:" + msg);
            }

            @Override
            public void onResponse(String rst) {
                try {
                    JSONObject object = new JSONObject(rst);
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject dataobj = object.getJSONObject("data");
                        // These five fields are shared state: shareWeburl, showImg, shareImg and
                        // the handler read them later, so a newer shareGoods call overwrites the
                        // content of an earlier one.
                        share_imgurl = dataobj.getString("image");
                        title = dataobj.getString("title");
                        description = dataobj.getString("description");
                        thumb = dataobj.getString("thumb");
                        share_url = dataobj.getString("share_url");

                        // The page may have been left while the request ran.
                        if (getActivity() != null) {
                            showDialogWindow();
                        }
                    } else {
                        TShow.makeText(context, object.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void showDialogWindow() {
        // Builds the choice dialog, and clicks on its four views all go to this fragment's
        // onClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog_layout, null);
        builder.setView(view);
        TextView cancel = view.findViewById(R.id.cancel);
        LinearLayout wx_sharecode_ll = view.findViewById(R.id.wx_sharecode_ll);
        LinearLayout wx_friend_ll = view.findViewById(R.id.wx_friend_ll);
        LinearLayout wx_chat_ll = view.findViewById(R.id.wx_chat_ll);
        cancel.setOnClickListener(this);
        wx_sharecode_ll.setOnClickListener(this);
        wx_friend_ll.setOnClickListener(this);
        wx_chat_ll.setOnClickListener(this);
        dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the dialog to the bottom of the screen, with x and y acting as 10 px offsets from
        // that edge.
        window.setGravity(Gravity.BOTTOM);
        wlp.x = 10;
        wlp.y = 10;

        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // Size comes from the default display, so a 1080x1920 display gives a dialog 960 px high
        // and 648 px wide.
        wlp.height = (int) (d.getHeight() * 0.5);
        wlp.width = (int) (d.getWidth() * 0.6);
        window.setAttributes(wlp);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Handles both dialogs: the first four ids belong to the choice dialog, and the img_ ids
        // belong to the poster preview.
        switch (view.getId()) {
            case R.id.wx_sharecode_ll:
                dialog.dismiss();
                // Closes the choice dialog before opening the poster preview in its place.
                showImg();
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;

            case R.id.wx_friend_ll:
                /**
                 * 分享至朋友圈
                 */
                dialog.dismiss();
                // The WeChat timeline scene posts to moments, while WXSceneSession below sends to
                // a single chat.
                shareWeburl(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.wx_chat_ll:
                /**
                 * 分享到微信好友
                 */
                dialog.dismiss();
                shareWeburl(SendMessageToWX.Req.WXSceneSession);
                break;

            case R.id.img_cancel:
                imgdialog.dismiss();
                break;

            case R.id.img_friend_ll:
                imgdialog.dismiss();
                shareImg(SendMessageToWX.Req.WXSceneTimeline);
                break;

            case R.id.img_chat_ll:
                imgdialog.dismiss();
                shareImg(SendMessageToWX.Req.WXSceneSession);
                break;
        }
    }

    /**
     * Share content written by getShareImg and read when the share messages are built.
     */
    private String title = "";
    private String description = "";
    private String thumb = "";
    private String share_url = "";
    private String titlename = "";

    //分享连接
    private void shareWeburl(final int mTargetScene) {
        // Loads the thumbnail, compresses it for the message thumbnail and posts message 1 holding
        // {bytes, scene}. The link, title and description are read from the fields only when the
        // handler runs.
        Glide.with(this)
                .asBitmap()
                .load(thumb)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@android.support.annotation.NonNull final Bitmap resource, @android.support.annotation.Nullable Transition<? super Bitmap> transition) {
                        byte[] bytes = compressImage(resource);
                        Message msg = new Message();
                        msg.obj = new Object[]{bytes, mTargetScene};
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
    }

    //展示分享图
    private void showImg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.share_img_dialog_layout, null);
        builder.setView(view);
        ImageView cancel = view.findViewById(R.id.img_cancel);
        final ImageView share_pic = view.findViewById(R.id.share_pic);
        LinearLayout friend_ll = view.findViewById(R.id.img_friend_ll);
        LinearLayout chat_ll = view.findViewById(R.id.img_chat_ll);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in pixels, which sets both the poster's width and the dialog's width.
        final int phoneWidth = dm.widthPixels;

        Glide.with(this)
                .asBitmap()
                .load(share_imgurl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@android.support.annotation.NonNull Bitmap resource, @android.support.annotation.Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        // The height keeps the bitmap's aspect ratio for 0.9 of the screen width.
                        // A 1080 px screen and a 750x1334 bitmap give 972 / (750/1334.0) = 1728
                        // px.
                        int myheight = (int) (0.9 * phoneWidth / ((double) width / (double) height));
                        // The layout params use the full screen width together with the height
                        // computed above, and they require share_pic's parent to be a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(phoneWidth, myheight);
                        share_pic.setLayoutParams(layoutParams);
                        share_pic.setImageBitmap(resource);
                    }
                });

        cancel.setOnClickListener(this);
        friend_ll.setOnClickListener(this);
        chat_ll.setOnClickListener(this);
        imgdialog = builder.create();
        Window window = imgdialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Centred dialog at 90 % of screen height and 60 % of screen width.
        wlp.height = (int) (dm.heightPixels * 0.9);
        wlp.width = (int) (phoneWidth * 0.6);
        window.setAttributes(wlp);
        imgdialog.show();

    }

    //分享图
    private void shareImg(final int mTargetScene) {
        // Loads the poster again and posts message 2 holding {bitmap, compressed bytes, scene}, so
        // the full image and its thumbnail travel together.
        Glide.with(this)
                .asBitmap()
                .load(share_imgurl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@android.support.annotation.NonNull final Bitmap resource, @android.support.annotation.Nullable Transition<? super Bitmap> transition) {
                        byte[] bytes = compressImage(resource);
                        Message msg = new Message();
                        msg.obj = new Object[]{resource, bytes, mTargetScene};
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });

    }

    /**
     * Built with the looper of the thread that constructs the fragment. Both senders rely on the
     * array layout they agreed on: index 0 is bytes and index 1 is scene for what 1, and index 0
     * is bitmap, 1 is bytes and 2 is scene for what 2.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Object[] obj = (Object[]) message.obj;
                    int msgtargetScene = (int) obj[1];

                    //分享URL连接
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = share_url;
                    WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                    msg.title = title;
                    msg.description = description;
                    msg.thumbData = (byte[]) obj[0];
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction string is the type prefix followed by the current
                    // millisecond clock.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = msgtargetScene;
                    // Uses the WeChat API object held statically by MyApplication, which has to be
                    // set up before any share is sent.
                    MyApplication.api.sendReq(req);
                    break;

                case 2:
                    Object[] objimg = (Object[]) message.obj;
                    Bitmap resource = (Bitmap) objimg[0];
                    int imageScene = (int) objimg[2];


                    // The full bitmap becomes the shared image, and the compressed bytes serve
                    // only as its preview thumbnail.
                    WXImageObject wxImageObject = new WXImageObject(resource);
                    WXMediaMessage imageMsg = new WXMediaMessage();
                    imageMsg.mediaObject = wxImageObject;

                    imageMsg.thumbData = (byte[]) objimg[1];

                    SendMessageToWX.Req imageReq = new SendMessageToWX.Req();
                    imageReq.transaction = buildTransaction("img");
                    imageReq.message = imageMsg;
                    imageReq.scene = imageScene;
                    MyApplication.api.sendReq(imageReq);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * Re-encodes the bitmap as JPEG, dropping the quality by 10 each pass from 100 until the
     * result is at most 30 KB or the quality reaches 0. That gives at most ten extra encodes, and
     * the last attempt is returned even if it is still larger.
     */
    public static byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        int compressSize = 30; // 压缩下限 30kb

        // The size is compared in whole kilobytes. 31743 bytes gives 30, which ends the loop,
        // while 31744 bytes gives 31, which compresses again.
        while (baos.toByteArray().length / 1024 > compressSize) {
            L.i("baos的大小="+baos.toByteArray().length / 1024);
            baos.reset();
            options -= 10;
            // Clamps the quality at 0 so that compress is never called with a negative value.
            if (options < 0) options = 0;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if (options == 0) break;
        }
        return baos.toByteArray();
    }

    private String buildTransaction(final String type) {
        // An empty or null type yields only the millisecond clock, so two calls in the same
        // millisecond with the same type produce equal strings.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * A bridge web view client whose only change is to invoke the fragment's onPause on each URL
     * override.
     */
    private class MywebviewClient extends BridgeWebViewClient {
        public MywebviewClient(BridgeWebView view) {
            super(view);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Calls the fragment's onPause directly on each navigation, then lets the bridge
            // client decide whether the URL is intercepted.
            VIPWebviewFragment.this. onPause();
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
