/*
 * Lists the articles the user has liked: the base list fragment requests getDataUrl with
 * getParams, parses the answer with getDataTypeToken, binds each Article into story_list_item
 * through onConvert, and opens a tapped one in ArticleDetailActivity.
 */
package com.belroria.app.fragment;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.base.MomoBaseListFragment;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.Article;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 喜欢的文章
 */
public class LikeArticleFragment extends MomoBaseListFragment<Article> {
    @Override
    protected void onConvert(BaseViewHolder helper, Article item) {
        ImageView iv = helper.getView(R.id.img);
        Glide.with(helper.itemView.getContext()).load(item.thumb).into(iv);
        // The view with id time gets the article's description.
        helper.setText(R.id.tilte, item.title)
                .setText(R.id.time, item.description);
    }

    @Override
    protected boolean enableLoadMore() {
        // Like the course tab: the whole list comes in one answer.
        return !super.enableLoadMore();
    }

    @Override
    protected void onListItemClick(Article article) {
        // The id is passed as a string, e.g. 42 becomes "42".
        ArticleDetailActivity.tome(getActivity(), String.valueOf(article.article_id), article.title);
    }

    @Override
    protected Type getDataTypeToken() {
        // The anonymous subclass keeps the full generic type, so Gson can build a MomoResponse
        // holding a List of Article.
        return new TypeToken<MomoResponse<List<Article>>>() {
        }.getType();
    }

    @Override
    protected Map<String, String> getParams() {
        // Adds to the base map rather than replacing it, so whatever the base class puts there is
        // still sent along with type=article.
        Map<String, String> map = super.getParams();
        map.put("type", "article");
        return map;
    }

    @Override
    protected String getDataUrl() {
        return UrlManager.getInstance().userLike();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.story_list_item;
    }
}
