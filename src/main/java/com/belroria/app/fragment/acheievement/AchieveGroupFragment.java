package com.belroria.app.fragment.acheievement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.MemberListAdapter;
import com.belroria.app.bean.MemberListDean;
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
 * Use the {@link AchieveGroupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AchieveGroupFragment extends Fragment implements PullListView.OnRefreshListener, View.OnClickListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private Context context;
    private ImageView nodata;
    private PullListView group_list;
    private RadioButton vip_member, normal_member;
    private MemberListAdapter adapter;
    /**
     * One-based page index sent as "page". It is reset to 1 whenever the list starts over, after a
     * pull-to-refresh or a filter change.
     */
    private int page = 1;
    private int per = 20;
    /**
     * Sent as "is_vip". The normal-member button sets "0" and the VIP button sets "1".
     */
    private String isvip = "0";
    /**
     * Holds every page loaded so far for the current filter. A page-1 reply replaces it; any later
     * page is appended to it.
     */
    private List<MemberListDean.DataBean> listData;

    public AchieveGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AchieveGroupFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static AchieveGroupFragment newInstance(String param1, String param2) {
        AchieveGroupFragment fragment = new AchieveGroupFragment();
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
        View inflate = LayoutInflater.from(context).inflate(R.layout.fragment_achieve_group, null);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        nodata = inflate.findViewById(R.id.nodata);
        group_list = inflate.findViewById(R.id.group_list);
        vip_member = inflate.findViewById(R.id.vip_member);
        normal_member = inflate.findViewById(R.id.normal_member);

        group_list.setonRefreshListener(this);
        adapter = new MemberListAdapter(context);
        group_list.setAdapter(adapter);
        vip_member.setOnClickListener(this);
        normal_member.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Changing the filter goes back to page 1, so the reply replaces the list instead of being
        // added to rows from the other filter.
        switch (view.getId()) {
            case R.id.normal_member:
                page = 1;
                isvip = "0";
                getData();
                break;
            case R.id.vip_member:
                page = 1;
                isvip = "1";
                getData();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests page 1 on every resume, with the current filter, so the reply replaces the
        // list instead of adding a page already shown.
        page = 1;
        getData();
    }

    private void getData() {

        String achievegroup = UrlManager.getInstance().getAchievegroup();
        Map<String, String> param = new HashMap<>();
        param.put("page", page + "");
        param.put("per", per + "");
        param.put("is_vip", isvip);

        OkHttpUtils.getInstance().setContext(context);
        OkHttpUtils.getInstance().post(achievegroup, param, new BaseListener() {
            @Override
            public void onFailure(String message) {

                // Both callbacks end the refresh, so the pull or load-more indicator stops whether
                // the request succeeds or fails.
                group_list.onRefreshComplete();
                // A failed further page is asked for again on the next load-more.
                if (page > 1) {
                    page--;
                }

                L.e("业绩管理:" + message);
            }

            @Override
            public void onResponse(String response) {
                group_list.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // The empty-state image appears only when the first page is empty. An
                        // empty later page just means nothing more to load, so the rows already
                        // shown stay visible.
                        if (jsonObject.getJSONArray("data").length() == 0 && page == 1) {
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                        }

                        // Gson parses the reply again into typed beans. The JSONObject above is
                        // only used for status, msg and the emptiness check.
                        MemberListDean memberListDean = new Gson().fromJson(response, MemberListDean.class);
                        if (page == 1) {
                            listData = memberListDean.getData();
                        } else {
                            listData.addAll(memberListDean.getData());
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
        // Moves to the next page. Because page is now above 1, the reply is appended rather than
        // replacing the list.
        page += 1;
        getData();
    }
}
