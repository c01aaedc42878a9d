// Stand-in for the WebView JS bridge library (not served): a native handler the page can call by name.
package com.hjhrq1991.library;

public interface BridgeHandler {

    /** data is what the page sent; answers given to function go back to the page. */
    void handler(String data, CallBackFunction function);
}
