/*
 * Shows the categories as two lists: the left RecyclerView lists the first-level entries of
 * ClassifyTxtBean, and the right one lists the tmenu entries of the entry selected on the left.
 * getData, called from initView and from pull-to-refresh, loads the data, flags entry 0 as clicked
 * and fills the right list with its tmenu. Taps come back through leftclick and rightclick: a left
 * tap moves the highlight with refreshLeft and swaps the right list, and a right tap opens
 * BrandListActivity for that category. setposition does the same as a left tap for the entry with
 * a given id; all of these read the shared classifyTxtBean field.
 */
package com.belroria.app.fragment.classfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.BrandListActivity;
import com.belroria.app.activity.MessageListActivity;
import com.belroria.app.activity.ProductListActivity;
import com.belroria.app.adapter.classify_adapter.LeftClassifyAdapter;
import com.belroria.app.adapter.classify_adapter.RightClassifyAdapter;
import com.belroria.app.bean.ClassifyTxtBean;
import com.belroria.app.util.CategoryClick;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.TShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 */
public class NewClassifyFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        LeftClassifyAdapter.LeftClickCallBack, RightClassifyAdapter.RightClickCallBack {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context context;

    private ImageView message;

    private LinearLayout ll_search;
    private LinearLayout search_ll;

    private RecyclerView left_menu;
    private RecyclerView right_menu;

    private LeftClassifyAdapter leftAdapter;
    private RightClassifyAdapter rightAdapter;
    /**
     * Starts as an empty bean and is replaced by each successful response; leftclick, refreshLeft
     * and setposition read it.
     */
    private ClassifyTxtBean classifyTxtBean=new ClassifyTxtBean();

    /**
     * Its spinner is turned off in both onResponse and onFailure of getData.
     */
    private SwipeRefreshLayout refresh_layout;

    public NewClassifyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewClassifyFragment.
     */
    public static NewClassifyFragment newInstance(String param1, String param2) {
        NewClassifyFragment fragment = new NewClassifyFragment();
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
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        // context is set before initView, which needs it for the status bar height, the layout
        // managers and the adapters.
        View view = inflater.inflate(R.layout.fragment_new_classify, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        message = view.findViewById(R.id.message);
        ll_search = view.findViewById(R.id.ll_search);
        search_ll = view.findViewById(R.id.search_ll);

        left_menu = view.findViewById(R.id.left_menu);
        right_menu = view.findViewById(R.id.right_menu);

        refresh_layout = view.findViewById(R.id.refresh_layout);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the search bar below the status bar.
        layoutParams.topMargin = CommonMethod.getStatusBarHeight(context);
        ll_search.setLayoutParams(layoutParams);

        left_menu.setLayoutManager(new LinearLayoutManager(context));
        // Both adapters take this fragment as their click callback, so taps arrive in leftclick
        // and rightclick.
        leftAdapter = new LeftClassifyAdapter(context, this);
        left_menu.setAdapter(leftAdapter);

        right_menu.setLayoutManager(new LinearLayoutManager(context));
        rightAdapter = new RightClassifyAdapter(context, this);
        right_menu.setAdapter(rightAdapter);

        refresh_layout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.green));

