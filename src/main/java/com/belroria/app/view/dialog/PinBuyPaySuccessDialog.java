/*
 * Shows a centered dialog after a group-buy payment, fetches that order's result and lets the user
 * share it to WeChat. showDialog builds the dialog with false as cancelable and stores the order
 * id before show(), so onViewCreated can post it as pin_order_id to the pay-result endpoint. A
 * response with status 1 fills the remaining-people and end-time labels and is kept in
 * mPinBuyBean, which both share buttons read. Sharing loads the thumbnail with Glide, builds a
 * webpage message from the stored data, sends it through the application's WeChat API and then
 * dismisses.
 */
package com.belroria.app.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.base.MomoBaseDialog;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.PinBuyBean;
import com.belroria.app.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PinBuyPaySuccessDialog extends MomoBaseDialog {


    /**
     * The order id must be set before show(), because onViewCreated reads it when it builds the
     * request.
     */
    public static void showDialog(Context context, String pinOrderId) {
        PinBuyPaySuccessDialog dialog = new PinBuyPaySuccessDialog(context, false);
        dialog.setOrderId(pinOrderId);
        dialog.show();
    }

    /**
     * Stays null until the pay-result request returns status 1; while it is null, wechatShare
     * returns at once.
     */
    private PinBuyBean mPinBuyBean;
    private TextView mNumTv;
    private TextView mTimeTv;
    private String orderId;

    public PinBuyPaySuccessDialog(@NonNull Context context, boolean cancelable) {
        super(context, cancelable);
    }


    public String getOrderId() {
        return orderId;
    }

    public PinBuyPaySuccessDialog setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int[] getDialogWidthHeight() {
        return new int[]{SizeUtils.dp2px(285), SizeUtils.dp2px(292.5f)};
    }

    @Override
    protected int getDialogLayoutID() {
        return R.layout.dialog_pintuan_success;
    }

    @Override
    protected void onViewCreated(View view) {
        mNumTv = view.findViewById(R.id.tv_pintuan_success_num);
        mTimeTv = view.findViewById(R.id.tv_pintuan_success_time);
        view.findViewById(R.id.tv_pintuan_success_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatShare(SendMessageToWX.Req.WXSceneSession);
            }
        });
        view.findViewById(R.id.tv_pintuan_success_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatShare(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        view.findViewById(R.id.iv_pintuan_success_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The request runs each time the view is created. The failure handler does nothing, so the
        // labels keep their layout values and mPinBuyBean stays null.
        Map<String, String> map = new HashMap<>();
        map.put("pin_order_id", getOrderId());
        OkHttpUtils.getInstance().post(UrlManager.getInstance().payRsl(), map, new BaseListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onResponse(String result) {
                Type type = new TypeToken<MomoResponse<PinBuyBean>>() {
                }.getType();
                MomoResponse<PinBuyBean> response = new Gson().fromJson(result, type);

                // Only status 1 updates the views; any other status leaves them and mPinBuyBean
                // unchanged.
                if (response.status == 1) {
                    String string = String.format("还差%d人，赶快邀请好友来拼团吧", response.data.num);
                    SpannableStringBuilder span = new SpannableStringBuilder(string);
                    // The red span covers index 2 only, the character right after the
                    // two-character prefix. With num 3 the text starts "还差3人" and only the 3 is
                    // colored.
                    span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_FB0102)), 2, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    mNumTv.setText(span);
                    // end_time is inserted exactly as returned, so its format comes from the
                    // server.
                    mTimeTv.setText(String.format("人满发货·人不满退款·%s后结束", response.data.end_time));
                    // Stored only after a successful response, which is what lets the share
                    // buttons act.
                    mPinBuyBean = response.data;
                }

            }

            @Override
            public void onFailure(String error) {

            }
        });

    }


    private void wechatShare(final int scene) {
        // Clicks made before the result arrives, or after a failed request, are ignored.
        if (mPinBuyBean == null) return;
        // The thumbnail is loaded as a Bitmap and the message is built only in onResourceReady. If
        // the image never loads, nothing is sent and the dialog stays open.
        Glide.with(getContext()).asBitmap().load(mPinBuyBean.thumb).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                final WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mPinBuyBean.share_url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = mPinBuyBean.goods_name;
                msg.description = "爱选课";
                msg.thumbData = ShareUtils.compressImage(resource);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = ShareUtils.buildTransaction("webpage");
                req.message = msg;
                // scene is used directly as the WeChat scene. In the SDK, 0 is a chat session (the
                // friend button) and 1 is the timeline (the group button).
                req.scene = scene;
                MyApplication.api.sendReq(req);
                // Dismisses right after handing the request to the WeChat API, whatever the share
                // outcome.
                PinBuyPaySuccessDialog.this.dismiss();
            }
        });

    }
}
