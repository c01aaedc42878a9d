/*
 * Shows a paged, pull-to-refresh list of goods for one category, whose id arrives as the "id"
 * argument. onCreateView builds the RefreshRecyclerView and the CustomMultiTypeAdapter, with this
 * fragment as the view holder factory, and posts an initial refresh. Every load goes through
 * getData: a refresh resets page to 1 and replaces the adapter contents, while a load more, from
 * the library's more-data callback or from scrolling to the last row, advances page and appends.
 * page, lastVisibleItem and mAdapter are shared between the scroll listener, the callbacks and the
 * network response.
 */
package com.belroria.app.fragment.classfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lemon.view.RefreshRecyclerView;
import cn.lemon.view.adapter.Action;
import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.CustomMultiTypeAdapter;
import cn.lemon.view.adapter.IViewHolderFactory;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.GoodsListBean;
import com.belroria.app.viewholder.classify.GoodsListViewHolder;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.L;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ClassifyItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ClassifyItemFragment extends Fragment implements IViewHolderFactory{

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "id";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Category id sent as category_id with every request.
     */
    private String id;
    private String mParam2;
    
    private RefreshRecyclerView goods_list;
    private TextView no_message;

    private Context context;
    /**
     * per is the page size sent to the server; page is the 1-based page of the latest request, and
     * getData changes it before posting.
     */
    private int per=20,page=1;
    private CustomMultiTypeAdapter mAdapter;
    /**
     * Adapter position of the last visible row, updated in onScrolled and read in
     * onScrollStateChanged.
     */
    private int lastVisibleItem;
    /**
     * Type tag passed with every batch of goods to mAdapter.add and matched in getViewHolder.
     */
    private final int VIEW_TYPE_LIST=0x102;

    public ClassifyItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClassifyItemFragment.
     */
    public static ClassifyItemFragment newInstance(String param1, String param2) {
        ClassifyItemFragment fragment = new ClassifyItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString(ARG_PARAM1);
            // Logs the category id this page will load.
            L.e("fragment_goods_id:"+id);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_classify_item, container, false);
        context=getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        no_message=view.findViewById(R.id.no_message);
        
        goods_list=view.findViewById(R.id.goods_list);

        goods_list.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        goods_list.setLayoutManager(linearLayoutManager);

        mAdapter = new CustomMultiTypeAdapter(context);
        mAdapter.setViewHolderFactory(this);//设置CustomMultiTypeAdapter的viewHolder工厂类
        goods_list.setAdapter(mAdapter);
        // Pull-to-refresh reloads the list from page 1.
        goods_list.addRefreshAction(new Action() {
            @Override
            public void onAction() {
                mAdapter.dismissLoadMore = true;
                getData(true);
            }
        });
        // Posting defers the first load until the view is attached, so showSwipeRefresh can show
        // the spinner; the load then behaves like a pull-to-refresh.
        goods_list.post(new Runnable() {
            @Override
            public void run() {
                //请求网络数据
                goods_list.showSwipeRefresh();
                mAdapter.dismissLoadMore = true;
                getData(true);
            }
        });

        goods_list.setmMoreDataListener(new Action() {
            @Override
            public void onAction() {
                getData(false);
            }
        });

        goods_list.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once scrolling stops with the last adapter item visible: with 20 items,
                // lastVisibleItem 19 gives 19 + 1 == 20, and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    // getData(false) advances the page itself
                    getData(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Recorded here because onScrollStateChanged receives no position of its own; the
                // cast holds because goods_list was given a LinearLayoutManager.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getData(final boolean isRefresh) {
        // On a refresh, page becomes 1. On a load more, page 1 becomes 2, then 2 becomes 3, and so
        // on.
        if (isRefresh){
            page=1;
        }else {
            page++;
        }
        String categoryList = UrlManager.getInstance().getClassifyList();
        Map<String, String> params = new HashMap<>();
        params.put("category_id", id);
        params.put("per", per+"");
        params.put("page", page+"");

        OkHttpUtils.getInstance().setContext(context);
        OkHttpUtils.getInstance().post(categoryList, params, new BaseListener() {
            @Override
            public void onResponse(String response) {
                L.e("classifyList:"+response);
                if (isRefresh){
                    // Old rows are dropped only once a refresh answer arrives, so the list stays
                    // visible while the request is running.
                    mAdapter.clear();
                    goods_list.dismissSwipeRefresh();
                }else {
                    // Ends the load-more state before the new rows are added.
                    goods_list.getMoreDataFinish();
                }
                GoodsListBean bean = new Gson().fromJson(response, GoodsListBean.class);
                // An empty page adds nothing, so the list simply stops growing.
                if (bean.getData().size() != 0) {
                    mAdapter.add(bean.getData(), VIEW_TYPE_LIST);
                }
            }
            @Override
            public void onFailure(String e) {
                L.e("classifyList_fail:"+e);

                // A failed refresh only hides the spinner and keeps the current rows and page.
                if (isRefresh){
                    goods_list.dismissSwipeRefresh();
                }else {
                    // The failed page is asked for again on the next load-more.
                    page--;
                    goods_list.getMoreDataFinish();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends BaseViewHolder> V getViewHolder(ViewGroup parent, int viewType) {
        // Every view type, including VIEW_TYPE_LIST, gets a GoodsListViewHolder; the switch only
        // names the list type separately.
        BaseViewHolder baseViewHolder;
        switch (viewType) {
            default:
                baseViewHolder = new GoodsListViewHolder(parent);
                break;
            case VIEW_TYPE_LIST:
                baseViewHolder = new GoodsListViewHolder(parent);
                break;
        }
        // The generic cast is unchecked, hence the SuppressWarnings; the caller receives the
        // holder as the type it asked for.
        return (V) baseViewHolder;
    }
}
