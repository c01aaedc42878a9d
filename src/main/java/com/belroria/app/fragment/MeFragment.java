/*
 * Shows the signed-in user's profile screen. getData posts to the user-info endpoint, parses the
 * reply into userInfoBean, and setUserInfoData fills the header, balances, order badges and
 * banner, then makes a second request for the cart badge. One onClick switch serves both the
 * fragment's own views and the buttons of the share dialog, routing them to other screens or to
 * share and save actions. Sharing loads the share image with Glide, compresses a thumbnail and
 * passes both to handler, which builds a WeChat SDK request. userInfoBean must have been loaded
 * before showImg, shareImg or saveImg run, because each reads its share image.
 */
package com.belroria.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.belroria.app.MomoIntent;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.BuyedServiceListActivity;
import com.belroria.app.activity.CouponListActivity;
import com.belroria.app.activity.KefuActivity;
import com.belroria.app.activity.MaterialActivity;
import com.belroria.app.activity.MessageListActivity;
import com.belroria.app.activity.NewAchievementActivity;
import com.belroria.app.activity.OfflineOrderListActivity;
import com.belroria.app.activity.OrderListActivity;
import com.belroria.app.activity.PersonalCenterActivity;
import com.belroria.app.activity.PointListActivity;
import com.belroria.app.activity.QuestionActivity;
import com.belroria.app.activity.RemainderActivity;
import com.belroria.app.activity.SetActivity;
import com.belroria.app.activity.ShopCarActivity;
import com.belroria.app.activity.TaskCenterActivity;
import com.belroria.app.activity.WBMoneyRecordActivity;
import com.belroria.app.activity.YaoShareActivity;
import com.belroria.app.adapter.home.MenuViewHolderAdapter;
import com.belroria.app.bean.ShopCarListBean;
import com.belroria.app.bean.UserInfoBean;
import com.belroria.app.util.CategoryClick;
import com.belroria.app.view.dialog.WxgzhDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.CircleImageView;
import com.telnonix.utils.DownLoadImgUtils;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link MeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
  
    private CircleImageView headImg;
    private TextView tv_name;
    private TextView tv_yqm;
    private TextView tv_msg;
    private TextView tv_kf;
    private ImageView iv_code;
    private TextView tv_tjr;
    private Banner banner;
    private TextView tv_ye;
    private TextView tv_ztye;
    private TextView tv_jf;
    private TextView tv_xxb;
    private TextView tv_yhq;
    private TextView tv_gwc;
    private TextView tv_gwc_num;
    private TextView tv_yfk;
    private TextView tv_yfk_num;
    private TextView tv_dfk;
    private TextView tv_dfk_num;
    private TextView tv_sh;
    private TextView tv_sh_num;
    /**
     * Set to the host activity in onCreateView; every request, dialog builder, toast and most
     * Glide loads use it, so it is null until the view has been created.
     */
    private Context context;
  
    private TextView tv_glzx;
    /**
     * Guards the inviter lookup: onClick sets it before calling getTeachState and both of that
     * request's callbacks clear it, so taps made while a lookup is pending are ignored.
     */
    boolean ischeckTeach;
    /**
     * Shared by showDialog and showTeachInfo, each of which overwrites it; Addcode and the dialog
     * buttons dismiss whichever dialog was created last.
     */
    private AlertDialog alertDialog;
    private MenuViewHolderAdapter menuAdapter;
    /**
     * Null until the first successful getData response and replaced on each later one; the banner
     * click listener and the share and save paths read it at the moment they run.
     */
    private UserInfoBean userInfoBean;

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both sides must use the same
     * constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private TextView tv_setting;
    private TextView tv_xxdd;
    private TextView tv_yjgl;
    /**
     * Divider that is shown and hidden together with tv_xxdd in setUserInfoData.
     */
    private View view_line;

    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeFragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        // The values go into the arguments bundle rather than into fields, so they are still
        // available when the system recreates the fragment through the empty constructor.
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance; the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Captured before initView, so the views and the context exist by the time onResume first
        // calls getData.
        context = getActivity();
        initView(view);
        return view;
    }

    /**
     * Binds every view that later code writes to; views that receive a listener here all route to
     * onClick, while tv_ztye, the *_num badges, headImg, tv_name and tv_yqm are display only.
     */
    private void initView(View view) {
        tv_msg = view.findViewById(R.id.tv_msg);
        tv_kf = view.findViewById(R.id.tv_kf);
        tv_tjr = view.findViewById(R.id.tv_tjr);
        headImg = view.findViewById(R.id.head_img);
        tv_name = view.findViewById(R.id.tv_name);
        tv_yqm = view.findViewById(R.id.tv_yqm);
        iv_code = view.findViewById(R.id.iv_code);
        banner = view.findViewById(R.id.banner);
        tv_ye = view.findViewById(R.id.tv_ye);
        tv_ztye = view.findViewById(R.id.tv_ztye);
        tv_jf = view.findViewById(R.id.tv_jf);
        tv_xxb = view.findViewById(R.id.tv_xxb);
        tv_yhq = view.findViewById(R.id.tv_yhq);
        tv_gwc = view.findViewById(R.id.tv_gwc);
        tv_gwc_num = view.findViewById(R.id.tv_gwc_num);
        tv_yfk = view.findViewById(R.id.tv_yfk);
        tv_yfk_num = view.findViewById(R.id.tv_yfk_num);
        tv_dfk = view.findViewById(R.id.tv_dfk);
        tv_dfk_num = view.findViewById(R.id.tv_dfk_num);
        tv_sh = view.findViewById(R.id.tv_sh);
        tv_sh_num = view.findViewById(R.id.tv_sh_num);
        tv_xxdd = view.findViewById(R.id.tv_xxdd);
        tv_yjgl = view.findViewById(R.id.tv_yjgl);
        tv_glzx = view.findViewById(R.id.tv_glzx);
        tv_setting = view.findViewById(R.id.tv_setting);
        view_line = view.findViewById(R.id.view_line);
  
        // These three views are needed only for clicks and are not kept in fields.
        view.findViewById(R.id.rl_task_center).setOnClickListener(this);
        view.findViewById(R.id.rl_personal_center).setOnClickListener(this);
        view.findViewById(R.id.tv_gzh).setOnClickListener(this);

        tv_msg.setOnClickListener(this);
        tv_kf.setOnClickListener(this);
        tv_tjr.setOnClickListener(this);
        tv_gwc.setOnClickListener(this);
        tv_yfk.setOnClickListener(this);
        tv_dfk.setOnClickListener(this);
        iv_code.setOnClickListener(this);
        tv_sh.setOnClickListener(this);
        tv_yjgl.setOnClickListener(this);
        tv_glzx.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_xxdd.setOnClickListener(this);
        tv_ye.setOnClickListener(this);
        tv_jf.setOnClickListener(this);
        tv_xxb.setOnClickListener(this);
        tv_yhq.setOnClickListener(this);

    }

    /**
     * Makes onResume fetch only once; after that, refreshes come from onHiddenChanged and
     * setUserVisibleHint.
     */
    private boolean isfirst = true;

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume fetches; returning later from SetActivity resumes again but
        // does not refetch, because isfirst is already false.
        if (isfirst) {
            isfirst = false;
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A show/hide transaction does not resume the fragment, so this refetch keeps balances and
        // counts current when the tab is shown again.
        if (!hidden) {
            getData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each of the three hooks calls getData on its own, so a single appearance can start more
        // than one fetch.
        if (isVisibleToUser) {
            getData();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the task-center case uses this; every other case opens its screen through a static
        // helper.
        Intent intent;
        switch (view.getId()) {
            //消息
            case R.id.tv_msg:
                MessageListActivity.tome(context);
                break;
            //客服
            case R.id.tv_kf:
                KefuActivity.tome(context);
                break;
            //推荐人
            case R.id.tv_tjr:
                // A second tap is dropped until getTeachState's callback resets the flag.
                if (!ischeckTeach) {
                    ischeckTeach = true;
                    getTeachState();
                }
                break;
            //购物车
            case R.id.tv_gwc:
                ShopCarActivity.tome(context);
                break;
            //待付款
            case R.id.tv_dfk:
                // The order list is opened with a status filter string: tv_dfk passes WAITPAY and
                // tv_yfk passes WAITSEND.
                OrderListActivity.tome(context, "WAITPAY");
                break;
            //待发货
            case R.id.tv_yfk:
                OrderListActivity.tome(context, "WAITSEND");
                break;
            //查看二维码
            case R.id.iv_code:
                showImg();
                break;
            case R.id.tv_sh:
                BuyedServiceListActivity.tome(context);
                break;
            case R.id.tv_yjgl:
                NewAchievementActivity.tome(context);
                break;
            case R.id.tv_glzx:
                QuestionActivity.tome(context);
                break;
            case R.id.tv_setting:
                // MyApplication's activity list is reset to just the host activity before the
                // settings screen opens.
                MyApplication.clearActivity();
                MyApplication.setActivity(getActivity());
                SetActivity.tome(context);
                break;
            // showImg wires the share dialog's close, share and save views to this same listener,
            // so their ids are handled in this switch as well.
            case R.id.img_cancel:
                if (sharedialog != null && sharedialog.isShowing()) {
                    sharedialog.dismiss();
                }
                break;
            // The dialog is closed first; shareImg then loads the image again from its URL instead
            // of reusing the bitmap shown in the dialog.
            case R.id.img_friend_ll:
                sharedialog.dismiss();
                // Timeline posts to the moments feed, while Session (below) sends to a chat.
                shareImg(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.img_chat_ll:
                sharedialog.dismiss();
                shareImg(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.img_save_ll:
                // Save leaves the share dialog open; getpermision either saves at once or shows a
                // permission prompt above it.
                getpermision();
                break;
            case R.id.rl_personal_center:
                new MomoIntent(getActivity()).startActivity(PersonalCenterActivity.class);
                break;
            case R.id.tv_xxdd:
                OfflineOrderListActivity.tome(context, "");
                break;
            case R.id.tv_ye:
                RemainderActivity.tome(context);
                break;
            case R.id.tv_jf:
                PointListActivity.tome(context);
                break;
            case R.id.tv_xxb:
                WBMoneyRecordActivity.tome(context);
                break;
            case R.id.tv_yhq:
                LogUtils.e("yhq");
                CouponListActivity.tome(context);
                break;
            case R.id.tv_gzh:
                if (getActivity() != null) {
                    WxgzhDialog.show(getActivity().getSupportFragmentManager());
                }
                break;
            case R.id.rl_task_center:
                intent = new Intent(getActivity(), TaskCenterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Posts an empty parameter map; the endpoint identifies the user without any arguments.
     * Failures are ignored, so the screen keeps its previous values.
     */
    private void getData() {
        String url = UrlManager.getInstance().getUserInfo();
        Map<String, String> map = new HashMap<>();
        // The shared client is given this fragment's context on every call, because the other
        // requests in this class reuse the same instance without setting it.
        OkHttpUtils.getInstance().setContext(context);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    int status = res.getInt("status");
                    // A status of 1 means success; any other status shows the server's msg as a
                    // toast and leaves the screen unchanged.
                    if (status == 1) {
                        userInfoBean = new Gson().fromJson(result, UserInfoBean.class);
                        // share_qrcode is copied into shareImg only when it holds a JSON string;
                        // opt returns null for a missing key, so a missing, null or object value
                        // leaves shareImg as Gson produced it.
                        if(res.getJSONObject("data").opt("share_qrcode") instanceof String)
                            userInfoBean.getData().setShareImg(res.getJSONObject("data").getString("share_qrcode"));
                        // The screen may have been left while the request ran.
                        if (getActivity() != null) {
                            setUserInfoData();
                        }
                    } else {
                        TShow.makeText(context, res.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A missing status, data or msg key ends up here; the error is printed and
                    // nothing on screen changes.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setUserInfoData() {
        // Only is_super equal to 1 reveals tv_xxdd and its divider; any other value hides both.
        if (userInfoBean.getData().getIs_super() == 1) {
            tv_xxdd.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        } else {
            tv_xxdd.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
        Glide.with(context).load(userInfoBean.getData().getHead_pic()).into(headImg);
        tv_name.setText(userInfoBean.getData().getNickname());
        // The label is set only for a non-empty code, so an empty code keeps whatever text the
        // view already had.
        if (null != userInfoBean.getData().getInvite_code() && !userInfoBean.getData().getInvite_code().equals("")) {
            tv_yqm.setText("VIP序号:" + userInfoBean.getData().getInvite_code());
        }
        // iv_code is the only entry point to showImg, so hiding it when there is no share image
        // keeps the share dialog from opening without one.
        if (null != userInfoBean.getData().getShareImg() && !userInfoBean.getData().getShareImg().equals("")) {
            iv_code.setVisibility(View.VISIBLE);
            Glide.with(context).load(userInfoBean.getData().getShareImg()).into(iv_code);
        } else {
            iv_code.setVisibility(View.GONE);
        }
        // The loader and the click listener are installed again on every refresh, replacing the
        // previous ones.
        banner.setImageLoader(new GlideImageLoader());
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Reads userInfoBean at click time, so position indexes the latest banner list,
                // which is the same list the thumbs were built from.
                CategoryClick.click(context, userInfoBean.getData().getBanner().get(position).getType(),
                        "" + userInfoBean.getData().getBanner().get(position).getItem_id(), "");
            }
        });
        List<String> thumbs = new ArrayList<>();
        List<UserInfoBean.DataBean.BannerBean> bannerBeans = userInfoBean.getData().getBanner();
        // A missing banner list becomes empty, so the loop adds nothing and the banner is started
        // with no images.
        if (bannerBeans == null) {
            bannerBeans = new ArrayList<>();
        }
        for (int i = 0; i < bannerBeans.size(); i++) {
            thumbs.add(userInfoBean.getData().getBanner().get(i).getThumb());
        }
        banner.setImages(thumbs);
        banner.start();
        // pay_points and coupon_count are concatenated with an empty string so that setText
        // receives text; setText with an int would look up a string resource with that id instead.
        tv_ye.setText(userInfoBean.getData().getUser_money());
        tv_ztye.setText(userInfoBean.getData().getFrozen_money());
        tv_jf.setText(userInfoBean.getData().getPay_points() + "");
        tv_xxb.setText(userInfoBean.getData().getCoin());
        tv_yhq.setText(userInfoBean.getData().getCoupon_count()+"");
        // Badge rule used for all four badges: 0 hides the badge, up to 1000 shows the number, and
        // anything above shows an ellipsis. Example: 1000 shows "1000" and 1001 shows "···".
        if (userInfoBean.getData().getWait_pay() != 0) {
            tv_dfk_num.setVisibility(View.VISIBLE);
            int numd = userInfoBean.getData().getWait_pay();
            if (numd > 1000) {
                tv_dfk_num.setText("···");
            } else {
                tv_dfk_num.setText(numd + "");
            }
        } else {
            tv_dfk_num.setVisibility(View.GONE);
        }
        if (userInfoBean.getData().getWait_send() != 0) {
            tv_yfk_num.setVisibility(View.VISIBLE);
            int numy = userInfoBean.getData().getWait_send();
            if (numy > 1000) {
                tv_yfk_num.setText("···");
            } else {
                tv_yfk_num.setText(numy + "");
            }
        } else {
            tv_yfk_num.setVisibility(View.GONE);
        }
        if (userInfoBean.getData().getReturn_count() != 0) {
            tv_sh_num.setVisibility(View.VISIBLE);
            int shn = userInfoBean.getData().getReturn_count();
            if (shn > 1000) {
                tv_sh_num.setText("···");
            } else {
                tv_sh_num.setText(shn + "");
            }
        } else {
            tv_sh_num.setVisibility(View.GONE);
        }
        // The cart request starts only after user info has succeeded and the fragment is still
        // attached; it sends no parameters.
        String url = UrlManager.getInstance().getShopCarList();
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    int status = res.getInt("status");
                    if (status == 1) {
                        ShopCarListBean shopCarListBean = new Gson().fromJson(result, ShopCarListBean.class);
                        if (shopCarListBean.getData().getCartList().size() != 0) {
                            tv_gwc_num.setVisibility(View.VISIBLE);
                            // The badge counts entries in the cart list, not the quantities inside
                            // them; the same over-1000 ellipsis rule applies.
                            int sum = shopCarListBean.getData().getCartList().size();
                            if (sum > 1000) {
                                tv_gwc_num.setText("···");
                            } else {
                                tv_gwc_num.setText(sum + "");
                            }
                        } else {
                            tv_gwc_num.setVisibility(View.GONE);
                        }

                    } else {
                        TShow.makeText(context, res.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        //开始轮播
        super.onStart();
        // banner was bound in onCreateView, which runs before onStart. Autoplay is tied to start
        // and stop, so the carousel does not scroll while the screen is not visible.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        //结束轮播
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * Submits an invite code entered in showDialog. Only a status of 1 dismisses alertDialog; on
     * any other status the server message is toasted and the dialog stays open so the user can
     * correct the code.
     */
    private void Addcode(String code) {
        String url = UrlManager.getInstance().addInviteCode();
        Map<String, String> map = new HashMap<>();
        map.put("invite_code", code);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // A network failure only writes a log line; the user sees no message and the
                // dialog stays open.
                L.e("add_invite_code_fail:" + error);
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject res = new JSONObject(s);
                    int status = res.getInt("status");
                    if (status == 1) {
                        TShow.makeText(context, "添加成功");
                        alertDialog.dismiss();
                    } else {
                        TShow.makeText(context, res.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the user's inviter. Status 0 means there is none, so the code-entry dialog opens;
     * any other status reads nickname, head_pic and mobile from data and shows them.
     */
    private void getTeachState() {
        String url = UrlManager.getInstance().getInvitor();
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                ischeckTeach = false;
                TShow.makeText(context, "获取数据失败");
            }

            @Override
            public void onResponse(String s) {
                // Cleared before parsing so that a later tap can retry even if parsing throws.
                ischeckTeach = false;
                try {
                    JSONObject res = new JSONObject(s);
                    int status = res.getInt("status");
                    if (status == 0) {
                        showDialog();
                    } else {
                        JSONObject data = res.getJSONObject("data");
                        String nickname = data.getString("nickname");
                        String head_pic = data.getString("head_pic");
                        String mobile = data.getString("mobile");
                        showTeachInfo(nickname, head_pic, mobile);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflated without a parent because the dialog supplies one; alertDialog now refers to this
     * dialog, which is what Addcode dismisses on success.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.add_codeitem, null);
        EditText add_code = view.findViewById(R.id.add_code);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView ok = view.findViewById(R.id.ok);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so a code of only spaces counts as empty and triggers the
                // prompt instead of a request.
                String code = add_code.getText().toString().trim();
                if (code.equals("")) {
                    TShow.makeText(context, "请填写邀请码");
                } else {
                    Addcode(code);
                }
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds a read-only dialog with the inviter's picture, name and phone; its only button
     * dismisses it.
     */
    private void showTeachInfo(String name, String img, String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.teacher_info, null);
        CircleImageView teach_img = view.findViewById(R.id.t_headpic);
        TextView teach_name = view.findViewById(R.id.nickname);
        TextView teach_phone = view.findViewById(R.id.t_phone);
        TextView ok = view.findViewById(R.id.ok);
        Glide.with(context).load(img).into(teach_img);
        teach_name.setText(name);
        teach_phone.setText(phone);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * type 1 selects the VIP address and any other value selects the purchase address. On success,
     * the returned webview URL and title open in YaoShareActivity.
     */
    private void getWebUrl(int type) {
        String url;
        if (type == 1) {
            url = UrlManager.getInstance().getYVip_url();
        } else {
            url = UrlManager.getInstance().getYBuy_url();
        }
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("邀请vip_fail:" + error);
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject res = new JSONObject(s);
                    int status = res.getInt("status");
                    if (status == 1) {
                        JSONObject data = res.getJSONObject("data");
                        String webview = data.getString("webview");
                        String title = data.getString("title");
                        //跳转到h5
                        YaoShareActivity.toMe(context, webview, title);
                    } else {
                        TShow.makeText(context, res.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set in showImg and dismissed from onClick when one of the dialog's buttons is pressed.
     */
    private AlertDialog sharedialog;
    /**
     * Holds only the app-settings prompt, so that saveImg can close it; the first permission
     * prompt is not stored.
     */
    private AlertDialog permissiondialog;

    /**
     * Builds the share dialog with a window 60% of the screen width and 90% of its height. The
     * image is loaded asynchronously and resized when it arrives; userInfoBean must already be
     * loaded.
     */
    private void showImg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.share_img_dialog_layout, null);
        builder.setView(view);
        ImageView close = view.findViewById(R.id.img_cancel);
        final ImageView imageView = view.findViewById(R.id.share_pic);
        LinearLayout sharefriend = view.findViewById(R.id.img_friend_ll);
        LinearLayout shareChat = view.findViewById(R.id.img_chat_ll);
        LinearLayout save = view.findViewById(R.id.img_save_ll);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final int phoneWidth = dm.widthPixels;
        Glide.with(this).asBitmap().load(userInfoBean.getData().getShareImg()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Doubles avoid integer division in the aspect ratio. Example: phoneWidth 1080 and
                // a 600×900 image give rate 0.667, so hh = 972 / 0.667 = 1458 pixels.
                double h = resource.getHeight();
                double w = resource.getWidth();
                double rate = w / h;
                int hh = (int) ((phoneWidth * 0.9) / rate);
                // The image view is set to phoneWidth wide with hh as its height; hh is computed
                // from 90% of that width.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(phoneWidth, hh);
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(resource);
            }
        });
        close.setOnClickListener(this);
        sharefriend.setOnClickListener(this);
        shareChat.setOnClickListener(this);
        save.setOnClickListener(this);
        // The window attributes are changed after create and before show, so the size applies the
        // first time the dialog appears.
        sharedialog = builder.create();
        Window dialogWindow = sharedialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.height = (int) (dm.heightPixels * 0.9); // 高度
        lp.width = (int) (phoneWidth * 0.6); // 宽度
        dialogWindow.setAttributes(lp);
        sharedialog.show();
    }

    /**
     * 微信分享图片
     *
     * @param scene
     */
    public void shareImg(final int scene) {
        // Loads the share image as a bitmap and packs it with its thumbnail and the scene as
        // [bitmap, bytes, scene] under code 2; handler's branch for code 2 reads the array in
        // exactly that order.
        Glide.with(this).asBitmap().load(userInfoBean.getData().getShareImg()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                byte[] bs = compressImage(resource);
                Message message = new Message();
                message.obj = new Object[]{resource, bs, scene};
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 保存图片
     */
    public void saveImg() {
        // Closes the go-to-settings prompt if it is showing; this method can be reached again
        // after the user returns from granting access there.
        if (permissiondialog != null) {
            if (permissiondialog.isShowing()) {
                permissiondialog.dismiss();
            }
        }
        // Downloads the single share image URL; the listener receives the source URLs together
        // with the saved files.
        DownLoadImgUtils downLoadImgUtils = new DownLoadImgUtils(context);
        List<String> urls = new ArrayList<>();
        urls.add(userInfoBean.getData().getShareImg());
        downLoadImgUtils.add(urls, new DownLoadImgUtils.onFinishListener() {
            @Override
            public void success(List<String> urls, List<File> files) {
                if (files.size() == 1) {
                    L.e("保存图片成功，地址：" + files.get(0).getPath());
                    TShow.makeText(context, "图片保存成功");
                    if (files.size() > 0) {
                        // Passes the source URLs, not the local file paths, to the media update.
                        MaterialActivity.updatePhotoMedia(urls, context.getApplicationContext());
                    }
                }
            }

            @Override
            public void error(String error) {
                TShow.makeText(context, "保存失败");
            }
        });
    }

    /**
     * Holds a single entry; every permission check and request in this class uses index 0.
     */
    public String[] permissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 获取存储权限
     */
    public void getpermision() {
        // Below API 23, permissions are granted at install time, so the image is saved without any
        // check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                //权限没有授权
                showDialogTipUserRequestPermission();
            } else {
                saveImg();
            }
        } else {
            saveImg();
        }
    }

    public void showDialogTipUserRequestPermission() {
        // Not cancelable, so the user has to choose; cancelling does nothing and no image is
        // saved.
        new AlertDialog.Builder(context)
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

    // 开始提交请求权限
    public void startRequestPermission() {
        // Request code 321 must match the check in onRequestPermissionsResult. Asked through the
        // fragment, so the result comes back to this fragment.
        requestPermissions(permissions, 321);
    }

    /**
     * Only a denial is acted on. Request code 321 matches startRequestPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, a false rationale means the system will no longer show the
                    // prompt, so the user is sent towards app settings instead.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // 提示用户去应用设置界面手动开启权限
                        showDialogTipUserGoToAppSettting();
                    }
                }
            }
        }
    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    public void showDialogTipUserGoToAppSettting() {
        // Stored so that saveImg can dismiss it later.
        permissiondialog = new AlertDialog.Builder(context)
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
     * 跳转到应用设置界面
     */
    public void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI with this app's package name opens this app's own details page in system
        // settings.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    /**
     * Banner calls displayImage for each entry in thumbs, so path is always one of those strings;
     * any other object would fail the casts below.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load(path).into(imageView);
            // A network address is Glide's alone; opening it as a local URI would clear the image.
            if (!URLUtil.isNetworkUrl((String) path)) {
                imageView.setImageURI(Uri.parse((String) path));
            }
        }
    }

    /**
     * Re-encodes as JPEG, lowering quality by 10 each time, until the output is 30 KB or less
     * counted in whole kilobytes, so up to 31743 bytes passes. Example: 120 KB at quality 100 and
     * 45 KB at 90 repeat the loop; 28 KB at 80 stops it. At most ten re-encodes run; at quality 0
     * the result is returned whatever its size.
     */
    public static byte[] compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 30) { //循环判断如果压缩后图片是否大于30kb,大于继续压缩
            L.i("baos的大小=" + baos.toByteArray().length / 1024);
            // Without reset, each encode would be appended after the previous one and the size
            // test would never shrink.
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            options -= 10;//图片质量每次减少10
            if (options < 0)
                options = 0;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中
            if (options == 0)//如果图片的质量已降到最低则，不再进行压缩
                break;
        }
        return baos.toByteArray();
    }

    /**
     * Returns type followed by the current epoch milliseconds, or only the milliseconds when type
     * is null or empty, so each request gets a different transaction string.
     */
    private String buildTransaction(final String type) {
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Built with the looper of the thread that creates the fragment, so the SDK requests are sent
     * from that thread. Code 1 expects [bytes, scene] and sends a webpage link to the share image;
     * code 2 expects [bitmap, bytes, scene] and sends the image itself.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Object[] obj = (Object[]) msg.obj;
                // Casting Object to int unboxes the Integer that was stored in the array.
                int scene = (int) obj[1];
                byte[] bs = (byte[]) obj[0];
                // 初始化一个 WXWebpageObject 对象
                WXWebpageObject webpage = new WXWebpageObject();
                // The link is the share image URL itself, and the compressed bytes become the
                // preview thumbnail.
                webpage.webpageUrl = userInfoBean.getData().getShareImg();
                // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                mediaMessage.title = "爱选课";
                mediaMessage.description = "";
                mediaMessage.thumbData = bs;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = mediaMessage;
                req.scene = scene;
                MyApplication.api.sendReq(req);
            } else if (msg.what == 2) {
                Object[] obj = (Object[]) msg.obj;
                Bitmap bmp = (Bitmap) obj[0];
                int scene = (int) obj[2];
                byte[] bs = (byte[]) obj[1];
                // The full bitmap is the content that is shared, while bs, at most about 30 KB, is
                // only the thumbnail.
                WXImageObject imageObject = new WXImageObject(bmp);
                WXMediaMessage mediaMessage = new WXMediaMessage();
                mediaMessage.mediaObject = imageObject;
                mediaMessage.thumbData = bs;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = mediaMessage;
                req.scene = scene;
                MyApplication.api.sendReq(req);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

}
