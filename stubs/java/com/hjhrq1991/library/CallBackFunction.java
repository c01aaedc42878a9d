// Stand-in for the WebView JS bridge library (not served): carries a handler's answer back to the page.
package com.hjhrq1991.library;

public interface CallBackFunction {
    void onCallBack(String data);
}
