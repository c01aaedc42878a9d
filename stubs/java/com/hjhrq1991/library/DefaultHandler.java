// Stand-in for the WebView JS bridge library (not served): answers page calls that name no registered handler with an empty reply.
package com.hjhrq1991.library;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
