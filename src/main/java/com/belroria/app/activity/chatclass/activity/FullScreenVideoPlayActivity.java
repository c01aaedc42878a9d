/*
 * Plays one video full screen with JCVideoPlayer, taking the video URL and an id from the intent
 * extras given by the static starter. The activity finishes as soon as it is paused, after
 * releasing all players, so leaving the screen in any way ends playback rather than keeping it in
 * the background.
 */
package com.belroria.app.activity.chatclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroria.app.R;
import com.telnonix.BaseActivity;
import com.telnonix.utils.CommonMethod;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class FullScreenVideoPlayActivity extends BaseActivity implements JCVideoPlayer.VideoCallback{

    private ImageView back;
    private LinearLayout topbar;
    private JCVideoPlayer jcVideoPlayer;
    private String url;
    private String id;

    public static void toFullScreenVideoPlayActivity(Context context,String url,String id){
        Intent intent = new Intent(context, FullScreenVideoPlayActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video_play);
        url = getIntent().getStringExtra("url");
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this)+5, 0, 10);
        jcVideoPlayer = findViewById(R.id.jcvideoplayer);
        back = findViewById(R.id.back_video);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        jcVideoPlayer.setUp(url, true, "", this,this,null,id);
    }

    @Override
    public void clickVideo(View view) {

    }
    @Override
    public void onPause() {
        super.onPause();
        // Releasing before finish stops playback at once, and finishing means a return to the app
        // never shows a stale player.
        JCVideoPlayer.releaseAllVideos();
        finish();
    }


}
