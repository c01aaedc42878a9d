/*
 * Runs a course's chat room: it pages messages from a server over HTTP, receives new messages and
 * gifts over a socket.io connection, plays voice clips inside the list and offers an emoji panel
 * for sending comments or gifts. The launch extras pick the course and its state. Any state other
 * than "0" sets up the socket, list, panel and first fetch; "0" only shows a notice. getData
 * fetches a page, merges it into data and passes it to setData, which adds rows to the adapter by
 * message type; socket events reach the same setData through the handler on the main thread. Voice
 * playback shares one MediaPlayer with the isprepared, isPause and isplaying_id flags, and marks
 * list items through statechange so the rows redraw.
 */
package com.belroria.app.activity.chatclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lemon.view.RefreshRecyclerView;
import cn.lemon.view.adapter.Action;
import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.CustomMultiTypeAdapter;
import cn.lemon.view.adapter.IViewHolderFactory;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.chatclass.adapter.FloatListAdapter;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.belroria.app.activity.chatclass.util.CustomView;
import com.belroria.app.activity.chatclass.viewholders.MyImgViewHoder;
import com.belroria.app.activity.chatclass.viewholders.MyTxtViewHolder;
import com.belroria.app.activity.chatclass.viewholders.MyVideoViewHolder;
import com.belroria.app.activity.chatclass.viewholders.MyVoiceViewHolder;
import com.tb.emoji.Emoji;
import com.tb.emoji.EmojiUtil;
import com.tb.emoji.FaceFragment;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.SpUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, as the voice-row callback, as the player's
 * completion listener and as the emoji panel's listener, so all of these report back into the
 * shared fields below.
 */
public class ChatClassActivity extends BaseActivity implements View.OnClickListener, MyVoiceViewHolder.VoiceClick, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, FaceFragment.OnEmojiClickListener {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView title_state;
    private Button btn_left;
    private TextView new_message;

    RefreshRecyclerView refresh_my_follow;
    TextView message_txt;
    EditText input_my_follow;
    TextView send_my_follow;
    TextView open_p;
    private String title;
    CustomMultiTypeAdapter mAdapter;
    List<MyNewBean.DataBean> lastPage = new ArrayList<>();
    /**
     * data holds every listed message in list order; lastPage holds only the last fetched page.
     */
    List<MyNewBean.DataBean> data = new ArrayList<>();
    private int per = 15;

    private int page = 1;
    /**
     * Raised by each batch size in setData, so it ends up as the index of the last added row: a
     * first page of 15 takes it from -1 to 14, and one socket message then makes it 15.
     */
    private int scrollCount = -1;//最后一条消息的位置
    private String id;
    private String state = "";

    private boolean issocket = false;//是否是socket
    private boolean isfirst = true;//老师的课程状态聊天室，只让刷新一次
    private boolean isshow = false;//表情面板是否显示
    private boolean isMarqueeShown = false;//跑马灯是否显示

    /**
     * Capped at rightlistsize entries by the handler, which drops the oldest first.
     */
    private LinkedList<MyNewBean.DataBean> gifts;//循环播放数据

    /**
     * When the 31st gift arrives, the first one is removed, so at most 30 are listed.
     */
    public static int rightlistsize = 30;
    private RecyclerView float_list;
    private FloatListAdapter floatListAdapter;
    private TextView gift_show;
    private RelativeLayout txt_rl;

    /**
     * Passes the three extras that initView reads; state "0", "1" or "2" selects the header text
     * and decides which paging direction is live.
     */
    public static void toMe(Context mContext, String id, String state, String name) {
        Intent intent = new Intent(mContext, ChatClassActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("state", state);
        intent.putExtra("name", name);
        mContext.startActivity(intent);
    }


    /********  语音  *********/
    private boolean playing_is_read;
    private MediaPlayer mediaPlayer;
    private CustomView play_v_w;//正在播放的语音颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_class);
        initView();
    }

    TextView face;
    private FrameLayout container;

    private Socket socket;

