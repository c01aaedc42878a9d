/*
 * Binds one voice message row: name, time, avatar, unread marker, duration text and a bubble whose
 * width grows with the duration. Playback is delegated to the VoiceClick passed in, which receives
 * the content path, the message id and the row's CustomView and icon. On each bind, play_v is
 * started or stopped according to the message's state flag. Unread messages are reported as read
 * through setRead, either when the row is tapped or at bind time when isPlay_self is set.
 */
package com.belroria.app.activity.chatclass.viewholders;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.belroria.app.activity.chatclass.util.CustomView;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.CircleImageView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MyVoiceViewHolder extends BaseViewHolder<MyNewBean.DataBean> {
    /**
     * Shared with the video rows, which call stopVoice on it; it must be non-null because binding
     * can call voiceShow at once.
     */
    private VoiceClick voiceClick;

    public MyVoiceViewHolder(ViewGroup itemView, VoiceClick voiceClick) {
        super(itemView, R.layout.item_my_voice);
        this.voiceClick=voiceClick;
    }

    private RelativeLayout paly_voice;
    private CustomView play_v;//音频控件
    private ProgressBar voice_loadp;
    private ImageView play_v_img;
    private ImageView read_state;

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        play_v_img=findViewById(R.id.play_v_img);
        name = itemView.findViewById(R.id.name);
        addtime = itemView.findViewById(R.id.addtime);

        paly_voice = itemView.findViewById(R.id.paly_voice);
        play_v = findViewById(R.id.play_v);
        read_state = findViewById(R.id.read_state);
        time = itemView.findViewById(R.id.time);
        hyt_img = itemView.findViewById(R.id.hyt_img);
        voice_loadp = itemView.findViewById(R.id.voice_loadp);

    }

    TextView name;
    TextView addtime;
    TextView time;
    CircleImageView hyt_img;


    @Override
    public void setData(final MyNewBean.DataBean msg) {
        super.setData(msg);
        name.setText(msg.getHost().getName());
        Long addtimeLong = Long.valueOf(msg.getAddtime()) * 1000;
        addtime.setText(CommonMethod.formatDate(addtimeLong, "yyyy-MM-dd HH:mm:ss"));
        Glide.with(itemView.getContext()).load(msg.getHost().getAvatar()).into(hyt_img);
        ((LinearLayout) itemView).setGravity(Gravity.LEFT);
        //播放时间
        Double duration = Double.valueOf(msg.getDuration());
        DecimalFormat df = new DecimalFormat("######0");
        // Sets the CustomView animation from the message's state on every bind, so a recycled row
        // shows the state of its new message.
        if (msg.isState()){
            play_v.start();
        }else {
            play_v.stop();
        }
        // Only is_read 1 hides the marker; any other value shows it.
        if (msg.getIs_read()==1){
            read_state.setVisibility(View.GONE);
        }else {
            //未读消息显示
            read_state.setVisibility(View.VISIBLE);
        }
        time.setText(msg.getDuration_txt());
        // Starts at 160 and adds 1.5 per duration unit, truncated: duration 10 gives 175, and
        // duration 3 gives 164 because 4.5 truncates to 4. Anything above 500 is capped at 500,
        // and the height stays 80.
        int width = 160 + (int) (Double.valueOf(msg.getDuration()) * 1.5);
        L.e("width:"+width);
        LinearLayout.LayoutParams linearParams;
        if (width>500) {
            linearParams = new LinearLayout.LayoutParams(500, 80);
        } else {
            linearParams = new LinearLayout.LayoutParams(width, 80);
        }
        paly_voice.setLayoutParams(linearParams);//使设置好的布局参数应用到控件
//        根据播放状态自动播放
        //如果是自己的就要播放
        if (msg.isPlay_self()&&msg.getIs_read()==0){
            L.e("calss:根据状态自动播放");
            final String content = msg.getContent();
            //修改is_read的状态
            setRead(msg.getCourse_id(),msg.getId());
            voiceClick.voiceShow(content,msg.getId(),play_v,play_v_img,false);
        }

        // The tag keeps the message and views from the latest bind, so the listener acts on the
        // current message even after the row is reused.
        paly_voice.setTag(new Object[]{msg,play_v,play_v_img});
        paly_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object[] tag = (Object[]) v.getTag();
                MyNewBean.DataBean msg = (MyNewBean.DataBean) tag[0];
                final String content = msg.getContent();
                ImageView playimg = (ImageView) tag[2];
                CustomView customView = (CustomView) tag[1];
                //修改is_read的状态
                boolean hasread_state=true;
                if (msg.getIs_read()==0){
                    hasread_state=false;
                    setRead(msg.getCourse_id(),msg.getId());
                }
               voiceClick.voiceShow(content,msg.getId(),customView,playimg,hasread_state);

            }
        });
    }

    //            修改is_read的状态
    private void setRead(String course_id, String content_id) {
        // Posts course_id and content_id to the URL from UrlManager; the reply and any failure are
        // only logged.
        Map<String, String> params = new HashMap<>();
        String url = UrlManager.getInstance().setIs_read();
        params.put("course_id", course_id);
        params.put("content_id", content_id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("课程消息已读fail:" + msg);
            }

            @Override
            public void onResponse(String response) {
                L.e("is_read:" + response);
            }
        });
    }


    /**
     * Implemented by the code that creates the holders. This holder calls voiceShow with the path,
     * message id, row CustomView and icon, and whether the message was already read; the video
     * holder calls stopVoice before starting a video.
     */
    public interface VoiceClick{
        void voiceShow(String filePath,String id,final CustomView custom_view,final ImageView voice_img,boolean hasread);
        void stopVoice();
    }
}
