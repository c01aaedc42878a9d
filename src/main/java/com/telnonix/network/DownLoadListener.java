package com.telnonix.network;

/**
 * Result of an upload made with OkHttpUtils.UploadMoreImg. All methods run on the main thread.
 */
public interface DownLoadListener {
    /**
     * @param progress percent sent, 0..100
     * @param total    bytes of the whole request body
     * @param current  bytes sent so far
     */
    void onProgress(int progress, long total, long current);

    void onFailure(String error);

    void onResponse(String response);
}
