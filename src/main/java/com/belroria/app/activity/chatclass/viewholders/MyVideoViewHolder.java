/*
 * Binds one video message row and offers two ways to play it. The embedded JCVideoPlayer is set up
 * with the content path and this holder as its callback, and start_img opens a full-screen player
 * instead. Each setData also starts a background thread that pulls a frame from the video and
 * posts it to handler, which shows the frame only if the row still holds the same path. Voice
 * playback is stopped through the shared VoiceClick in both clickVideo and the start_img click.
 */
package com.belroria.app.activity.chatclass.viewholders;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.chatclass.activity.FullScreenVideoPlayActivity;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.telnonix.ui.CircleImageView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.HashMap;

public class MyVideoViewHolder extends BaseViewHolder<MyNewBean.DataBean> implements JCVideoPlayer.VideoCallback{
    CircleImageView hyt_img;
    private TextView name;
    private TextView addtime;
    private ImageView img;
    private ImageView start_img;
    /**
     * Supplied by whoever creates the holder; clickVideo and the start_img click both call
     * stopVoice on it, so it must not be null.
     */
    private MyVoiceViewHolder.VoiceClick voiceClick;
    private JCVideoPlayer jcVideoPlayer;
    private TextView video_time;


    public MyVideoViewHolder(ViewGroup itemView, MyVoiceViewHolder.VoiceClick voiceClick) {
        super(itemView, R.layout.item_my_video);
        this.voiceClick=voiceClick;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        name = itemView.findViewById(R.id.name);
        addtime = itemView.findViewById(R.id.addtime);

        img = itemView.findViewById(R.id.img);
        start_img = itemView.findViewById(R.id.start_img);
        hyt_img = itemView.findViewById(R.id.hyt_img);
        jcVideoPlayer= itemView.findViewById(R.id.video);
        video_time = itemView.findViewById(R.id.video_time);
    }

    @Override
    public void setData(final MyNewBean.DataBean msg) {
        super.setData(msg);
        name.setText(msg.getHost().getName());
        Long time = Long.valueOf(msg.getAddtime()) * 1000;
        addtime.setText(CommonMethod.formatDate(time, "yyyy-MM-dd HH:mm:ss"));
        Glide.with(itemView.getContext()).load(msg.getHost().getAvatar()).into(hyt_img);
        ((LinearLayout) itemView).setGravity(Gravity.LEFT);
        // Without info, only the thumbnail URL and the duration text are skipped, and img keeps
        // what it showed before until a decoded frame arrives.
        if (msg.getInfo()!=null){
            Glide.with(itemView.getContext()).load(msg.getInfo().getThumb()).into(img);
            video_time.setText(msg.getInfo().getSecond());
        }

        final String videoPath = msg.getContent();
        jcVideoPlayer.setUp(videoPath, false, "", itemView.getContext(),this,null,msg.getId());
        // Decodes a frame off the main thread. When it arrives it replaces whatever Glide put into
        // img, unless the row shows another video by then; a failed decode leaves img as it is.
        createVideoThumbnail(videoPath, 310, 160,img);
        // The tag carries the path and id of the video bound last. The click reads them from here,
        // and handler compares the path at index 0 to drop frames decoded for an earlier bind.
        start_img.setTag(new Object[]{videoPath,msg.getId()});
        start_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceClick.stopVoice();
                Object[] tag = (Object[]) v.getTag();
                String path = (String)tag[0];
                String  videoId = (String)tag[1];
                FullScreenVideoPlayActivity.toFullScreenVideoPlayActivity(itemView.getContext(),path,videoId);
            }
        });

    }

    @Override
    public void clickVideo(View view) {
        voiceClick.stopVoice();
    }
    /**
     * Runs the decode on a new thread and always sends a message afterwards, with a null bitmap
     * when decoding failed, so handler is the one place that decides whether to touch the view.
     */
    private void createVideoThumbnail(final String url, final int width, final int height, final ImageView image) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                L.e("runjc开始");
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // From API 14 the overload that takes a header map (here an empty one) is
                    // used, which lets network URLs be opened; older versions take the plain path.
                    if (Build.VERSION.SDK_INT >= 14) {
                        retriever.setDataSource(url, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(url);
                    }
                    // Any exception from setDataSource or the frame fetch lands in the catches
                    // below and leaves bitmap null.
                    bitmap = retriever.getFrameAtTime();
                } catch (IllegalArgumentException ex) {
                    // Assume this is a corrupt video file
                } catch (RuntimeException ex) {
                    // Assume this is a corrupt video file.
                } finally {
                    // Release runs whether or not decoding succeeded, and its own errors are
                    // swallowed so the message is still sent.
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        // Ignore failures while cleaning up.
                    }
                }
                // handler acts only on what 2. obj carries the bitmap, the target view and the
                // video path, in that order.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = new Object[]{bitmap,image,url};
                handler.sendMessage(msg);
                L.e("runjc结束");

            }
        }).start();


    }

    /**
     * Created when the holder is constructed, so it is bound to that thread's Looper and
     * handleMessage runs there, not on the decode thread; returning false also lets the Handler's
     * own handleMessage run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==2){
                Object[] result = (Object[]) msg.obj;
                ImageView image =(ImageView) result[1];
                Bitmap bitmap = (Bitmap) result[0];
                // The checks short-circuit: a failed decode (null) is dropped before the
                // comparison, and a frame whose path no longer matches start_img's tag is ignored.
                if (bitmap != null && result[2].equals(((Object[]) start_img.getTag())[0]))
                    image.setImageBitmap(bitmap);
            }
            return false;
        }
    });
}
