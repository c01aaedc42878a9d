/*
 * Shows time-slot rows from HomeBeanNew groups, each with two RadioButtons for the time and its
 * description. Both buttons take their checked state from the same isIschecked flag. Both report
 * the row position through TimeClickCallBack.clickItemTime, so the owner decides which slot
 * becomes checked and then calls setData to redraw. The adapter never changes the flags itself.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belroria.app.R;
import com.belroria.app.bean.HomeBeanNew;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<HomeBeanNew.DataBean.Group> listdata;
    private TimeClickCallBack clickCallBack;

    public TimeAdapter(Context context,TimeClickCallBack clickCallBack) {
        this.context = context;
        this.clickCallBack=clickCallBack;
        listdata = new ArrayList<>();
    }

    public void setData(List<HomeBeanNew.DataBean.Group> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.time_item, viewGroup, false);
        return new TimeVh(inflate);
    }

    /**
     * Both buttons mirror one isIschecked flag, so a row shows as fully checked or fully
     * unchecked. The position is stored under keyed tags and read back on click, so a click
     * reports the row last bound to the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((TimeVh) viewHolder).time.setText(listdata.get(i).getTime());
        ((TimeVh) viewHolder).desc.setText(listdata.get(i).getDesc());
        ((TimeVh) viewHolder).time.setChecked(listdata.get(i).isIschecked());
        ((TimeVh) viewHolder).desc.setChecked(listdata.get(i).isIschecked());
        ((TimeVh) viewHolder).time.setTag(R.id.time_ll,i);
        ((TimeVh) viewHolder).time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag was stored as a boxed Integer and is unboxed here. The time button uses
                // the time_ll key.
                int btn_tag = (int) view.getTag(R.id.time_ll);
                clickCallBack.clickItemTime(btn_tag);

            }
        });
        ((TimeVh) viewHolder).desc.setTag(R.id.time_desc,i);
        ((TimeVh) viewHolder).desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the time_desc key, separate from the other button's key, but yields
                // the same position and the same clickItemTime call.
                int desc_tag = (int) view.getTag(R.id.time_desc);

                clickCallBack.clickItemTime(desc_tag);

            }
        });

    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    class TimeVh extends RecyclerView.ViewHolder {

        private final RadioButton time;
        private final RadioButton desc;
        private final LinearLayout time_ll;

        public TimeVh(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            desc = itemView.findViewById(R.id.desc);
            time_ll=itemView.findViewById(R.id.time_ll);

        }
    }
    /**
     * Receives the tapped row's index into the list last passed to setData.
     */
    public interface TimeClickCallBack {
        void clickItemTime(int i);

    }
}
