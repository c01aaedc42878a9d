/*
 * Shows a list of articles for one category type, grouped into sections that each begin with a
 * title row and end with a "more" row. getData posts cate_type, keeps the server's sections in
 * pageList and flattens them into the adapter's single row list. Tapping a "more" row looks up
 * that section's page number in pageList and posts it with the section's cat_id. The returned
 * articles are inserted just above that "more" row, and the stored page is then advanced. Tapping
 * an ordinary row opens the article detail screen.
 */
package com.belroria.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.adapter.RecommendAdapter;
import com.belroria.app.bean.AircleListBean;
import com.belroria.app.bean.RecommendBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends Fragment {
    RecyclerView rv_list;
    private String cate_type;
    RecommendAdapter adapter;
    ImageView nodata;
    /**
     * Sections from the first response, each with a cat_id, a title, its articles and a page
     * number that the "more" handler reads and advances. It is null until getData's response
     * arrives, but the rows that lead to it also appear only then.
     */
    private List<AircleListBean.DataBean> pageList;
    public RecommendFragment() {
    }
    /**
     * Stores cate_type in the arguments bundle so onCreate can read it back; it is sent with every
     * request this fragment makes.
     */
    public static RecommendFragment newInstance(String cate_type) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cate_type", cate_type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cate_type = getArguments().getString("cate_type");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        nodata= view.findViewById(R.id.nodata);
         rv_list = view.findViewById(R.id.rv);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        //构造Adapter
        adapter = new RecommendAdapter(null);
        rv_list.setAdapter(adapter);
       adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
           @Override
           public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
               AircleListBean.DataBean.AtrileBean data= (AircleListBean.DataBean.AtrileBean) adapter.getData().get(position);
               // Only rows with a nonzero article id open the detail screen; the id is passed as a
               // string together with the row's title.
               if (data.getArticle_id()!=0){
                   ArticleDetailActivity.tome(getActivity(),data.getArticle_id()+"",data.getTitle());
               }
           }
       });
           adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
               @Override
               public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
                   switch (view.getId()){
                       case R.id.item_more:
                           // The row just above the clicked "more" row supplies the cat_id of the
                           // section to extend.
                           final AircleListBean.DataBean.AtrileBean data= (AircleListBean.DataBean.AtrileBean) adapter.getData().get(position-1);
                           int page = 0;
                           // Takes the page stored for that cat_id. With no match, page stays 0,
                           // and if several sections share a cat_id the last one wins.
                           for (int i=0;i<pageList.size();i++){
                               if (pageList.get(i).getCat_id()==data.getCat_id()){
                                   page=pageList.get(i).getPage();
                               }
                           }
                           String URL = UrlManager.getInstance().PingCeZT();
                           Map<String, String> map = new HashMap<>();
                           map.put("cat_id",data.getCat_id()+"");
                           map.put("page",page+"");
                           map.put("cate_type",cate_type);
                           LogUtils.e(map.toString());
                           OkHttpUtils.getInstance().post(URL, map, new BaseListener() {
                               @Override
                               public void onFailure(String error) {
                                   LogUtils.e("商品列表fail:"+error);
                               }

                               @Override
                               public void onResponse(String result) {
                                   LogUtils.e(result);
                                   Gson gson=new Gson();
                                   RecommendBean recommendBean = gson.fromJson(result, RecommendBean.class);
                                  List<AircleListBean.DataBean.AtrileBean> DataBeans = recommendBean.getData();
                                   // An empty result means the section has nothing left, so only a
                                   // toast is shown and the stored page is not advanced.
                                   if (DataBeans.size()>0){
                                       for (int i=0;i<adapter.getData().size();i++){
                                           // Scans for the "more" row whose preceding row has the
                                           // same cat_id as the first returned article; "more"
                                           // rows of other sections are skipped.
                                           if (((AircleListBean.DataBean.AtrileBean)adapter.getData().get(i)).getGetMore()!=null){
                                               if (((AircleListBean.DataBean.AtrileBean)adapter.getData().get(i-1)).getCat_id()==DataBeans.get(0).getCat_id()){
                                                   // Inserting at index i puts the new articles before
                                                   // the "more" row, so it stays last in its section.
                                                   // Example: with rows title, A, B, more at 0 to 3,
                                                   // new rows C and D go to 3 and 4, and "more" moves
                                                   // to 5.
                                                   adapter.addData(i,DataBeans);
                                                   for (int j=0;j<pageList.size();j++){
                                                       if (pageList.get(j).getCat_id()==DataBeans.get(0).getCat_id()){
                                                           // The page advances only after a successful insert,
                                                           // so the next tap asks for the following page: a
                                                           // page stored as 1 is sent as 1 and then becomes 2.
                                                           pageList.get(j).setPage(pageList.get(j).getPage()+1);
                                                       }
                                                   }
                                                   break;
                                               }else {
                                                   continue;
                                               }
                                           }
                                       }
                                   }else {
                                       ToastUtils.showShort("没有更多了");
                                   }

                               }
                           });
                           break;
                   }
               }
    });
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads data only after onCreateView has built the adapter that the response writes into.
        getData();
    }


    private void getData() {
        String URL = UrlManager.getInstance().PingCeZT();
        Map<String, String> map = new HashMap<>();
        map.put("cate_type",cate_type);
        OkHttpUtils.getInstance().post(URL, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                LogUtils.e("商品列表fail:"+error);
            }

            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                AircleListBean aircleListBean = gson.fromJson(result, AircleListBean.class);
                pageList = aircleListBean.getData();
                // Flattens every section into one list: a title row made from the section title,
                // the section's articles, then a "more" row. Example: sections with 3 and 2
                // articles give 5 and 4 rows, 9 in all.
                List<AircleListBean.DataBean.AtrileBean> atrileBeans=new ArrayList<>();
                for (int i=0;i<pageList.size();i++){
                    List<AircleListBean.DataBean.AtrileBean> atrile= pageList.get(i).getAtrile();
                    AircleListBean.DataBean.AtrileBean title=new AircleListBean.DataBean.AtrileBean();
                    title.setArticleTitle(pageList.get(i).getTitle());
                    atrile.add(0,title);
                    AircleListBean.DataBean.AtrileBean moreRow=new AircleListBean.DataBean.AtrileBean();
                    moreRow.setGetMore("查看更多");
                    atrile.add(moreRow);
                    atrileBeans.addAll(atrile);
                }
                adapter.setNewData(atrileBeans);

            }
        });

    }
}
