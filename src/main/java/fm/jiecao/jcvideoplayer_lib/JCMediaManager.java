/*
 * Each prepare throws away the previous MediaPlayer and builds a new one, with this object as
 * every one of its listeners, so events come from one video at a time. prepared records whether
 * that player has finished loading. Until it has, the position and duration queries return 0 and
 * the playing and prepared queries return false. An error releases the player, which clears the
 * flag.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * The one MediaPlayer shared by every JCVideoPlayer: only the player that last started a video
 * (JCVideoPlayer's current player) shows it and hears its events. A completion listener set here
 * is told of every video that plays to its end.
 */
public class JCMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private static JCMediaManager instance;

    MediaPlayer mediaPlayer;
    private boolean prepared;
    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * Creates the single instance on first use; synchronized so calls made at the same moment
     * share it.
     */
    public static synchronized JCMediaManager intance() {
        if (instance == null) {
            instance = new JCMediaManager();
        }
        return instance;
    }

    private JCMediaManager() {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /** Drops any video in hand and starts loading url; the current player is told when it is ready. */
    void prepare(Context context, String url, SurfaceHolder holder) {
        // Releasing first stops the old video, so it sends no more events.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        try {
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url));
            // With no holder the video loads without a surface; setDisplay can attach one later.
            if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            // prepareAsync returns at once, and onPrepared follows when loading is done.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad url or data source takes the same path as a playback error: the player is
            // released and the current view hears onError.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The flag is cleared even when there was no player, so a later prepare starts from not
        // prepared.
        prepared = false;
    }

    boolean isPlaying() {
        // Checking prepared first keeps this false while a video is still loading.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    boolean isPrepared() {
        return mediaPlayer != null && prepared;
    }

    int getCurrentPosition() {
        // While loading, 0 is returned instead of asking MediaPlayer, whose position and duration
        // are not yet valid.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Playback starts as soon as loading ends, before the view is told; with no current view
        // the video still plays.
        mp.start();
        if (JCVideoPlayer.current != null) {
            JCVideoPlayer.current.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (JCVideoPlayer.current != null) {
            JCVideoPlayer.current.onCompletion();
        }
        if (completionListener != null) {
            // This runs after the view's own handling and gets the same MediaPlayer.
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releaseMediaPlayer();
        if (JCVideoPlayer.current != null) {
            JCVideoPlayer.current.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
        // well.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (JCVideoPlayer.current != null) {
            JCVideoPlayer.current.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (JCVideoPlayer.current != null) {
            JCVideoPlayer.current.onVideoSizeChanged(width, height);
        }
    }
}
