/*
 * Lists customer-service contacts; each row shows a name, an avatar, a QR image and a caption
 * taken from a string array by position. Tapping the QR image opens a dialog with a larger copy. A
 * long press on that copy saves the image, first asking the host KefuActivity for the storage
 * write permission when it is not granted. The bitmap chosen for saving is kept in currentBitmap
 * so onPermissionGranted can finish the save later. mQrcodeDialog holds the most recently opened
 * dialog for its cancel button.
 */
package com.belroria.app.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.activity.KefuActivity;
import com.belroria.app.bean.KefuBean;
import com.belroria.app.util.SaveUtils;

import java.util.Arrays;
import java.util.List;

public class KefuAdapter extends BaseQuickAdapter<KefuBean.DataBean, BaseViewHolder> {
    /**
     * Read once in the constructor. The array needs at least as many entries as there are rows,
     * because convert indexes it by layout position.
     */
    private final List<String> titles;
    private AlertDialog mQrcodeDialog;
    /**
     * Shared by all rows. Each long press overwrites it, so a later grant saves whichever QR image
     * was pressed last.
     */
    private BitmapDrawable currentBitmap;
    private KefuActivity kefuActivity;

    public KefuAdapter(KefuActivity context, @Nullable List<KefuBean.DataBean> data) {
        super(R.layout.item_rv_kefu, data);
        kefuActivity = context;
        titles = Arrays.asList(context.getResources().getStringArray(R.array.kefu_des));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, KefuBean.DataBean item) {
        ImageView iv_head = helper.getView(R.id.iv_head);
        ImageView iv_img = helper.getView(R.id.iv_img);
        TextView tv_title = helper.getView(R.id.tv_title);
        // Row 0 gets the first caption, row 1 the second, and so on. Captions follow the position,
        // not the item data.
        tv_title.setText(titles.get(helper.getLayoutPosition()));
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示二维码照片
                View view = LayoutInflater.from(v.getContext()).inflate(R.layout.view_qrcode,null);
                ImageView qrcodeIv = view.findViewById(R.id.view_qrcode_iv);
                // Loads a raw Bitmap into a SimpleTarget instead of straight into the view, then
                // sets it on the dialog's ImageView once ready.
                Glide.with(v.getContext())
                        .asBitmap()
                        .load(item.getKefu())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                qrcodeIv.setImageBitmap(resource);
                                qrcodeIv.setTag(resource);
                            }
                        });
                qrcodeIv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // setImageBitmap wraps the loaded bitmap in a BitmapDrawable, which this
                        // cast relies on. If no image is set yet, getDrawable returns null, so
                        // currentBitmap is null and nothing is saved.
                        currentBitmap = (BitmapDrawable) qrcodeIv.getDrawable();
                        if (ContextCompat.checkSelfPermission(kefuActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 100 tags this request. Nothing is saved in this branch;
                            // onPermissionGranted is the adapter's entry point for saving after a
                            // grant.
                            ActivityCompat.requestPermissions(
                                    kefuActivity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    100
                            );
                        } else if (currentBitmap != null) {
                            SaveUtils.saveBitmapToApp(currentBitmap.getBitmap());
                        }

                        return true;
                    }
                });
                view.findViewById(R.id.view_qrcode_cancel_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mQrcodeDialog != null) mQrcodeDialog.dismiss();
                    }
                });
                mQrcodeDialog = new AlertDialog.Builder(v.getContext()).setView(view).create();
                Window window = mQrcodeDialog.getWindow();
                if (window != null) {
                    // A transparent background, so only the custom layout shows instead of
                    // the default dialog frame.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                mQrcodeDialog.show();
            }
        });
        helper.setText(R.id.tv_name, item.getName());
        Glide.with(mContext).load(item.getHeader()).into(iv_head);
        Glide.with(mContext).load(item.getKefu()).into(iv_img);
    }

    /**
     * Takes the outcome of the storage request. On a grant it saves the remembered bitmap if one
     * was captured; on a denial it shows a long toast and saves nothing.
     */
    public void onPermissionGranted(boolean permit) {

        if(permit){
            if(currentBitmap!=null){
                SaveUtils.saveBitmapToApp(currentBitmap.getBitmap());
            }
        }else{
            ToastUtils.showLong("写入本地内存权限被拒绝,无法保存到相册");
        }

    }
}
