/*
 * Binds one product row of a timed sale. It shows a thumbnail, the prices and the name, plus a
 * button whose background, and the visibility of a percentage row, follow the button status. A
 * click on the detail area opens the product page for the goods id. The percentage arrives as
 * text; it is shown as it is and also parsed into the progress bar.
 */
package com.belroria.app.viewholder.newhome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.bean.ContentBean;

public class TimeProductViewHolder extends BaseViewHolder<ContentBean> {

    private LinearLayout percent_ll;
    TextView btn_show;
    ProgressBar progress_bar;
    TextView percent;
    TextView old_price;
    TextView price;
    TextView title;
    TextView describe;
    TextView extra;
    private View line;

    private ImageView img;
    private LinearLayout time_productdetail_ll;


    public TimeProductViewHolder(ViewGroup parent) {
        super(parent,R.layout.timegroup_product_item);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        percent_ll = itemView.findViewById(R.id.percent_ll);
        btn_show  = itemView.findViewById(R.id.btn_show);
        progress_bar  =itemView.findViewById(R.id.progress_bar);

        percent  =itemView.findViewById(R.id.percent);
        old_price  =itemView.findViewById(R.id.old_price);
        price  =itemView.findViewById(R.id.price);
        title  =itemView.findViewById(R.id.title);
        describe  =itemView.findViewById(R.id.describe);
        img  =itemView.findViewById(R.id.img);
        line  =itemView.findViewById(R.id.line);
        extra  =itemView.findViewById(R.id.extra);
        time_productdetail_ll = itemView.findViewById(R.id.time_productdetail_ll);
    }

    @Override
    public void setData(ContentBean data) {
        super.setData(data);

        Glide.with(itemView.getContext()).load(data.getThumb()).into(img);
        // The percent text must be an integer with an optional % sign: "35%" gives 35. Text such
        // as "35.5%" makes Integer.valueOf throw NumberFormatException, and a null percent throws
        // before that.
        int percent_d = Integer.valueOf(data.getPercent().replace("%", ""));
        // Status 0 and 2 hide the percentage row and status 1 shows it. Any other value leaves
        // both the row's visibility and the button background as the previous bind left them.
        if(data.getBtn_status()==0){
            percent_ll.setVisibility(View.GONE);
            btn_show.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.btn_grey));
        }else if(data.getBtn_status()==1){
            percent_ll.setVisibility(View.VISIBLE);
            btn_show.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.btn_red));
        }else if(data.getBtn_status()==2){
            percent_ll.setVisibility(View.GONE);
            btn_show.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.btn_green));
        }
        btn_show.setText(data.getBtn_desc());
        progress_bar.setProgress(percent_d);
        percent.setText(data.getPercent());
        price.setText("￥"+data.getPrice());
        old_price.setText("￥"+data.getGoods_price());
        // An empty goods_price hides the line view, while the old price text above is still set to
        // the currency sign alone. A null goods_price throws here.
        if(data.getGoods_price().equals("")){
            line.setVisibility(View.GONE);
        }else{
            line.setVisibility(View.VISIBLE);
        }

        title.setText(data.getGoods_name());

        // The goods id is stored as a text tag and read back on click, so the listener opens the
        // item from the latest bind.
        time_productdetail_ll.setTag(R.id.time_prodetail_ll,data.getGoods_id()+"");
        time_productdetail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag(R.id.time_prodetail_ll);
                ProductDetailActivity.tome(itemView.getContext(),tag);
            }
        });
    }
}
