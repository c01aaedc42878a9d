/*
 * Shows a share dialog with a single image taken from a URL, a Bitmap or a drawable resource, and
 * shares that image. Each show overload stores its source on the new instance before showing it.
 * onViewCreated then loads the URL with Glide, optionally forced to a square size, or sets the
 * bitmap directly. getDialogWidthHeight sizes the dialog from the bitmap height, or from the
 * requested size, plus a fixed 68.5dp strip. When the base class asks for share data, the stored
 * bitmap is used, and otherwise the bitmap Glide placed in the ImageView.
 */
package com.belroria.app.view.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belroria.app.R;

public class MomoImageShareDialog extends MomoShareDialog {
    private String imageUrl;
    private ImageView shareImageIv;

    /**
     * Integer.MIN_VALUE marks "no size": the image loads at Glide's default size and the dialog
     * keeps the base height.
     */
    public static void show(AppCompatActivity activity, String imageUrl) {
        show(activity, imageUrl, Integer.MIN_VALUE);
    }

    public static void show(AppCompatActivity activity, String imageUrl,int size) {
        MomoImageShareDialog dialog = new MomoImageShareDialog();
        // These fields are set on the instance only, not in the arguments, so only the instance
        // created here has them.
        dialog.imageUrl = imageUrl;
        dialog.size = size;
        dialog.show(activity.getSupportFragmentManager(), MomoImageShareDialog.class.getSimpleName());
    }

    private Bitmap imageBitmap;

    public static void show(AppCompatActivity activity, Bitmap bitmap) {
        MomoImageShareDialog dialog = new MomoImageShareDialog();
        dialog.imageBitmap = Bitmap.createBitmap(bitmap);
        dialog.show(activity.getSupportFragmentManager(), MomoImageShareDialog.class.getSimpleName());
    }

    public static void show(AppCompatActivity activity, int drawable) {
        MomoImageShareDialog dialog = new MomoImageShareDialog();
        dialog.imageBitmap = BitmapFactory.decodeResource(activity.getResources(), drawable);
        dialog.show(activity.getSupportFragmentManager(), MomoImageShareDialog.class.getSimpleName());
    }

    public static void show(Fragment fragment, int drawable) {
        MomoImageShareDialog dialog = new MomoImageShareDialog();
        dialog.imageBitmap = BitmapFactory.decodeResource(fragment.getResources(), drawable);
        dialog.show(fragment.getChildFragmentManager(), MomoImageShareDialog.class.getSimpleName());
    }

    @Override
    protected int getShareLayoutId() {
        return R.layout.dialog_image_share;
    }

    /**
     * Only the URL overloads set this. The bitmap and drawable overloads leave it 0, which has no
     * effect because getDialogWidthHeight checks imageBitmap first and onViewCreated uses the
     * bitmap when imageUrl is empty.
     */
    private int size;

    @Override
    protected int[] getDialogWidthHeight() {
        // The bitmap height takes priority over size. At density 2.0, dp2px(68.5f) is 137, so an
        // 800px bitmap gives a 937px tall dialog, and a URL shown with size 600 gives 737px; the
        // width stays the base width in both cases.
        if (imageBitmap != null) {
            int[] wh = super.getDialogWidthHeight();
            int height = imageBitmap.getHeight() + SizeUtils.dp2px(68.5f);
            return new int[]{wh[0], height};
        }

        if (size != Integer.MIN_VALUE) {
            int[] wh = super.getDialogWidthHeight();
            int height = size + SizeUtils.dp2px(68.5f);
            return new int[]{wh[0], height};
        }
        return super.getDialogWidthHeight();
    }

    @Override
    protected void getShareInfo(Listener listener) {
        // For URL images there is no bitmap field, so the bitmap is taken from whatever the
        // ImageView currently shows; none yet (not loaded, or failed) leaves it null.
        Bitmap bitmap = imageBitmap;
        if (bitmap == null && shareImageIv.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) shareImageIv.getDrawable();
            bitmap = bitmapDrawable.getBitmap();
        }

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.bitmap = bitmap;
        listener.onGetShareInfo(shareInfo);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareImageIv = view.findViewById(R.id.iv_dialog_image_share);
        if (!TextUtils.isEmpty(imageUrl)) {
            // overrideOf(size, size) asks Glide for a size×size image, matching the height
            // getDialogWidthHeight reserved for it.
            if (size != Integer.MIN_VALUE) {
                Glide.with(view.getContext())
                        .load(imageUrl)
                        .apply(RequestOptions.overrideOf(size, size))
                        .into(shareImageIv);
            } else {
                Glide.with(view.getContext())
                        .load(imageUrl)
                        .into(shareImageIv);
            }
        } else {
            // Reached for the bitmap and drawable overloads, and also whenever imageUrl is empty.
            shareImageIv.setImageBitmap(imageBitmap);
        }
    }
}
