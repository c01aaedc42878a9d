/*
 * Provides the base for share dialogs: a fixed frame with a content area and three buttons, two
 * that share to WeChat (chat or timeline) and one that saves to storage. Subclasses supply the
 * content layout, which onViewCreated inflates into container, and a getShareInfo(Listener) that
 * may answer later through the callback. Every button click asks for that info first, and a null
 * bitmap stops with a toast. The save button goes through a storage-permission check that may
 * resume in onRequestPermissionsResult; the other buttons send an image message with a JPEG
 * thumbnail and close. GoodsShareInfo is kept both in a field and in the arguments, so a recreated
 * dialog can get it back.
 */
package com.belroria.app.view.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.base.MomoBaseDialogFragment;
import com.belroria.app.bean.GoodsShareInfo;
import com.belroria.app.util.SaveUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;

public abstract class MomoShareDialog extends MomoBaseDialogFragment implements View.OnClickListener {
    private GoodsShareInfo shareInfo;
    protected FrameLayout container;

    public GoodsShareInfo getShareInfo() {
        // A dialog the system recreates gets the info back from the arguments setShareInfo set.
        if (shareInfo == null && getArguments() != null) {
            shareInfo = (GoodsShareInfo) getArguments().getSerializable("share_info");
        }
        return shareInfo;
    }

    /**
     * This must run before the dialog is added, because Fragment.setArguments is not allowed once
     * the fragment's state is saved; it replaces any arguments set earlier.
     */
    public void setShareInfo(GoodsShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        Bundle arguments = new Bundle();
        arguments.putSerializable("share_info", shareInfo);
        setArguments(arguments);
    }

    @Override
    protected int[] getDialogWidthHeight() {
        // Leaves a 50dp horizontal and a 102dp vertical margin around the dialog within the screen
        // size the base class provides.
        int widthPixels = screenSize.x - SizeUtils.dp2px(50f);
        int heightPixels = screenSize.y - SizeUtils.dp2px(102f);
        return new int[]{widthPixels, heightPixels};
    }

    @Override
    protected int getDialogLayoutID() {
        return R.layout.dialog_share;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.fl_dialog_share);
        // inflate(int, ViewGroup) attaches the subclass layout to container, so container holds it
        // and is what a snapshot captures.
        getLayoutInflater()
                .inflate(getShareLayoutId(), container);
        view.findViewById(R.id.tv_dialog_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_share_wechat_timeline).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_share_save).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the code saveImageToApp requests with, and shuoldSavedBitmap holds the bitmap
        // from the click that started the request. A denial shows a toast and keeps the dialog
        // open.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SaveUtils.saveBitmapToApp(shuoldSavedBitmap);
                dismissAllowingStateLoss();
            } else {
                ToastUtils.showShort("写入本地内存权限被拒绝,无法保存图片");
            }
        }
    }

    protected abstract int getShareLayoutId();

    protected abstract void getShareInfo(Listener listener);

    public interface Listener {
        void onGetShareInfo(ShareInfo shareInfo);
    }

    /**
     * Only bitmap is required; title and description are copied into the message only when they
     * are non-empty.
     */
    public static class ShareInfo {
        public Bitmap bitmap;
        public String title;
        public String description;
    }

    @Override
    public void onClick(final View v) {
        // The clicked view chooses the action once the info arrives, which can be later when the
        // subclass builds the info through a callback.
        getShareInfo(new Listener() {
            @Override
            public void onGetShareInfo(ShareInfo info) {
                Bitmap bitmap = info.bitmap;
                if (bitmap == null) {
                    ToastUtils.showShort("请检查网络!");
                    return;
                }
                if (v.getId() == R.id.tv_dialog_share_save) {
                    // The bitmap is kept so that the permission callback can save it after the
                    // user answers.
                    saveImageToApp(shuoldSavedBitmap = bitmap);
                } else {
                    WXImageObject imgObj = new WXImageObject(bitmap);
                    WXMediaMessage msg = new WXMediaMessage();
                    if (!TextUtils.isEmpty(info.title))
                        msg.title = info.title;
                    if (!TextUtils.isEmpty(info.description))
                        msg.description = info.description;

                    msg.mediaObject = imgObj;

                    // The thumbnail is the same image recompressed by compressImage to about 30KB.
                    msg.thumbData = compressImage(bitmap);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A time-based transaction id: "img" followed by the current millisecond
                    // count.
                    req.transaction = "img" + System.currentTimeMillis();
                    req.message = msg;
                    // Any button other than the chat one, and other than save, targets the
                    // timeline.
                    req.scene = v.getId() == R.id.tv_dialog_share_wechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    MyApplication.api.sendReq(req);
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Starts at JPEG quality 100 and lowers it by 10 while the output's size in whole KB exceeds
     * 30, that is, while it is at least 31744 bytes (31 × 1024). The quality runs 100, 90, …, 10,
     * 0. At 0 the loop stops even if the data is still larger, so at most eleven compressions run.
     */
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//创建字节数组输出流
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);   //质量压缩方法，把压缩后的数据存放到baos
        while (baos.toByteArray().length / 1024 > 30) {  //判断如果图片大于设定大小，继续压缩
            baos.reset();   //重置baos即清空baos
            options -= 10;  //每次都减少10
            if (options < 0) {
                options = 0;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  //经压缩后的数据放到baos中
            if (options == 0) {
                break;
            }
        }
        return baos.toByteArray();
    }

    private Bitmap shuoldSavedBitmap;

    private void saveImageToApp(Bitmap bitmap) {
        // Without write permission, the request is made and saving waits for
        // onRequestPermissionsResult with code 1; with permission, the bitmap is saved and the
        // dialog closes at once.
        if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            SaveUtils.saveBitmapToApp(bitmap);
            dismissAllowingStateLoss();
        }
    }
}
