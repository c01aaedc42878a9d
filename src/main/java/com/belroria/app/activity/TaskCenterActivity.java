/*
 * Shows a task-center screen: on creation it posts a sign-in request, and the answer to that
 * triggers loadTaskCenterData, which is the one place that fills the avatar, nickname, sign-in
 * streak, member level, per-task status labels and a seven-day sign-in grid. Clicks on the task
 * rows open a sign-rule dialog, a dialog that saves a WeChat id, a tutorial-video dialog, a
 * personal-info screen or a questionnaire web page. Saving the WeChat id and a finished video each
 * post to the server and then call loadTaskCenterData again, so the labels show the new state. The
 * three dialogs are built on their first click and kept in fields for reuse, and the video player
 * they create is shared with onPause, which releases it.
 */
package com.belroria.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belroria.app.MomoIntent;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.SignAdapter;
import com.belroria.app.bean.SignBean;
import com.belroria.app.bean.StringResponse;
import com.belroria.app.bean.TaskBean;
import com.belroria.app.bean.VideoBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for every clickable row and its own MediaPlayer
 * completion listener, which is how a finished tutorial video reaches onCompletion.
 */
public class TaskCenterActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private ImageView avatar;
    private TextView tvSign;
    private TextView tvLevel;
    private ImageView ivLevel;
    private RecyclerView recyclerView;
    private SignAdapter adapter;
    /**
     * One list object serves as the grid's data on every load: it is cleared and refilled with
     * seven entries, then handed to the adapter again.
     */
    private List<SignBean> list = new ArrayList<>();
    private TextView tvSignRule;
    private TextView tvSignNum;
    private TextView tvWsxx;
    private TextView tvTxwx;
    private TextView tvGkjc;
    private TextView tvYdwz;
    private TextView tvFxwz;
    private TextView tvYqhy;
    private TextView tvDcwj;
    /**
     * Each of the three dialogs stays null until its first click, then is reused, so its inflated
     * layout and listeners are bound once; the WeChat input therefore keeps its previous text
     * between shows.
     */
    private AlertDialog dialog; //签到规则
    private AlertDialog videodialog; //观看视频
    private AlertDialog wxdialog; //填写微信
    private TextView gctlTv;
    /**
     * Set only when the video dialog is first built, so it stays null until then and onPause
     * checks it before releasing.
     */
    private JCVideoPlayer videoPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);

        avatar = findViewById(R.id.head_img);
        tvSign = findViewById(R.id.tv_sign);
        tvLevel = findViewById(R.id.tv_level);
        ivLevel = findViewById(R.id.iv_level);
        recyclerView = findViewById(R.id.rv);
        tvSignRule = findViewById(R.id.tv_sign_rule);
        tvSignNum = findViewById(R.id.tv_sign_num);
        tvWsxx = findViewById(R.id.tv_wsxx);
        tvTxwx = findViewById(R.id.tv_txwx);
        tvGkjc = findViewById(R.id.tv_gkjc);
        tvYdwz = findViewById(R.id.tv_ydwz);
        tvFxwz = findViewById(R.id.tv_fx);
        tvYqhy = findViewById(R.id.tv_yq);
        tvDcwj = findViewById(R.id.tv_txdcwj);
        gctlTv = findViewById(R.id.tv_gctl);

        // Seven columns, matching the seven day cells loadTaskCenterData always builds, so the
        // grid is one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        // Starts with no data; cells appear only after the first successful task-data load calls
        // setNewData.
        adapter = new SignAdapter(null);
        recyclerView.setAdapter(adapter);

        // Only these four rows and the back button get click handling; the article, share, invite
        // and square rows are set by loadTaskCenterData for display only.
        tvSignRule.setOnClickListener(this);
        tvWsxx.setOnClickListener(this);
        tvTxwx.setOnClickListener(this);
        tvGkjc.setOnClickListener(this);
        tvDcwj.setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);


        // The task data is loaded only from the sign-in response, so if the sign-in request fails
        // this path leaves the screen unfilled.
        signIn(); //默认用户登录签到
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:

                finish();

                break;
            case R.id.tv_sign_rule:

                // Built lazily; later clicks only reshow the same dialog.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(this).create();
                    // A transparent background, so only the inflated layout's own
                    // background is visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View inflate = View.inflate(this, R.layout.dialog_sign_rule, null);
                    inflate.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                        }
                    });
                    dialog.setView(inflate);
                }
                dialog.show();

                break;
            case R.id.tv_wsxx:

                startActivity(new Intent(this, PersonalActivity.class));

                break;
            case R.id.tv_txwx:

                if (wxdialog == null) {
                    wxdialog = new AlertDialog.Builder(this).create();
                    wxdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The EditText is looked up once, and the save listener below reads it on each
                    // click.
                    View inflate = View.inflate(this, R.layout.dialog_tx_wx, null);
                    EditText etWx = inflate.findViewById(R.id.et_wx);


                    inflate.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            wxdialog.dismiss();
                        }
                    });

                    inflate.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The input is trimmed before both the check and the post, so
                            // surrounding spaces never reach the server and whitespace-only input
                            // shows a toast and keeps the dialog open.
                            if (etWx.getText().toString().trim().length() > 0) {
                                //调用接口保存微信号
                                String saveWxUrl = UrlManager.getInstance().saveWechat();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("wechat_num", etWx.getText().toString().trim());
                                // Both outcomes dismiss the dialog; only success reloads the task
                                // data, which updates the WeChat status label.
                                OkHttpUtils.getInstance().post(saveWxUrl, params, new BaseListener() {
                                    @Override
                                    public void onFailure(String msg) {
                                        LogUtils.e(msg);
                                        ToastUtils.showShort("保存失败");
                                        wxdialog.dismiss();
                                    }

                                    @Override
                                    public void onResponse(String response) {

                                        ToastUtils.showShort("保存成功");
                                        loadTaskCenterData();
                                        wxdialog.dismiss();
                                    }
                                });

                            } else {

                                ToastUtils.showShort("请输入微信号");
                            }
                        }
                    });

                    wxdialog.setView(inflate);
                }
                wxdialog.show();


                break;
            case R.id.tv_gkjc:

                // The video URL is fetched on every click, but the player is set up only while
                // videodialog is null, so only the first successful response's URL is ever played;
                // later responses just reshow the same dialog.
                String getTutorialUrl = UrlManager.getInstance().getVideo();
                OkHttpUtils.getInstance().get(getTutorialUrl, new BaseListener() {
                    @Override
                    public void onFailure(String msg) {
                        LogUtils.e(msg);
                    }

                    @Override
                    public void onResponse(String response) {

                        LogUtils.e(response);
                        VideoBean videoBean = new Gson().fromJson(response, VideoBean.class);

                        if (videodialog == null) {
                            videodialog = new AlertDialog.Builder(TaskCenterActivity.this).create();
                            videodialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            View inflate = View.inflate(TaskCenterActivity.this, R.layout.dialog_gkjc, null);
                            videoPlayer = inflate.findViewById(R.id.jcvideo);

                            videoPlayer.setUp(videoBean.getData().getUrl(), true, "爱选课", TaskCenterActivity.this, new JCVideoPlayer.VideoCallback() {
                                @Override
                                public void clickVideo(View view) {

                                }
                            }, new JCVideoPlayer.VideoJiFenCallback() {
                                @Override
                                public void clickJiFenVideo() {

                                }
                            }, "12");

                            inflate.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The player is released before dismissing so playback stops;
                                    // since the dialog is made non-cancelable below, back presses
                                    // and outside taps do not close it and this button is the way
                                    // out.
                                    videoPlayer.release();
                                    videodialog.dismiss();
                                }
                            });

                            // Registers this activity with the shared media manager so
                            // onCompletion runs when playback ends and reports the watch task.
                            JCMediaManager.intance().setOnCompletionListener(TaskCenterActivity.this);//监听视频是否已完成播放

                            videodialog.setCancelable(false);
                            videodialog.setView(inflate);

                        }

                        videodialog.show();

                    }
                });


                break;
            case R.id.tv_txdcwj:

                //访问问答页面
                String answerLink = UrlManager.getInstance().answerLink();
                HashMap<String, String> params = new HashMap<>();
                // The request sends no parameters; only a status of 1 opens the web page, using
                // the response's data as the URL, and any other status does nothing visible.
                OkHttpUtils.getInstance().post(answerLink, params, new BaseListener() {
                    @Override
                    public void onResponse(String response) {

                        StringResponse stringResponse = new Gson().fromJson(response, StringResponse.class);
                        if (stringResponse.status == 1)
                            new MomoIntent(TaskCenterActivity.this)
                                    .putExtra("weburl", stringResponse.data)
                                    .putExtra("titlename", "问卷调查")
                                    .startActivity(WebActivity.class);
                    }

                    @Override
                    public void onFailure(String msg) {

                        ToastUtils.showShort("请检查网络");
                    }
                });


                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player exists only after the video dialog was built once, hence the null check.
        if (videoPlayer != null)
            videoPlayer.release();

    }


    /**
     * 用户签到
     */
    private void signIn() {

        // Any response, whatever its content, leads to loading the task data; a failure is
        // ignored.
        String signIn = UrlManager.getInstance().SignIn();

        HashMap<String, String> params = new HashMap<>();

        OkHttpUtils.getInstance().post(signIn, params, new BaseListener() {

            @Override
            public void onResponse(String response) {

                loadTaskCenterData();
            }

            @Override
            public void onFailure(String msg) {

            }
        });


    }

    /**
     * 任务中心数据
     */
    private void loadTaskCenterData() {

        String taskCenter = UrlManager.getInstance().getTaskCenter();

        HashMap<String, String> params = new HashMap<>();

        OkHttpUtils.getInstance().post(taskCenter, params, new BaseListener() {
            @Override
            public void onResponse(String response) {
                // Glide refuses a screen the user has already left.
                if (isDestroyed()) {
                    return;
                }
                // Every field below comes from this one response; a null data object would fail at
                // the first getter.
                TaskBean taskBean = new Gson().fromJson(response, TaskBean.class);
                TaskBean.DataBean data = taskBean.getData();

                Glide.with(TaskCenterActivity.this).load(data.getHead_pic()).into(avatar);

                tvSign.setText(String.format("用户名称：%s", data.getNickname()));

                tvSignNum.setText("已经连续签到" + data.getSign_day() + "天");
                // Level 1 and 2 each have their own label; any other value, such as 0 or 4, falls
                // to the third label, and the icon below follows the same three-way choice.
                tvLevel.setText("VIP等级: " + (data.getUser_level() == 1 ? "普通会员" : data.getUser_level() == 2 ? "黄金会员" : "钻石会员"));

                // Each status flag maps 1 to one fixed label and any other value to the other
                // label.
                tvDcwj.setText(data.getAnswer_status() == 1 ? "已完成" : "未完成");
                tvWsxx.setText(data.getInfo_status() == 1 ? "已完成" : "未完成");
                tvTxwx.setText(data.getWechat_status() == 1 ? "已完成" : "未完成");
                tvGkjc.setText(data.getTutorial_status() == 1 ? "已完成" : "未完成");

                // The display-only rows also set their selected state from the same flag, so a
                // state-dependent background can follow it; the clickable rows change only their
                // text.
                tvYdwz.setSelected(data.getArticle_status() == 1);
                tvYdwz.setText(data.getArticle_status() == 1 ? "已完成" : "未完成");
                tvFxwz.setSelected(data.getShare_status() == 1);
                tvFxwz.setText(data.getShare_status() == 1 ? "已完成" : "未完成");
                tvYqhy.setSelected(data.getReg_status() == 1);
                tvYqhy.setText(data.getReg_status() == 1 ? "已完成" : "未完成");

                gctlTv.setSelected(data.getSquare_status() == 1);
                gctlTv.setText(data.getSquare_status() == 1 ? "已完成" : "未完成");

                ivLevel.setImageResource(data.getUser_level() == 1 ? R.mipmap.icon_task_pthy : data.getUser_level() == 2 ? R.mipmap.icon_task_hjhy : R.mipmap.icon_task_zshy);

                // The list is emptied first so repeated loads never grow it past seven entries.
                list.clear();

                // Days up to the streak are marked signed: a streak of 3 marks days 1 to 3 and
                // leaves 4 to 7 unsigned, a streak of 7 or more marks all seven, and 0 marks none.
                for (int i = 1; i <= 7; i++) {
                    SignBean signBean = new SignBean();
                    signBean.setDay(i + "天");
                    if (i <= data.getSign_day())
                        signBean.setSign(true);
                    list.add(signBean);
                }

                adapter.setNewData(list);

            }

            @Override
            public void onFailure(String msg) {
                LogUtils.e(msg);
            }
        });
    }

    /**
     * Posts type "1" to the user-task endpoint whenever the media manager reports the end of
     * playback, then reloads the task data on a response; a failure is ignored.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //观看视频任务

        String userTaskUrl = UrlManager.getInstance().userTask();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");

        OkHttpUtils.getInstance().post(userTaskUrl, params, new BaseListener() {
            @Override
            public void onResponse(String response) {
                loadTaskCenterData();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

}
