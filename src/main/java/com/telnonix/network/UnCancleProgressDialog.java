package com.telnonix.network;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A spinning progress dialog that neither the back key nor a touch outside can close; only
 * dismiss() removes it.
 */
public class UnCancleProgressDialog extends AlertDialog {

    public UnCancleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
