/*
 * Settings screen. On open it asks the server whether a newer app build exists; if so it shows a
 * red dot and stores the update's title, description and link in a Bundle that the app-info row
 * passes to ApkInfoActivity. The cache row measures the cache and, unless it is empty, shows a
 * plain dialog and clears the cache 300 ms later through a Handler. Logout clears the stored token
 * and address, closes all activities and opens the login screen.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.ClearMemoryUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener
{

    private LinearLayout topbar;
    private Dialog dialog;
    private TextView nav_title, btn_left;
    private LinearLayout clear_ll, finish_ll;
    private LinearLayout apkinfo_ll;
    private TextView new_apk; //红点
    /**
     * Last measured cache size text; reused in the toast shown after clearing.
     */
    private String clear_count = "";
    /**
     * Shared between the getApkData callback and the app-info click. If the row is tapped before
     * the response arrives, an empty Bundle is passed.
     */
    private Bundle bundle = new Bundle();


    public static void tome(Context context)
    {
        context.startActivity(new Intent(context, SetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
        // Runs after initView because its callback changes new_apk's visibility.
        getApkData();
    }

    /**
     * --------------------------------------------------------------------------------
     * 事件区
     * --------------------------------------------------------------------------------
     */

    private void initView()
    {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        clear_ll = findViewById(R.id.clear_ll);
        apkinfo_ll = findViewById(R.id.apkinfo_ll);
        new_apk = findViewById(R.id.new_apk);
        finish_ll = findViewById(R.id.finish_ll);
        nav_title.setText("设置");
        btn_left.setOnClickListener(this);
        clear_ll.setOnClickListener(this);
        apkinfo_ll.setOnClickListener(this);
        finish_ll.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_left:
                finish();
                break;
            case R.id.clear_ll:
                clear();
                break;
            case R.id.apkinfo_ll:
                ApkInfoActivity.tome(this, bundle);
                break;
            case R.id.finish_ll:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定退出登录？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Clears the saved token and address before closing every activity, so the
                        // login screen starts from a signed-out state.
                        SpUtils.getInstance(SetActivity.this).setToken("");
                        SPUtils.getInstance().put("address","");
                        MyApplication.finishAllActivity();
                        LoginActivity.tome(SetActivity.this);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
        }
    }

    /**
     * --------------------------------------------------------------------------------
     * 访问网络区
     * --------------------------------------------------------------------------------
     */
    private void getApkData()
    {
        String url = UrlManager.getInstance().updateApk();
        Map<String, String> map = new HashMap<>();
        // Sends the version code as a string, along with the version name and the platform.
        map.put("version_code", "" + CommonMethod.getAppVersionCode(this));
        map.put("version_name", CommonMethod.getAppVersionName(this));
        map.put("type", "android");
        OkHttpUtils.getInstance().post(url, map, new BaseListener()
        {
            @Override
            public void onFailure(String error)
            {
                L.e("升级apk_fail:" + error);
            }

            @Override
            public void onResponse(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 1 is taken to mean an update exists; any other status hides the dot
                    // and marks the Bundle false. A JSON error leaves both as they were.
                    if (jsonObject.getInt("status") == 1)
                    {
                        JSONObject object = jsonObject.getJSONObject("data");
                        String title = object.getString("title");
                        String description = object.getString("description");
                        String link = object.getString("link");
                        object.getInt("is_force");
                        new_apk.setVisibility(View.VISIBLE);
                        bundle.putBoolean("isHadNewApk", true);
                        bundle.putString("link", link);
                        bundle.putString("description", description);
                        bundle.putString("title", title);
                    } else
                    {
                        new_apk.setVisibility(View.GONE);
                        bundle.putBoolean("isHadNewApk", false);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    public void clear()
    {
        // An empty dialog used as a busy indicator; it is dismissed in both branches below.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        try
        {
            // If measuring throws, clear_count keeps its previous value (initially ""), which is
            // not "0K", so clearing still goes ahead.
            clear_count = ClearMemoryUtils.getTotalCacheSize(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only the exact text "0K" counts as empty; any other size text leads to clearing.
        if (clear_count.equals("0K"))
        {
            dialog.dismiss();
            Toast.makeText(this, "已经是最佳状态", Toast.LENGTH_SHORT).show();
        } else
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Posts an empty message after 300 ms; the handler's callback does the actual
                    // clearing.
                    handler.obtainMessage().sendToTarget();
                }
            }, 300);
        }
    }

    /**
     * Created at field initialization on the activity's thread; its callback clears the cache,
     * dismisses the busy dialog and reports the size measured earlier, e.g. "2.5M已清除".
     */
    Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            ClearMemoryUtils.clearAllCache(SetActivity.this);
            dialog.dismiss();
            Toast.makeText(SetActivity.this, clear_count + "已清除", Toast.LENGTH_SHORT).show();
            return true;
        }
    });

}
