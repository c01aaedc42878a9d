/*
 * Lists the running group buys for one product in a centered dialog, letting the user join one or
 * share their own. setGoodId must be called before the view is created, because onViewCreated
 * posts it as goods_id to the running-list endpoint. On status 1, the parsed list goes to the
 * adapter. Each row shows the starter's avatar, how many people are still missing and a countdown,
 * with the user's own group highlighted. Tapping a row opens PinBuyPaySuccessDialog for the user's
 * own order, or otherwise hands the order to the hosting ProductDetailActivity to join, then
 * closes this dialog.
 */
package com.belroria.app.view.dialog;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.base.MomoBaseAdapter;
import com.belroria.app.base.MomoBaseDialog;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.PinningBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PintuanDialog extends MomoBaseDialog {
    private String goodId;
    private MomoBaseAdapter<PinningBean> mPinAdapter;
    private RecyclerView mPintuanRv;
    /**
     * Kept as the concrete activity type so item clicks can call clickGoPinTuan on it.
     */
    private ProductDetailActivity activity;

    public PintuanDialog(@NonNull ProductDetailActivity activity, boolean cancelable) {
        super(activity, cancelable);
        this.activity = activity;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int[] getDialogWidthHeight() {
        return new int[]{SizeUtils.dp2px(285), SizeUtils.dp2px(350)};
    }

    @Override
    protected int getDialogLayoutID() {
        return R.layout.dialog_pintuan;
    }

    @Override
    protected void onViewCreated(View view) {
        view.findViewById(R.id.iv_pintuan_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mPintuanRv = view.findViewById(R.id.rv_pintuan);
        mPintuanRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mPinAdapter = new MomoBaseAdapter<PinningBean>(R.layout.item_pintuan) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, PinningBean item) {
                Glide.with(helper.itemView.getContext())
                        .load(item.getHead_pic())
                        .apply(RequestOptions.circleCropTransform())
                        .into((ImageView) helper.getView(R.id.iv_item_pintuan));

                String card = String.format("还差%d人拼成", item.getSurplus_num());
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(card);
                // The span covers indices 2 and 3. With 3 people missing the text is "还差3人拼成", and
                // "3人" turns red.
                spanBuilder.setSpan(new ForegroundColorSpan(helper.itemView.getResources().getColor(R.color.color_FB0102)),
                        2, 4,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // pin_end_time is in epoch milliseconds. The label shows the time left until then
                // as hours:minutes:seconds, or 00:00:00 once it has passed.
                long left = Math.max(0, item.getPin_end_time() - System.currentTimeMillis()) / 1000;
                // With 3725 seconds left this gives 01:02:05. Hours are not wrapped, so 100 hours
                // shows as 100:00:00. The value is computed once per bind and does not tick by
                // itself.
                String endTime = String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
                // is_own 1 marks the user's own group: it gets the go_share label and the
                // color_FDF7BB background below. Every other group gets go_pin_tuan and a white
                // background.
                helper.setText(R.id.tv_pintuan_name, item.getNickname())
                        .setText(R.id.tv_pintuan_person_count, spanBuilder)
                        .setText(R.id.tv_pintuan_extra_time, String.format("剩余%s", endTime))
                        .setText(R.id.tv_pintuan_share, item.getIs_own() == 1 ? R.string.go_share : R.string.go_pin_tuan);

                helper.itemView.setBackgroundColor(ActivityCompat.getColor(helper.itemView.getContext(), item.getIs_own() == 1 ? R.color.color_FDF7BB : R.color.white));
            }
        };

        mPintuanRv.setAdapter(mPinAdapter);
        mPinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PinningBean item = (PinningBean) adapter.getData().get(position);
                // Own groups open the share dialog for that order; other groups go to the activity
                // to be joined. Both paths pass pin_order_id converted to a string.
                if (item.getIs_own() == 1) {
                    PinBuyPaySuccessDialog.showDialog(getContext(), String.valueOf(item.getPin_order_id()));
                } else {
                    activity.clickGoPinTuan(String.valueOf(item.getPin_order_id()));
                }
                // Dismissed in both branches, after the next step has been started.
                PintuanDialog.this.dismiss();
            }
        });

        Map<String, String> map = new HashMap<>();
        map.put("goods_id", goodId);
        // A failed request, or a status other than 1, sets no rows on the adapter.
        OkHttpUtils.getInstance().post(UrlManager.getInstance().pinTuanRunList(), map, new BaseListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onResponse(String result) {
                Type type = new TypeToken<MomoResponse<List<PinningBean>>>() {
                }.getType();
                MomoResponse<List<PinningBean>> response = new Gson().fromJson(result, type);
                if (response.status == 1) {
                    List<PinningBean> list = response.data;
                    mPinAdapter.setNewData(list);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Must be called before the view is created; otherwise goods_id is null when the request map
     * is built.
     */
    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }
}
