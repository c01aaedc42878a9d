/*
 * Feeds an array of AddrssBean items to an Android list, showing each item's name in a row
 * inflated from data_textview; setList replaces the array and refreshes the list.
 */
package com.telnonix.utils.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youth.picker.R;

public class AddressDataAdapter extends BaseAdapter {
    private Context context;
    private AddrssBean[] mDatas;

    public AddressDataAdapter(Context context, AddrssBean[] datas) {
        this.context = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list shows empty.
        if (mDatas == null) {
            return 0;
        }
        return mDatas.length;
    }

    @Override
    public Object getItem(int i) {
        return mDatas[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view passed in is not reused.
        View row = View.inflate(context, R.layout.data_textview, null);
        TextView textView = row.findViewById(R.id.data_text);
        textView.setText(mDatas[position].getName());
        return textView;
    }

    // Keeps the current data when the new array is null or empty.
    public void setList(AddrssBean[] datas) {
        if (datas != null && datas.length > 0) {
            this.mDatas = datas;
        }
        // This runs even when the array was kept.
        notifyDataSetChanged();
    }

}
