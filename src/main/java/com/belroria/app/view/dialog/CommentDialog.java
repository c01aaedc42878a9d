/*
 * Shows a comment entry dialog: a text box whose length is echoed as "n/100", and a send button
 * that posts the trimmed text as a comment on a topic. show() puts the topic and parent ids in the
 * fragment arguments, and onViewCreated reads them back, so a recreated dialog keeps them. After a
 * successful post, a HotTopicInfoActivity host is asked to reload its comment list, and then a
 * second request is sent for a user task. The dialog closes when that second request returns,
 * whether it succeeds or fails. A rejected post shows the server message and leaves the dialog
 * open.
 */
package com.belroria.app.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.HotTopicInfoActivity;
import com.belroria.app.base.MomoBaseDialogFragment;
import com.belroria.app.base.MomoResponse;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CommentDialog extends MomoBaseDialogFragment implements TextWatcher {
    private static final String KEY_TOPICID = "key_topicid";
    private static final String KEY_PARENTID = "key_parentid";
    private EditText commentEt;
    private TextView commentCountTv;
    /**
     * Sent as parent_id unless it equals Long.MIN_VALUE; it stays 0 when the dialog has no
     * arguments, and 0 is sent.
     */
    private long parentid;
    private long topicId;

    @Override
    protected int getDialogLayoutID() {
        return R.layout.dialog_comment;
    }

    @Override
    protected int[] getDialogWidthHeight() {
        int width = super.getDialogWidthHeight()[0];
        // The width comes from the base class; the height is fixed at 291dp whatever the screen
        // size.
        int height = SizeUtils.dp2px(291);
        return new int[]{width, height};
    }

    /**
     * A parentId of Long.MIN_VALUE makes the post leave out parent_id; any other value, 0
     * included, is sent.
     */
    public static void show(FragmentManager fmgr, long topicId, long parentId) {
        CommentDialog cd = new CommentDialog();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_TOPICID, topicId);
        arguments.putLong(KEY_PARENTID, parentId);
        cd.setArguments(arguments);
        cd.show(fmgr, CommentDialog.class.getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            parentid = bundle.getLong(KEY_PARENTID);
            topicId = bundle.getLong(KEY_TOPICID);
        }
        commentEt = view.findViewById(R.id.et_comment);
        commentCountTv = view.findViewById(R.id.tv_comment_count);
        commentEt.addTextChangedListener(this);
        view.findViewById(R.id.iv_comment_fs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    private void sendComment() {
        // Trimming first means whitespace-only input counts as empty, so it shows a toast and
        // sends no request.
        String content = commentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请填写评论");
            return;
        }

        // The comment always goes out with level 0.0f, which addComment sends as service_rank
        // "0.0".
        addComment(content, 0.0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The watcher is registered in onViewCreated; removing it here stops it from outliving the
        // view it updates.
        commentEt.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the raw, untrimmed length: typing 12 characters shows "12/100".
        if (commentCountTv != null) {
            commentCountTv.setText(String.format("%s/100", String.valueOf(s.length())));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void addComment(String content, float level) {
        String url = UrlManager.getInstance().addTopicComment();
        Map<String, String> params = new HashMap<>();
        // With topicId 5 and parentid 9, the body is parent_id=9, goods_id=5, content, type=1 and
        // service_rank=0.0.
        if (parentid != Long.MIN_VALUE)
            params.put("parent_id", String.valueOf(parentid));
        params.put("goods_id", String.valueOf(topicId));
        params.put("content", content);
        params.put("type", "1");
        params.put("service_rank", String.valueOf(level));

        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onResponse(String result) {
                // The body is parsed as a MomoResponse with a String payload; only status and msg
                // are read.
                Type type = new TypeToken<MomoResponse<String>>() {
                }.getType();
                MomoResponse<String> response = new Gson().fromJson(result,
                        type);
                if (response.status == 1) {
                    /**
                     * 刷新 指定
                     */
                    FragmentActivity host = CommentDialog.this.getActivity();
                    // Only a HotTopicInfoActivity host is refreshed. getActivity() returns null
                    // once the fragment is detached, so instanceof then fails and nothing is
                    // refreshed.
                    if (host instanceof HotTopicInfoActivity) {
                        HotTopicInfoActivity hostActivity = (HotTopicInfoActivity) host;
                        hostActivity.getSqaureCommentList(true);
                    }
                    // The dialog stays open until the request in jfTask returns.
                    jfTask();
                } else if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtils.showShort(response.msg);
                }
            }

            @Override
            public void onFailure(String error) {}
        });
    }

    /**
     * 金币任务
     */
    private void jfTask() {
        // Posts task type 6 to the user task URL after a successful comment. The result is
        // ignored, and both outcomes close the dialog; state loss is allowed because the callback
        // may arrive after the state is saved.
        Map<String, String> parmars = new HashMap<>();
        parmars.put("type", "6");
        String url = UrlManager.getInstance().userTask();
        OkHttpUtils.getInstance().post(url, parmars, new BaseListener() {
            @Override
            public void onResponse(String result) {
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailure(String error) {
                dismissAllowingStateLoss();
            }
        });
    }
}
