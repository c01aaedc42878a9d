/*
 * Shows an incoming-call style screen that lights the display and appears over the lock screen,
 * showing a picture and an accept and a decline button. The player held by MyMessageReceiver is
 * stopped after 20 seconds by a delayed handler message, or earlier by either button or the Back
 * key, each of which also removes that pending message. Accept opens ChatClassActivity with the
 * course id, state and name taken from this screen's extras, and both buttons finish this screen.
 */
package com.belroria.app.activity.chatclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.receive.MyMessageReceiver;
import com.telnonix.BaseActivity;

public class OpenScreenActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ok_ll;
    private LinearLayout no_ll;
    private TextView title;
    private String name;
    private ImageView img_head;
    private String picture;
    private String course_id;
    private String state;
    // stops the ringing when the delayed message arrives
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyMessageReceiver.releasePlayer();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear over the keyguard, dismiss it, turn the screen on and keep it on
        // while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_open_screen);
        initView();
        // what = 1 is the code later removed by removeMessages(1); 20000 ms is the 20-second limit
        // before the player is released.
        Message message = new Message();
        message.what=1;
        handler.sendMessageDelayed(message,20000);
    }

    private void initView() {
        ok_ll = findViewById(R.id.ok_ll);
        no_ll = findViewById(R.id.no_ll);
        title = findViewById(R.id.title);
        img_head = findViewById(R.id.img_head);
        no_ll.setOnClickListener(this);
        ok_ll.setOnClickListener(this);

        Intent intent = getIntent();
        // Each extra is read only when present; a missing one stays null and is passed on as null
        // if the user accepts.
        if (intent.hasExtra("name")){
            name = intent.getStringExtra("name");
        }

        if (intent.hasExtra("picture")){
            picture = intent.getStringExtra("picture");
            // The picture is loaded into the head image only when that extra exists.
            Glide.with(this).load(picture).into(img_head);
        }

        if (intent.hasExtra("course_id")){
            course_id = intent.getStringExtra("course_id");
        }

        if (intent.hasExtra("state")){
            state = intent.getStringExtra("state");
        }
    }

    @Override
    public void onClick(View v) {
        // Cancels the pending timeout and stops the player before acting on either button, so the
        // delayed release cannot fire after this screen is left.
        handler.removeMessages(1);
        MyMessageReceiver.releasePlayer();
        switch (v.getId()) {
            case R.id.no_ll:
                finish();
                break;
            case R.id.ok_ll:
                // course_id is forwarded under the key "id".
                Intent intent = new Intent(this, ChatClassActivity.class);
                intent.putExtra("id",course_id);
                intent.putExtra("state",state);
                intent.putExtra("name",name);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the player and cancels the timer, then the key is passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyMessageReceiver.releasePlayer();
            handler.removeMessages(1);
        }
        return super.onKeyDown(keyCode, event);
    }
}
