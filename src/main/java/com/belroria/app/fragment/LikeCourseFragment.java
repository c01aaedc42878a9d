/*
 * Shows the user's liked goods as a list, supplying a base list fragment with the request URL and
 * parameters, the response type and the row layout. The request goes to the user-like address with
 * type set to goods, and the reply is parsed as a response wrapping a list of product items. Each
 * item is bound to a row with a rounded image, name, price and sales count. A tap opens the
 * product detail page for that item.
 */
package com.belroria.app.fragment;

import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.base.MomoBaseListFragment;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.ProductListBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 喜欢的课程
 */
public class LikeCourseFragment extends MomoBaseListFragment<ProductListBean.DataBean> {
    @Override
    protected void onConvert(BaseViewHolder helper, ProductListBean.DataBean item) {
        // The image is loaded with corners rounded by 5 dp, converted to pixels for the current
        // screen.
        ImageView iv = helper.getView(R.id.iv_item_common_good);
        Glide.with(helper.itemView.getContext())
                .load(item.getOriginal_img())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(5))))
                .into(iv);

        // The extra text is shown after a slash when present, so an extra of "20" shows "/20", and
        // a null extra shows nothing.
        String extraText = item.getExtra() != null ? "/" + item.getExtra() : "";
        helper.setText(R.id.tv_item_common_good_name, item.getGoods_name())
                .setText(R.id.tv_item_common_good_jf, extraText)
                .setText(R.id.tv_item_common_good_price, "￥" + item.getShop_price())
                .setText(R.id.tv_item_common_good_num, "已出售" + item.getSales_sum() + "件");
    }

    @Override
    protected boolean enableLoadMore() {
        // Load-more is the inverse of whatever the base class returns for this setting.
        return !super.enableLoadMore();
    }

    @Override
    protected void onListItemClick(ProductListBean.DataBean dataBean) {
        // Both values are turned into strings because the detail page's launcher takes string
        // arguments.
        String goods_id = String.valueOf(dataBean.getGoods_id());
        String is_offline = String.valueOf(dataBean.getIs_offline());
        ProductDetailActivity.tome(getActivity(), goods_id, is_offline);
    }

    @Override
    protected Type getDataTypeToken() {
        // The anonymous subclass keeps the full generic type, so Gson can parse the reply into the
        // wrapped list of items.
        return new TypeToken<MomoResponse<List<ProductListBean.DataBean>>>() {
        }.getType();
    }

    @Override
    protected Map<String, String> getParams() {
        // The base parameters are kept and extended, and type=goods is added to them.
        Map<String, String> map = super.getParams();
        map.put("type", "goods");
        return map;
    }

    @Override
    protected String getDataUrl() {
        return UrlManager.getInstance().userLike();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_common_good;
    }
}
