/*
 * Saves the pictures whose addresses come in the "list" extra, using DownLoadImgUtils. It then
 * shares the saved files to one of two WeChat share screens through an explicit
 * ACTION_SEND_MULTIPLE intent. Sharing is refused until the save has succeeded. After a share
 * starts, it finishes every activity on MyApplication's stack and then this screen, so the user
 * comes back to whatever was beneath them.
 */
package com.belroria.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.telnonix.BaseActivity;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.DownLoadImgUtils;
import com.telnonix.utils.TShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享素材图片：saves the pictures picked in MaterialShareCheckActivity, then hands them to
 * WeChat's own share screens (friends or moments); the text is already on the clipboard. A share
 * closes this screen and the picker.
 */
public class MaterialShareActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private TextView share_tip, share_friend, share_timeline;
    /**
     * Empty until the save succeeds. share checks its size, so a share tapped early or after a
     * failed save is refused.
     */
    private List<File> files = new ArrayList<>();

    public static void tome(Context context, ArrayList<String> list) {
        Intent intent = new Intent(context, MaterialShareActivity.class);
        intent.putStringArrayListExtra("list", list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_share);
        topbar = (LinearLayout) findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        share_tip = (TextView) findViewById(R.id.share_tip);
        share_friend = (TextView) findViewById(R.id.share_friend);
        share_timeline = (TextView) findViewById(R.id.share_timeline);

        nav_title.setText("分享素材");
        btn_left.setOnClickListener(this);
        share_friend.setOnClickListener(this);
        share_timeline.setOnClickListener(this);

        // Saving starts as soon as the screen opens; no tap is needed.
        savePics(getIntent().getStringArrayListExtra("list"));
    }

    private void savePics(List<String> list) {
        share_tip.setText("正在保存图片…");
        new DownLoadImgUtils(this).add(list, new DownLoadImgUtils.onFinishListener() {
            @Override
            public void success(List<String> urlList, List<File> savedFileList) {
                // Replaced with the saved files as a whole; these are the files passed to WeChat.
                files = savedFileList;
                share_tip.setText("图片已保存，文案已复制，分享时长按粘贴");
            }

            @Override
            public void error(String msg) {
                // files stays empty here, so both share buttons keep showing the not-saved
                // message.
                share_tip.setText("图片保存失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.share_friend:
                // The argument is the class name of a WeChat activity, used as the explicit
                // component below.
                share("com.tencent.mm.ui.tools.ShareImgUI");
                break;
            case R.id.share_timeline:
                share("com.tencent.mm.ui.tools.ShareToTimeLineUI");
                break;
        }
    }

    /**
     * @param weChatScreen WeChat's share screen for friends or for moments
     */
    private void share(String weChatScreen) {
        if (!MyApplication.api.isWXAppInstalled()) {
            TShow.makeText(this, "请先安装微信客户端");
            return;
        }
        if (files.size() == 0) {
            TShow.makeText(this, "图片还未保存");
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // Each file is wrapped in a content URI from the app's FileProvider, which requires
            // its folder to be exposed by that provider.
            uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The explicit component skips the system chooser and opens that WeChat screen directly.
        intent.setComponent(new ComponentName("com.tencent.mm", weChatScreen));
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this flag, WeChat could not read the content URIs it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        // The picker registered itself before opening this screen.
        MyApplication.finishAllActivity();
        // Finished as well, whether or not this screen was on the stack.
        finish();
    }
}
