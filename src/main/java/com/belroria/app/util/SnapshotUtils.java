package com.belroria.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Draws a view into a bitmap.
 */
public class SnapshotUtils {

    public interface GetBitmapListener {
        void onGetBitmap(Bitmap bitmap);
    }

    /**
     * Draws the view once it has been laid out, on a white background, and hands the bitmap to
     * the listener. A view with no size gives null.
     */
    public static void getSnapshotFromView(final View view, final GetBitmapListener listener) {
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth();
                int height = view.getHeight();
                if (width <= 0 || height <= 0) {
                    listener.onGetBitmap(null);
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                view.draw(canvas);
                listener.onGetBitmap(bitmap);
            }
        });
    }
}
