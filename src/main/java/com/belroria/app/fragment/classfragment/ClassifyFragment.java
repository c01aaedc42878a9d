/*
 * Shows a two-level category browser: a top TabLayout of first-level categories and, below it, a
 * second TabLayout bound to a ViewPager with one ClassifyItemFragment per second-level category.
 * onCreateView calls initView, which wires the pager and listeners and then calls getTitleData;
 * its response stores classifyTxtBean and adds the first-level tabs. Selecting a first-level tab,
 * by the user or through setposition, rebuilds the second-level titles, tabs and fragments from
 * that entry's tmenu list and hands them to pagerAdapter. classifyTxtBean, listTitle,
 * listTitle_first and fragmentList are shared by these callbacks, and setposition relies on
 * classifyTxtBean having been filled by a successful response.
 */
package com.belroria.app.fragment.classfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.MessageListActivity;
import com.belroria.app.activity.ProductListActivity;
import com.belroria.app.adapter.classify_adapter.ClassifyPagerAdapter;
import com.belroria.app.bean.ClassifyTxtBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.TShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Taken from getActivity() in onCreateView and used for the status bar height, toasts and
     * starting activities.
     */
    private Context context;

    private ImageView dialog_img;
    private ImageView message;
    private TabLayout tablayout;
    private ViewPager mviewpager;
    private LinearLayout ll_search;
    private LinearLayout search_ll;
    private TabLayout tablayout_first;
    /**
     * Holds the second-level titles and fragments, and is refilled through setData on every
     * first-level tab selection.
     */
    private ClassifyPagerAdapter pagerAdapter;
    /**
     * Null until getTitleData gets a response with status 1; onTabSelected and setposition index
     * into it.
     */
    private ClassifyTxtBean classifyTxtBean;

    private boolean isfirst=true;
    private List<String> listTitle =new ArrayList<>();
    /**
     * First-level tab titles in tab order; scrollX sums their lengths.
     */
    private List<String> listTitle_first =new ArrayList<>();
    /**
     * Runs parallel to listTitle: entry j is the page for title j.
     */
    private List<Fragment> fragmentList =new ArrayList<>();

    public ClassifyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClassifyFragment.
     */
    public static ClassifyFragment newInstance(String param1, String param2) {
        ClassifyFragment fragment = new ClassifyFragment();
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
        View view=inflater.inflate(R.layout.fragment_classify, container, false);

        // Set before initView, because initView reads context for the status bar height and the
        // click handlers use it.
        context=getActivity();

        initView(view);

        return view;
    }

    private void initView(View view){
        message = view.findViewById(R.id.message);
        tablayout = view.findViewById(R.id.tablayout);
        mviewpager = view.findViewById(R.id.mviewpager);
        ll_search = view.findViewById(R.id.ll_search);
        search_ll = view.findViewById(R.id.search_ll);
        tablayout_first = view.findViewById(R.id.tablayout_first);

        // Pushes the search bar down by the status bar height so it is not drawn under the status
        // bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin= CommonMethod.getStatusBarHeight(context);
        ll_search.setLayoutParams(layoutParams);

        // The pages are managed by getFragmentManager(), the manager this fragment itself is
        // attached to.
        pagerAdapter = new ClassifyPagerAdapter(getFragmentManager());
        mviewpager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(mviewpager);
        tablayout.setTabsFromPagerAdapter(pagerAdapter);

        // The request is asynchronous, so the first-level tabs only appear when onResponse runs,
        // which is after the listeners below have been registered.
        getTitleData();

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.tome(context);
            }
        });

        search_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListActivity.tome(context,"","search","");
            }
        });

        tablayout_first.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // The tab position is used directly as the index into the response data, which
                // holds because the first-level tabs were added in data order.
                List<ClassifyTxtBean.DataBean.TmenuBean> tmenu = classifyTxtBean.getData().get(i).getTmenu();

                // Clears the previous category's titles, pages and tabs before adding the new
                // ones, so that the two lists stay in step with the tabs.
                listTitle.clear();
                mviewpager.removeAllViews();
                fragmentList.clear();
                tablayout.removeAllTabs();

                mviewpager.removeAllViews();
                for (int j = 0; j < tmenu.size(); j++) {
                    tablayout.addTab(tablayout.newTab().setText(tmenu.get(j).getMobile_name()));
                    listTitle.add(tmenu.get(j).getMobile_name());

                    // Converts the numeric id to a string, for example 15 becomes "15", which
                    // ClassifyItemFragment later sends as category_id.
                    String id=tmenu.get(j).getId()+"";
                    fragmentList.add(ClassifyItemFragment.newInstance(id, ""));
                }
                // Gives the adapter the rebuilt lists only after the loop has filled them.
                pagerAdapter.setData(listTitle,fragmentList);
                // With an empty tmenu no tab exists, so the first-tab selection is skipped.
                if(tmenu.size()>0){
                    tablayout.getTabAt(0).select();
                    mviewpager.setCurrentItem(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void getTitleData() {
        // Posts with an empty parameter map to the endpoint supplied by UrlManager.
        String flist = UrlManager.getInstance().getClassifyTxt();
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtils.getInstance().post(flist, params, new BaseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Reads status with org.json first; only status 1 is parsed into
                    // ClassifyTxtBean, and any other status shows the server's msg as a toast.
                    if(jsonObject.getInt("status")==1){
                        classifyTxtBean = new Gson().fromJson(response, ClassifyTxtBean.class);
                        listTitle_first.clear();
                        listTitle.clear();
                        fragmentList.clear();
                        if (classifyTxtBean.getStatus()==1){
                            for (int i = 0; i < classifyTxtBean.getData().size(); i++) {
                                // When the layout is empty, adding the first tab selects it, which
                                // runs onTabSelected and fills the second level for entry 0.
                                tablayout_first.addTab(tablayout_first.newTab().setText(classifyTxtBean.getData().get(i).getMobile_name()));
                                listTitle_first.add(classifyTxtBean.getData().get(i).getMobile_name());
                            }
                        }
                    }else {
                        TShow.makeText(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON only logs the stack trace, and no tabs are added.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }

    /**
     * Selects the first-level tab whose entry id, as a string, equals id, which also rebuilds the
     * second level through onTabSelected; with no match nothing changes. This needs
     * classifyTxtBean to be set.
     */
    public void setposition(String id){
        List<ClassifyTxtBean.DataBean> data = classifyTxtBean.getData();
        for (int i = 0; i < data.size(); i++) {
            if ((data.get(i).getId()+"").equals(id)){
                tablayout_first.getTabAt(i).select();
                // Moves the tab strip to the offset computed by scrollX.
                tablayout_first.scrollTo(scrollX(i),0);
                break;
            }
        }
    }

    /**
     * Returns position*12 plus 14 times the total character count of all first-level titles, not
     * only those before position. For titles "AB" and "CDE" and position 1: 1*12 + 5*14 = 82.
     */
    private int scrollX(int position){
        String s="";
        for (int i = 0; i < listTitle_first.size(); i++) {
            s=s+listTitle_first.get(i);
        }
        return position*12 + s.length()*14;
    }

}
