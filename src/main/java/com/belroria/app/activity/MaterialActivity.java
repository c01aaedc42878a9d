package com.belroria.app.activity;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.telnonix.utils.DownLoadImgUtils;

import java.util.List;

/**
 * 素材：what is left of the material screen is the gallery update that MeFragment calls after
 * saving a picture.
 */
public class MaterialActivity {

    /**
     * Lets the gallery see saved pictures: each entry is the address of a picture that
     * DownLoadImgUtils saved.
     */
    public static void updatePhotoMedia(List<String> urls, Context context) {
        String[] paths = new String[urls.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = DownLoadImgUtils.fileFor(urls.get(i)).getPath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
