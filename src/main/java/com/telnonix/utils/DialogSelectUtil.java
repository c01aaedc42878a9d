package com.telnonix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.util.List;

/**
 * A titled list dialog: tapping an entry closes it and reports the entry.
 */
public class DialogSelectUtil {

    public interface OnNewsDialogListener {
        /**
         * @param index position of the entry in the list passed in
         * @param name  the entry's text
         * @param type  the dialog's title
         */
        void OnNewsDialog(int index, String name, String type);
    }

    /**
     * @param width the dialog's width in dp
     */
    public static void createNewsDialog(Context context, final String title, final List<String> list,
                                        int width, final OnNewsDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.OnNewsDialog(which, list.get(which), title);
                    }
                })
                .create();
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = CommonMethod.dip2px(context, width);
        dialog.getWindow().setAttributes(lp);
    }
}