    String userid = "";

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Adds the status bar height plus 5 to the top padding, so the bar's content sits below
        // the status bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 10);
        new_message = findViewById(R.id.new_message);
        nav_title = findViewById(R.id.nav_title);
        title_state = findViewById(R.id.title_state);
        btn_left = findViewById(R.id.btn_left);
        refresh_my_follow = findViewById(R.id.refresh_my_follow);
        message_txt = findViewById(R.id.message_txt);
        input_my_follow = findViewById(R.id.input_my_follow);
        send_my_follow = findViewById(R.id.send_my_follow);
        open_p = findViewById(R.id.open_p);
        face = findViewById(R.id.face);
        container = findViewById(R.id.container);
        float_list = findViewById(R.id.float_list);
        gift_show = findViewById(R.id.gift_show);
        txt_rl = findViewById(R.id.txt_rl);


        Intent intent = getIntent();

        // When the extra is absent, state stays "", which is not "0", so the socket and fetch
        // setup below still runs.
        if (intent.hasExtra("state")) {
            state = intent.getStringExtra("state");
            if (state.equals("0")) {
                title_state.setText("·未开始");
                message_txt.setText("未开始");
                message_txt.setVisibility(View.VISIBLE);
            } else if (state.equals("1")) {
                title_state.setText("·课程进行中");
            } else if (state.equals("2")) {
                title_state.setText("·课程回顾");
            }
        }
        if (intent.hasExtra("id")) {
            id = intent.getStringExtra("id");
        }
        if (intent.hasExtra("name")) {
            title = intent.getStringExtra("name");
            nav_title.setText(title);
        }

        btn_left.setBackgroundResource(R.mipmap.back_img);

        btn_left.setOnClickListener(this);

        new_message.setOnClickListener(this);

        // For state "0" the input controls get no listeners and no socket or request is made, so
        // only the notice text is shown.
        if (!state.equals("0")) {
            send_my_follow.setOnClickListener(this);
            open_p.setOnClickListener(this);
            face.setOnClickListener(this);
            input_my_follow.setOnClickListener(this);


            // Connects, logs in with the user id and course id, then listens on the per-course
            // events "new_msg_<id>" and "new_gift_<id>". A malformed URL is only printed and
            // leaves socket null, which the release code checks for.
            try {
                socket = IO.socket(UrlManager.getInstance().getsocketUrl());
                socket.connect();
                socket.emit("login", SpUtils.getInstance(this).getUserid(), id);
                socket.on("new_msg_" + id, onNewMessage);
                socket.on("new_gift_" + id, onNewgiftMessage);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Must run before getData, because setData writes into the mAdapter created here.
            initRefresh();
            getData();
        }
    }

