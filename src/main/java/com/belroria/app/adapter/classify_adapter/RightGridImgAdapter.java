/*
 * Grid of sub-menu entries inside one right-panel row: each cell shows a name and an image, and a
 * tap on the image passes the entry's id and type to the RightItemClick given at construction. The
 * list comes in through the constructor and is kept as it is. There is no setData, so showing a
 * new list needs a new adapter, and RightClassifyAdapter creates one on each bind.
 */
package com.belroria.app.adapter.classify_adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belroria.app.R;
import com.belroria.app.bean.ClassifyTxtBean;

import java.util.List;

public class RightGridImgAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Must not be null, because getItemCount calls size on it.
     */
    private List<ClassifyTxtBean.DataBean.TmenuBean.SubMenuBean> listdata;

    private RightItemClick rightItemClick;

    public RightGridImgAdapter(Context context, List<ClassifyTxtBean.DataBean.TmenuBean.SubMenuBean> data ,RightItemClick click) {
        this.context = context;
        listdata = data;
        this.rightItemClick =click;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.right_menu_item, parent, false);
        return new ImgsVH(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int position) {
        //设置标题文字
        ((ImgsVH)holder).title.setText(listdata.get(position).getName());
        //展示图片
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.logo_new).fallback(R.mipmap.nodata_img).error(R.mipmap.nodata_img);
        Glide.with(context).load(listdata.get(position).getImage()).apply(requestOptions).into(((ImgsVH) holder).pic);
        //设置图片的点击监听事件
        ((ImgsVH)holder).pic.setTag(R.id.right_calssify_item_ll,new String[]{listdata.get(position).getId()+"",listdata.get(position).getType()});
        ((ImgsVH)holder).pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断点击的是哪个选项
                String[] tag = (String[]) v.getTag(R.id.right_calssify_item_ll);
                // Only the image listens for taps; a tap on the title text does nothing.
                rightItemClick.itemclick(tag[0],tag[1]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    class ImgsVH extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView pic;

        public ImgsVH(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            pic = itemView.findViewById(R.id.pic);
        }
    }
    /**
     * Implemented by RightClassifyAdapter, which passes each call on to its own
     * RightClickCallBack.
     */
    public interface RightItemClick{
        //设置一个点击成员事件
        void itemclick(String id,String type);
    }
}
