/*
 * Shows the user's messages as a paged list fetched from the server, ten per page, and lets the
 * user open, delete or mark them read. onCreate builds the views and loads page 1. The adapter's
 * load-more callback raises page and calls getData again, which replaces the list on page 1 and
 * appends to it on later pages. Marking one message read, marking all read, and deleting each post
 * to the server and, on status 1, reset page to 1 and reload. The page field is shared by all
 * these paths, and loadMoreFail lowers it again when a later page fails.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.MessageAdapter;
import com.belroria.app.bean.MessageBean;
import com.belroria.app.util.CategoryClick;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity {

    private TextView nav_title;
    private TextView btn_left;
    private RecyclerView message_recylist;
    private Button btn_right;
    private ImageView nodata;

    /**
     * 1-based page number sent to the server: raised by load-more, reset to 1 after a successful
     * read or delete, and lowered again when a later page fails to load.
     */
    private int page = 1;
    /**
     * Page size sent as per; getData also uses it to tell a full page from a short last one.
     */
    private int per = 10;
    private MessageAdapter adapter;
    private LinearLayout topbar;

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void tome(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initView();
        getData();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // The top padding is the status bar height plus 5, so the bar's content sits below the
        // status bar.
        topbar.setPadding(
                10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        message_recylist = findViewById(R.id.message_recylist);
        btn_right = findViewById(R.id.btn_right);

        nodata = findViewById(R.id.nodata);


        nav_title.setText("消息中心");
        btn_right.setText("全部已读");

        message_recylist.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; the first getData reply fills it with setNewData.
        adapter = new MessageAdapter(null);
        message_recylist.setAdapter(adapter);


        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setReadAll();
            }
        });


        // The adapter fires this when the list is scrolled to its end while loading is still open.
        // page is raised before the fetch so getData asks for the next page, and loadMoreFail
        // undoes the raise if the fetch fails.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtils.e("onLoadMoreRequested");
                page++;
                getData();
            }
        }, message_recylist);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                //点击了普通消息

                MessageBean.DataBean bean = (MessageBean.DataBean) adapter.getData().get(i);

                // The tap first marks the message read by its rec_id; a successful reply reloads
                // the list from page 1.
                String id = bean.getRec_id() + "";
                setRead(id);
                // extra holds a JSON object whose model field picks where the tap leads and whose
                // item_id names what to open. A model of message goes nowhere, and an unparsable
                // extra is only logged.
                if (!bean.getExtra().equals("")) {
                    String extra = bean.getExtra();
                    try {
                        JSONObject j = new JSONObject(extra);
                        if (j.getString("model").equals("message")) {
                            return;
                        }
                        CategoryClick.click(MessageListActivity.this, j.getString("model"), j.getString("item_id"), "");
                        String s = j.getString("model");

                        // For category and vip targets, this screen also closes after
                        // CategoryClick.click has been called.
                        if (s.equals("category") || s.equals("vip")) {
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // A long press asks for confirmation before it deletes the message at that position;
        // returning true marks the long press as handled.
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final BaseQuickAdapter adapter, final View view, final int i) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageListActivity.this);
                builder.setMessage("确定删除这条消息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击了确定 调删除接口
                        deletemessage("" + ((MessageBean.DataBean) adapter.getData().get(i)).getRec_id());
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Posts page and per, then routes the reply by page: page 1 replaces the adapter data and
     * later pages append to it. A page shorter than per is taken as the last one and ends
     * load-more, e.g. 7 items with per 10 gives 7 % 10 = 7.
     */
    private void getData() {
        String url = UrlManager.getInstance().getMsgList();
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("per", per + "");
        LogUtils.e(map.toString());
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("消息列表fail:" + error);
                loadMoreFail();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                try {
                    JSONObject j = new JSONObject(response);
                    // Only a reply with status 1 and data as a JSON array is parsed. Any other
                    // reply shows the server's msg and rolls back a later page.
                    if (j.getInt("status") == 1 && j.opt("data") instanceof JSONArray) {

                        MessageBean bean = new Gson().fromJson(response, MessageBean.class);
                        LogUtils.e(bean.getData().size());
                        // Empty page: on page 1 the list is cleared and the no-data image is
                        // shown; on later pages the rows already loaded stay and load-more ends.
                        if(bean.getData().size()==0)
                        {
                            if (page == 1) {
                                adapter.setNewData(bean.getData());
                                nodata.setVisibility(View.VISIBLE);
                            }

                            LogUtils.e("1");
                            adapter.loadMoreEnd();
                            return;
                        }
                        nodata.setVisibility(View.GONE);
                        if (page == 1) {
                            adapter.setNewData(bean.getData());
                            // A full first page, e.g. 10 of 10, calls neither loadMoreEnd nor
                            // loadMoreComplete, so load-more stays open for page 2.
                            if (bean.getData().size()%per!=0) {
                                LogUtils.e("2");
                                adapter.loadMoreEnd();
                            }
                        } else {
                            adapter.addData(bean.getData());
                            // A full later page calls loadMoreComplete so the adapter can ask for
                            // the next one. When the real end falls on an exact multiple of per,
                            // the following empty page ends load-more.
                            if (bean.getData().size()%per!=0) {
                                LogUtils.e("3");
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                        }

                    } else {
                        TShow.makeText(MessageListActivity.this, j.getString("msg"));
                        loadMoreFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadMoreFail();
                }


            }
        });
    }

    /** A next page that did not come steps page back and lets the user ask for it again. */
    private void loadMoreFail() {
        // On page 1 there is nothing to roll back, so a failed first load leaves the list as it
        // was.
        if (page > 1) {
            page--;
            adapter.loadMoreFail();
        }
    }

    //读消息
    private void setRead(String mid) {
        // Posts the message id; status 1 reloads the whole list from page 1 so the read state
        // shows. A network failure is only logged.
        String url = UrlManager.getInstance().readedMsg();
        Map<String, String> map = new HashMap<>();
        map.put("id", mid);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("已读消息fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    if (j.getInt("status") == 1) {
                        L.e("已读" + response);
                        page = 1;
                        getData();
                    } else {
                        TShow.makeText(MessageListActivity.this, j.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //删除消息
    public void deletemessage(String mid) {
        // Posts the message id; status 1 shows a toast and reloads from page 1 so the deleted row
        // drops out. Otherwise the server's msg is shown.
        String url = UrlManager.getInstance().deleteMsg();
        Map<String, String> m = new HashMap<>();
        m.put("id", mid);
        OkHttpUtils.getInstance().post(url, m, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("删除消息fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    if (j.getInt("status") == 1) {
                        TShow.makeText(MessageListActivity.this, "删除成功");
                        page = 1;
                        getData();
                    } else {
                        TShow.makeText(MessageListActivity.this, j.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //全部标记已读

    private void setReadAll() {
        // Posts an empty form; on status 1 the list reloads from page 1, and otherwise the
        // server's msg is shown.
        String url = UrlManager.getInstance().readedMsgAll();
        HashMap<String, String> m = new HashMap<>();
        OkHttpUtils.getInstance().post(url, m, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("全部已读消息fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    L.e("已读" + response);
                    if (j.getInt("status") == 1) {
                        page = 1;
                        getData();
                    } else {
                        TShow.makeText(MessageListActivity.this, j.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
