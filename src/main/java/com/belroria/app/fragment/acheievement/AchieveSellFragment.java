package com.belroria.app.fragment.acheievement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.AchieveSellAdapter;
import com.belroria.app.bean.AchieveSellBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.L;
import com.telnonix.utils.PullListView;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AchieveSellFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AchieveSellFragment extends Fragment implements PullListView.OnRefreshListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private Context context;
    /**
     * Page size sent as "per". Each request asks for up to 20 rows.
     */
    private int per = 20;
    /**
     * One-based page index. A pull-to-refresh resets it to 1, and a load-more increases it by one.
     */
    private int page = 1;
    private AchieveSellAdapter adapter;
    /**
     * Rows from every page loaded so far. Page 1 replaces it and later pages are appended.
     */
    private List<AchieveSellBean.DataBean> listData;
    private PullListView sell_list;
    private ImageView nodata;

    public AchieveSellFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AchieveSellFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static AchieveSellFragment newInstance(String param1, String param2) {
        AchieveSellFragment fragment = new AchieveSellFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        context = getActivity();
        // Inflated without a parent, so the layout_ attributes on the layout's root view are not
        // applied here.
        View inflate = LayoutInflater.from(context).inflate(R.layout.fragment_achieve_sell, null);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        nodata = inflate.findViewById(R.id.nodata);
        sell_list = inflate.findViewById(R.id.sell_list);

        sell_list.setonRefreshListener(this);
        adapter = new AchieveSellAdapter(context);
        sell_list.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests page 1 on every resume, so the reply replaces the list instead of adding a
        // page already shown.
        page = 1;
        getData();
    }

    private void getData() {

        String achievesell = UrlManager.getInstance().getAchievesell();
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", page + "");
        param.put("per", per + "");

        OkHttpUtils.getInstance().setContext(context);
        OkHttpUtils.getInstance().post(achievesell, param, new BaseListener() {
            @Override
            public void onFailure(String message) {
                // Both callbacks end the refresh, so the list's indicator stops whether the
                // request succeeds or fails.
                sell_list.onRefreshComplete();
                // A failed further page is asked for again on the next load-more.
                if (page > 1) {
                    page--;
                }

                L.e("业绩管理:" + message);
            }

            @Override
            public void onResponse(String response) {

                sell_list.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // The empty-state image appears only when the first page has no rows. An
                        // empty later page keeps the rows already shown.
                        if (jsonObject.getJSONArray("data").length() == 0 && page == 1) {
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                        }
                        // Gson parses the reply again into typed beans. The JSONObject is only
                        // used for status, msg and the emptiness check.
                        AchieveSellBean achieveSellBean = new Gson().fromJson(response, AchieveSellBean.class);

                        // With page 1 the reply becomes the whole list. Otherwise it is added
                        // after the rows already shown.
                        if (page == 1) {
                            listData = achieveSellBean.getData();
                        } else {
                            listData.addAll(achieveSellBean.getData());
                        }
                        adapter.setData(listData);

                    } else {
                        TShow.makeText(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page. Because page is now above 1, the reply is appended to listData.
        page += 1;
        getData();
    }
}
