/*
 * Lists shared material posts, each with text, a grid of pictures and share and download actions.
 * onBindViewHolder builds a fresh ImgAdapter for the post's picture list and gives it to a
 * NoScrollGridView. Share taps go to the caller's MaterialClickCallBack with the post id, and
 * download taps with the list position. A long press on the text copies it to the clipboard, and a
 * tap on a picture opens PreViewImgActivity at that picture.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.PicsBean;
import com.telnonix.ui.NoScrollGridView;
import com.belroria.app.activity.chatclass.util.PreViewImgActivity;
import com.telnonix.utils.AbViewHolder;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.TShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends RecyclerView.Adapter {
    private Context context;
    private MaterialClickCallBack callBack;
    /**
     * Starts empty, so getItemCount is 0 before setData. setData replaces the reference and
     * redraws all rows.
     */
    private List<PicsBean.DataBean> listdata;

    public MaterialAdapter(Context context, MaterialClickCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.listdata = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.material_item, viewGroup, false);
        return new MaterailVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // A new grid adapter is made on every bind, so recycled rows never show another post's
        // pictures.
        ImgAdapter adapter = new ImgAdapter(listdata.get(i).getPictures());
        MaterailVH holder = (MaterailVH) viewHolder;
        holder.pics_grid.setAdapter(adapter);
        holder.content.setText(listdata.get(i).getText());
        // Share is keyed by the post id as a String, while download below is keyed by the row
        // position, so the callback's two methods get different kinds of key.
        holder.sharepic.setTag(listdata.get(i).getId() + "");
        holder.sharepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.sharePics((String) view.getTag());
            }
        });
        holder.loadpic.setTag(i);
        holder.loadpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.downLoadPics((Integer) view.getTag());
            }
        });

        holder.content.setTag(i);
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the row index from the tag set at bind time and copies that post's text.
                // Returning false leaves the long press unconsumed.
                CommonMethod.copyToClipboard(context, listdata.get((Integer) view.getTag()).getText());
                TShow.makeText(context, "复制到剪切板");
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public void setData(List<PicsBean.DataBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    /**
     * Adapts one post's picture paths for the nested grid. It reads context from the enclosing
     * adapter, so it can only exist inside a MaterialAdapter.
     */
    class ImgAdapter extends BaseAdapter {
        private List<String> imgList;
        int w = 0;

        public ImgAdapter(List<String> imgList) {
            // The tile side is (first value of CommonMethod.getScreenSize() − 40dp) / 3, rounded
            // by adding 0.5 before truncating. E.g. 1080 with 40dp = 120px gives 960 / 3 + 0.5 =
            // 320.5, stored as 320.
            w = (int) (1 * (CommonMethod.getScreenSize()[0] - CommonMethod.dip2px(context, 40)) * 1.0 / 3 + 0.5);
            this.imgList = imgList;
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img_shaihaowu, parent, false);
            }
            ImageView iv = AbViewHolder.get(convertView, R.id.iv_item_shaihaowu);
            ImageView deliv = AbViewHolder.get(convertView, R.id.iv_item_del_shaihaowu);
            // The delete badge in the item layout is hidden, because this grid only displays
            // pictures.
            deliv.setVisibility(View.GONE);
            iv.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Any path containing "http" is loaded as a URL; every other path is loaded as a local
            // File.
            if (imgList.get(position).contains("http")) {
                Glide.with(context).load(imgList.get(position)).into(iv);
            } else {
                Glide.with(context).load(new File(imgList.get(position))).into(iv);
            }
            iv.setTag(R.id.img_item, position);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets the whole picture list plus the tapped index, so it can
                    // page through the post's other pictures.
                    int index = (int) v.getTag(R.id.img_item);
                    PreViewImgActivity.toMe(context, imgList, index);
                }
            });
            return convertView;
        }
    }

    class MaterailVH extends RecyclerView.ViewHolder {
        private NoScrollGridView pics_grid;
        private ImageView headpic;
        private TextView sharepic;
        private TextView loadpic;
        private TextView content;

        public MaterailVH(@NonNull View itemView) {
            super(itemView);
            pics_grid = itemView.findViewById(R.id.pics_grid);
            headpic = itemView.findViewById(R.id.headpic);
            sharepic = itemView.findViewById(R.id.sharepic);
            loadpic = itemView.findViewById(R.id.loadpic);
            content = itemView.findViewById(R.id.content);
        }
    }

    public interface MaterialClickCallBack {
        public void sharePics(String id);

        public void downLoadPics(int position);
    }
}
