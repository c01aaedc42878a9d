package com.telnonix.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the gallery or the camera for a picture. The gallery returns with request code 2 and
 * the picked picture as the result's data Uri. The camera returns with request code 0 and writes
 * its photo to protraitFile (path protraitPath, content Uri origUri).
 */
public class OpenCamerAndPhotoesUtil {
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_PICK = 2;

    public static String protraitPath = "";
    public static File protraitFile;
    public static Uri origUri;

    public static void startImagePick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * The photo's place is made in the shared pictures store first, so the camera app can write
     * to it through a content Uri.
     */
    public static void startActionCamera(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        origUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        protraitPath = getPath(activity, origUri);
        protraitFile = new File(protraitPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The file path behind a file:// or media content:// Uri; null if it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
