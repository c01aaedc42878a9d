/*
 * Shows one product's details. Each resume posts the product id, plus an is_offline flag when one
 * is known, to the product-detail endpoint, keeps the parsed ProductDetailBean, loads the returned
 * link into a BridgeWebView and fills a native quantity panel with name, price, stock and first
 * image. The page script drives navigation, material download, sharing and direct purchase through
 * named bridge handlers, while native buttons open the quantity panel for cart or group buy. Share
 * flows first fetch title, description, thumbnail, image and link into fields, then open a dialog;
 * WeChat requests are built on the main thread through a Handler after Glide delivers the bitmaps.
 * A local "action_pay_success" broadcast, registered in onCreate and unregistered in onDestroy,
 * shows the group-buy payment dialog.
 */
package com.belroria.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.belroria.app.bean.MaterialDetailBean;
import com.belroria.app.bean.ProductDetailBean;
import com.belroria.app.util.ShareUtils;
import com.belroria.app.view.dialog.PinBuyPaySuccessDialog;
import com.belroria.app.view.dialog.PintuanDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.network.UnCancleProgressDialog;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.DownLoadImgUtils;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Product id from the launching intent; it is sent as id in the detail request and as goods_id
     * in the cart, share and confirm-order calls.
     */
    private String id;
    private TextView shopcar,buy;
    private TextView nav_title;
    private LinearLayout topbar;
    private TextView btn_left;
    private BridgeWebView mWebview;
    private ImageView close,goods_img;
    private TextView goods_title,goods_price,product_num;
    private LinearLayout product_r,product_p;
    private TextView add_shopcar,buy_soon,store_count;
    /**
     * Chosen quantity, starting at 1. The minus button keeps it at 1 or more, and the plus button
     * keeps it at or below the store count from the last detail response.
     */
    private int p_num = 1;
    private TextView share_buy;
    /**
     * Link-share sheet built by showDialogWindow; each call replaces it, and the sheet's buttons
     * in onClick dismiss whichever one is current.
     */
    private AlertDialog dialog;
    /**
     * Filled by getShareImg or getShareSell. It is read later by showImg, shareImg, shareWeburl,
     * the Handler and saveImg, so those run on the values of the latest share response.
     */
    private String share_imgurl = "";
    private String title = "";
    private String description = "";
    private String thumb = "";
    private String share_url = "";
    /**
     * Last successful detail response; null until then. isPinBuy, the plus button and the pay
     * receiver all depend on it.
     */
    private ProductDetailBean productDetailBean;
    /**
     * Image-share dialog from showImg; its buttons dismiss it in onClick, except the save button.
     */
    private AlertDialog imgdialog;
    private RelativeLayout chose_num_rl;
    private TextView black_bg;
    /**
     * Empty unless given by the intent. getData sends it only when non-empty and then overwrites
     * it with the server's goods is_offline value, which the buy_soon path forwards.
     */
    private String is_offline = "";
    /**
     * Blocking progress dialog shown while the web page loads; it is dismissed when progress
     * reaches 100 or on the next onResume.
     */
    private AlertDialog showPagedialog;
    private String titlename = "";
    private AlertDialog permissiondialog;

    private RelativeLayout pinTuanRl;

    /**
     * Starts the screen for a product id only; is_offline stays empty, so the first detail request
     * omits that parameter.
     */
    public static void tome(Context c, String id) {
        Intent intent = new Intent(c, ProductDetailActivity.class);
        intent.putExtra("id", id);
        c.startActivity(intent);
    }

    /**
     * Variant that also passes is_offline, which getData forwards to the server.
     */
    public static void tome(Context c, String id, String isOffline) {
        Intent intent = new Intent(c, ProductDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("is_offline", isOffline);
        c.startActivity(intent);
    }

    /**
     * A product counts as group buy when the detail response carries group_buy_info; this is false
     * until the first successful getData.
     */
    private boolean isPinBuy() {
        return productDetailBean != null && productDetailBean.getData().getGroup_buy_info() != null;
    }

    /**
     * Reacts to the pay-success broadcast only for group-buy products, keeping the broadcast's
     * order id and showing the success dialog for it.
     */
    final BroadcastReceiver mPayResultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPinBuy()) {
                mOrderID = intent.getStringExtra("order_id");
                PinBuyPaySuccessDialog.showDialog(ProductDetailActivity.this, mOrderID);
            }
        }
    };
    /**
     * Order id from the last pay-success broadcast.
     */
    private String mOrderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // getStringExtra returns null for an absent extra, so the guard keeps the empty default
        // that getData calls equals on.
        if (intent.hasExtra("is_offline")) {
            is_offline = intent.getStringExtra("is_offline");
        }
        // Views and bridge handlers are set up here; the detail request itself waits for onResume.
        initView();

        // Registering through LocalBroadcastManager limits the receiver to broadcasts sent inside
        // this app process.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pay_success");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mPayResultBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that onCreate registered, pairing the two calls.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mPayResultBroadcastReceiver);
    }

    /**
     * Binds views, sizes the quantity panel, configures the WebView and registers the handler
     * names the page script can call. Every native button here reports to this activity's onClick.
     */
    @SuppressLint("JavascriptInterface")
    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding adds the status bar height so the bar sits below it; for example, a 24-pixel
        // status bar gives a top padding of 29.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        mWebview = findViewById(R.id.mWebview);
        shopcar = findViewById(R.id.shopcar);
        buy = findViewById(R.id.buy);
        share_buy = findViewById(R.id.share_buy);
        pintuanBuy = findViewById(R.id.pintuan_buy);
        chose_num_rl = findViewById(R.id.chose_num_rl);
        black_bg = findViewById(R.id.black_bg);
        goods_img = findViewById(R.id.goods_img);
        close = findViewById(R.id.close);
        goods_title = findViewById(R.id.goods_title);
        goods_price = findViewById(R.id.goods_price);
        product_num = findViewById(R.id.product_num);
        product_r = findViewById(R.id.product_r);
        product_p = findViewById(R.id.product_p);
        add_shopcar = findViewById(R.id.add_shopcar);
        buy_soon = findViewById(R.id.buy_soon);
        store_count = findViewById(R.id.store_count);

        pinTuanRl = findViewById(R.id.rl_goods_detail_pin_tuan);

        // The panel height is size[1] * 2 / 3 in integer math, so 1920 gives 1280. The panel is
        // anchored at the bottom, above bottom_ll.
        int[] size = CommonMethod.getScreenSize();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size[1] * 2 / 3);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_ll);
        chose_num_rl.setLayoutParams(layoutParams);

        // JavaScript must be on for the bridge handlers to be reached; wide viewport with overview
        // mode fits the page to the screen width, and zoom is off.
        WebSettings mWebSettings = mWebview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebview.requestFocus();
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        nav_title.setText("商品详情");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebview.setDefaultHandler(new DefaultHandler());
        mWebview.setWebChromeClient(new MyWebChromeClient());
        mWebview.setWebViewClient(new MywebviewClient(mWebview));
        // goBack closes the screen outright, while the back key in onBackPressed steps through
        // page history first.
        mWebview.registerHandler("goBack", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                L.e("goBack:data:" + data);
                finish();
            }

        });
        // goToCart opens the cart and leaves this screen on the stack.
        mWebview.registerHandler("goToCart", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                L.e("goToCart:data:" + data);
                ShopCarActivity.tome(ProductDetailActivity.this);
            }

        });

        mWebview.registerHandler("goToBuy", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                L.e("goToBuy:data:" + data);
            }

        });
        // Reads an integer goods_id and opens another detail screen for it. getInt throws
        // JSONException when the key is missing or not numeric, and that is only printed.
        mWebview.registerHandler("goToGoods", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String goods_id = "" + jsonObject.getInt("goods_id");

                    tome(ProductDetailActivity.this, goods_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Opens the material share check screen for the integer id sent by the page.
        mWebview.registerHandler("shareMaterial", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String id = "" + jsonObject.getInt("id");
                    MaterialShareCheckActivity.tome(ProductDetailActivity.this, id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Fetches the material by id and downloads all of its pictures through getpicData.
        mWebview.registerHandler("downloadMaterial", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String id = "" + jsonObject.getInt("id");
                    getpicData(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // shareGoods and sellGoods differ only in the endpoint and image key used; both fill the
        // share fields and open the share sheet.
        mWebview.registerHandler("shareGoods", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String goods_id = "" + jsonObject.getInt("goods_id");
                    getShareImg(goods_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        mWebview.registerHandler("sellGoods", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String goods_id = "" + jsonObject.getInt("goods_id");
                    getShareSell(goods_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Goes straight to order confirmation with the page's goods id, count, offline flag and
        // spec key, passing "0" in the position where buy_soon passes group ids. The local
        // is_offline shadows the field and leaves it unchanged. This activity is handed to
        // MyApplication before navigating.
        mWebview.registerHandler("directBuyGoods", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String goods_id = jsonObject.getInt("goods_id") + "";
                    String goods_num = jsonObject.getInt("goods_num") + "";
                    String is_offline = jsonObject.getInt("is_offline") + "";
                    String spec_key = jsonObject.getString("spec_key");
                    MyApplication.setActivity(ProductDetailActivity.this);
                    ComfirmOrderActivity.tome(ProductDetailActivity.this, goods_id, goods_num, is_offline, spec_key, "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // All these listeners point at this activity, so every button is handled in the single
        // switch in onClick.
        shopcar.setOnClickListener(this);
        buy.setOnClickListener(this);
        share_buy.setOnClickListener(this);
        close.setOnClickListener(this);
        chose_num_rl.setOnClickListener(this);
        product_r.setOnClickListener(this);
        product_p.setOnClickListener(this);
        add_shopcar.setOnClickListener(this);
        buy_soon.setOnClickListener(this);
        pintuanBuy.setOnClickListener(this);
    }

    /**
     * The detail is fetched again on every resume, so returning from cart or order screens
     * refreshes price, stock and page. A progress dialog left over from an earlier load is
     * dismissed first because getData opens a new one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (showPagedialog != null) showPagedialog.dismiss();
        getData();
    }

    /**
     * Posts id, plus is_offline when set. On status 1 it stores the bean, toggles the group-buy
     * views, opens the progress dialog, loads the page link and fills the panel. Any other status
     * shows the server's msg and closes the screen, and a network failure is only logged.
     */
    private void getData() {
        String url = UrlManager.getInstance().getProductDetail();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);

        // equals is safe to call here because is_offline is never null: the onCreate guard and the
        // string concatenation below both keep it non-null.
        if (!is_offline.equals("")) {
            map.put("is_offline", is_offline);
        }
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("product_detail_fail:" + error);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                // A screen left meanwhile takes no image load or dialog.
                if (isDestroyed()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // The same response is parsed again into the bean. The field is replaced
                        // only on success, so a failed reload keeps the previous product's data
                        // for the other methods.
                        productDetailBean = new Gson().fromJson(response, ProductDetailBean.class);
                        String link = productDetailBean.getData().getLink();

                        boolean isPinBuy = isPinBuy();
                        pintuanBuy.setVisibility(isPinBuy ? View.VISIBLE : View.GONE);

                        pinTuanRl.setVisibility(isPinBuy ? View.VISIBLE : View.GONE);
                        if (isPinBuy) {
                            findViewById(R.id.tv_goods_detail_pin_tuan).setOnClickListener(ProductDetailActivity.this);
                            TextView countTxt = findViewById(R.id.tv_goods_detail_pin_tuan_count);
                            int count = productDetailBean.getData().getNumber();
                            // %d takes the participant count; for example, 3 becomes
                            // "3人正在拼团，快来参与吧".
                            countTxt.setText(String.format("%d人正在拼团，快来参与吧", count));
                        }

                        // Overwritten with the server's value, so a buy_soon order and the next
                        // getData both use what the server reported rather than the intent extra.
                        is_offline = productDetailBean.getData().getGoods().getIs_offline() + "";
                        // The dialog is created before loadUrl and closed by MyWebChromeClient at
                        // full progress, or by onResume.
                        showPagedialog = new UnCancleProgressDialog(ProductDetailActivity.this, R.style.uncancle_dialog);
                        showPagedialog.show();
                        mWebview.loadUrl(link);
                        // Only the first gallery image goes into the panel; a missing or empty
                        // list leaves the image view as it was.
                        if (productDetailBean.getData().getGoods_images_list() != null && productDetailBean.getData().getGoods_images_list().size() > 0) {
                            Glide.with(ProductDetailActivity.this).load(productDetailBean.getData().getGoods_images_list().get(0).getImage_url()).into(goods_img);
                        }
                        goods_title.setText(productDetailBean.getData().getGoods().getGoods_name());
                        goods_price.setText("￥" + productDetailBean.getData().getGoods().getShop_price());
                        store_count.setText("剩余库存:" + productDetailBean.getData().getGoods().getStore_count());
                    } else {
                        TShow.makeText(ProductDetailActivity.this, jsonObject.getString("msg"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back steps through the page's own history first and leaves the screen only when the WebView
     * has none left.
     */
    @Override
    public void onBackPressed() {
        if (mWebview.canGoBack()) {
            mWebview.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Group-buy button, visible only when isPinBuy held at the last detail load. Its click opens
     * the panel with the add-to-cart button hidden.
     */
    private TextView pintuanBuy;

    /**
     * 获取图片数据
     *
     * @param id
     */
    private void getpicData(String id) {
        // A waiting toast shows first. On status 1 every picture URL goes to downLoadimgs; other
        // statuses end silently.
        TShow.makeText(this, "请稍等");
        String url = UrlManager.getInstance().getMaterialDetail();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                TShow.makeText(ProductDetailActivity.this, "获取数据失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        MaterialDetailBean materialDetailBean = new Gson().fromJson(response, MaterialDetailBean.class);
                        downLoadimgs(materialDetailBean.getData().getPictures());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads every URL through DownLoadImgUtils and shows one toast for the whole batch, either
     * done or failed.
     */
    private void downLoadimgs(List<String> urlList) {
        new DownLoadImgUtils(this).add(urlList, new DownLoadImgUtils.onFinishListener() {
            @Override
            public void success(List<String> urlList, List<File> savedFileList) {
                TShow.makeText(ProductDetailActivity.this, "下载完成");
            }

            @Override
            public void error(String msg) {
                TShow.makeText(ProductDetailActivity.this, "下载图片失败");
            }
        });
    }

    //微信的分享
    private void getShareImg(String goods_id) {
        // On status 1 it stores new_image as the share image, along with title, description, thumb
        // and share_url, then opens the share sheet. A missing key throws before the sheet opens;
        // other statuses show the server's msg.
        String url = UrlManager.getInstance().shareWx();
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", goods_id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("微信分享内容_fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        share_imgurl = object.getString("new_image");
                        title = object.getString("title");
                        description = object.getString("description");
                        thumb = object.getString("thumb");
                        share_url = object.getString("share_url");
                        showDialogWindow();
                    } else {
                        TShow.makeText(ProductDetailActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //微信的分享
    private void getShareSell(String goods_id) {
        // Same flow as getShareImg against the sell endpoint, except that the share image comes
        // from the image key.
        String url = UrlManager.getInstance().sharesell();
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", goods_id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("微信分享内容_fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        share_imgurl = object.getString("image");
                        title = object.getString("title");
                        description = object.getString("description");
                        thumb = object.getString("thumb");
                        share_url = object.getString("share_url");
                        showDialogWindow();
                    } else {
                        TShow.makeText(ProductDetailActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the share sheet at the bottom, at half the display height and 60% of its width; a
     * 1080×1920 display gives 648×960. Each option reaches onClick, which dismisses this dialog
     * before acting.
     */
    private void showDialogWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailActivity.this);
        View view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.share_dialog_layout, null);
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
        final WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Offsets of 10 move the window away from the bottom edge its gravity pins it to.
        params.x = 10;
        params.y = 10;
        Display d = getWindowManager().getDefaultDisplay();
        params.height = (int) (d.getHeight() * 0.5);
        params.width = (int) (d.getWidth() * 0.6);
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Public entry for joining given group orders. The ids are kept for the next buy_soon, and
     * then the group-buy click is replayed to open the panel in group mode.
     */
    public void clickGoPinTuan(String pin_order_ids) {
        this.pin_order_ids = pin_order_ids;
        onClick(pintuanBuy);
    }

    /**
     * Group order ids for the next buy_soon; they are cleared after one use, so a later plain
     * purchase sends "0".
     */
    private String pin_order_ids;

    /**
     * One switch serves the screen's buttons and the buttons of both share dialogs, since all of
     * them set this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopcar:
                chose_num_rl.setVisibility(View.GONE);
                black_bg.setVisibility(View.GONE);
                ShopCarActivity.tome(this);
                break;
            // buy opens the panel with add_shopcar in whatever visibility it already had; only
            // close sets it back to visible.
            case R.id.buy:
                chose_num_rl.setVisibility(View.VISIBLE);
                black_bg.setVisibility(View.VISIBLE);
                break;
            case R.id.share_buy:
                chose_num_rl.setVisibility(View.GONE);
                black_bg.setVisibility(View.GONE);
                getShareImg(id);
                break;
            // Share-sheet choices: the code image opens the image dialog, friend uses the timeline
            // scene and chat uses the session scene, each after dismissing the sheet.
            case R.id.wx_sharecode_ll:
                dialog.dismiss();
                showImg();
                break;
            case R.id.wx_friend_ll:
                dialog.dismiss();
                shareWeburl(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.wx_chat_ll:
                dialog.dismiss();
                shareWeburl(SendMessageToWX.Req.WXSceneSession);
                break;
            // Image-dialog choices dismiss imgdialog before sharing. Save leaves the dialog open
            // and first checks storage permission.
            case R.id.img_friend_ll:
                imgdialog.dismiss();
                shareImg(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.img_chat_ll:
                imgdialog.dismiss();
                shareImg(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.img_cancel:
                imgdialog.dismiss();
                break;
            case R.id.img_save_ll:
                getpermision();
                break;
            case R.id.cancel:
                dialog.dismiss();
                break;
            // Closing the panel also shows add_shopcar again, undoing the group-buy mode set by
            // pintuan_buy.
            case R.id.close:
                chose_num_rl.setVisibility(View.GONE);
                black_bg.setVisibility(View.GONE);
                add_shopcar.setVisibility(View.VISIBLE);
                break;
            // The panel has its own listener so taps on its background stay on it and do nothing.
            case R.id.chose_num_rl:
                break;
            // Minus never goes below 1; at 1 the tap is ignored.
            case R.id.product_r:
                if (p_num > 1) {
                    p_num--;
                    product_num.setText("" + p_num);
                }
                break;
            case R.id.product_p:
                // The upper bound is read from productDetailBean, which is set by a successful
                // getData; before that, taps are ignored.
                if (productDetailBean != null && p_num < productDetailBean.getData().getGoods().getStore_count()) {
                    p_num++;
                    product_num.setText("" + p_num);
                }
                break;
            case R.id.add_shopcar:
                addProduceToShopCar();
                break;
            // A hidden add_shopcar marks group-buy mode. In that mode the order screen opens with
            // the chosen quantity, an empty spec key and the pending group ids or "0"; the ids are
            // then cleared and the panel is closed through the close case. Otherwise the button
            // adds the item to the cart.
            case R.id.buy_soon:
                if (add_shopcar.getVisibility() == View.GONE) {
                    ComfirmOrderActivity.tome(this, id, String.valueOf(p_num), is_offline, "", TextUtils.isEmpty(pin_order_ids) ? "0" : pin_order_ids);
                    pin_order_ids = null;
                    onClick(close);
                } else {
                    addProduceToShopCar();
                }
                break;
            case R.id.pintuan_buy:
                chose_num_rl.setVisibility(View.VISIBLE);
                black_bg.setVisibility(View.VISIBLE);
                add_shopcar.setVisibility(View.GONE);
                break;
            // Opens the list of open groups for this product.
            case R.id.tv_goods_detail_pin_tuan:
                PintuanDialog mPinTuanDialog = new PintuanDialog(this, false);
                mPinTuanDialog.setGoodId(id);
                mPinTuanDialog.show();
                break;
            default:
                break;
        }
    }

    //加入购物车
    private void addProduceToShopCar() {
        // Posts id with p_num. On status 1 a toast shows and the panel closes; otherwise the
        // server's msg is shown. p_num keeps its value either way.
        String url = UrlManager.getInstance().addShopCar();
        Map<String, String> map = new HashMap<>();
        map.put("goods_id", id);
        map.put("goods_num", "" + p_num);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("加入购物车_fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        TShow.makeText(ProductDetailActivity.this, "已加入购物车");
                        chose_num_rl.setVisibility(View.GONE);
                        black_bg.setVisibility(View.GONE);
                    } else {
                        TShow.makeText(ProductDetailActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads thumb as a bitmap, compresses it into thumbnail bytes and posts a what=1 message
     * holding {bytes, scene}, so the WeChat request is built in handler.
     */
    private void shareWeburl(int p) {
        final int scene = p;
        Glide.with(ProductDetailActivity.this).asBitmap()
                .load(thumb)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        //压缩图片处理一下
                        byte[] bytes = ShareUtils.compressImage(resource);
                        Message msg = new Message();
                        Object[] objects = new Object[2];
                        objects[0] = bytes;
                        objects[1] = scene;
                        msg.obj = objects;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Shows the share image in a centered dialog at 90% of the screen height and 60% of its width.
     * The image view is sized only when Glide returns the bitmap, so the dialog can appear before
     * the image does.
     */
    private void showImg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailActivity.this);
        View view = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.share_img_dialog_layout, null);
        builder.setView(view);
        ImageView cancel = view.findViewById(R.id.img_cancel);

        ImageView share_pic = view.findViewById(R.id.share_pic);
        LinearLayout img_friend_ll = view.findViewById(R.id.img_friend_ll);
        LinearLayout img_chat_ll = view.findViewById(R.id.img_chat_ll);
        LinearLayout img_save_ll = view.findViewById(R.id.img_save_ll);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int phonewidth = dm.widthPixels;

        Glide.with(ProductDetailActivity.this).asBitmap()
                .load(share_imgurl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // hh is 0.9 of the screen width times height/width. For example, a
                        // 1000×2000 image on a 1080-pixel screen gives ww = 972, width/height = 0.5
                        // and hh = 1944. The view itself is given the full phonewidth, not ww.
                        double imgHeight = resource.getHeight();
                        double imgWidth = resource.getWidth();
                        double ww = phonewidth * 0.9;
                        int hh = (int) (ww / (imgWidth / imgHeight));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(phonewidth, hh);
                        share_pic.setLayoutParams(params);

                        share_pic.setImageBitmap(resource);
                    }
                });
        cancel.setOnClickListener(this);
        img_friend_ll.setOnClickListener(this);
        img_chat_ll.setOnClickListener(this);
        img_save_ll.setOnClickListener(this);


        imgdialog = builder.create();
        Window window = imgdialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        params.height = (int) (dm.heightPixels * 0.9);
        params.width = (int) (phonewidth * 0.6);
        window.setAttributes(params);
        imgdialog.show();
    }

    /**
     * Builds WeChat send requests from the messages posted by shareWeburl and shareImg. what 1
     * carries {thumb bytes, scene} for a web-page link, and what 2 carries {bitmap, thumb bytes,
     * scene} for an image, so these array layouts must match the senders. Returning false also
     * lets the Handler's own handleMessage run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Object[] objects = (Object[]) msg.obj;
                int scene = (int) objects[1];
                //初始化WXWebpageObject对象
                byte[] b = (byte[]) objects[0];
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = share_url;
                //用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg2 = new WXMediaMessage(webpage);
                msg2.title = title;
                msg2.description = description;
                msg2.thumbData = b;

                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = ShareUtils.buildTransaction("webpage");
                req.message = msg2;
                // The scene is WXSceneTimeline or WXSceneSession, as chosen in onClick.
                req.scene = scene;
                //调用api接口发送数据到微信
                MyApplication.api.sendReq(req);
            } else if (msg.what == 2) {
                Object[] objects = (Object[]) msg.obj;
                // The scene is at index 2 here, not 1, because the image message stores the bitmap
                // first.
                int scene = (int) objects[2];
                Bitmap bitmap = (Bitmap) objects[0];
                //初始化WXImageObject对象
                WXImageObject imageObject = new WXImageObject(bitmap);
                //用WXImageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg2 = new WXMediaMessage();
                msg2.mediaObject = imageObject;
                //设置缩略图
                byte[] bytes = (byte[]) objects[1];
                msg2.thumbData = bytes;
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = ShareUtils.buildTransaction("img");
                req.message = msg2;
                req.scene = scene;
                //调用api接口发送数据到微信
                MyApplication.api.sendReq(req);
            }
            return false;
        }
    });

    /**
     * Loads the share image and keeps the full bitmap for the image object and compressed bytes
     * for the thumbnail. It then posts a what=2 message holding all three values.
     */
    private void shareImg(int p) {
        final int scene = p;
        Glide.with(ProductDetailActivity.this).asBitmap()
                .load(share_imgurl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        //压缩图片处理一下
                        byte[] bytes = ShareUtils.compressImage(resource);
                        Message msg = new Message();
                        Object[] objects = new Object[3];
                        objects[0] = resource;
                        objects[1] = bytes;
                        objects[2] = scene;
                        msg.obj = objects;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Downloads the single share image; the success toast needs exactly one saved file, matching
     * the one URL sent.
     */
    private void saveImg() {
        DownLoadImgUtils downLoadImgUtils = new DownLoadImgUtils(this);
        List<String> urls = new ArrayList<>();
        urls.add(share_imgurl);
        downLoadImgUtils.add(urls, new DownLoadImgUtils.onFinishListener() {
            @Override
            public void success(List<String> urlList, List<File> savedFileList) {
                if (savedFileList.size() == 1) {
                    L.e("保存图片成功，地址：" + savedFileList.get(0).getPath());
                    TShow.makeText(ProductDetailActivity.this, "图片保存成功");
                }
            }

            @Override
            public void error(String msg) {
                TShow.makeText(ProductDetailActivity.this, "保存失败");
            }
        });
    }

    /**
     * Only write storage is requested; every check below reads index 0.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * On API 23 and later a missing grant first opens an explaining dialog. Older versions and
     * already-granted cases save directly, since permissions there are granted at install.
     */
    private void getpermision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            } else {
                saveImg();
            }
        } else {
            saveImg();
        }
    }

    /**
     * The prompt cannot be cancelled. Only the positive button goes on to the system request;
     * cancel leaves the image unsaved.
     */
    private void showDialogTipUserRequestPermission() {
        new AlertDialog.Builder(this)
                .setTitle("存储权限")
                .setMessage("由于爱选课需要获取存储空间，为你存储图片；\n否则，您将无法正常使用爱选课")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
    }

    private void startRequestPermission() {
        // Request code 321 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    /**
     * A grant saves the image. A denial for which no rationale should be shown, as after a
     * permanent denial, opens the settings dialog, while a plain denial does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showDialogTipUserGoToAppSettting();
                    }
                } else {
                    saveImg();
                }
            }
        }
    }

    /**
     * Kept in permissiondialog so that onActivityResult can close it once the grant is present.
     */
    private void showDialogTipUserGoToAppSettting() {
        permissiondialog = new AlertDialog.Builder(this)
                .setTitle("存储权限")
                .setMessage("请在-应用设置-权限-中，允许爱选课使用存储权限来保存图片")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
    }

    /**
     * Opens this app's system details page; request code 123 routes the return to
     * onActivityResult.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings, the grant is checked again: if it is still missing the settings
        // dialog reopens; if present, the dialog closes and the image is saved.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    showDialogTipUserGoToAppSettting();
                } else {
                    if (permissiondialog != null && permissiondialog.isShowing()) permissiondialog.dismiss();
                    saveImg();
                }
            }
        }
    }

    private class MywebviewClient extends BridgeWebViewClient {
        public MywebviewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            onPause();
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Watches load progress only to close the page progress dialog when it reaches 100.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                if (showPagedialog != null) showPagedialog.dismiss();
            }
        }
    }

    /**
     * Encodes the bitmap as PNG at quality 100, starting the stream buffer at the bitmap's byte
     * count.
     */
    public byte[] getBytesByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(bitmap.getByteCount());
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
