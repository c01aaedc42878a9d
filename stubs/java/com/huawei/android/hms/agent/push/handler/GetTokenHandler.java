// Stand-in for the Huawei HMS agent (not served): told the result of asking for a push token.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
