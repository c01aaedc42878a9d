/*
 * Fetches the VIP summary from the server and shows it in a header, a privilege grid and a product
 * list, with the user's picture and name taken from locally stored preferences rather than from
 * the reply. initView must run before getData, because the response callback writes into the
 * adapters and views it creates. A request is sent on every resume, each time the fragment becomes
 * visible to the user and each time it is un-hidden, so one screen change can send more than one
 * request. A reply that Gson cannot map onto VipBean is parsed again as raw JSON, only to tell
 * whether the user is logged in.
 */
package com.belroria.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.VipDataAdapter;
import com.belroria.app.adapter.VipGoodsAdapter;
import com.belroria.app.bean.VipBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.CircleImageView;
import com.telnonix.ui.NoScrollGridView;
import com.telnonix.ui.NoScrollListView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.SpUtils;
import com.telnonix.utils.TShow;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class VIPFragment extends Fragment {
    public VIPFragment() {
        // Required empty public constructor
    }

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Taken from getActivity in onCreateView, and used for the adapters, Glide, the preferences
     * store and toasts.
     */
    private Context context;
    private LinearLayout me_top;
    private CircleImageView head_img;
    private TextView name;
    private TextView copy;
    private NoScrollGridView vip_grid;
    private NoScrollListView vip_list;
    private VipDataAdapter dataAdapter;
    private VipGoodsAdapter goodsAdapter;
    /**
     * Holds the most recently parsed reply and is replaced by each successful parse.
     */
    private VipBean vipBean;
    private ImageView bg_yellow;


    public static VIPFragment newInstance(String param1, String param2) {
        VIPFragment fragment = new VIPFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vi, container, false);
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        head_img = view.findViewById(R.id.head_img);
        name = view.findViewById(R.id.name);
        copy = view.findViewById(R.id.copy);
        vip_grid = view.findViewById(R.id.vip_grid);
        vip_list = view.findViewById(R.id.vip_list);
        me_top = view.findViewById(R.id.me_top);
        bg_yellow = view.findViewById(R.id.bg_yellow);
        // These RelativeLayout params replace whatever bg_yellow had from XML, so its parent has
        // to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is the status bar height plus 300 px, so a 72 px status bar gives a 372 px
        // background.
        layoutParams.height = CommonMethod.getStatusBarHeight(context) + 300;
        bg_yellow.setLayoutParams(layoutParams);
        // Pads the header down by the status bar height so its content starts below the bar.
        me_top.setPadding(10, CommonMethod.getStatusBarHeight(context), 10, 10);//单位px
        Glide.with(context).load(SpUtils.getInstance(context).getUserPic()).into(head_img);
        name.setText(SpUtils.getInstance(context).getUserName());
        // Both adapters start empty and are filled only by getData's response callback.
        dataAdapter = new VipDataAdapter(context);
        vip_grid.setAdapter(dataAdapter);
        goodsAdapter = new VipGoodsAdapter(context);
        vip_list.setAdapter(goodsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen always refetches.
        getData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getData();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }

    }

    /**
     * Posts an empty parameter map, and updates the views only from the response callback.
     */
    private void getData() {
        String url = UrlManager.getInstance().vip();
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("vipfragment_fail:" + msg);
            }

            @Override
            public void onResponse(String rst) {
                try {
                    // A body whose JSON shape does not match VipBean throws JsonSyntaxException,
                    // which is handled by the fallback below.
                    vipBean = new Gson().fromJson(rst, VipBean.class);
                    // An error reply carries no data or user, and the screen keeps what it shows.
                    if (vipBean.getData() == null || vipBean.getData().getUser() == null) {
                        return;
                    }
                    // An is_distribut of 0 selects the first label and any other value selects
                    // "VIP", and only the view's tag is set, not its text.
                    if (vipBean.getData().getUser().getIs_distribut() == 0) {
                        copy.setTag("普通");
                    } else {
                        copy.setTag("VIP");
                    }
                    // Replaces both adapters' data with the privilege and product lists from this
                    // reply.
                    dataAdapter.setData(vipBean.getData().getPrivilege());
                    goodsAdapter.setData(vipBean.getData().getProduct());
                } catch (JsonSyntaxException e) {
                    try {
                        // The fallback parses the raw body again, and the login toast appears only
                        // when the top-level "user" value is a JSON array. Any other shape is
                        // ignored without a message, and a body that is not JSON only prints a
                        // stack trace.
                        JSONObject o=new JSONObject(rst);
                        if (o.opt("user") instanceof JSONArray) {
                            TShow.makeText(context,"无用户信息,未登录");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }

            }
        });
    }

}
