/*
 * Shows a full-screen guide of four images that advances by one image per tap. Each time the view
 * is created the guide starts at the first image. A tap on the last image saves user_guildered as
 * true in the user_settings preferences and dismisses the dialog, so the flag records that the
 * guide was finished.
 */
package com.belroria.app.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.BarUtils;
import com.belroria.app.R;
import com.belroria.app.base.MomoBaseDialogFragment;

public class XsGuildDialog extends MomoBaseDialogFragment {
    private static final String TAG = "position_tag";

    public static void show(FragmentManager supportFragmentManager) {
        new XsGuildDialog().show(supportFragmentManager, XsGuildDialog.class.getSimpleName());
    }

    @Override
    protected int[] getDialogWidthHeight() {
        // Uses the full screen width and the screen height minus the status bar. For example, 1920
        // px with a 72 px status bar gives 1848 px.
        return new int[]{screenSize.x, screenSize.y - BarUtils.getStatusBarHeight()};
    }

    @Override
    protected int getDialogLayoutID() {
        return R.layout.dialog_xs_guild;
    }


    /**
     * Index into guilders of the image currently shown. It is reset to 0 in onViewCreated, so a
     * recreated view starts again from the first image.
     */
    private int index;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Drawable[] guilders = new Drawable[]{
                ContextCompat.getDrawable(view.getContext(), R.mipmap.view_guild_1),
                ContextCompat.getDrawable(view.getContext(), R.mipmap.view_guild_2),
                ContextCompat.getDrawable(view.getContext(), R.mipmap.view_guild_3),
                ContextCompat.getDrawable(view.getContext(), R.mipmap.view_guild_4),
        };
        final ImageView xsGuildIv = view.findViewById(R.id.iv_fragment_xs_guild);
        index=0;
        xsGuildIv.setImageDrawable(guilders[0]);
        xsGuildIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four images, taps move index 0→1→2→3, and the tap made while index is 3
                // finishes the guide.
                if (index == guilders.length - 1) {
                    Context applicationContext = v.getContext().getApplicationContext();
                    // apply() writes asynchronously, so the dismiss below does not wait for the
                    // disk write.
                    applicationContext.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("user_guildered", true)
                            .apply();
                    dismissAllowingStateLoss();
                } else xsGuildIv.setImageDrawable(guilders[++index]);

            }
        });
    }
}
