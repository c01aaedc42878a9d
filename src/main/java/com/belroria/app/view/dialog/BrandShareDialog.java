package com.belroria.app.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.belroria.app.R;

/**
 * Share dialog for a bitmap supplied by the caller: it shows that bitmap and shares it unchanged.
 */
public class BrandShareDialog extends MomoShareDialog {

    private ShareInfo shareInfo;

    public static void show(AppCompatActivity activity, ShareInfo info) {
        BrandShareDialog dialog = new BrandShareDialog();
        // The info is set on the instance here and is not put into the fragment arguments; a
        // recreated dialog closes.
        dialog.shareInfo = info;
        dialog.show(activity.getSupportFragmentManager(), BrandShareDialog.class.getSimpleName());
    }

    @Override
    protected int[] getDialogWidthHeight() {
        int[] wh = super.getDialogWidthHeight();
        // The width comes from the base dialog, but the height is fixed at 288.5dp and does not
        // depend on the bitmap's size.
        int height = SizeUtils.dp2px(288.5f);
        return new int[]{wh[0], height};
    }

    @Override
    protected int getShareLayoutId() {
        return R.layout.dialog_image_share;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog the system recreates has no info (the bitmap is not kept in its state), so it
        // closes.
        if (shareInfo == null) {
            dismissAllowingStateLoss();
            return;
        }
        ((ImageView) view.findViewById(R.id.iv_dialog_image_share)).setImageBitmap(shareInfo.bitmap);
    }

    @Override
    protected void getShareInfo(Listener listener) {
        // This answers synchronously with the same info passed to show(), so the base null-bitmap
        // check applies to info.bitmap.
        listener.onGetShareInfo(shareInfo);
    }
}
