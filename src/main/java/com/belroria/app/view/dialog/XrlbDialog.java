/*
 * Shows a centered dialog fragment with the dialog_xrlb layout, using the base class's width and
 * the screen height less 50dp. Tapping the iv_xrlb image starts XrlbActivity through MomoIntent
 * with login verification set; the close icon dismisses the dialog.
 */
package com.belroria.app.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.belroria.app.MomoIntent;
import com.belroria.app.R;
import com.belroria.app.activity.XrlbActivity;
import com.belroria.app.base.MomoBaseDialogFragment;

public class XrlbDialog extends MomoBaseDialogFragment {
    public static void show(AppCompatActivity activity) {
        new XrlbDialog().show(activity.getSupportFragmentManager(), XrlbDialog.class.getSimpleName());
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getDialogLayoutID() {
        return R.layout.dialog_xrlb;
    }

    @Override
    protected int[] getDialogWidthHeight() {
        // Height is screenSize.y minus 50dp. For example, a 1920 px screen at 3x density (150 px)
        // gives 1770 px.
        return new int[]{super.getDialogWidthHeight()[0], screenSize.y - SizeUtils.dp2px(50)};
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.iv_close);
        view.findViewById(R.id.iv_xrlb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is flagged with setShouldVerifyLogin(true) before XrlbActivity is
                // started. This dialog is not dismissed here.
                new MomoIntent(v.getContext()).setShouldVerifyLogin(true).startActivity(XrlbActivity.class);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
