/*
 * Binds product entries into grid cells of the item_product layout through BaseQuickAdapter, which
 * calls convert once for each row it shows. The constructor fixes one cell size from the screen
 * width. Every bind sizes the image view and the Glide request to that size, then fills in the
 * name, extra, price and sales text.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.bean.ProductListBean;

import java.util.List;

public class ProductBrandAdapter extends BaseQuickAdapter<ProductListBean.DataBean, BaseViewHolder> {

    /**
     * Cell edge in pixels: the screen width minus 40dp, halved for two columns. For example,
     * 1080px at density 3 gives (1080 - 120) / 2 = 480.
     */
    private final int itemSize;

    public ProductBrandAdapter(List<ProductListBean.DataBean> data) {
        super(R.layout.item_product, data);
        itemSize = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40)) / 2;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProductListBean.DataBean item) {
        ImageView ivImage = helper.getView(R.id.pic);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
        // Only the height is forced here. Glide is also asked to decode at itemSize by itemSize,
        // so the bitmap matches the cell.
        linearParams.height = itemSize;
        ivImage.setLayoutParams(linearParams);
        Glide.with(mContext)
                .load(item.getThumb())
                .apply(RequestOptions.overrideOf(itemSize, itemSize))
                .into(ivImage);


        String extra = "";
        // A null or empty extra leaves the extra field blank. Any other value is shown after a
        // slash.
        if (!TextUtils.isEmpty(item.getExtra()) && item.getExtra().length() > 0) {
            extra = "/" + item.getExtra();
        }
        helper.setText(R.id.title, item.getGoods_name())
                .setText(R.id.extra, extra)
                .setText(R.id.price, "￥" + item.getShop_price())
                .setText(R.id.saled_num, "已出售" + item.getSales_sum() +"件");
    }

    /**
     * Ids are plain positions, so an item's id changes when rows before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
