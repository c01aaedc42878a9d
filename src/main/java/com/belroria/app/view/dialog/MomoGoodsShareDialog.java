/*
 * Shows a share dialog for one goods item: it fills a card with the invite code, title, market and
 * group prices and a thumbnail, and shares a snapshot of that card. show() passes the
 * GoodsShareInfo through setShareInfo, and onViewCreated reads it back with getShareInfo(). When a
 * share button is pressed, the base class calls the Listener overload. That overload renders the
 * container to a bitmap through a callback and passes it on without a title or description.
 */
package com.belroria.app.view.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.GoodsShareInfo;
import com.belroria.app.util.SnapshotUtils;

public class MomoGoodsShareDialog extends MomoShareDialog {
    public static void show(FragmentManager fmgr, GoodsShareInfo shareInfo) {
        MomoGoodsShareDialog dialog = new MomoGoodsShareDialog();
        dialog.setShareInfo(shareInfo);
        // The dialog is tagged with the base class's simple name rather than this class's.
        dialog.show(fmgr, MomoShareDialog.class.getSimpleName());
    }

    @Override
    protected int getShareLayoutId() {
        return R.layout.dialog_goods_share;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setShareInfo must be called before the view is created. show() does this, and the info
        // is kept in the arguments for a recreated dialog.
        GoodsShareInfo goodsShare = getShareInfo();
        ((TextView) view.findViewById(R.id.tv_dialog_share_code)).setText(String.format("邀请码:%s", goodsShare.invite_code));
        ((TextView) view.findViewById(R.id.tv_dialog_share_title)).setText(goodsShare.title);
        ((TextView) view.findViewById(R.id.tv_dialog_share_price)).setText(String.format("原价   ¥ %s 元 ", goodsShare.market_price));
        ((TextView) view.findViewById(R.id.tv_dialog_share_tuan_price)).setText(String.format("¥ %s 元", goodsShare.shop_price));
        // Glide.with(this) ties the thumbnail load to this fragment's lifecycle.
        Glide.with(this)
                .load(goodsShare.thumb)
                .into(((ImageView) view.findViewById(R.id.iv_dialog_share)));
    }

    @Override
    protected void getShareInfo(final Listener listener) {
        // container is the frame the base class inflated the goods layout into, so the snapshot
        // shows the card as it is currently drawn; the thumbnail appears only if Glide has already
        // set it.
        SnapshotUtils.getSnapshotFromView(container, new SnapshotUtils.GetBitmapListener() {
            @Override
            public void onGetBitmap(Bitmap bitmap) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.bitmap = bitmap;
                listener.onGetShareInfo(shareInfo);
            }
        });
    }
}