    private void initRefresh() {
        // Puts the emoji panel into container. This activity implements
        // FaceFragment.OnEmojiClickListener for the panel's click, delete and gift callbacks.
        FaceFragment fragment = FaceFragment.Instance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        float_list.setLayoutManager(new LinearLayoutManager(this));
        floatListAdapter = new FloatListAdapter(this);
        float_list.setAdapter(floatListAdapter);
        gifts = new LinkedList<>();


        //获得焦点
        input_my_follow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    container.setVisibility(View.GONE);


                    isshow = false;
                }
            }
        });

        // Empty text shows the face and open_p buttons, and any text swaps them for the send
        // button, so send can only be tapped while there is text.
        input_my_follow.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    send_my_follow.setVisibility(View.GONE);
                    face.setVisibility(View.VISIBLE);
                    open_p.setVisibility(View.VISIBLE);
                } else {
                    send_my_follow.setVisibility(View.VISIBLE);
                    face.setVisibility(View.GONE);
                    open_p.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        refresh_my_follow.setSwipeRefreshColors(
                0xFF437845,
                0xFFE44F98,
                0xFF2FAC21);
        refresh_my_follow.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mAdapter = new CustomMultiTypeAdapter(this);
        refresh_my_follow.setAdapter(mAdapter);
        // The view type numbers match those used in setData: 0 text, 1 voice, 2 video, 3 picture.
        // Any other number yields null.
        mAdapter.setViewHolderFactory(new IViewHolderFactory() {
            @Override
            public <V extends BaseViewHolder> V getViewHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case 0:
                        return (V) new MyTxtViewHolder(parent);
                    case 1:
                        return (V) new MyVoiceViewHolder(parent, ChatClassActivity.this);
                    case 2:
                        return (V) new MyVideoViewHolder(parent, ChatClassActivity.this);
                    case 3:
                        return (V) new MyImgViewHoder(parent);
                }
                return null;
            }
        });
        // Only the live state "1" pages on pull-down, where older messages go on top; other states
        // just dismiss the spinner. Load-more below does the reverse, so each state pages in
        // exactly one direction.
        refresh_my_follow.addRefreshAction(new Action() {
            @Override
            public void onAction() {
                if (state.equals("1")) {
                    page++;
                    getData();
                } else {
                    refresh_my_follow.dismissSwipeRefresh();
                }
            }
        });
        refresh_my_follow.setLoadMoreAction(new Action() {
            @Override
            public void onAction() {
                if (!state.equals("1")) {
                    page++;
                    getData();
                } else {
                    refresh_my_follow.getMoreDataFinish();
                }
            }
        });
    }

    boolean isStop = false;


    @Override
    protected void onStop() {
        super.onStop();
        isshow = true;
    }

    /**
     * 聊天列表内语音播放点击时改变 状态
     */
    public void statechange(String voiceId, boolean playing) {
        for (int i = 0; i < data.size(); i++) {
            if (voiceId.equals(data.get(i).getId())) {
                data.get(i).setState(playing);
                data.get(i).setIs_read(1);
            } else {
                data.get(i).setState(false);
            }
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 重置所有音频状体
     */
    public void setstateAllVoiceF() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setState(false);
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void voiceShow(String url, String id, CustomView voice, ImageView voice_img, boolean playing_is_read) {
        L.e("点击播放:" + id);
        this.playing_is_read = playing_is_read;
        // The player and its listeners are made once and reused for every clip until leaving
        // the screen releases it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Integer division by 60000 logs whole minutes, so a 90000 ms clip logs 1.
                    L.e("音频长度" + (mediaPlayer.getDuration() / 60000));
                    // Set before start so that pause, which checks it, can act from now on.
                    isprepared = true;
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setstateAllVoiceF();
                    Toast.makeText(ChatClassActivity.this, "此音频文件出错", Toast.LENGTH_SHORT).show();
                    // Returning false means MediaPlayer also calls the completion listener, so
                    // onCompletion runs after an error too.
                    return false;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                }
            });
        }
        // Any running video is released before a clip starts, so sound never comes from both.
        if (JCVideoPlayer.isplaying()) {
            JCVideoPlayer.releaseAllVideos();
        }


        // The comparison is made before isplaying_id is overwritten; after that line it would
        // always match.
        boolean sameClip = isplaying_id.equals(id);

        isplaying_id = id;

        if (sameClip) {
            if (isPause) {
                statechange(isplaying_id, true);
                play(url);
            } else {
                pause();
            }
        } else {
            statechange(isplaying_id, true);
            play(url);
        }

    }

    /**
     * Pauses the current clip if there is one and clears every row's playing mark.
     */
    @Override
    public void stopVoice() {
        pause();
        setstateAllVoiceF();
    }

    public void play(String url) {
        mstart(url);
        isPause = false;
    }

    /**
     * Does nothing until the clip is prepared, so a tap during preparation does not stop it.
     * isPause becomes true only when the player was really playing.
     */
    public void pause() {
        if (isprepared) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPause = true;
                }
            }
            setstateAllVoiceF();
        }
    }


    //开始播
    public void mstart(final String url) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                isPause = false;
                isprepared = false;
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isprepared = false;
    private boolean isPause = false;
    /**
     * "" means no clip is current; voiceShow compares the tapped id against it.
     */
    private String isplaying_id = "";

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isprepared = false;
        L.e("calss:播放结束");
        if (playing_is_read) {
            isplaying_id = "";
            setstateAllVoiceF();
        } else {
            int finished = -1;
            for (int i = 0; i < data.size(); i++) {
                L.e("calss:循环查找" + i);
                if (isplaying_id.equals(data.get(i).getId())) {
                    data.get(i).setState(false);
                    L.e("calss:查找位置" + i);
                    finished = i;
                }
                // i > finished skips the item that just finished, which is found earlier in the same
                // pass.
                if (finished != -1 && i > finished && data.get(i).getType().equals("voice")) {
                    L.e("calss:下一个语音" + i);
                    if (data.get(i).getIs_read() == 0) {
                        L.e("calss:下一个语音未读——播放");
                        data.get(i).setPlay_self(true);
                        mAdapter.notifyItemChanged(i);
                    } else {
                        L.e("calss:下一个语音已读——结束");
                        isplaying_id = "";
                        setstateAllVoiceF();
                    }
                    break;
                }
                if (i == data.size() - 1) {
                    isplaying_id = "";
                    setstateAllVoiceF();
                    break;
                }
            }
        }

    }


    //获取课程信息
    private void getData() {
        // Sends page, per, course id and state. Both callbacks stop the refresh and load-more
        // spinners.
        String url = UrlManager.getInstance().getClassDetail();
        Map<String, String> mrequestBody = new HashMap<>();
        // per is fixed at 15; page starts at 1, is raised by the refresh and load-more actions
        // and lowered again when that page fails.
        mrequestBody.put("page", page + "");
        mrequestBody.put("per", per + "");
        mrequestBody.put("id", id);
        mrequestBody.put("state", state);
        OkHttpUtils.getInstance().post(url, mrequestBody, new BaseListener() {
            @Override
            public void onFailure(String string) {
                refresh_my_follow.dismissSwipeRefresh();
                refresh_my_follow.getMoreDataFinish();
                L.e("课程内容fail:" + string);
                // The failed page is asked for again by the next paging step.
                if (page > 1) page--;
            }

            @Override
            public void onResponse(String response) {
                //调用获取数据接口的回调
                refresh_my_follow.dismissSwipeRefresh();
                refresh_my_follow.getMoreDataFinish();
                // The last page is replaced, never merged, so setData only adds the rows that just
                // arrived.
                lastPage = new Gson().fromJson(response, MyNewBean.class).getData();
                // For a live course, pulling down fetches older messages, so the new page goes
                // before what data already holds, keeping data in the same order as the list; a
                // later page is reversed, as setData puts its rows on top one by one.
                if (state.equals("1")) {
                    // Example for page 2 with rows [a, b, c]: addToTop in setData puts a, then b,
                    // then c on top, giving c, b, a above the old rows, and data becomes [c, b, a,
                    // ...old] to match.
                    List<MyNewBean.DataBean> temp = new ArrayList<>();
                    temp.addAll(lastPage);
                    if (page != 1) Collections.reverse(temp);
                    temp.addAll(data);
                    data.clear();
                    data.addAll(temp);

                } else {
                    // The other states load downward, so the page is appended at the end, as
                    // setData adds it at the bottom.
                    data.addAll(lastPage);
                }

                setData(lastPage);
            }
        });
    }

    /**
     * Maps each message type to a view type and adds rows one by one. Messages of any other type
     * get no row but are still counted in scrollCount.
     */
    private void setData(final List<MyNewBean.DataBean> messages) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getType().equals("text")) {
                // addToTop is used only for live pages after the first. Page 1 and socket
                // messages, which run with state cleared, are appended with add.
                if (state.equals("1") && page != 1) {
                    mAdapter.addToTop(messages.get(i), 0);
                } else {
                    mAdapter.add(messages.get(i), 0);
                }
            } else if (messages.get(i).getType().equals("voice")) {
                if (state.equals("1") && page != 1) {
                    mAdapter.addToTop(messages.get(i), 1);
                } else {
                    mAdapter.add(messages.get(i), 1);
                }
            } else if (messages.get(i).getType().equals("video")) {
                if (state.equals("1") && page != 1) {
                    mAdapter.addToTop(messages.get(i), 2);
                } else {
                    mAdapter.add(messages.get(i), 2);
                }
            } else if (messages.get(i).getType().equals("picture")) {
                if (state.equals("1") && page != 1) {
                    mAdapter.addToTop(messages.get(i), 3);
                } else {
                    mAdapter.add(messages.get(i), 3);
                }
            }

        }
        scrollCount += messages.size();

        message_txt.setVisibility(View.GONE);
        refresh_my_follow.setVisibility(View.VISIBLE);
        // An empty first page swaps the list for the notice text.
        if (data.size() == 0 && page == 1) {
            message_txt.setVisibility(View.VISIBLE);
            refresh_my_follow.setVisibility(View.GONE);
        } else if (data.size() == 0 && page != 1) {
        }

        // Scrolls to the newest row only when a socket message arrived while the list was at the
        // bottom, then clears the flag. A review course ("2") scrolls to the top once, on its
        // first load.
        if (scrollCount != -1 && issocket) {//socket聊天
            refresh_my_follow.getRecyclerView().scrollToPosition(scrollCount);
            issocket = false;
        } else if (state.equals("2") && isfirst) {//回听
            refresh_my_follow.getRecyclerView().scrollToPosition(0);
            isfirst = false;
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Frees the player, any videos and the socket only when state is not "0", since
            // nothing was set up for "0".
            case R.id.btn_left:
                if (!state.equals("0")) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    JCVideoPlayer.releaseAllVideos();
                    if (socket != null) {
                        socket.disconnect();
                        socket.off("new_msg_" + id, onNewMessage);
                    }
                }
                finish();
                break;
            // Toggles the emoji panel; opening it also hides the keyboard so the two do not
            // overlap.
            case R.id.face:
                if (!isshow) {
                    container.setVisibility(View.VISIBLE);
                    closeInput(this);
                } else {
                    container.setVisibility(View.GONE);
                }
                isshow = !isshow;
                break;
            case R.id.input_my_follow:
                container.setVisibility(View.GONE);
                isshow = false;
                break;
            // scrollCount is the index of the last row, so this jumps to the newest message.
            case R.id.new_message:
                new_message.setVisibility(View.GONE);
                refresh_my_follow.getRecyclerView().scrollToPosition(scrollCount);
                break;
            case R.id.send_my_follow:
                // The text is trimmed and an empty result is rejected with a toast. Clearing the
                // field makes the TextWatcher bring back the face and open_p buttons.
                input = input_my_follow.getText().toString().trim();

                if (input.length() == 0) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                input_my_follow.setText("");
                checkInput();
                break;
            case R.id.open_p:
                CommentListActivity.tome(this, id);
                break;
        }
    }

    /**
     * Set by the send button and by onEmojiGift; send reads it when it builds the request.
     */
    String input = "";

    /**
     * Posts the course id and the input text. A failure is ignored, and a success only touches the
     * gift flag.
     */
    void send() {
        Map<String, String> mrequestBody = new HashMap<>();
        String url = UrlManager.getInstance().sendClassComment();
        mrequestBody.put("course_id", id);
        mrequestBody.put("content", input);
        // The gift type is added only while ishadgift is true: checkInput sets it for typed
        // input, and onEmojiGift sets it before sending a gift.
        if (ishadgift)
            mrequestBody.put("type", "gift");
        OkHttpUtils.getInstance().post(url, mrequestBody, new BaseListener() {
            @Override
            public void onFailure(String string) {
            }

            @Override
            public void onResponse(String response) {
                // Any successful response leaves the flag true until it is set again.
                ishadgift = true;
            }
        });
    }

    /**
     * If the typed text is longer than all emoji picked since the last send, it goes out as a
     * plain comment; otherwise it is flagged as a gift. Example: with 6 characters of picked
     * emoji, a 6-character input is a gift and an 8-character one is not. pickedEmoji is emptied
     * on every send.
     */
    private void checkInput() {
        if (input.isEmpty()) return;
        if (input.length() > pickedEmoji.length()) {
            ishadgift = false;
        } else {
            ishadgift = true;
        }
        pickedEmoji = "";
        send();
    }

    private boolean ishadgift = false;
    /**
     * Grows with each onEmojiClick and is not shortened when the emoji is deleted; only checkInput
     * empties it.
     */
    private String pickedEmoji = "";//所有表情


    /**
     * 隐藏软键盘
     */
    public void closeInput(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((Activity) mContext).getCurrentFocus() != null) {//隐藏软键盘
            imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 打开输入法
     */
    public void openInput(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((Activity) mContext).getCurrentFocus() != null) {//弹出软键盘
            imm.showSoftInput(input_my_follow, 0);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !state.equals("0")) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            JCVideoPlayer.releaseAllVideos();
            if (socket != null) {
                socket.disconnect();
                socket.off("new_msg_" + id, onNewMessage);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * socket.io calls its listeners outside the UI thread, so the payload, args[0], is moved to
     * the main thread and handed to the handler as code 1.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            ChatClassActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = args[0];
                    handler.sendMessage(msg);
                }
            });
        }
    };

    /**
     * Same route as onNewMessage, but it uses code 4 for gifts.
     */
    private Emitter.Listener onNewgiftMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            ChatClassActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = args[0];
                    handler.sendMessage(msg);
                }
            });
        }
    };


    /**
     * Created with the activity on the main thread, so every code runs there: 1 is a chat message,
     * 3 hides the gift banner after the delay set in onEmojiGift, and 4 is a gift.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Quotes arrive escaped as &quot; and are restored before parsing.
                String json = ((String) msg.obj).replace("&quot;", "\"");
                JsonReader jsonReader = new JsonReader(new StringReader(json));
                jsonReader.setLenient(true);

                List<MyNewBean.DataBean> received = new ArrayList<>();
                MyNewBean.DataBean message = new Gson().fromJson(json, MyNewBean.DataBean.class);
                received.add(message);

                // Appended at the end of data, matching the add at the bottom that setData makes
                // once state is cleared.
                data.add(message);

                // At the bottom, setData will scroll to the new row. Otherwise a "new message"
                // prompt appears, and tapping it jumps to scrollCount.
                if (refresh_my_follow.isVisBottom()) {
                    issocket = true;
                } else {
                    new_message.setText("新消息");
                    new_message.setVisibility(View.VISIBLE);
                }

                // Clearing state makes setData append this message at the bottom instead of using
                // addToTop; it is restored afterwards, so paging goes on as before.
                String savedState = state;
                state = "";
                setData(received);
                state = savedState;
            }
            if (msg.what == 3) {
                gift_show.setVisibility(View.GONE);
            }
            // The marquee area is shown on the first gift and left visible. Each gift keeps only
            // host.avatar and content; a missing key raises JSONException, which is printed, and
            // the gift is dropped.
            if (msg.what == 4) {
                if (!isMarqueeShown) {
                    txt_rl.setVisibility(View.VISIBLE);
                    isMarqueeShown = true;
                }
                String json = ((String) msg.obj).replace("&quot;", "\"");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    JSONObject hostObj = jsonObject.getJSONObject("host");
                    String avatar = hostObj.getString("avatar");
                    String content = jsonObject.getString("content");
                    MyNewBean.DataBean dataBean = new MyNewBean.DataBean();
                    dataBean.setAvatar(avatar);
                    dataBean.setContent(content);
                    gifts.add(dataBean);
                    if (gifts.size() > rightlistsize) {
                        gifts.removeFirst();
                    }
                    // The whole capped list is passed to the adapter each time, then the list
                    // scrolls to the newest gift.
                    floatListAdapter.addData(gifts);
                    float_list.scrollToPosition(gifts.size() - 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // However the screen goes (back, rotation, the system), the player and the socket go too.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The null check covers state "0" and a failed socket URL, where no socket exists.
        if (socket != null) {
            socket.disconnect();
            socket.off("new_msg_" + id, onNewMessage);
        }
    }

    /**
     * Emoji表情点击删除按钮回调
     */
    @Override
    public void onEmojiDelete() {
        String text = input_my_follow.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        if ("]".equals(text.substring(text.length() - 1, text.length()))) {
            int index = text.lastIndexOf("[");
            if (index == -1) {
                int action = KeyEvent.ACTION_DOWN;
                int code = KeyEvent.KEYCODE_DEL;
                KeyEvent event = new KeyEvent(action, code);
                input_my_follow.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                displayTextView();
                return;
            }
            input_my_follow.getText().delete(index, text.length());
            return;
        }
        int action = KeyEvent.ACTION_DOWN;
        int code = KeyEvent.KEYCODE_DEL;
        KeyEvent event = new KeyEvent(action, code);
        input_my_follow.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    /**
     * EditText直接按照表情地方文字
     */
    private void displayTextView() {
        try {
            EmojiUtil.handlerEmojiText(input_my_follow, input_my_follow.getText().toString(), this);
            input_my_follow.setSelection(input_my_follow.getText().toString().length());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emoji表情点击每一个表情回调
     */
    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
            pickedEmoji += emoji.getContent();
            int index = input_my_follow.getSelectionStart();
            Editable editable = input_my_follow.getEditableText();
            if (index < 0) {
                editable.append(emoji.getContent());
            } else {
                editable.insert(index, emoji.getContent());
            }
        }
        displayTextView();
    }

    @Override
    public void onEmojiGift(Emoji emoji) {
        if (emoji != null) {
            input = emoji.getContent();
            ishadgift = true;
            send();
            gift_show.setVisibility(View.VISIBLE);
            try {
                EmojiUtil.handlerEmojiText(gift_show, "送 " + emoji.getContent(), this);
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessageDelayed(msg, 2000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
