/*
 * Shows a centered share dialog that uses the dialog_gzh layout and shares a single bitmap decoded
 * from the gzh_qrcode image resource. The sharing flow itself belongs to MomoShareDialog; this
 * class supplies the size, the layout, a close button and the share info.
 */
package com.belroria.app.view.dialog;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.belroria.app.R;

public class WxgzhDialog extends MomoShareDialog {
    /**
     * Shown with the class's simple name as its tag in the given FragmentManager.
     */
    public static void show(FragmentManager manager) {
        new WxgzhDialog().show(manager, WxgzhDialog.class.getSimpleName());
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getShareLayoutId() {
        return R.layout.dialog_gzh;
    }

    @Override
    protected int[] getDialogWidthHeight() {
        return new int[]{SizeUtils.dp2px(270), SizeUtils.dp2px(338.5f)};
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the close button work even after the host's state
                // has been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void getShareInfo(Listener listener) {
        // Built and delivered to the listener synchronously, decoding the resource again on every
        // call.
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.gzh_qrcode);
        listener.onGetShareInfo(shareInfo);
    }

}
