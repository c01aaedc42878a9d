package com.telnonix.utils;

import android.graphics.Bitmap;

public class ImageUtil {

    /**
     * The picture at path for showing on screen, at most 1280 pixels on its longer side. Null
     * if the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path) {
        return ImageUtils.loadImgThumbnail(path, 1280);
    }
}
