/*
 * Lays out up to three pictures in a block: one tall cell on the left and two stacked cells on the
 * right, all sized from the screen width. setData binds the list's first three entries by index.
 * For each one it loads the thumbnail with Glide, stores the entry's type and id as a tag, and
 * sets a click that passes them to CategoryClick. Cells without an entry have their load cleared,
 * their tag removed and their listener dropped. Entries past the third are not shown.
 */
package com.belroria.app.viewholder.newhome;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.util.CategoryClick;

import java.util.List;

public class PicBlockViewHolder extends BaseViewHolder<List<HomeBeanNew.DataBean.BigPic>> {
    public PicBlockViewHolder(ViewGroup parent) {super(parent, R.layout.pics_block_layout);}

    private CardView cv_pic_left;
    private CardView cv_pic_right_top;
    private CardView cv_pic_right_bottom;

    private ImageView pic_left;
    private ImageView pic_right_top;
    private ImageView pic_right_bottom;

    /**
     * Computed once for each holder when it is built. Each column is half of the screen width
     * minus 40dp: on a 1080px screen at density 3 this is (1080 - 120) / 2 = 480px.
     */
    private final int itemWidth = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(40))/2;
    /**
     * The left cell is 21dp taller than it is wide; with the numbers above that is 480 + 63 =
     * 543px.
     */
    private final int itemHeight = itemWidth + SizeUtils.dp2px(21);

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        pic_left = itemView.findViewById(R.id.pic_left);
        pic_right_top = itemView.findViewById(R.id.pic_right_top);
        pic_right_bottom = itemView.findViewById(R.id.pic_right_bottom);

        cv_pic_right_top = itemView.findViewById(R.id.cv_pic_right_top);
        cv_pic_left = itemView.findViewById(R.id.cv_pic_left);
        cv_pic_right_bottom = itemView.findViewById(R.id.cv_pic_right_bottom);
    }

    @Override
    public void setData(List<HomeBeanNew.DataBean.BigPic> data) {
        // data must not be null, because size() is called on it directly.
        super.setData(data);
        // Each slot below is bound only if the list reaches its index; the others are cleared.
        if(data.size()>0){
            // The size depends only on the screen, so every bind writes the same values.
            // setLayoutParams is called so the new size is laid out.
            ViewGroup.LayoutParams layoutParams = cv_pic_left.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            cv_pic_left.setLayoutParams(layoutParams);

            Glide.with(itemView.getContext()).asBitmap().load(data.get(0).getThumb()).into(pic_left);
            // The click handler reads this pair back from the view rather than capturing the
            // entry, so it always acts on what the latest bind stored.
            pic_left.setTag(R.id.bigpic_block_id1,new String[]{data.get(0).getType(),data.get(0).getItem_id()+""});
            pic_left.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    String[] tag = (String[]) view.getTag(R.id.bigpic_block_id1);
                    CategoryClick.click(itemView.getContext(),tag[0],tag[1],"");
                }
            });
        }else{
            // A cell past the end of the list loses an earlier item's picture and target.
            Glide.with(itemView.getContext()).clear(pic_left);
            // Clearing the tag and the listener means a tap on an empty cell does nothing, instead
            // of opening the item an earlier bind left behind.
            pic_left.setTag(R.id.bigpic_block_id1,null);
            pic_left.setOnClickListener(null);
        }

        if(data.size()>1){
            ViewGroup.LayoutParams layoutParams = cv_pic_right_top.getLayoutParams();
            layoutParams.width = itemWidth;
            // The two right cells share the left cell's height after a 10dp gap: (543 - 30) / 2 =
            // 256px each. Because of integer division, their sum plus the gap can come out one
            // pixel short of the left cell.
            layoutParams.height = (itemHeight - SizeUtils.dp2px(10)) / 2;
            cv_pic_right_top.setLayoutParams(layoutParams);

            Glide.with(itemView.getContext()).asBitmap().load(data.get(1).getThumb()).into(pic_right_top);
            pic_right_top.setTag(R.id.bigpic_block_id2,new String[]{data.get(1).getType(),data.get(1).getItem_id()+""});
            pic_right_top.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    String[] tag = (String[]) view.getTag(R.id.bigpic_block_id2);
                    CategoryClick.click(itemView.getContext(),tag[0],tag[1],"");
                }
            });
        }else{
            Glide.with(itemView.getContext()).clear(pic_right_top);
            pic_right_top.setTag(R.id.bigpic_block_id2,null);
            pic_right_top.setOnClickListener(null);
        }

        if(data.size()>2){
            ViewGroup.LayoutParams layoutParams = cv_pic_right_bottom.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = (itemHeight - SizeUtils.dp2px(10)) / 2;
            cv_pic_right_bottom.setLayoutParams(layoutParams);

            Glide.with(itemView.getContext()).asBitmap().load(data.get(2).getThumb()).into(pic_right_bottom);
            pic_right_bottom.setTag(R.id.bigpic_block_id3,new String[]{data.get(2).getType(),data.get(2).getItem_id()+""});
            pic_right_bottom.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    String[] tag = (String[]) view.getTag(R.id.bigpic_block_id3);
                    CategoryClick.click(itemView.getContext(),tag[0],tag[1],"");
                }
            });
        }else{
            Glide.with(itemView.getContext()).clear(pic_right_bottom);
            pic_right_bottom.setTag(R.id.bigpic_block_id3,null);
            pic_right_bottom.setOnClickListener(null);
        }
    }
}
