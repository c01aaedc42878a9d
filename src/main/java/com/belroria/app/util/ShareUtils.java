package com.belroria.app.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for WeChat shares.
 */
public class ShareUtils {
    // WeChat rejects thumbnails of 32 KB or more.
    private static final int MAX_THUMB_BYTES = 32 * 1024;
    private static final int THUMB_SIZE = 150;

    /**
     * Scales the bitmap to at most 150 px on its longer side and re-encodes it as JPEG, lowering
     * the quality until the bytes are under 32 KB.
     */
    public static byte[] compressImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap thumb = bitmap;
        if (width > THUMB_SIZE || height > THUMB_SIZE) {
            float scale = (float) THUMB_SIZE / Math.max(width, height);
            thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
                    Math.max(1, (int) (height * scale)), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() >= MAX_THUMB_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return baos.toByteArray();
    }

    /**
     * A unique transaction for a WeChat request, e.g. "webpage1546300800000".
     */
    public static String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
