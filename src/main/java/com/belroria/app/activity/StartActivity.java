/*
 * Splash screen that shows its layout for one second, then opens MainActivity and finishes itself
 * so Back does not return to it.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.telnonix.BaseActivity;

public class StartActivity extends BaseActivity {
    public static void tome(Context context) {
        Intent intent=new Intent(context, StartActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Created with the activity, so the delayed message runs on the main thread; the message's
     * content is never checked.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            MainActivity.tome(StartActivity.this);
            finish();
            return false;
        }
    });
}
