/*
 * Shows the comments of one course in pages of 15 and lets the user post a new comment. The course
 * id arrives as the "id" intent extra and is sent as "course_id" with every request. getData
 * fetches the current page; a page-1 reply clears the held list, and later pages append to it. A
 * scroll that reaches the bottom raises the page and fetches again, with the loading flag allowing
 * one such request at a time. A successful post resets to page 1 and reloads.
 */
package com.belroria.app.activity.chatclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.chatclass.adapter.ClassCommentAdapter;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private Button btn_left;
    private TextView nav_title;
    private EditText input_my_follow;
    private TextView send_my_follow;
    private ImageView back_c;


    /**
     * All comments loaded so far, passed to the adapter after every non-empty page and cleared
     * when a page-1 reply arrives.
     */
    private List<MyNewBean.DataBean> data = new ArrayList<>();
    private ClassCommentAdapter adapter;
    /**
     * Page size sent as "per" with both the list and the post request.
     */
    private int per = 15;
    private int page = 1;


    private RecyclerView comment_recyclerv;

    private ProgressBar load;
    private TextView nomore;
    private String id;

    /**
     * The id extra is the course id; onCreate reads it before any request needs it.
     */
    public static void tome(Context context,String id){
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        // Read before initView, because initView ends with the first getData call, which sends
        // this id as course_id.
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this)+5, 0, 10);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        input_my_follow = findViewById(R.id.input_my_follow);
        send_my_follow = findViewById(R.id.send_my_follow);
        back_c = findViewById(R.id.back_c);
        nomore = findViewById(R.id.nomore);
        load = findViewById(R.id.load);
        comment_recyclerv = findViewById(R.id.comment_recyclerv);
        comment_recyclerv.setLayoutManager(new LinearLayoutManager(this));
        comment_recyclerv.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        adapter = new ClassCommentAdapter(this);
        comment_recyclerv.setAdapter(adapter);

        // back_c and btn_left both just close the screen.
        back_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        comment_recyclerv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // reached the bottom: load the next page
                if (!loading && !recyclerView.canScrollVertically(1)) {
                    // Cleared by a non-empty page or a failed request. After an empty page it
                    // stays true, so further bottom scrolls send no request.
                    loading = true;
                    page++;
                    load.setVisibility(View.VISIBLE);
                    getData();
                    return;
                }
                // Every other scroll-state change hides the "no more" label shown after an empty
                // page.
                nomore.setVisibility(View.GONE);
            }
        });


        send_my_follow.setOnClickListener(this);
        nav_title.setText("评论");
        btn_left.setBackgroundResource(R.mipmap.back_img);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }
    private boolean loading=false;
    /**
     * Posts page, per and course_id to the comment-list URL, then merges the returned page into
     * data.
     */
    private void getData() {
        Map<String,String> map=new HashMap<>();
        String url = UrlManager.getInstance().getClassComment();
        map.put("page",page+"");
        map.put("per",per+"");
        map.put("course_id",id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errorMsg) {
                L.e("评论列表获取fail:"+errorMsg);
                // The failed page is asked for again at the next bottom scroll.
                load.setVisibility(View.GONE);
                loading = false;
                if (page > 1) page--;
            }

            @Override
            public void onResponse(String response) {
                load.setVisibility(View.GONE);
                // Clearing on page 1 makes a reload after posting rebuild the list instead of
                // duplicating it.
                if (page==1){
                    data.clear();
                }
                Gson gson=new Gson();
                MyNewBean commentPage = gson.fromJson(response, MyNewBean.class);
                List<MyNewBean.DataBean> pageComments = commentPage.getData();
                if (pageComments.size()>0){
                    data.addAll(pageComments);
                    adapter.setData(data);
                    nomore.setVisibility(View.GONE);
                    loading=false;
                }else {
                    // An empty page undoes the increment, e.g. page 3 returns nothing so page goes
                    // back to 2, and the label reports there is no more.
                    page--;
                    nomore.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This local id is the clicked view's id and shadows the course-id field only within this
        // method.
        int id = v.getId();
        if (id==R.id.send_my_follow){
            send();
        }
    }

     void send() {
        // Trimmed first, so input made only of whitespace counts as empty and is rejected.
        String content = input_my_follow.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

         // The input box is cleared and the keyboard hidden before the request is sent.
         input_my_follow.setText("");
         closeInput(this);
        Map<String,String> map = new HashMap<>();
        String url = UrlManager.getInstance().sendClassComment();
        // The post carries the current page and per values along with the course id and text.
        map.put("page",page+"");
        map.put("per",per+"");
        map.put("course_id",id);
        map.put("content",content);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errorMsg) {
                L.e("评论fail:"+errorMsg);
            }

            @Override
            public void onResponse(String response) {
                // Any reply to the post reloads the list from the first page.
                page=1;
                getData();
            }
        });
    }

    /**
     * Casts the context to Activity, so callers must pass an Activity; the keyboard is hidden only
     * when some view has focus, since its window token is taken from that view.
     */
    public static void closeInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity= (Activity) context;
        if (activity.getCurrentFocus()!=null){
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
