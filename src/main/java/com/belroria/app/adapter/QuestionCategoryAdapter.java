/*
 * Lists help-question categories in question_category_item rows for a ListView-style widget.
 * getView reuses cached views through a QuestionCVH holder kept in each row's tag and writes the
 * category name. It also packs the id and name into a tag, so a tap opens ArticleDetailActivity
 * for that category. setData swaps the list and redraws.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.bean.HelpQuestionBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionCategoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Begins empty. setData replaces it by reference, and it must not be null because getCount and
     * getItem use it directly.
     */
    private List<HelpQuestionBean.DataBean.CategoryBean> listdata;

    public QuestionCategoryAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }

    public void setData(List<HelpQuestionBean.DataBean.CategoryBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionCVH questionCVH;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_category_item, parent, false);
            questionCVH = new QuestionCVH();
            questionCVH.img = convertView.findViewById(R.id.img);
            questionCVH.title = convertView.findViewById(R.id.title);
            questionCVH.describ = convertView.findViewById(R.id.describ);
            questionCVH.category_ll = convertView.findViewById(R.id.category_ll);
            convertView.setTag(questionCVH);
        } else {
            questionCVH = (QuestionCVH) convertView.getTag();
        }
        questionCVH.title.setText(listdata.get(position).getCat_name());
        // The description field is also given the category name; nothing else is written into it.
        questionCVH.describ.setText(listdata.get(position).getCat_name());
        // The tag is a two-element array keyed by arti_cat_itemlayout_ll: index 0 holds the
        // category id as a string and index 1 holds the name. The click handler below relies on
        // that order.
        questionCVH.category_ll.setTag(R.id.arti_cat_itemlayout_ll, new String[]{"" + listdata.get(position).getCat_id(), listdata.get(position).getCat_name()});
        questionCVH.category_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] tag = (String[]) v.getTag(R.id.arti_cat_itemlayout_ll);
                String id = tag[0];
                String title = tag[1];
                ArticleDetailActivity.tome(context, id, title);
            }
        });
        return convertView;
    }

    class QuestionCVH {
        private TextView title;
        private TextView describ;
        private ImageView img;
        private LinearLayout category_ll;
    }
}
