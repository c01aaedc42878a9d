package com.telnonix.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves pictures from the web into the shared Pictures folder, one after another on a
 * background thread. The listener hears on the main thread: success with every saved file in
 * the order of the URLs, or error at the first picture that fails.
 */
public class DownLoadImgUtils {
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface onFinishListener {
        void success(List<String> urlList, List<File> savedFileList);

        void error(String msg);
    }

    public DownLoadImgUtils(Context context) {
    }

    /** Where the picture of url is saved: the Pictures folder, named after the url. */
    public static File fileFor(String url) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "IMG_" + MD5Utils.getMD5(url) + ".jpg");
    }

    public void add(final List<String> urls, final onFinishListener listener) {
        new Thread() {
            @Override
            public void run() {
                final List<File> files = new ArrayList<>();
                try {
                    for (int i = 0; i < urls.size(); i++) {
                        File file = fileFor(urls.get(i));
                        save(urls.get(i), file);
                        files.add(file);
                    }
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.error(String.valueOf(e.getMessage()));
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.success(urls, files);
                    }
                });
            }
        }.start();
    }

    private static void save(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.message());
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
    }
}
