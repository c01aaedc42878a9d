/*
 * Shows one hot topic's header (title and image) above a paged list of comments, each with a like
 * flag. onCreate reads the topic id from the intent and calls getSqureInfo; when that reply has
 * status 1 it fills the header and loads comment page 1. getSqaureCommentList is also called by
 * swipe-to-refresh and by load-more, and all of these share the page field. Each page of comments
 * received is followed by a getDzStatus request that copies is_point onto the matching comments
 * already in the adapter. Tapping the edit icon opens CommentDialog for the topic, and tapping a
 * comment opens it with that comment's id.
 */
package com.belroria.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.TopicDetailAdapter;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.DzBean;
import com.belroria.app.bean.TopicComment;
import com.belroria.app.bean.TopicDetail;
import com.belroria.app.view.dialog.CommentDialog;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotTopicInfoActivity extends AppCompatActivity {
    /**
     * Intent extra key under which callers pass the topic id as a long.
     */
    public static final String ID = "id";
    private SwipeRefreshLayout topicSrl;
    private RecyclerView topicRv;
    private long topicId;
    private TopicDetailAdapter mAdapter;
    /**
     * Number of the comment page last requested.
     */
    private int page;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic_info);
        Toolbar mToolbar = findViewById(R.id.topic_toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topicSrl = findViewById(R.id.srl_activity_topic);
        topicSrl.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.green));
        topicSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from page 1 and replaces the list.
                getSqaureCommentList(true);
            }
        });

        findViewById(R.id.iv_activity_topic_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes Long.MIN_VALUE in the slot where a tapped comment passes its comment_id.
                // topicId is assigned later in onCreate, but a click can only happen after that.
                CommentDialog.show(getSupportFragmentManager(), topicId, Long.MIN_VALUE);
            }
        });

        topicRv = findViewById(R.id.rv_activity_topic);
        mAdapter = new TopicDetailAdapter();
        ImageView emptyImg=new ImageView(this);
        emptyImg.setImageResource(R.mipmap.nodata_img);
        emptyImg.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // The empty image fills the list, but the 210dp bottom margin moves its centered picture
        // upward.
        layoutParams.bottomMargin= SizeUtils.dp2px(210);
        emptyImg.setLayoutParams(layoutParams);
        mAdapter.setEmptyView(emptyImg);
        topicRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more is bound to topicRv and asks for the page after the current one.
                getSqaureCommentList(false);
            }
        }, topicRv);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TopicComment topicComment = (TopicComment) adapter.getData().get(position);
                CommentDialog.show(getSupportFragmentManager(), topicId, topicComment.comment_id);
            }
        });
        topicRv.setAdapter(mAdapter);
        // A missing extra gives 0, which is then sent as the topic id.
        topicId = getIntent().getLongExtra(ID, 0);
        getSqureInfo();
    }

    private void getSqureInfo() {
        String url = UrlManager.getInstance().hotTopicInfo() + "?id=" + topicId;
        OkHttpUtils.getInstance().get(url, new BaseListener() {
            @Override
            public void onResponse(String response) {
                // Glide refuses a screen the user has already left.
                if (isDestroyed()) {
                    return;
                }
                Type type = new TypeToken<MomoResponse<TopicDetail>>() {
                }.getType();
                MomoResponse<TopicDetail> momoResponse = new Gson().fromJson(response, type);
                // Only status 1 fills the header and starts the comment list; any other status
                // leaves both empty.
                if (momoResponse.status == 1) {
                    TextView tv_title = findViewById(R.id.tv_topic_header);
                    ImageView iv_img = findViewById(R.id.iv_topic_header);
                    tv_title.setText(momoResponse.data.title);
                    Glide.with(HotTopicInfoActivity.this).load(momoResponse.data.image).into(iv_img);
                    getSqaureCommentList(true);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * A refresh resets page to 1. Load-more advances page before the request, and a failed
     * load-more steps it back, so a retry asks for the same page.
     */
    public void getSqaureCommentList(final boolean isrefresh) {
        if (isrefresh) {
            page = 1;
        } else {
            page++;
        }
        // Example: a refresh sets page to 1 and two load-mores ask for pages 2 and 3; if the third
        // load-more fails, page goes back from 4 to 3, so the next attempt asks for page 4 again.
        String url = UrlManager.getInstance().commentList() + "?goods_id=" + topicId + "&type=" + 1 + "&page=" + page;
        OkHttpUtils.getInstance().get(url, new BaseListener() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<MomoResponse<List<TopicComment>>>() {
                }.getType();
                MomoResponse<List<TopicComment>> momoResponse = new Gson().fromJson(response, type);
                if (momoResponse.status == 1) {
                    if (isrefresh) {
                        // A refresh replaces the whole list rather than appending.
                        mAdapter.setNewData(momoResponse.data);
                        getDzStatus(momoResponse.data);
                        if(topicSrl.isRefreshing()){
                            topicSrl.setRefreshing(false);
                        }
                    } else {
                        // A null or empty page ends load-more for good; any other page allows
                        // another load.
                        if (momoResponse.data == null || momoResponse.data.isEmpty()) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                        mAdapter.addData(momoResponse.data);
                        // Like status is requested only for the comments of the page just
                        // received.
                        getDzStatus(momoResponse.data);
                    }
                }
            }
            @Override
            public void onFailure(String error) {
                if (isrefresh) {
                    if (topicSrl.isRefreshing()) {
                        topicSrl.setRefreshing(false);
                    }
                } else {
                    page--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Posts the comma-joined ids of the given comments with type "3", e.g. ids 5, 9, 12 give
     * "5,9,12". It returns early on an empty or null list so no request is sent.
     */
    private void getDzStatus(List<TopicComment> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            TopicComment comment = data.get(i);
            if (i == (data.size() - 1)) {
                builder.append(comment.comment_id);
            } else {
                builder.append(comment.comment_id).append(",");
            }
        }
        String url = UrlManager.getInstance().clickStatus();
        Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        map.put("id", builder.toString());
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<MomoResponse<List<DzBean>>>() {
                }.getType();
                MomoResponse<List<DzBean>> momoResponse = new Gson().fromJson(response, type);
                if (momoResponse.status == 1) {
                    List<DzBean> dzdata = momoResponse.data;
                    // Matches against the adapter's whole list, so comments from earlier pages
                    // stay in it and can be updated too.
                    List<TopicComment> commentList = mAdapter.getData();
                    for (DzBean dzBean : dzdata) {
                        for (TopicComment topicComment : commentList) {
                            // Ids are compared as strings, and the inner loop stops at the first
                            // match, so each returned entry updates at most one comment.
                            if (dzBean.id.equals(String.valueOf(topicComment.comment_id))) {
                                topicComment.is_point = dzBean.is_point;
                                break;
                            }
                        }
                    }
                    // Redraws every row, because the loop does not track which positions changed.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
