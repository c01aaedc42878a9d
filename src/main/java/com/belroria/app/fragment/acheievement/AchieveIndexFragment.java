/*
 * Shows achievement figures for one of three periods, picked with the today, month and all
 * buttons. A resume or a swipe refresh calls getData, which posts with no parameters; on status 1
 * it stores the parsed reply in bean and redraws the selected period. A button click only calls
 * setData with a new period and redraws from the stored bean, with no request. The shared state is
 * bean, the last good reply, and period, the current selection, which stays the same across
 * refreshes.
 */
package com.belroria.app.fragment.acheievement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.AchievementIndexBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AchieveIndexFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AchieveIndexFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private Context context;
    private SwipeRefreshLayout refresh_layout;
    private RadioButton today, month, all;
    private TextView order_count, sell_price, all_money, personsell_count, new_person, new_vip;
    /**
     * Last successful reply. It is null until the first status-1 reply is parsed, and setData
     * draws nothing while it is null.
     */
    private AchievementIndexBean bean;
    /**
     * Selected period, matching the branches in setData: 0 day, 1 month, 2 all. It starts at 0, so
     * the first load shows the day figures.
     */
    int period = 0;

    public AchieveIndexFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AchieveIndexFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static AchieveIndexFragment newInstance(String param1, String param2) {
        // Puts both strings into the arguments bundle, so they survive the fragment being
        // recreated; onCreate reads them back into mParam1 and mParam2.
        AchieveIndexFragment fragment = new AchieveIndexFragment();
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
        View inflate = LayoutInflater.from(context).inflate(R.layout.fragment_achieve_index, null);
        initView(inflate);
        return inflate;
    }

    /**
     * Binds the views and registers this fragment as the click and refresh listener. It must run
     * before any getData reply is handled, because the callbacks use refresh_layout and the six
     * text views.
     */
    private void initView(View inflate) {
        today = inflate.findViewById(R.id.today);
        month = inflate.findViewById(R.id.month);
        all = inflate.findViewById(R.id.all);
        order_count = inflate.findViewById(R.id.order_count);
        sell_price = inflate.findViewById(R.id.sell_price);
        all_money = inflate.findViewById(R.id.all_money);
        personsell_count = inflate.findViewById(R.id.personsell_count);
        new_person = inflate.findViewById(R.id.new_person);
        new_vip = inflate.findViewById(R.id.new_vip);
        refresh_layout = inflate.findViewById(R.id.refresh_layout);
        today.setOnClickListener(this);
        month.setOnClickListener(this);
        all.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again each time the fragment resumes. Period is not reset, so the user's
        // selection is kept.
        getData();
    }

    private void getData() {

        String achieveIndex = UrlManager.getInstance().getAchieveIndex();
        // The request carries no parameters. One reply holds day, month and all figures together,
        // which is why a period click needs no new request.
        Map<String, String> param = new HashMap<String, String>();

        OkHttpUtils.getInstance().post(achieveIndex, param, new BaseListener() {
            @Override
            public void onFailure(String message) {
                // Stops the spinner a pull started, on failure as on success. After a failure,
                // bean and the shown figures keep their previous values.
                if (refresh_layout.isRefreshing()) {
                    refresh_layout.setRefreshing(false);
                }
                L.e("业绩管理:" + message);
            }

            @Override
            public void onResponse(String response) {
                if (refresh_layout.isRefreshing()) {
                    refresh_layout.setRefreshing(false);
                }
                try {
                    // A status other than 1 shows the server's msg as a toast and keeps the old
                    // figures. A JSONException, from a malformed reply or a missing status or msg
                    // key, is printed and the screen is left as it was.
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        bean = new Gson().fromJson(response, AchievementIndexBean.class);
                        // Passes the current period so that fresh data redraws the tab already
                        // selected, not the day tab.
                        setData(period);
                    } else {
                        TShow.makeText(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setData(int period) {
        // When getData calls setData(period), this assigns the field to itself. Only clicks actually
        // change the selection here.
        this.period = period;
        // data not loaded yet; the selection is applied once it arrives
        if (bean == null) {
            return;
        }
        // All six texts start empty, so a period other than 0, 1 or 2 blanks every field instead of
        // leaving the previous figures.
        String order, sale, allmoney, person, newperson, newvip;
        order = "";
        sale = "";
        allmoney = "";
        person = "";
        newperson = "";
        newvip = "";

        // Each figure becomes text by string concatenation. For example, a month click calls
        // setData(1), which sets period to 1, skips the other two branches and fills all six views
        // from getMonth().
        if (period == 0) {
            order = "" + bean.getData().getDay().getOrder_count();
            sale = "" + bean.getData().getDay().getSale_amount();
            allmoney = "" + bean.getData().getDay().getTotal_bonus();
            person = "" + bean.getData().getDay().getOrder_people();
            newperson = "" + bean.getData().getDay().getUser_count();
            newvip = "" + bean.getData().getDay().getVip_count();
        }
        if (period == 1) {
            order = "" + bean.getData().getMonth().getOrder_count();
            sale = "" + bean.getData().getMonth().getSale_amount();
            allmoney = "" + bean.getData().getMonth().getTotal_bonus();
            person = "" + bean.getData().getMonth().getOrder_people();
            newperson = "" + bean.getData().getMonth().getUser_count();
            newvip = "" + bean.getData().getMonth().getVip_count();
        }
        if (period == 2) {
            order = "" + bean.getData().getAll().getOrder_count();
            sale = "" + bean.getData().getAll().getSale_amount();
            allmoney = "" + bean.getData().getAll().getTotal_bonus();
            person = "" + bean.getData().getAll().getOrder_people();
            newperson = "" + bean.getData().getAll().getUser_count();
            newvip = "" + bean.getData().getAll().getVip_count();
        }


        order_count.setText(order);
        sell_price.setText(sale);
        all_money.setText(allmoney);
        personsell_count.setText(person);
        new_person.setText(newperson);
        new_vip.setText(newvip);
    }

    @Override
    public void onClick(View view) {
        // Clicks only change what is shown. If no reply has arrived yet, setData stores the period
        // and returns, and the later reply draws that period.
        switch (view.getId()) {
            case R.id.today:
                setData(0);
                break;
            case R.id.month:
                setData(1);
                break;
            case R.id.all:
                setData(2);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull refresh fetches all periods again and redraws the one currently selected.
        getData();
    }
}
