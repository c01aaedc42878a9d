/*
 * Base for dialog fragments sized from the screen. onAttach measures the display and onCreate sets
 * a cancelable, title-less style. onCreateDialog builds the dialog, from createDialog or the
 * default, and sizes its window to the screen. onActivityCreated then resizes the inflated content
 * to getDialogWidthHeight. Cancel and dismiss are passed on to the host activity when it
 * implements the matching listener. showAllowingStateLoss adds the fragment with a commit that
 * tolerates already-saved state.
 */
package com.belroria.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public abstract class MomoBaseDialogFragment extends DialogFragment {

    public static final String DIALOG_TAG = "DIALOG_TAG";

    protected Point screenSize;


    /**
     * 通过反射设置显示状态后以 commitAllowingStateLoss 提交，避免状态保存后显示对话框时抛出异常
     */
    public void showAllowingStateLoss(FragmentManager fm, String tag) {
        try {
            // The fields are DialogFragment's own, so they are looked up there, not on the
            // subclass.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            dismissed.setAccessible(true);
            shownByMe.setAccessible(true);
            // These are the values DialogFragment.show sets before committing, so the fragment
            // counts as shown by itself.
            dismissed.setBoolean(this, false);
            shownByMe.setBoolean(this, true);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            // Unlike commit, this does not throw once the host's state is saved, though the dialog
            // can be lost if that state is restored.
            ft.commitAllowingStateLoss();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If a field is missing or inaccessible, only the stack trace is printed and the
            // fragment is not added.
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These run in onCreate, before onCreateDialog, where the style and cancelable setting are
        // applied to the dialog.
        setShowsDialog(true);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach precedes onCreateDialog and onActivityCreated, which both read screenSize.
        screenSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected @StyleRes int getDialogAnimStyle() {
        return 0;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // For a dialog fragment the container is normally null, so the view comes back unattached
        // and DialogFragment puts it into the dialog.
        return inflater.inflate(getDialogLayoutID(), container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super is where DialogFragment makes the view the dialog's content, which gives it layout
        // params; reading them before that could yield null.
        super.onActivityCreated(savedInstanceState);
        if (getView() == null) {
            return;
        }
        ViewGroup.LayoutParams params = getView().getLayoutParams();
        int[] wh = getDialogWidthHeight();
        params.width = wh[0];
        params.height = wh[1];
        getView().setLayoutParams(params);
    }


    @LayoutRes
    protected abstract int getDialogLayoutID();

    /**
     * 获取对话框宽高，默认为屏幕宽度和屏幕高度的一半。若需要修改，子类直接重写本方法即可
     * @return int[]{宽,高}
     */
    protected int[] getDialogWidthHeight() {
        return new int[]{screenSize.x, screenSize.y/2};
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(savedInstanceState);
        if (dialog == null) {
            dialog = super.onCreateDialog(savedInstanceState);
        }
        // Touching outside the window cancels the dialog, which reaches onCancel below.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = screenSize.x;
            lp.height = screenSize.y;
            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // For example, 1080x1920 gives a dim amount of 0.5625.
            lp.dimAmount = screenSize.x * 1.0f / screenSize.y;
            lp.gravity = getGravity();
            lp.windowAnimations = getDialogAnimStyle();
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * 对话框消失时，通知实现了 OnDismissListener 的 Activity
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A finishing activity gets no callback.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialogInterface);
            }
        }
    }

    /**
     * 点击空白处自动隐藏时
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Same check as onDismiss; a cancel is followed by a dismiss, so a host implementing both
        // listeners receives both calls.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) getActivity()).onCancel(dialogInterface);
            }
        }
    }

    /**
     * 子类可返回自定义的 Dialog，返回 null 时使用默认的 Dialog
     */
    protected Dialog createDialog(Bundle savedInstanceState) {
        return null;
    }
}
