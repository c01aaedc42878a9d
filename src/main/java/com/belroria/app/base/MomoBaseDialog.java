/*
 * Base for title-less dialogs sized from the screen. The constructor measures the display.
 * onCreate then makes the window screen-sized with a transparent background, inflates the subclass
 * layout, sizes it by getDialogWidthHeight and hands its root view to onViewCreated. Subclasses
 * may override getGravity, getDialogAnimStyle and getDialogWidthHeight.
 */
package com.belroria.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 所有对话框的基类
 */
public abstract class MomoBaseDialog extends Dialog {

    /* 屏幕尺寸 */
    protected Point screenSize;

    /**
     * 对话框的布局文件 ID
     * @return 资源 ID
     */
    @LayoutRes
    protected abstract int getDialogLayoutID();

    /**
     * 初始化控件
     */
    protected abstract void onViewCreated(View view);

    public MomoBaseDialog(@NonNull Context context, boolean cancelable) {
        // The cancel callback does nothing; cancelable alone decides whether the dialog can be
        // cancelled.
        super(context, cancelable, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        initMomoBaseDialog(context);
    }

    private void initMomoBaseDialog(Context context) {
        // Measured once at construction; onCreate and getDialogWidthHeight read this size later.
        screenSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    /**
     * 表示对话框显示在哪个位置的常量，具体细节请查看 android.view.Gravity 类的注释
     * @return 常量，如 Gravity.BOTTOM
     */
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected @StyleRes int getDialogAnimStyle() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView below, because Android rejects it
            // once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = screenSize.x;
            lp.height = screenSize.y;
            // Assignment replaces whatever flags the window had with FLAG_LAYOUT_IN_SCREEN alone.
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // The dim amount is the screen's width/height ratio; for example, 1080x1920 gives
            // 0.5625.
            lp.dimAmount = screenSize.x * 1.0f / screenSize.y;
            lp.gravity = getGravity();
            lp.windowAnimations = getDialogAnimStyle();
            window.setAttributes(lp);
        }
        View view = getLayoutInflater().inflate(getDialogLayoutID(), null);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int[] wh = getDialogWidthHeight();
        contentParams.width = wh[0];
        contentParams.height = wh[1];
        setContentView(view, contentParams);
        onViewCreated(view);
    }

    /**
     * 获取对话框宽高，默认为屏幕宽度和屏幕高度的一半。若需要修改，子类直接重写本方法即可
     * @return int[]{宽,高}
     */
    protected int[] getDialogWidthHeight() {
        // For a 1080x1920 screen this gives 1080 by 960.
        return new int[]{screenSize.x, screenSize.y/2};
    }
}
