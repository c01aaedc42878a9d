/*
 * Shows a non-cancelable dialog holding one image loaded from a URL, plus a close button. onCreate
 * sets the layout and then asks Glide for the bitmap. Only when the bitmap arrives are the display
 * size worked out and the image and close views added to transport_ll. A tap on the image calls
 * the RecomdCallBack and dismisses the dialog; a tap on the close button only dismisses it.
 */
package com.belroria.app.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belroria.app.R;

public class AdDialog extends Dialog implements View.OnClickListener {
    /**
     * Pixels kept free on each side of the image along its longer side, so twice this is taken off
     * that screen dimension.
     */
    private int padding = 50;
    private String mUrl;
    private RecomdCallBack callBack;
    private Context context;
    private int picWidth;
    private int picHeight;
    private float finalWidth;
    private float finalHeight;

    public AdDialog(Context context, String url, RecomdCallBack callBack) {

        super(context, R.style.dialog);
        this.context = context;
        this.mUrl = url;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_img);
        // Starts an asynchronous load and returns at once. The views are added later from its
        // callback, so the dialog first appears with only the layout from dialog_img.
        calculateHeightAndWidth();
        initLayoutParams();
        // With both calls false, the back key and outside taps do nothing; only the two views
        // handled in onClick close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    //计算高度和宽度
    private void calculateHeightAndWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        Glide.with(context).asBitmap().load(mUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                picWidth = resource.getWidth();
                picHeight = resource.getHeight();
                // The longer side is fitted to the screen minus padding, and the other side is
                // scaled by the picture's aspect ratio in whole percent. Example on a 1080x1920
                // screen: a 700x1200 picture gives finalHeight 1820 and a ratio of 70000/1200 = 58
                // after integer division, so finalWidth = 58*1820/100 = 1055.6.
                if (picHeight > picWidth) {
                    finalHeight = screenHeight - padding * 2;
                    finalWidth = ((picWidth * 100 )/ picHeight) * finalHeight / 100;
                } else {
                    finalWidth = screenWidth - padding * 2;
                    finalHeight = ((picHeight * 100 )/ picWidth) * finalWidth / 100;
                }

                // Falls back to the picture's own pixel size when the fitted size spills off
                // screen. Example on 1080x1920: a 1000x1100 picture is taller than wide, so height
                // 1820 and ratio 90 give width 1638, which is wider than 1080, so 1000x1100 is
                // used instead.
                if ((int) finalWidth > screenWidth || (int) finalHeight > screenHeight) {
                    finalWidth = picWidth;
                    finalHeight = picHeight;
                }
                initAdView(finalWidth, finalHeight);
            }

        });
    }

    @SuppressLint("ResourceType")
    private void initAdView(float finalWidth, float finalHeight) {
        // Relies on setContentView having run in onCreate, and on transport_ll being present in
        // dialog_img.
        RelativeLayout transportll = findViewById(R.id.transport_ll);
        //初始化广告
        ImageView adView = new ImageView(context);
        adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The fixed ids 222 and 333 let onClick tell the two views apart, and let the close button
        // align to the image's end edge.
        adView.setId(222);
        adView.setOnClickListener(this);
        RelativeLayout.LayoutParams adLP = new RelativeLayout.LayoutParams((int) finalWidth, (int) finalHeight);
        adLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 50dp top margin leaves space above the image, where the 30dp close button pinned to
        // the parent's top sits.
        adLP.setMargins(0,dp2Px(50),0,0);
        transportll.addView(adView, adLP);
        //设置图片
        Glide.with(context).load(mUrl).into(adView);
        //关闭
        ImageView closebtn = new ImageView(context);
        closebtn.setId(333);
        closebtn.setOnClickListener(this);
        closebtn.setImageResource(R.mipmap.close_pic);
        RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(dp2Px(30), dp2Px(30));
        closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnLP.addRule(RelativeLayout.ALIGN_END, 222);
        transportll.addView(closebtn, closeBtnLP);

    }

    private void initLayoutParams() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 222:
                // The callback runs before dismiss, while the dialog is still showing.
                callBack.recomClick();
                dismiss();
                break;
            case 333:
                this.dismiss();
                break;
        }
    }

    //dp转换成px
    public int dp2Px(int dp) {
        // Rounds to the nearest pixel by adding 0.5 before the cast. At density 2.625, 30dp gives
        // 78.75 + 0.5 = 79.25, so 79 pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    public interface RecomdCallBack {
        public void recomClick();
    }
}
