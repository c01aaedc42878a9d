package com.telnonix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;

/**
 * Base of the app's screens. The status bar is made transparent, so each screen pads its own
 * top bar by CommonMethod.getStatusBarHeight. The shared HTTP client is given a context, through
 * which it reads the signed-in user's token.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonMethod.transparencyBar(this);
        OkHttpUtils.getInstance().setContext(this);
    }
}
