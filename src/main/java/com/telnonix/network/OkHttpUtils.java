/*
 * Builds each request on the calling thread, lets OkHttp run it on its own threads, and hands the
 * outcome back on the main looper. post, get and UploadMoreImg each read the token through
 * getToken, build a request and pass it to enqueue. enqueue turns OkHttp's callback into a
 * BaseListener call posted through handler. UploadMoreImg also wraps its multipart body in
 * ProgressBody, so byte counts reach the DownLoadListener through the same handler. setContext
 * must run before the first request for a real token to be sent; until then the token is empty.
 */
package com.telnonix.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnonix.utils.SpUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The one HTTP client of the app. Every request carries the signed-in user's token, read from
 * SpUtils, both as a "token" field (form field or query parameter) and as a "token" header. An
 * empty token is sent when nobody is signed in. Callbacks always arrive on the main thread.
 */
public class OkHttpUtils {
    /**
     * Created lazily by getInstance; the static UploadMoreImg goes through it too, so every
     * request shares one client and one handler.
     */
    private static OkHttpUtils instance;

    /**
     * Connect and read may each wait up to 30 s; writing the request body may wait up to 60 s.
     */
    private final OkHttpClient client;
    /**
     * Bound to the main looper, so every Runnable posted here, results and progress alike, runs on
     * the UI thread in the order it was posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so two threads asking at the same moment cannot each build a client.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * The context the token is read through. It is kept until the next call; only the
     * application context is held, so no screen is leaked.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private String getToken() {
        // Without setContext the request still goes out, with an empty token.
        if (context == null) {
            return "";
        }
        return SpUtils.getInstance(context).getToken();
    }

    /**
     * Form POST of params plus the token. Entries with a null value are left out.
     */
    public void post(String url, Map<String, String> params, BaseListener listener) {
        // Read once so the form field and the header carry the same value.
        String token = getToken();
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        // Added after the params, so a "token" key already in params is sent as a second field,
        // not replaced.
        body.add("token", token);
        Request request = new Request.Builder()
                .url(url)
                .header("token", token)
                .post(body.build())
                .build();
        enqueue(request, listener);
    }

    /**
     * GET of url with the token added as a query parameter.
     */
    public void get(String url, BaseListener listener) {
        String token = getToken();
        // HttpUrl.get throws IllegalArgumentException on the calling thread for a malformed url,
        // before any request exists. The parameter is appended to any query already present, e.g.
        // "…/list?page=2" becomes "…/list?page=2&token=…".
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter("token", token)
                .build();
        Request request = new Request.Builder()
                .url(httpUrl)
                .header("token", token)
                .get()
                .build();
        enqueue(request, listener);
    }

    private void enqueue(Request request, final BaseListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null; String.valueOf turns that into the text "null", so the
                // listener always receives a string.
                final String error = String.valueOf(e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(error);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to text here on OkHttp's worker thread and the response is
                // closed before posting, so the Runnable carries only a finished string. A non-2xx
                // reply is not read; a 404, for example, reaches onFailure as "404" plus the
                // status message.
                final boolean ok = response.isSuccessful();
                final String text = ok ? response.body().string()
                        : response.code() + " " + response.message();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onResponse(text);
                        } else {
                            listener.onFailure(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Multipart form POST: every text param, the token, and each file of files under its key.
     * A key may carry several files (for example "comment_img_file[]"); null slots in an array
     * are skipped.
     */
    public static void UploadMoreImg(String url, Map<String, String> params,
                                     Map<String, File[]> files, final DownLoadListener listener) {
        // Static entry point, so it borrows the singleton's token, client and handler.
        final OkHttpUtils utils = getInstance();
        String token = utils.getToken();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        body.addFormDataPart("token", token);
        for (Map.Entry<String, File[]> entry : files.entrySet()) {
            for (File file : entry.getValue()) {
                if (file != null) {
                    // Each File becomes its own part under the entry's key; the part's file name
                    // is the file's name and its type is guessed from it.
                    body.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(guessType(file), file));
                }
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .header("token", token)
                .post(new ProgressBody(body.build(), listener, utils.handler))
                .build();
        // The upload's failure and response go through this adapter to the DownLoadListener,
        // arriving on the main thread like any other request; progress arrives separately from
        // ProgressBody.
        utils.enqueue(request, new BaseListener() {
            @Override
            public void onFailure(String error) {
                listener.onFailure(error);
            }

            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        });
    }

    private static MediaType guessType(File file) {
        // Guesses from the file name's extension, e.g. "photo.png" gives image/png; a name it
        // cannot place falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    /**
     * Wraps a request body and reports the bytes written to the listener.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final DownLoadListener listener;
        private final Handler handler;

        ProgressBody(RequestBody body, DownLoadListener listener, Handler handler) {
            this.body = body;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once per writeTo. If the length is unknown (-1), every progress report is 0.
            final long total = contentLength();
            // A fresh counting sink per writeTo call, so if OkHttp writes the body again the count
            // restarts at 0.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long current = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Example: with total 2000, after 500 bytes the progress is 500*100/2000 = 25.
                    // The product is computed in long.
                    current += byteCount;
                    final long sent = current;
                    final int progress = total > 0 ? (int) (sent * 100 / total) : 0;
                    // One post per chunk written; current is copied into sent because the Runnable
                    // runs later, while current keeps growing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress, total, sent);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Okio.buffer holds bytes until flushed; without this the tail of the body would never
            // reach sink and the last progress report would not fire.
            counting.flush();
        }
    }
}
