package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the video of an inline JCVideoPlayer full screen (layout activity_fullscreen), going on
 * from where it was; on leaving, the video goes back to the inline player.
 */
public class JCFullScreenActivity extends Activity {

    /** The inline player that opened this screen. */
    private static JCVideoPlayer pendingSource;

    private JCVideoPlayer source;
    private JCVideoPlayer player;

    static void show(Context context, JCVideoPlayer from) {
        pendingSource = from;
        Intent intent = new Intent(context, JCFullScreenActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        source = pendingSource;
        pendingSource = null;
        if (source == null) {
            finish();
            return;
        }
        player = (JCVideoPlayer) findViewById(R.id.jcvideoplayer);
        player.fullscreenMode = true;
        player.setUp(source.url, true, source.title, this, source.videoCallback, source.jiFenCallback, source.videoId);
        player.takeOver(source);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.handBack(source);
        }
        super.onDestroy();
    }
}
