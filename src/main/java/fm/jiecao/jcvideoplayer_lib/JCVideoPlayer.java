/*
 * Shows one video at a time inside a view with its own controls: the player that is playing is the
 * one held in the static current field, and it plays through the shared media player of
 * JCMediaManager. A tap on start moves the player through its states: NORMAL or a finished state
 * goes to PREPARING, onPrepared gives PLAYING, and further taps switch between PLAYING and PAUSE.
 * onPrepared, onCompletion, onError, onBufferingUpdate and onVideoSizeChanged update the state and
 * size, and each change ends in updateUi. A main-looper handler polls the play position every 300
 * ms and hides the controls 3 s after playback shows them. takeOver and handBack move the running
 * video between a player and its full-screen copy without preparing it again.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * A video view with its own controls (layout video_control_view): start/pause, a seek bar with
 * the played and total time, and a button that shows the video full screen
 * (JCFullScreenActivity). Videos play through the MediaPlayer of JCMediaManager, so only one
 * plays at a time: starting one stops the other.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    /** Told when the start button is tapped. */
    public interface VideoCallback {
        void clickVideo(View view);
    }

    /** Told, after VideoCallback, when the start button of a points video is tapped. */
    public interface VideoJiFenCallback {
        void clickJiFenVideo();
    }

    /**
     * Only the player held in current keeps a state other than NORMAL; startVideo, takeOver,
     * handBack and releaseAllVideos put the player they displace back to NORMAL.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSE = 3;
    static final int STATE_COMPLETE = 4;
    static final int STATE_ERROR = 5;

    /**
     * Both values are in milliseconds: the wait before hideTask hides the controls, and the gap
     * between progress polls.
     */
    private static final long HIDE_DELAY = 3000;
    private static final long PROGRESS_INTERVAL = 300;

    /** The player that owns the shared MediaPlayer, or null. */
    static JCVideoPlayer current;

    int state = STATE_NORMAL;
    String url;
    String title;
    String videoId;
    boolean showTitle;
    VideoCallback videoCallback;
    VideoJiFenCallback jiFenCallback;
    /** True for the player inside JCFullScreenActivity. */
    boolean fullscreenMode;
    /**
     * Replaced by the context passed to setUp and used to open the full-screen screen, while
     * getContext() is used to finish a host activity and to prepare the video.
     */
    private Context context;

    private final View parentView;
    private final SurfaceView surfaceView;
    private final ImageView startButton;
    private final ProgressBar loading;
    private final View titleContainer;
    private final View backButton;
    private final TextView titleView;
    private final View bottomControl;
    private final TextView currentTime;
    private final SeekBar seekBar;
    private final TextView totalTime;
    private final ImageView fullscreenButton;
    private final ProgressBar bottomProgress;

    private SurfaceHolder surfaceHolder;
    /**
     * Starts true; a tap on the background flips it, and completion or an error set it true again
     * so that replay is possible.
     */
    private boolean controlsShown = true;
    /**
     * True while the seek bar's thumb is held, so that progress polling does not move the thumb
     * under the finger.
     */
    private boolean seeking;
    /**
     * Zero until a size arrives, and fitSurface then falls back to filling the view.
     */
    private int videoWidth;
    private int videoHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts itself again only while this player owns playback and is playing or paused, so the
     * loop ends on its next run after a release or a hand-over.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (current == JCVideoPlayer.this && (state == STATE_PLAYING || state == STATE_PAUSE)) {
                showProgress(JCMediaManager.intance().getCurrentPosition(), JCMediaManager.intance().getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Checks the state when it runs, so a pause within the delay keeps the controls on screen.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING) {
                setControlsShown(false);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * Ends with updateUi, so a new view starts in NORMAL: the start button shows, while the
     * spinner, the title bar and both progress bars stay hidden.
     */
    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.video_control_view, this);
        parentView = findViewById(R.id.parentview);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        startButton = (ImageView) findViewById(R.id.start);
        loading = (ProgressBar) findViewById(R.id.loading);
        titleContainer = findViewById(R.id.title_container);
        backButton = findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        bottomControl = findViewById(R.id.bottom_control);
        currentTime = (TextView) findViewById(R.id.current);
        seekBar = (SeekBar) findViewById(R.id.progress);
        totalTime = (TextView) findViewById(R.id.total);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        bottomProgress = (ProgressBar) findViewById(R.id.bottom_progressbar);

        parentView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // The holder is only known through surfaceCreated, which may come after a start; that
        // callback then attaches the display.
        surfaceView.getHolder().addCallback(this);
        updateUi();
    }

    /**
     * Prepares the player for a video; nothing loads until start is tapped.
     *
     * @param showTitle whether the bar with the title (and, full screen, the back arrow) shows
     * @param id        the video's id, passed on to the full-screen player
     */
    public void setUp(String url, boolean showTitle, String title, Context context,
                      VideoCallback videoCallback, VideoJiFenCallback jiFenCallback, String id) {
        // A new url for the playing player stops the old video first. The same url, or a null one,
        // leaves playback running, so setting the same video up again keeps it going.
        if (current == this && url != null && !url.equals(this.url)) {
            releaseAllVideos();
        }
        this.url = url;
        this.showTitle = showTitle;
        this.title = title;
        this.context = context;
        this.videoCallback = videoCallback;
        this.jiFenCallback = jiFenCallback;
        this.videoId = id;
        titleView.setText(title);
        // A player that does not own playback goes back to NORMAL; the owner keeps its state so
        // its controls still match the video.
        if (current != this) {
            state = STATE_NORMAL;
        }
        updateUi();
    }

    /** Whether a video is playing now in any player. */
    public static boolean isplaying() {
        return JCMediaManager.intance().isPlaying();
    }

    /** Stops the video in hand, whichever player shows it, and frees the MediaPlayer. */
    public static void releaseAllVideos() {
        // Releases the media player before clearing current, then redraws the old owner as
        // stopped; its progress loop ends because current no longer points at it.
        JCMediaManager.intance().releaseMediaPlayer();
        JCVideoPlayer player = current;
        current = null;
        if (player != null) {
            player.state = STATE_NORMAL;
            player.updateUi();
        }
    }

    /** Stops this player's video if it is the one playing. */
    public void release() {
        if (current == this) {
            releaseAllVideos();
        }
    }

    @Override
    public void onClick(View v) {
        // The callbacks run on every tap of start, a pause included, and before the state changes.
        int id = v.getId();
        if (id == R.id.start) {
            if (videoCallback != null) {
                videoCallback.clickVideo(v);
            }
            if (jiFenCallback != null) {
                jiFenCallback.clickJiFenVideo();
            }
            // PLAYING pauses and PAUSE resumes on the same media player, and the progress loop
            // keeps running through both. A tap during PREPARING is ignored. NORMAL, COMPLETE and
            // ERROR fall to startVideo, which prepares the video again from its start.
            switch (state) {
                case STATE_PLAYING:
                    JCMediaManager.intance().mediaPlayer.pause();
                    state = STATE_PAUSE;
                    break;
                case STATE_PAUSE:
                    JCMediaManager.intance().mediaPlayer.start();
                    state = STATE_PLAYING;
                    break;
                case STATE_PREPARING:
                    break;
                default:
                    startVideo();
                    break;
            }
            updateUi();
        } else if (id == R.id.fullscreen) {
            // Outside full screen this opens JCFullScreenActivity only once a url is set; inside
            // it, the host is cast to an Activity and finished.
            if (fullscreenMode) {
                ((Activity) getContext()).finish();
            } else if (url != null) {
                JCFullScreenActivity.show(context, this);
            }
        } else if (id == R.id.back) {
            if (fullscreenMode) {
                ((Activity) getContext()).finish();
            }
        } else if (id == R.id.parentview) {
            setControlsShown(!controlsShown);
        }
    }

    private void startVideo() {
        // A null or empty url leaves the state and the screen as they are.
        if (url == null || url.isEmpty()) {
            return;
        }
        // Ownership is taken before prepare, so later media events and surfaceCreated find this
        // player in current.
        JCVideoPlayer old = current;
        current = this;
        if (old != null && old != this) {
            old.state = STATE_NORMAL;
            old.updateUi();
        }
        state = STATE_PREPARING;
        updateUi();
        // surfaceHolder may still be null here; surfaceCreated attaches the display once the
        // surface exists, because current is already this player.
        JCMediaManager.intance().prepare(getContext(), url, surfaceHolder);
    }

    /** Full screen: shows the video source was showing, going on where it was, or starts it. */
    void takeOver(JCVideoPlayer source) {
        // The video moves over only if source owns it and is preparing, playing, paused or
        // complete. Otherwise this player starts its own url afresh.
        if (source != null && current == source && source.state != STATE_NORMAL && source.state != STATE_ERROR) {
            current = this;
            state = source.state;
            videoWidth = source.videoWidth;
            videoHeight = source.videoHeight;
            source.state = STATE_NORMAL;
            source.updateUi();
            if (surfaceHolder != null) {
                JCMediaManager.intance().setDisplay(surfaceHolder);
            }
            fitSurface();
            updateUi();
            // This player starts a progress loop of its own; the loop of source ends by itself
            // because current has moved.
            handler.post(progressTask);
        } else {
            startVideo();
        }
    }

    /** Leaving full screen: the video goes back to source if it is still on screen, else it stops. */
    void handBack(JCVideoPlayer source) {
        // A player that no longer owns playback has nothing to hand back.
        if (current != this) {
            return;
        }
        // A window token means source is still attached to a window, so it takes back the state
        // and the video size, and this player drops to NORMAL.
        if (source != null && source.getWindowToken() != null) {
            current = source;
            source.state = state;
            source.videoWidth = videoWidth;
            source.videoHeight = videoHeight;
            state = STATE_NORMAL;
            if (source.surfaceHolder != null) {
                JCMediaManager.intance().setDisplay(source.surfaceHolder);
            }
            source.fitSurface();
            source.updateUi();
            source.handler.post(source.progressTask);
        } else {
            releaseAllVideos();
        }
    }

    // ---- events from JCMediaManager ----

    void onPrepared() {
        state = STATE_PLAYING;
        updateUi();
        // Removing before posting keeps a second progress loop from starting next to one already
        // running.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    void onCompletion() {
        state = STATE_COMPLETE;
        controlsShown = true;
        handler.removeCallbacks(progressTask);
        // Position 0 with the real duration, so the times read 00:00 and the total, ready for
        // replay.
        showProgress(0, JCMediaManager.intance().getDuration());
        updateUi();
    }

    void onError() {
        state = STATE_ERROR;
        controlsShown = true;
        handler.removeCallbacks(progressTask);
        updateUi();
        // Besides the error state, a short toast tells the user that playback failed.
        Toast.makeText(getContext(), "视频播放出错", Toast.LENGTH_SHORT).show();
    }

    void onBufferingUpdate(int percent) {
        // Uses the same 0 to 100 scale as the played percentage set by showProgress.
        seekBar.setSecondaryProgress(percent);
        bottomProgress.setSecondaryProgress(percent);
    }

    void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitSurface();
    }

    /** Sizes the surface to the video's shape, as large as fits this view. */
    private void fitSurface() {
        // Letterboxes the video into this view. With a 1080x600 view and a 1920x1080 video,
        // 1920*600 = 1,152,000 is not more than 1080*1080 = 1,166,400, so the height is 600 and
        // the width is 600*1920/1080 = 1066. The products are computed as long so they cannot
        // overflow int. Any unknown or zero size makes the surface fill the view.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if ((long) videoWidth * viewHeight > (long) viewWidth * videoHeight) {
            params.width = viewWidth;
            params.height = (int) ((long) viewWidth * videoHeight / videoWidth);
        } else {
            params.height = viewHeight;
            params.width = (int) ((long) viewHeight * videoWidth / videoHeight);
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so that fitSurface runs after layout has set the new width and height; the post
        // is skipped until a video size is known.
        if (videoWidth > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    fitSurface();
                }
            });
        }
    }

    // ---- controls ----

    private void updateUi() {
        // active means that this player owns playback and is not NORMAL; only then do the seek bar
        // or the thin bottom bar show, and which one depends on controlsShown.
        boolean active = current == this && state != STATE_NORMAL;
        loading.setVisibility(state == STATE_PREPARING ? VISIBLE : GONE);
        // While preparing, the spinner replaces the start button; while playing with the controls
        // hidden, the button hides too.
        startButton.setVisibility(state == STATE_PREPARING || (state == STATE_PLAYING && !controlsShown) ? GONE : VISIBLE);
        startButton.setImageResource(state == STATE_PLAYING
                ? R.drawable.click_video_pause_selector : R.drawable.click_video_play_selector);
        fullscreenButton.setImageResource(fullscreenMode ? R.drawable.shrink_video : R.drawable.enlarge_video);
        titleContainer.setVisibility(showTitle && controlsShown ? VISIBLE : GONE);
        backButton.setVisibility(fullscreenMode ? VISIBLE : GONE);
        bottomControl.setVisibility(active && controlsShown ? VISIBLE : GONE);
        bottomProgress.setVisibility(active && !controlsShown ? VISIBLE : GONE);
        // An inactive player shows no played time and no buffered part.
        if (!active) {
            showProgress(0, 0);
            seekBar.setSecondaryProgress(0);
            bottomProgress.setSecondaryProgress(0);
        }
        // Each update cancels the pending hide and sets a new one only while playing with the
        // controls shown, so every tap restarts the 3 s wait.
        handler.removeCallbacks(hideTask);
        if (state == STATE_PLAYING && controlsShown) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    private void setControlsShown(boolean shown) {
        controlsShown = shown;
        updateUi();
    }

    private void showProgress(int position, int duration) {
        // A position of 45,000 ms in a duration of 180,000 ms gives 25. The 100L keeps
        // position*100 from overflowing int, and a duration of 0 gives 0.
        int percent = duration > 0 ? (int) (position * 100L / duration) : 0;
        if (!seeking) {
            seekBar.setProgress(percent);
        }
        bottomProgress.setProgress(percent);
        currentTime.setText(formatTime(position));
        totalTime.setText(formatTime(duration));
    }

    static String formatTime(int millis) {
        // Negative values count as 0. For example, 3,725,000 ms is 3725 s and gives "1:02:05",
        // while 125,000 ms gives "02:05"; Locale.US keeps the digits Western.
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only a drag changes the shown time, to the time under the thumb: with a duration of
            // 180,000 ms and progress 25, 180,000*25/100 = 45,000 gives "00:45".
            currentTime.setText(formatTime(JCMediaManager.intance().getDuration() * progress / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Cancels the hide timer so the controls stay visible while the user drags.
        seeking = true;
        handler.removeCallbacks(hideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        seeking = false;
        // The seek goes through only for the owner once the media player is prepared; updateUi
        // then starts the hide timer again.
        if (current == this && JCMediaManager.intance().isPrepared()) {
            JCMediaManager.intance().mediaPlayer.seekTo(JCMediaManager.intance().getDuration() * bar.getProgress() / 100);
        }
        updateUi();
    }

    // ---- surface ----

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept for a later startVideo or takeOver, and only the owner attaches it to
        // the media player now.
        surfaceHolder = holder;
        if (current == this) {
            JCMediaManager.intance().setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The owner detaches the display, so the shared media player stops drawing to a surface
        // that is gone.
        surfaceHolder = null;
        if (current == this) {
            JCMediaManager.intance().setDisplay(null);
        }
    }
}
