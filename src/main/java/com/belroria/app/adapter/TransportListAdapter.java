/*
 * Shows a RecyclerView of TransportBean entries, one transport_item row each with time, status and
 * content text. The owner calls setData to replace the list and redraw. The adapter has no click
 * handling and changes no data.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.TransportBean;

import java.util.ArrayList;
import java.util.List;

public class TransportListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TransportBean.DataBean.InfoBean> listdata;

    public TransportListAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object and redraws all rows. Before the first call the list is empty
     * and nothing is shown.
     */
    public void setData(List<TransportBean.DataBean.InfoBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.transport_item, viewGroup, false);

        return new TransportVH(inflate);
    }

    /**
     * The content text comes from the item's getContext getter, not from an Android Context.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((TransportVH) viewHolder).time.setText(listdata.get(i).getTime());
        ((TransportVH) viewHolder).state.setText(listdata.get(i).getStatus());
        ((TransportVH) viewHolder).content.setText(listdata.get(i).getContext());

    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    class TransportVH extends RecyclerView.ViewHolder {

        private final TextView time;
        private final TextView state;
        private final TextView content;

        public TransportVH(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            state = itemView.findViewById(R.id.state);
            content = itemView.findViewById(R.id.content);
        }
    }
}
