/*
 * Lists after-sales service requests for a ListView-style widget, one service_product_item row
 * each, with a ProVH holder cached in the row tag. Binding shows the status, service number,
 * product image, product name and request time. It shows the cancel and received buttons only when
 * the item's flags allow. The progress, cancel and received buttons each carry the service id as a
 * tag and forward it to the matching ServiceBtnCallBack method.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.ServiceProductBean;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class ServiceProductListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty. setData stores the given list, which must be non-null because getCount reads
     * its size.
     */
    private List<ServiceProductBean.DataBean> listData;
    private ServiceBtnCallBack serviceBtnCallBack;


    public ServiceProductListAdapter(Context context, ServiceBtnCallBack callback) {
        this.context = context;
        this.listData = new ArrayList<>();
        this.serviceBtnCallBack = callback;
    }

    public void setData(List<ServiceProductBean.DataBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProVH proVH;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.service_product_item, parent, false);
            proVH = new ProVH();
            proVH.product_pic = convertView.findViewById(R.id.product_pic);
            proVH.pro_progress = convertView.findViewById(R.id.pro_progress);
            proVH.cancel_return = convertView.findViewById(R.id.cancel_return);
            proVH.received = convertView.findViewById(R.id.received);
            proVH.product_time = convertView.findViewById(R.id.product_time);
            proVH.product_title = convertView.findViewById(R.id.product_title);
            proVH.order_id = convertView.findViewById(R.id.order_id);
            proVH.state = convertView.findViewById(R.id.state);
            convertView.setTag(proVH);
        } else {
            proVH = (ProVH) convertView.getTag();
        }

        // A flag of exactly 1 shows the button; any other value hides it with GONE, so it takes no
        // space. Both outcomes are set on every bind because rows are reused.
        if (listData.get(position).getCancel_btn() == 1) {
            proVH.cancel_return.setVisibility(View.VISIBLE);
        } else {
            proVH.cancel_return.setVisibility(View.GONE);
        }
        if (listData.get(position).getReceive_btn() == 1) {
            proVH.received.setVisibility(View.VISIBLE);
        } else {
            proVH.received.setVisibility(View.GONE);
        }
        proVH.state.setText(listData.get(position).getStatus_desc());
        proVH.order_id.setText("服务单号：" + listData.get(position).getId());
        Glide.with(context).load(listData.get(position).getThumb()).into(proVH.product_pic);
        proVH.product_title.setText(listData.get(position).getGoods_name());
        // addtime is treated as seconds and multiplied by 1000 into milliseconds before
        // formatting, so 1500000000 becomes 1500000000000. The multiplication is done in long.
        proVH.product_time.setText("申请时间：" + CommonMethod.formatDate(Long.valueOf(listData.get(position).getAddtime()) * 1000L, "yyyy-MM-dd HH:mm:ss"));
        // The id is stored as a string tag on each button and read back at click time, so each
        // handler reports the service most recently bound to that row.
        proVH.pro_progress.setTag("" + listData.get(position).getId());
        proVH.pro_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag();
                serviceBtnCallBack.DetailBtnClick(id);
            }
        });
        proVH.cancel_return.setTag("" + listData.get(position).getId());
        proVH.cancel_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag();
                serviceBtnCallBack.cancelBtnClick(id);
            }
        });
        proVH.received.setTag("" + listData.get(position).getId());
        proVH.received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag();
                serviceBtnCallBack.ReceiveClick(id);
            }
        });
        return convertView;
    }

    class ProVH {
        private ImageView product_pic;
        private TextView pro_progress,cancel_return,received,product_time,product_title,order_id,state;
    }

    /**
     * One method per row button (progress detail, cancel, received), each given the service id
     * string taken from the button's tag.
     */
    public interface ServiceBtnCallBack {
        void DetailBtnClick(String serviceId);
        void cancelBtnClick(String serviceId);
        void ReceiveClick(String serviceId);
    }
}
