// Stand-in for the Alibaba push SDK (not served): the push service as the app holds it.
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    /** This install's device id, the same on every start. */
    String getDeviceId();
}
