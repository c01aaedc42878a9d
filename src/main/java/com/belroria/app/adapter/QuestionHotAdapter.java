/*
 * Lists hot help articles as single-title rows (question_hot_item) for a ListView-style widget.
 * Each row caches its title and container in a QuestionHotVh holder kept in the tag. Binding
 * writes the title and tags the container with the article id and title, which a tap passes to
 * ArticleDetailActivity. setData swaps the list and calls notifyDataSetChanged.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.bean.HelpQuestionBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionHotAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty until setData, and the stored list must be non-null because getCount calls size() on
     * it.
     */
    private List<HelpQuestionBean.DataBean.HotBean> listdata;

    public QuestionHotAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }

    public void setData(List<HelpQuestionBean.DataBean.HotBean> listdata) {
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
        QuestionHotVh questionHotVh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_hot_item, parent, false);
            questionHotVh = new QuestionHotVh();
            questionHotVh.title = convertView.findViewById(R.id.title);
            questionHotVh.aircle_hot_ll = convertView.findViewById(R.id.aircle_hot_ll);
            convertView.setTag(questionHotVh);
        } else {
            questionHotVh = (QuestionHotVh) convertView.getTag();
        }
        questionHotVh.title.setText(listdata.get(position).getTitle());
        // The tag is a two-element array keyed by arti_hot_itemlayout_ll: index 0 holds the
        // article id as a string and index 1 holds the title. The click handler reads them in that
        // order.
        questionHotVh.aircle_hot_ll.setTag(R.id.arti_hot_itemlayout_ll, new String[]{"" + listdata.get(position).getArticle_id(), listdata.get(position).getTitle()});
        questionHotVh.aircle_hot_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] tag = (String[]) v.getTag(R.id.arti_hot_itemlayout_ll);
                String id = tag[0];
                String title = tag[1];
                ArticleDetailActivity.tome(context, id, title);
            }
        });
        return convertView;
    }

    class QuestionHotVh {
        private TextView title;
        private LinearLayout aircle_hot_ll;
    }
}
