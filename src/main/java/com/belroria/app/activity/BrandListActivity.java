/*
 * Shows one brand's page. It reads the brand id, list type, title and offline flag from the
 * launching intent and builds a two-tab pager holding a product fragment and a comment fragment.
 * It then posts the brand id to the brand-info endpoint. On a status-1 reply it parses the body
 * into brandBean, loads the background image and a rounded logo, and fills in the name and
 * description. Sharing depends on that reply: the share button needs brandBean and a loaded
 * background, and the WeChat path needs the logo bitmap kept in shareBitmap.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.BrandBean;
import com.belroria.app.fragment.CommentFragment;
import com.belroria.app.fragment.ProductFragment;
import com.belroria.app.view.dialog.BrandShareDialog;
import com.belroria.app.view.dialog.MomoShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandListActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The pager's page count and tab labels both come from this array. getItem sends position 0 to
     * the product fragment and any other position to the comment fragment, so adding a title also
     * needs a new getItem branch.
     */
    private String[] titles = {"相关商品", "相关评测"};
    private String id;
    private String list_type;
    private AlertDialog dialog;
    private ImageView iv_share;
    private ImageView iv_bg;
    private ImageView iv_logo;
    private ImageView iv_collect;
    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_desc;

    private BrandBean brandBean;

    /**
     * Starts the page with list_type, id and title extras only, so onCreate leaves is_offline at
     * its default empty string.
     */
    public static void tome(Context context, String list_type, String id, String title) {
        Intent intent = new Intent(context, BrandListActivity.class);
        intent.putExtra("list_type", list_type);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Same launch as the shorter overload, but it also passes is_offline on to both fragments.
     */
    public static void tome(Context context, String list_type, String id, String title, String is_offline) {
        Intent intent = new Intent(context, BrandListActivity.class);
        intent.putExtra("list_type", list_type);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("is_offline", is_offline);
        context.startActivity(intent);
    }

    /**
     * These defaults stay in place when the matching extra is absent, and they are handed
     * unchanged to both fragments.
     */
    private String title = "";
    private String keyword_str = "";
    private String is_offline = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list);
        Intent intent = getIntent();
        // id and list_type are read without a hasExtra check. A missing extra gives null, which
        // then goes into the request map as brand_id and into both fragments.
        id = intent.getStringExtra("id");
        list_type = intent.getStringExtra("list_type");
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("is_offline")) {
            is_offline = intent.getStringExtra("is_offline");
        }
        // initView looks up views, so it must run after setContentView.
        initView();
    }

    /**
     * Holds the logo bitmap from the last finished logo load. It stays null until that load
     * completes, and shareWeburl sends nothing while it is null.
     */
    private Bitmap shareBitmap;

    private void initView() {
        iv_bg = findViewById(R.id.iv_bg);
        iv_back = findViewById(R.id.iv_back);
        iv_logo = findViewById(R.id.iv_logo);
        iv_share = findViewById(R.id.iv_share);
        iv_collect = findViewById(R.id.iv_collect);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);

        // Pads the collapsing header by the status-bar height so its content starts below the
        // status bar.
        findViewById(R.id.main_collapsing).setPadding(0, CommonMethod.getStatusBarHeight(this), 0, 0);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share tap is ignored until getData has succeeded (brandBean set) and the
                // background load has put a drawable into iv_bg.
                if (brandBean == null) {
                    return;
                }
                if (iv_bg.getDrawable() == null) {
                    return;
                }
                MomoShareDialog.ShareInfo shareInfo = new MomoShareDialog.ShareInfo();
                shareInfo.bitmap = Bitmap.createBitmap(((BitmapDrawable) iv_bg.getDrawable()).getBitmap());
                shareInfo.title = brandBean.getData().getName();
                shareInfo.description = brandBean.getData().getDesc();
                BrandShareDialog.show(BrandListActivity.this, shareInfo);
            }
        });

        // Each fragment is created once, and the adapter hands back these same two instances on
        // every getItem call.
        final ProductFragment productFragment = ProductFragment.newInstance(id, list_type, title, is_offline);
        final CommentFragment commentFragment = CommentFragment.newInstance(id, list_type, title, is_offline);
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return productFragment;
                } else {
                    return commentFragment;
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return titles[0];
                } else {
                    return titles[1];
                }
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the pager is set up. The reply fills the header later, while the fragments
        // load on their own.
        getData();

    }

    /**
     * Builds a share dialog anchored at the bottom of the screen and hides the share-code row. It
     * routes the cancel, friend and chat rows to this activity's onClick, and it keeps the dialog
     * in a field so onClick can dismiss it.
     */
    private void showDialogWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.share_dialog_layout, null);
        builder.setView(layout);

        TextView cancel_tv = layout.findViewById(R.id.cancel);
        LinearLayout wxSharecodeLl = layout.findViewById(R.id.wx_sharecode_ll);
        LinearLayout wxFriendLl = layout.findViewById(R.id.wx_friend_ll);
        LinearLayout wxChatLl = layout.findViewById(R.id.wx_chat_ll);
        cancel_tv.setOnClickListener(this);
        wxSharecodeLl.setVisibility(View.GONE);
        wxFriendLl.setOnClickListener(this);
        wxChatLl.setOnClickListener(this);

        dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 10; // 新位置X坐标
        lp.y = 10; // 新位置Y坐标
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // For example, on a 1080×1920 display the dialog is 960 px high and 648 px wide.
        lp.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        lp.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
        dialogWindow.setAttributes(lp);

        dialog.show();

    }

    /**
     * Handles taps from the share dialog. Every branch dismisses the dialog first. The chat row
     * shares to a WeChat session, the friend row shares to the timeline, and cancel only closes.
     * This depends on the dialog field having been set by showDialogWindow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.wx_chat_ll:
                dialog.dismiss();
                shareWeburl(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.wx_friend_ll:
                dialog.dismiss();
                shareWeburl(SendMessageToWX.Req.WXSceneTimeline);
                break;
            default:
                break;
        }
    }


    /**
     * Sends the logo bitmap to WeChat as an image message titled with the brand name and
     * description. The scene argument picks session or timeline.
     */
    private void shareWeburl(int scene) {
        if (shareBitmap != null) {
            WXImageObject imageObject = new WXImageObject(shareBitmap);
            final WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            msg.description = brandBean.getData().getDesc();
            msg.title = brandBean.getData().getName();


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "imgshareappdata" followed by the current time in
            // milliseconds, so repeated shares get different ids.
            req.transaction = buildTransaction("imgshareappdata");
            req.message = msg;
            req.scene = scene;
            MyApplication.api.sendReq(req);
        }


    }

    /**
     * Encodes the bitmap as PNG. PNG is lossless, so the quality value 100 does not change the
     * output.
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        //设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        //将字节数组输出流转化为字节数组byte[]
        byte[] result = output.toByteArray();
        return result;
    }

    private String buildTransaction(final String type) {
        // A null or empty type gives just the millisecond timestamp as a string.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fetches the brand details by id. A failure is only logged and leaves the page showing its
     * layout defaults.
     */
    private void getData() {
        String url = UrlManager.getInstance().getBrandInfo();
        Map<String, String> map = new HashMap<>();
        map.put("brand_id", id);

        LogUtils.e(url + " = " + map.toString());

        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                LogUtils.e("商品列表fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                try {
                    // A body that is not JSON or has no "status" key throws JSONException. It is
                    // printed, and nothing on the page changes.
                    JSONObject jsonObject = new JSONObject(response);
                    // A page left meanwhile takes no image load: Glide refuses a destroyed one.
                    if (jsonObject.getInt("status") == 1 && !isDestroyed()) {
                        // The body is parsed twice: once as a JSONObject for the status check, and
                        // once with Gson into brandBean for the fields.
                        brandBean = new Gson().fromJson(response, BrandBean.class);

                        Glide.with(BrandListActivity.this)
                                .asBitmap()
                                .load(brandBean.getData().getImage())
                                .into(iv_bg);

                        // The logo goes to a custom target instead of straight into iv_logo so the
                        // bitmap can also be kept for sharing. The corner radius is 5 dp converted
                        // to pixels.
                        Glide.with(BrandListActivity.this)
                                .asBitmap()
                                .load(brandBean.getData().getLogo())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(5))))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        LogUtils.e("onResourceReady");
                                        shareBitmap = resource;
                                        iv_logo.setImageBitmap(resource);
                                    }
                                });

                        // Text is set at once, while both images arrive later from their Glide
                        // loads.
                        tv_name.setText(brandBean.getData().getName());
                        tv_desc.setText(brandBean.getData().getDesc());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