        message.setOnClickListener(this);
        search_ll.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);

        // This is the first load; later loads come from onRefresh.
        getData();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: message opens the message list, and search_ll opens the product
        // list in search mode; other ids do nothing.
        switch (view.getId()) {
            case R.id.message:
                MessageListActivity.tome(context);
                break;
            case R.id.search_ll:
                ProductListActivity.tome(context, "", "search", "");
                break;
        }
    }

    @Override
    public void leftclick(int position) {
        // Sets the highlight first, then shows the tapped entry's tmenu and returns the right list
        // to its top, so the new content starts at item 0.
        refreshLeft(position);
        if (classifyTxtBean!=null){
            rightAdapter.setData(classifyTxtBean.getData().get(position).getTmenu());
            right_menu.scrollToPosition(0);
        }
    }

    @Override
    public void rightclick(String category_id, String name) {
        // Opens the brand list with CategoryClick.BRAND and the tapped category_id.
        BrandListActivity.tome(context, CategoryClick.BRAND, category_id, "");
    }

    /**
     * Marks entry i as clicked and every other entry as not clicked, then hands the list back to
     * leftAdapter. For i = 2 among four entries, the flags become false, false, true, false.
     */
    private void refreshLeft(int i) {
        if (classifyTxtBean != null) {
            for (int j = 0; j < classifyTxtBean.getData().size(); j++) {
                if (j == i) {
                    classifyTxtBean.getData().get(j).setIsclick(true);
                } else {
                    classifyTxtBean.getData().get(j).setIsclick(false);
                }
            }
        }
        // Runs outside the null check, after the flags have been set.
        leftAdapter.setData(classifyTxtBean.getData());
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole tree and resets the selection to entry 0.
        getData();
    }

    private void getData() {
        // Posts an empty parameter map to the endpoint supplied by UrlManager.
        String flist = UrlManager.getInstance().getClassifyNewTxt();
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtils.getInstance().setContext(context);
        OkHttpUtils.getInstance().post(flist, params, new BaseListener() {
            @Override
            public void onResponse(String response) {
                // Stops the spinner before parsing, so it also stops when parsing fails.
                if (refresh_layout.isRefreshing()){
                    refresh_layout.setRefreshing(false);
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Checks status with org.json before the Gson parse; any status other than 1
                    // shows the server's msg as a toast and keeps the current data.
                    if(jsonObject.getInt("status")==1){
                        classifyTxtBean = new Gson().fromJson(response, ClassifyTxtBean.class);
                        leftAdapter.setData(classifyTxtBean.getData());
                        // Flags entry 0 as clicked and fills the right list with its tmenu.
                        classifyTxtBean.getData().get(0).setIsclick(true);
                        rightAdapter.setData(classifyTxtBean.getData().get(0).getTmenu());
                        right_menu.scrollToPosition(0);
                    }else {
                        TShow.makeText(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON only logs the stack trace, and the lists keep what they
                    // already showed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {
                // A failed request only stops the spinner.
                if (refresh_layout.isRefreshing()){
                    refresh_layout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Builds a TmenuBean from a JSONObject by hand: id, name and mobile_name, then one SubMenuBean
     * per element of the sub_menu array with id, name, mobile_name and image. The org.json getters
     * throw JSONException when one of these keys is missing, and the exception propagates to the
     * caller; only type is optional and becomes "" when absent.
     */
    private ClassifyTxtBean.DataBean.TmenuBean tmunuJson(JSONObject jsonObject)throws JSONException {
        ClassifyTxtBean.DataBean.TmenuBean tmenu=new ClassifyTxtBean.DataBean.TmenuBean();
        tmenu.setId(jsonObject.getInt("id"));
        tmenu.setName(jsonObject.getString("name"));
        tmenu.setMobile_name(jsonObject.getString("mobile_name"));

        List<ClassifyTxtBean.DataBean.TmenuBean.SubMenuBean> list=new ArrayList<>();
        for (int i = 0; i < jsonObject.getJSONArray("sub_menu").length(); i++) {
            ClassifyTxtBean.DataBean.TmenuBean.SubMenuBean subMenuBean=new ClassifyTxtBean.DataBean.TmenuBean.SubMenuBean();
            subMenuBean.setId(jsonObject.getJSONArray("sub_menu").getJSONObject(i).getInt("id"));
            subMenuBean.setName(jsonObject.getJSONArray("sub_menu").getJSONObject(i).getString("name"));
            subMenuBean.setMobile_name(jsonObject.getJSONArray("sub_menu").getJSONObject(i).getString("mobile_name"));
            subMenuBean.setImage(jsonObject.getJSONArray("sub_menu").getJSONObject(i).getString("image"));
            if(jsonObject.getJSONArray("sub_menu").getJSONObject(i).has("type")){
                subMenuBean.setType(jsonObject.getJSONArray("sub_menu").getJSONObject(i).getString("type"));
            }else {
                subMenuBean.setType("");
            }

            list.add(subMenuBean);
        }

        tmenu.setSub_menu(list);

        return tmenu;
    }

    /**
     * Selects the entry whose id, as a string, equals id (15 matches "15"): scrolls the left list
     * to it, highlights it and shows its tmenu from the top. With no match nothing changes.
     */
    public void setposition(String id){
        List<ClassifyTxtBean.DataBean> data = classifyTxtBean.getData();
        for (int i = 0; i < data.size(); i++) {
            if ((data.get(i).getId()+"").equals(id)){
                left_menu.scrollToPosition(i);
                refreshLeft(i);

                right_menu.scrollToPosition(0);
                rightAdapter.setData(classifyTxtBean.getData().get(i).getTmenu());
                break;
            }
        }
    }

}
