/*
 * Shows a list of goods in one of three modes. The mode string comes from the launching intent and
 * picks the row layout, the screen title, the request's "type" parameter and how each row is
 * bound. For modes other than "1", each page given to getExtraData is first sent to a status
 * endpoint as comma-joined goods ids. The returned about_class and finish flags are copied onto
 * the matching rows before the rows reach the adapter. In course-table mode each row has two
 * buttons that post a punch request; on success the matching flag is set locally and that row is
 * redrawn.
 */
package com.belroria.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.base.MomoBaseListActivity;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.base.StatusResponse;
import com.belroria.app.bean.ProductListBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程表&&学习记录
 * 1想学,2学过,3课程表
 */

public class CourseListActivity extends MomoBaseListActivity<ProductListBean.DataBean> {
    /**
     * Intent extra key for the mode; this class compares it against "1", "2" and "3", and any
     * other value falls into the default branches.
     */
    public static final String TYPE = "type";
    /**
     * Must be supplied by the launching intent, because every override here calls type.equals(...)
     * on it.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so that overrides such as getItemLayoutId and getTitleResId
        // already see the mode if the base onCreate calls them.
        type = getIntent().getStringExtra(TYPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onConvert(BaseViewHolder helper, final ProductListBean.DataBean item) {
        // Course-table rows bind the item_course_table views and return early; every other mode
        // binds item_common_good below.
        if (type.equals("3")) {

            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(5)));
            Glide.with(helper.itemView.getContext()).load(item.getOriginal_img()).apply(options).into((ImageView) helper.getView(R.id.iv_item_course_table));

            helper.setText(R.id.tv_iv_item_course_table_name, item.getGoods_name());
            final TextView yxw = helper.getView(R.id.tv_item_course_table_yxw);
            final TextView yyk = helper.getView(R.id.tv_item_course_table_yyk);


            // about_class == 1 means the type "1" punch has succeeded and finish == 1 means the
            // type "2" punch has; each disables its own button so the same punch cannot be sent
            // again from this row.
            boolean isPunch = item.getAbout_class() == 1;

            boolean isXue = item.getFinish() == 1;
            yxw.setEnabled(!isXue);

            yyk.setEnabled(!isPunch);

            yxw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the click happens, so the index matches the
                    // row's current place in the adapter, which punch uses to update mAdapter's
                    // data.
                    punch("2", item.getGoods_id(), helper.getLayoutPosition());
                }
            });
            yyk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    punch("1", item.getGoods_id(), helper.getLayoutPosition());
                }
            });
            yyk.setText(R.string.aready_course);
            yxw.setText(R.string.aready_xue);
            return;
        }

        ImageView iv_item_common_good = helper.getView(R.id.iv_item_common_good);


        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(5)));
        Glide.with(helper.itemView.getContext()).load(item.getOriginal_img()).apply(options).into(iv_item_common_good);


        // The suffix is built only from a non-empty extra: extra "10" shows "/10", while null or
        // "" shows nothing.
        String extra = "";
        if (!TextUtils.isEmpty(item.getExtra()) && item.getExtra().length() > 0) {
            extra = "/" + item.getExtra();
        }
        helper.setText(R.id.tv_item_common_good_name, item.getGoods_name()).setText(R.id.tv_item_common_good_jf, extra).setText(R.id.tv_item_common_good_price, "￥" + item.getShop_price());

        // In mode "2" the finish check runs second, so a row with both flags at 1 shows
        // aready_xue; with neither flag at 1 the text view is left as it was. Other modes show the
        // sales count.
        if (type.equals("2")) {
            if (item.getAbout_class() == 1) {  //打卡
                helper.setText(R.id.tv_item_common_good_num, R.string.aready_xuexi);
            }
            if (item.getFinish() == 1) {
                helper.setText(R.id.tv_item_common_good_num, R.string.aready_xue);
            }
        } else {
            helper.setText(R.id.tv_item_common_good_num, "已出售" + item.getSales_sum() + "件");
        }
    }
    /**
     * 1.上课打卡 2.下课打卡
     */
    private void punch(final String type, int goodsId, final int position) {
        // A response with a status other than 1, or a failed request, leaves the row unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("goods_id", String.valueOf(goodsId));
        OkHttpUtils.getInstance().post(UrlManager.getInstance().punch(), params, new BaseListener() {
            @Override
            public void onResponse(String body) {
                StatusResponse response = new Gson().fromJson(body, StatusResponse.class);
                if (response.status == 1) {
                    // The row is looked up by its position in the adapter's current data, and the
                    // flag matching the punch type is set. notifyItemChanged then rebinds the row,
                    // so onConvert disables the button.
                    ProductListBean.DataBean dataBean = mAdapter.getData().get(position);
                    if (type.equals("1")) {
                        dataBean.setAbout_class(1);
                    } else {
                        dataBean.setFinish(1);
                    }
                    mAdapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    protected boolean enableLoadMore() {
        // Inverts whatever the base class would return.
        return !super.enableLoadMore();
    }

    @Override
    protected int getItemLayoutId() {
        if (type.equals("3")) {
            return R.layout.item_course_table;
        }
        return R.layout.item_common_good;
    }

    @Override
    protected void getExtraData(final boolean isRefresh, final List<ProductListBean.DataBean> data) {
        super.getExtraData(isRefresh, data);
        // Mode "1" rows need no punch status, so they go straight to the adapter without the extra
        // request.
        if (type.equals("1")) {
            setUpData(isRefresh, data);
            return;
        }

        // Joins the ids with commas and no trailing comma: ids 5, 9 and 12 give "5,9,12", and an
        // empty page gives "".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            ProductListBean.DataBean dataBean = data.get(i);
            if (i == data.size() - 1) {
                ids.append(dataBean.getGoods_id());
            } else {
                ids.append(dataBean.getGoods_id()).append(",");
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", ids.toString());
        LogUtils.e(ids.toString());
        OkHttpUtils.getInstance().post(UrlManager.getInstance().curriculumSatatus(), params, new BaseListener() {
            @Override
            public void onResponse(String body) {

                // Parsed with the same type token the list itself uses.
                MomoResponse<List<ProductListBean.DataBean>> response = new Gson().fromJson(body, getDataTypeToken());
                if (response.status == 1) {
                    // Each returned row is matched to a page row by goods id; the first match
                    // takes both flags, and page rows with no match keep their own values.
                    for (ProductListBean.DataBean bean : response.data) {
                        int goods_id = bean.getGoods_id();
                        for (ProductListBean.DataBean da : data) {
                            if (goods_id == da.getGoods_id()) {
                                da.setAbout_class(bean.getAbout_class());
                                da.setFinish(bean.getFinish());
                                break;
                            }
                        }
                    }
                    // All three outcomes (status 1, any other status, failure) still call
                    // setUpData, so the page is shown even when the status lookup does not
                    // succeed.
                    setUpData(isRefresh, data);
                } else {
                    setUpData(isRefresh, data);
                }
            }

            @Override
            public void onFailure(String error) {
                setUpData(isRefresh, data);
            }
        });
    }

    /**
     * On refresh the adapter's data is replaced; otherwise the page is appended.
     */
    private void setUpData(boolean isRefresh, List<ProductListBean.DataBean> data) {
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            mAdapter.addData(data);
        }
    }

    @Override
    protected void onListItemClick(ProductListBean.DataBean dataBean) {
        // Both the goods id and is_offline are passed to the detail screen as strings.
        ProductDetailActivity.tome(this, String.valueOf(dataBean.getGoods_id()), String.valueOf(dataBean.getIs_offline()));
    }

    /**
     * Describes a MomoResponse that wraps a list of rows; getExtraData also parses the status
     * response with it.
     */
    @Override
    protected Type getDataTypeToken() {
        return new TypeToken<MomoResponse<List<ProductListBean.DataBean>>>() {
        }.getType();
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = super.getRequestParams();
        // Adds the mode to the base parameters so the list request carries it.
        params.put("type", type);
        return params;
    }

    @Override
    protected String getDataUrl() {
        return UrlManager.getInstance().goodsList();
    }

    @Override
    protected int getTitleResId() {
        // "1" gives xiangxue, "2" gives xueguo, and any other value gives kechengbiao.
        return type.equals("1") ? R.string.xiangxue : type.equals("2") ? R.string.xueguo : R.string.kechengbiao;
    }
}
