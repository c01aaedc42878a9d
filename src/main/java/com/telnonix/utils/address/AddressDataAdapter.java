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

    public AddressDataAdapter(Context context, AddrssBean[] strings) {
        this.context = context;
        mDatas = strings;
    }

    @Override
    public int getCount() {
        // Null data counts as an empty list.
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
        // Inflates a fresh row on every call; the recycled view passed in is ignored.
        View convertView = View.inflate(context, R.layout.data_textview, null);
        TextView textView = (TextView) convertView.findViewById(R.id.data_text);
        textView.setText(mDatas[position].getName());
        return textView;
    }

    // Keeps the current data when the new array is null or empty.
    public void setList(AddrssBean[] mLists) {
        if (mLists != null && mLists.length > 0) {
            this.mDatas = mLists;
        }
        // Runs even when the new array was rejected, so the list redraws with the old data.
        notifyDataSetChanged();
    }

}
