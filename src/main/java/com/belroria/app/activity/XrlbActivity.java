/*
 * Lists the gifts a new user may take, using MomoBaseListActivity for fetching, parsing and
 * showing. This class supplies the title, item layout, request address and Gson type, turns
 * load-more off, and binds each row's picture, name, remark, price and count. A tap on a row opens
 * that goods' detail screen.
 */
package com.belroria.app.activity;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.base.MomoBaseListActivity;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.XrlbBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 新人礼包：the goods a new user may take, opened from XrlbDialog. A tap opens the goods.
 */
public class XrlbActivity extends MomoBaseListActivity<XrlbBean> {

    @Override
    protected int getTitleResId() {
        return R.string.xrlb_title;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_xrlb;
    }

    @Override
    protected String getDataUrl() {
        // The address comes from the UrlManager singleton.
        return UrlManager.getInstance().getXrlbList();
    }

    @Override
    protected boolean enableLoadMore() {
        // The gift list comes whole in one answer; no page is sent.
        return false;
    }

    @Override
    protected void getExtraData(boolean isRefresh, List<XrlbBean> data) {
        super.getExtraData(isRefresh, data);
        // setNewData replaces the whole list on each answer, so a refresh never doubles rows; with
        // load-more off, isRefresh makes no difference here.
        mAdapter.setNewData(data);
    }

    @Override
    protected void onConvert(BaseViewHolder helper, XrlbBean item) {
        ImageView iv = helper.getView(R.id.iv_xrlb);
        Glide.with(helper.itemView.getContext()).load(item.original_img).into(iv);
        helper.setText(R.id.tv_xrlb_name, item.goods_name)
                .setText(R.id.tv_xrlb_remark, item.goods_remark)
                .setText(R.id.tv_xrlb_price, "￥" + item.shop_price)
                .setText(R.id.tv_xrlb_num, "x" + item.num);
    }

    @Override
    protected void onListItemClick(XrlbBean data) {
        // The detail screen takes the goods id as a string, so the numeric id is converted.
        ProductDetailActivity.tome(this, String.valueOf(data.goods_id));
    }

    @Override
    protected Type getDataTypeToken() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
        // answer as MomoResponse holding a List of XrlbBean.
        return new TypeToken<MomoResponse<List<XrlbBean>>>() {
        }.getType();
    }
}
