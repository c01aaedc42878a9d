/*
 * Binds orders to RecyclerView rows and turns button taps into calls on an OrderBtnCallBack given
 * at construction. Each row shows the order number, goods count, amount and status, and it embeds
 * an OrderListProductAdapter for its goods. Per-order flags show or hide the action buttons. Each
 * button's tag holds the order id (the pay tag holds the id and the amount), and the adapter
 * itself is the click listener, so onClick routes by view id. The adapter is also the product
 * adapter's callback and forwards return and product taps to the same OrderBtnCallBack.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.OrderListBean;
import com.telnonix.ui.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter implements View.OnClickListener,OrderListProductAdapter.ReturnProductCallBack {

    private Context context;
    private List<OrderListBean.DataBean> listData;
    private OrderBtnCallBack orderBtnCallBack;
    /**
     * Fixed at construction; when true, rows show the consignee's name and phone and may show the
     * pick button.
     */
    private boolean isOffline = false;//线下自提

    public OrderListAdapter(Context context,OrderBtnCallBack orderBtnCallBack) {
        this.context = context;
        listData = new ArrayList<>();
        this.orderBtnCallBack = orderBtnCallBack;
    }
    /**
     * Same as the two-argument constructor but also sets the offline mode.
     */
    public OrderListAdapter(Context context,OrderBtnCallBack orderBtnCallBack,boolean isOffline) {
        this.context = context;
        listData = new ArrayList<>();
        this.orderBtnCallBack = orderBtnCallBack;
        this.isOffline = isOffline;
    }
    /**
     * Keeps the given list by reference and redraws every row; a null list would make getItemCount
     * fail.
     */
    public void setData(List<OrderListBean.DataBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Each new holder looks up its fourteen child views once, in OrderViewHolder's
        // constructor.
        View itemView = LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false);
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        // The consignee and the phone number share one text view, joined by a newline, and are
        // shown only in offline mode.
        if(isOffline){
            ((OrderViewHolder) holder).userinfo.setVisibility(View.VISIBLE);
            ((OrderViewHolder) holder).userinfo.setText("收货人："+listData.get(i).getConsignee()+"\n"+"手机号："+listData.get(i).getMobile());
        }else{
            ((OrderViewHolder) holder).userinfo.setVisibility(View.GONE);
        }

        ((OrderViewHolder) holder).order_code.setText("订单编号:" + listData.get(i).getOrder_sn());
        ((OrderViewHolder) holder).totle_count.setText(listData.get(i).getCount_goods_num() + "");
        ((OrderViewHolder) holder).totle_price.setText(listData.get(i).getOrder_amount());
        ((OrderViewHolder) holder).order_state.setText(listData.get(i).getOrder_status_desc());
        // A return flag of 1 shows the return button on every goods row of this order; any other
        // value hides them all.
        boolean is_return_btn = listData.get(i).getReturn_btn() == 1;
        // A fresh product adapter is built on every bind for this order's goods, with this adapter
        // as its callback so return and product taps come back through returnBtnCLick and
        // ProductClick.
        OrderListProductAdapter orderListProductAdapter = new OrderListProductAdapter(context, listData.get(i).getGoods_list(),is_return_btn,this);
        ((OrderViewHolder) holder).product_list.setAdapter(orderListProductAdapter);
        //订单按钮
        if (listData.get(i).getCancel_btn() == 1) {
            //取消订单
            ((OrderViewHolder) holder).cancel_order.setVisibility(View.VISIBLE);
        } else {
            ((OrderViewHolder) holder).cancel_order.setVisibility(View.GONE);
        }
        // Each button flag counts only when it equals 1, and every flag sets visibility in both
        // branches, so a reused row never keeps a button from the order it showed before.
        if (listData.get(i).getReceive_btn() == 1) {
            //收货
            ((OrderViewHolder) holder).commit_product.setVisibility(View.VISIBLE);
        } else {
            ((OrderViewHolder) holder).commit_product.setVisibility(View.GONE);
        }
        //评论按钮始终隐藏
        ((OrderViewHolder) holder).comment_order.setVisibility(View.GONE);
        // The pay tag set below carries the order amount along with the id, so the callback gets
        // both.
        if (listData.get(i).getPay_btn() == 1) {
            //支付
            ((OrderViewHolder) holder).pay_order.setVisibility(View.VISIBLE);
        } else {
            ((OrderViewHolder) holder).pay_order.setVisibility(View.GONE);
        }
        // The ship button follows the shipping flag in the same show-on-1 way.
        if (listData.get(i).getShipping_btn() == 1) {
            //发货
            ((OrderViewHolder) holder).ship_order.setVisibility(View.VISIBLE);
        } else {
            ((OrderViewHolder) holder).ship_order.setVisibility(View.GONE);
        }
        // Delete depends on the order status being 3, not on a button flag; the pick button after
        // it needs both offline mode and a picking flag of 1.
        if (listData.get(i).getOrder_status() == 3) {
            //删除订单
            ((OrderViewHolder) holder).delete_order.setVisibility(View.VISIBLE);
        } else {
            ((OrderViewHolder) holder).delete_order.setVisibility(View.GONE);
        }
        //是否可以取货
        if(isOffline&&listData.get(i).getPicking_btn()==1){
            ((OrderViewHolder) holder).pick_product.setVisibility(View.VISIBLE);
        }else{
            ((OrderViewHolder) holder).pick_product.setVisibility(View.GONE);
        }
        ((OrderViewHolder) holder).cancel_order.setTag(listData.get(i).getOrder_id() + "");
        ((OrderViewHolder) holder).cancel_order.setOnClickListener(this);
        ((OrderViewHolder) holder).commit_product.setTag(listData.get(i).getOrder_id() + "");
        ((OrderViewHolder) holder).commit_product.setOnClickListener(this);
        ((OrderViewHolder) holder).comment_order.setTag(listData.get(i).getOrder_id() + "");
        ((OrderViewHolder) holder).comment_order.setOnClickListener(this);
        ((OrderViewHolder) holder).pay_order.setTag(new String[]{listData.get(i).getOrder_id() + "", listData.get(i).getOrder_amount()});
        ((OrderViewHolder) holder).pay_order.setOnClickListener(this);
        ((OrderViewHolder) holder).ship_order.setTag(listData.get(i).getOrder_id() + "");
        ((OrderViewHolder) holder).ship_order.setOnClickListener(this);
        ((OrderViewHolder) holder).delete_order.setTag(listData.get(i).getOrder_id() + "");
        ((OrderViewHolder) holder).delete_order.setOnClickListener(this);
        ((OrderViewHolder) holder).order_item_ll.setTag(listData.get(i).getOrder_id() + "");
        ((OrderViewHolder) holder).order_item_ll.setOnClickListener(this);
        ((OrderViewHolder) holder).pick_product.setTag(listData.get(i).getOrder_id() + "");
        ((OrderViewHolder) holder).pick_product.setOnClickListener(this);
    }

    /**
     * Counts the current list, which stays empty until setData is called.
     */
    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * Holds child views looked up once per inflated row so binding avoids repeated findViewById.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView order_code;
        private NoScrollListView product_list;
        private TextView totle_count;
        private TextView totle_price;
        private TextView cancel_order;
        private TextView commit_product;
        private TextView pay_order;
        private TextView comment_order;
        private TextView ship_order;
        private TextView delete_order;
        private LinearLayout order_item_ll;
        private TextView order_state;
        private TextView userinfo;
        private TextView pick_product;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            order_code = itemView.findViewById(R.id.order_code);
            product_list = itemView.findViewById(R.id.product_list);
            totle_count = itemView.findViewById(R.id.totle_count);
            totle_price = itemView.findViewById(R.id.totle_price);
            cancel_order = itemView.findViewById(R.id.cancel_order);
            commit_product = itemView.findViewById(R.id.commit_product);
            pay_order = itemView.findViewById(R.id.pay_order);
            comment_order = itemView.findViewById(R.id.comment_order);
            ship_order = itemView.findViewById(R.id.ship_order);
            delete_order = itemView.findViewById(R.id.delete_order);
            order_item_ll = itemView.findViewById(R.id.order_item_ll);
            order_state = itemView.findViewById(R.id.order_state);
            userinfo = itemView.findViewById(R.id.userinfo);
            pick_product = itemView.findViewById(R.id.pick_product);
        }
    }

    /**
     * Every case casts the tag set in onBindViewHolder: a string order id for every button except
     * pay, whose tag is an array of id and amount. Tags are reset on each bind, so a tap always
     * reports the order the row shows at that moment.
     */
    @Override
    public void onClick(View view) {
        String order_id;
        switch (view.getId()) {
            case R.id.cancel_order:
                order_id = (String) view.getTag();
                orderBtnCallBack.cancelOrderClick(order_id);
                break;
            case R.id.commit_product:
                order_id = (String) view.getTag();
                orderBtnCallBack.receiveOrderClick(order_id);
                break;
            case R.id.comment_order:
                order_id = (String) view.getTag();
                orderBtnCallBack.commentOrderClick(order_id);
                break;
            case R.id.pay_order:
                // Index 0 is the order id and index 1 the order amount, matching the array built
                // in onBindViewHolder.
                String[] order_msg = (String[]) view.getTag();
                orderBtnCallBack.payOrderClick(order_msg[0], order_msg[1]);
                break;
            case R.id.ship_order:
                order_id = (String) view.getTag();
                orderBtnCallBack.shipOrderClick(order_id);
                break;
            case R.id.delete_order:
                order_id = (String) view.getTag();
                orderBtnCallBack.deleteOrderClick(order_id);
                break;
            case R.id.order_item_ll:
                order_id = (String) view.getTag();
                orderBtnCallBack.orderItemDetail(order_id);
                break;
            case R.id.pick_product:
                order_id = (String) view.getTag();
                orderBtnCallBack.orderItemPick(order_id);
                break;
        }
    }

    /**
     * Passes the rec_id from a goods row's return button to the outer callback unchanged.
     */
    @Override
    public void returnBtnCLick(String rec_id) {
        orderBtnCallBack.returnOrderClick(rec_id);
    }

    /**
     * A tap on a goods row opens the same order detail as a tap on the order row; goods_id is not
     * passed on.
     */
    @Override
    public void ProductClick(String order_id, String goods_id) {
        orderBtnCallBack.orderItemDetail(order_id);
    }


    /**
     * Implemented by the owning screen. Every method takes the order id as a string, except
     * returnOrderClick, which takes a goods row's rec_id, and payOrderClick, which also takes the
     * amount.
     */
    public interface OrderBtnCallBack {
        void cancelOrderClick(String order_id);

        void receiveOrderClick(String order_id);

        void commentOrderClick(String order_id);

        void payOrderClick(String order_id, String order_amount);

        void shipOrderClick(String order_id);

        void deleteOrderClick(String order_id);

        void returnOrderClick(String rec_id);
        void orderItemDetail(String order_id);
        void orderItemPick(String order_id);
    }

}
