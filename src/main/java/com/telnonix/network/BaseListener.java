package com.telnonix.network;

/**
 * Result of a request made through OkHttpUtils. Both methods run on the main thread.
 */
public interface BaseListener {
    /**
     * The request failed: no connection, a timeout, or an HTTP status outside 2xx.
     */
    void onFailure(String error);

    /**
     * The response body as text.
     */
    void onResponse(String response);
}
