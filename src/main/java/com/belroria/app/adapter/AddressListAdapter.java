/*
 * Binds delivery addresses into RecyclerView rows showing name with phone, the joined region and
 * street text, and a default marker. Each bind packs the row's fields into one Bundle and stores
 * it on both the whole row and its edit icon under separate keyed tags. Clicks read that Bundle
 * back and pass it to the AddressCliclCallback given at construction: row taps go to
 * addressItemClick, edit taps to addressEditClick. setData swaps the whole list and redraws every
 * row.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.AddressListBean;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AddressListBean.DataBean> listdata;
    /**
     * Receives the packed Bundle on clicks; it is called without a null check, so the constructor
     * needs a non-null callback.
     */
    private AddressCliclCallback callback;

    public AddressListAdapter(Context context, AddressCliclCallback callback) {
        this.context = context;
        listdata = new ArrayList<>();
        this.callback = callback;
    }

    /**
     * Stores the given list reference, not a copy; it must not be null since getItemCount calls
     * size on it.
     */
    public void setData(List<AddressListBean.DataBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.address_item, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Each null field is shown as empty text, so a consignee with no phone shows as the name
        // followed by one space.
        String consignee = listdata.get(position).getConsignee() == null ? "" : listdata.get(position).getConsignee();
        String phone = listdata.get(position).getMobile() == null ? "" : listdata.get(position).getMobile();
        ((AddressViewHolder) holder).name.setText(consignee + " " + phone);
        String province = listdata.get(position).getProvince_desc() == null ? "" : listdata.get(position).getProvince_desc();
        String city = listdata.get(position).getCity_desc() == null ? "" : listdata.get(position).getCity_desc();
        String district = listdata.get(position).getDistrict_desc() == null ? "" : listdata.get(position).getDistrict_desc();
        String address = listdata.get(position).getAddress() == null ? "" : listdata.get(position).getAddress();
        ((AddressViewHolder) holder).address_txt.setText(province + city + district + address);
        // Only the value 1 marks the default address; any other value hides the marker, and GONE
        // also removes the space it took.
        if (listdata.get(position).getIs_default() == 1) {
            ((AddressViewHolder) holder).moren.setVisibility(View.VISIBLE);
        } else {
            ((AddressViewHolder) holder).moren.setVisibility(View.GONE);
        }

        // A fresh Bundle is built on every bind, so a recycled holder never keeps an earlier row's
        // data; numeric ids are turned into strings before they are stored.
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + listdata.get(position).getAddress_id());
        bundle.putString("name", listdata.get(position).getConsignee());
        bundle.putString("phone", listdata.get(position).getMobile());
        bundle.putString("province_id", listdata.get(position).getProvince() + "");
        bundle.putString("city_id", listdata.get(position).getCity() + "");
        bundle.putString("country_id", listdata.get(position).getDistrict() + "");
        bundle.putString("address0", listdata.get(position).getProvince_desc() + listdata.get(position).getCity_desc() + listdata.get(position).getDistrict_desc());
        bundle.putString("address1", listdata.get(position).getAddress());
        bundle.putString("isself", listdata.get(position).getIs_default() + "");
        bundle.putBoolean("null", false);
        ((AddressViewHolder) holder).address_item_ll.setTag(R.id.address_itemlayout_ll, bundle);
        ((AddressViewHolder) holder).address_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Bundle is read from the clicked view's tag at click time, so it always
                // matches the latest bind of this holder.
                Bundle bundle = (Bundle) v.getTag(R.id.address_itemlayout_ll);
                callback.addressItemClick(bundle);
            }
        });
        ((AddressViewHolder) holder).edit.setTag(R.id.address_item_edit, bundle);
        ((AddressViewHolder) holder).edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = (Bundle) v.getTag(R.id.address_item_edit);
                callback.addressEditClick(bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView name, moren, address_txt;
        private ImageView edit;
        private LinearLayout address_item_ll;

        /**
         * The row's views are looked up once when the holder is created, so each bind only sets
         * values and listeners.
         */
        public AddressViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.moren = itemView.findViewById(R.id.moren);
            this.address_txt = itemView.findViewById(R.id.address_txt);
            this.edit = itemView.findViewById(R.id.edit);
            this.address_item_ll = itemView.findViewById(R.id.address_item_ll);
        }
    }

    public interface AddressCliclCallback {
        void addressItemClick(Bundle bundle);
        void addressEditClick(Bundle bundle);
    }
}
