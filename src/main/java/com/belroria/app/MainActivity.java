/*
 * Hosts the app's five tab fragments in one container and switches between them by showing one and
 * hiding the other four in a fragment transaction. Before any tab exists, a version check against
 * the server runs; its outcome decides whether the tabs are built, an update dialog is shown, or
 * the activity finishes. Tab buttons and four broadcast actions both change tabs, and all but the
 * home tab first pass a login check through MomoIntent. They share the transaction field, the
 * fragment fields and icon_group. View-intent links from launch or onNewIntent go to
 * CategoryClick, and on EMUI devices an HMS push connection and token request are started.
 */
package com.belroria.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.belroria.app.activity.ApkDownLoadActivity;
import com.belroria.app.base.StatusResponse;
import com.belroria.app.fragment.MeFragment;
import com.belroria.app.fragment.NewHomeFragment;
import com.belroria.app.fragment.PingCeFragment;
import com.belroria.app.fragment.VIPWebviewFragment;
import com.belroria.app.fragment.classfragment.NewClassifyFragment;
import com.belroria.app.util.CategoryClick;
import com.belroria.app.view.dialog.XrlbDialog;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.RomUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom-tab host. Views, fragments and click listeners are only set up in initView, which runs
 * only from the update check in getApkVersion: when no update is offered, when the check fails,
 * or when a non-forced update is dismissed with cancel. Until then the view and fragment fields
 * are null.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The update dialog built in getApkVersion; it stays referenced after being shown.
     */
    private AlertDialog apkalertDialog;

    FrameLayout frag;
    private RadioGroup icon_group;
    private RadioButton home_rbtn;
    private RadioButton classifi_rbtn;
    private RadioButton vip_rbtn;
    private RadioButton shopcar_rbtn;
    private RadioButton me_rbtn;
    /**
     * transaction is reassigned from fragmentManager before each tab switch. verifyLogin calls
     * back before it returns, so a login callback commits the transaction its caller began.
     */
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    NewHomeFragment newhomeFragment;
    MeFragment meFragment;
    VIPWebviewFragment vipFragment;
    PingCeFragment pingCeFragment;
    NewClassifyFragment classifyFragment;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at zero,
     * the first press always takes the toast branch, because current time minus zero exceeds 1500.
     */
    private long time;

    /**
     * Starts MainActivity with a plain intent from any context.
     */
    public static void tome(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Same as tome(context), but also carries item as an int extra under the key "item".
     */
    public static void tome(Context context, int item) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it receives broadcasts
     * only while this activity is alive.
     */
    ReceiverToShopCar receiverToShopCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView adds the tabs' fragments anew, so none are restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        receiverToShopCar = new ReceiverToShopCar();
        // Each of these four actions maps to one tab in ReceiverToShopCar.onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("to_shopcar");
        intentFilter.addAction("to_vip");
        intentFilter.addAction("to_category");
        intentFilter.addAction("to_userinfo");

        registerReceiver(receiverToShopCar, intentFilter);
        // HMS is used only on EMUI. The token request waits for the connect callback, whose result
        // code is logged whatever its value.
        if (RomUtil.isEmui()) {
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    L.e("HMS connect end:" + rst);
                    getToken();
                }
            });
        }
        // Starts the update check; its response or failure, not onCreate, leads to initView.
        getApkVersion();
    }

    /**
     * Asks HMS for a push token and logs only the return code; the token itself does not come back
     * through this handler.
     */
    private void getToken() {
        L.e("HMS get token: begin");

        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                L.e("HMS get token: end" + rtnCode);
            }
        });
    }

    /**
     * Builds the tabs once the update check allows it. All five fragments go into R.id.frag in one
     * transaction with only the home fragment shown, so later switches only toggle visibility and
     * never recreate a fragment. The launch link and new-user check come after the commit, because
     * both may lead to screens or dialogs on top of the tabs.
     */
    private void initView() {
        frag = findViewById(R.id.frag);
        icon_group = findViewById(R.id.icon_group);
        home_rbtn = findViewById(R.id.home_rbtn);
        classifi_rbtn = findViewById(R.id.classifi_rbtn);
        vip_rbtn = findViewById(R.id.vip_rbtn);
        shopcar_rbtn = findViewById(R.id.shopcar_rbtn);
        me_rbtn = findViewById(R.id.me_rbtn);

        transaction = fragmentManager.beginTransaction();
        newhomeFragment = NewHomeFragment.newInstance("", "");
        classifyFragment = NewClassifyFragment.newInstance("", "");
        pingCeFragment = PingCeFragment.newInstance("", "");
        meFragment = MeFragment.newInstance("", "");
        vipFragment = VIPWebviewFragment.newInstance("", "");
        transaction.add(R.id.frag, newhomeFragment, "homefragment");
        transaction.add(R.id.frag, classifyFragment, "classifyfragment");
        transaction.add(R.id.frag, pingCeFragment, "pingceFragment");
        transaction.add(R.id.frag, meFragment, "mefragment");
        transaction.add(R.id.frag, vipFragment, "mefragment");
        transaction.show(newhomeFragment);
        transaction.hide(classifyFragment);
        transaction.hide(pingCeFragment);
        transaction.hide(meFragment);
        transaction.hide(vipFragment);
        transaction.commit();

        home_rbtn.setOnClickListener(this);
        classifi_rbtn.setOnClickListener(this);
        vip_rbtn.setOnClickListener(this);
        shopcar_rbtn.setOnClickListener(this);
        me_rbtn.setOnClickListener(this);

        // Handles a link from the launch intent only now, after the fragments exist.
        openViewLink(getIntent());
        checkIsNew();
    }


    /**
     * 检查是否为新用户，是则弹出新人对话框
     */
    private void checkIsNew() {
        // Posts an empty parameter map. A status of 1 in the parsed response shows the new-user
        // dialog, and a failure is ignored.
        OkHttpUtils.getInstance().post(UrlManager.getInstance().isNewUser(), new HashMap<String, String>(), new BaseListener() {
            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);
                if (statusResponse.status == 1) {
                    XrlbDialog.show(MainActivity.this);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Acts only on ACTION_VIEW intents that carry data. For a URI whose host is goods and whose
     * query holds item_id=42, CategoryClick.click(this, "goods", "42", "") is called. A host of
     * app is not routed; only its data is cleared.
     */
    private void openViewLink(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                if (!host.equals("app")) {
                    String goods_id = uri.getQueryParameter("item_id");
                    CategoryClick.click(this, host, goods_id, "");
                    L.e("path:" + uri.toString() + "," + uri.getHost() + "," + uri.getAuthority()
                            + "," + uri.getLastPathSegment() + "," + uri.getEncodedPath() + "网页传递值为：goods_id=" + goods_id);
                    // The data is always cleared and, for routed links, the action too. Passing
                    // the same intent to openViewLink again then finds nothing to do.
                    intent.setAction(null);
                }
                intent.setData(null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link that arrives while this activity already exists is routed the same way as one at
        // launch.
        openViewLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Home switches at once. The other four buttons run inside verifyLogin, whose callback commits
     * the transaction begun here. When no token is stored, the login screen opens, deCheck moves
     * the radio back to home, and this transaction is never committed.
     */
    @Override
    public void onClick(View v) {
        transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.home_rbtn:
                transaction.show(newhomeFragment);
                transaction.hide(classifyFragment);
                transaction.hide(pingCeFragment);
                transaction.hide(vipFragment);
                transaction.hide(meFragment);
                transaction.commit();
                break;
            case R.id.classifi_rbtn:
                //如果未登录，就将当前选中radio设成首页，并登录
                new MomoIntent(this).verifyLogin(new MomoIntent.LoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        transaction.show(classifyFragment);
                        transaction.hide(newhomeFragment);
                        transaction.hide(pingCeFragment);
                        transaction.hide(vipFragment);
                        transaction.hide(meFragment);
                        transaction.commit();
                    }

                    @Override
                    public void onUnLogin() {
                        deCheck();
                    }
                });
                break;
            case R.id.vip_rbtn:
                new MomoIntent(this).verifyLogin(new MomoIntent.LoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        transaction.show(vipFragment);
                        transaction.hide(classifyFragment);
                        transaction.hide(newhomeFragment);
                        transaction.hide(meFragment);
                        transaction.hide(pingCeFragment);
                        transaction.commit();
                    }

                    @Override
                    public void onUnLogin() {
                        deCheck();
                    }
                });
                break;
            case R.id.me_rbtn:
                new MomoIntent(this).verifyLogin(new MomoIntent.LoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        transaction.show(meFragment);
                        transaction.hide(pingCeFragment);
                        transaction.hide(classifyFragment);
                        transaction.hide(newhomeFragment);
                        transaction.hide(vipFragment);
                        transaction.commit();
                    }

                    @Override
                    public void onUnLogin() {
                        deCheck();
                    }
                });
                break;
            // The shopcar button shows pingCeFragment, the same fragment the to_shopcar broadcast
            // shows.
            case R.id.shopcar_rbtn:
                new MomoIntent(this).verifyLogin(new MomoIntent.LoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        transaction.show(pingCeFragment);
                        transaction.hide(classifyFragment);
                        transaction.hide(newhomeFragment);
                        transaction.hide(vipFragment);
                        transaction.hide(meFragment);
                        transaction.commit();
                    }

                    @Override
                    public void onUnLogin() {
                        deCheck();

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 未登录的回调实现，主页的RBtn选中变为首页
     */
    private void deCheck() {
        if (null != home_rbtn && !home_rbtn.isChecked()) {
            home_rbtn.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // While the VIP fragment is visible and its canGoback() reports true, the press stops here
        // and neither the toast nor exit runs.
        if (null != vipFragment && vipFragment.isVisible()) {
            if (vipFragment.canGoback()) {
                return;
            }
        }
        // Two presses within 1500 ms exit. A press at 10000 shows the toast and stores 10000; a
        // press at 11200 (1200 ms later) exits. A press at 12000 (2000 ms later) would show the
        // toast again and restart the window.
        if ((System.currentTimeMillis() - time) > 1500) {
            Toast.makeText(this, "在按一次退出", Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();
        } else {
            // The task is moved to the background before the default back handling runs.
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    /**
     * Sends the installed version code and name with type android. Only status 1 with a data
     * object shows the update dialog; any other status, a JSON error or a network failure goes
     * straight to initView, so the tabs appear without a prompt.
     */
    private void getApkVersion() {
        String url = UrlManager.getInstance().updateApk();
        Map<String, String> map = new HashMap<>();
        map.put("version_code", CommonMethod.getAppVersionCode(this) + "");
        map.put("version_name", CommonMethod.getAppVersionName(this));
        map.put("type", "android");
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("升级apk_fail:"+msg);
                initView();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        String title = obj.getString("title");
                        String description = obj.getString("description");
                        final String link = obj.getString("link");
                        final int is_force = obj.getInt("is_force");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(title);
                        builder.setMessage(description);
                        // Confirming opens ApkDownLoadActivity with the link and force flag.
                        // initView is not called on this path, so the tabs are not built while the
                        // download screen runs.
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication.clearActivity();
                                MyApplication.setActivity(MainActivity.this);
                                ApkDownLoadActivity.tome(MainActivity.this, link, is_force);
                            }
                        });
                        // is_force of 1 makes cancel close this activity without building tabs;
                        // any other value builds the tabs as if no update were offered.
                        if (is_force == 1) {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.finish();
                                }
                            });
                        } else {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    initView();
                                }
                            });
                        }

                        // The back key answers as the cancel button does.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (is_force == 1) {
                                    MainActivity.this.finish();
                                } else {
                                    initView();
                                }
                            }
                        });
                        apkalertDialog = builder.create();
                        // Touches outside the dialog do nothing, so it closes only through its two
                        // buttons or the back key.
                        apkalertDialog.setCanceledOnTouchOutside(false);
                        apkalertDialog.show();
                    } else {
                        initView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    initView();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is handled, and only on API 23 and above where runtime permissions
        // apply. It rechecks the first entry of meFragment.permissions: if denied, the fragment's
        // go-to-settings tip is shown; if granted, saveImg runs.
        if (requestCode == 123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPermission = ContextCompat.checkSelfPermission(this, meFragment.permissions[0]);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    meFragment.showDialogTipUserGoToAppSettting();
                } else {
                    meFragment.saveImg();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiverToShopCar);
    }

    /**
     * Inner class, so it switches tabs through the activity's own fields. Each action is gated by
     * verifyLogin. SimpleLoginCallback leaves the logged-out case to opening the login screen
     * alone, without touching the tabs.
     */
    public class ReceiverToShopCar extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("to_shopcar")) {
                new MomoIntent(context).verifyLogin(new MomoIntent.SimpleLoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        // RadioGroup.check updates the selection without firing the buttons' click
                        // listeners, so onClick does not run again and the transaction below does
                        // the switch.
                        icon_group.check(R.id.shopcar_rbtn);
                        transaction = fragmentManager.beginTransaction();
                        transaction.show(pingCeFragment);
                        transaction.hide(classifyFragment);
                        transaction.hide(newhomeFragment);
                        transaction.hide(vipFragment);
                        transaction.hide(meFragment);
                        // commitAllowingStateLoss lets a broadcast received after the activity's
                        // state is saved still switch tabs, where commit would throw
                        // IllegalStateException.
                        transaction.commitAllowingStateLoss();
                    }
                });
            } else if (intent.getAction().equals("to_vip")) {
                new MomoIntent(context).verifyLogin(new MomoIntent.SimpleLoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        icon_group.check(R.id.vip_rbtn);
                        transaction = fragmentManager.beginTransaction();
                        transaction.show(vipFragment);
                        transaction.hide(classifyFragment);
                        transaction.hide(newhomeFragment);
                        transaction.hide(pingCeFragment);
                        transaction.hide(meFragment);
                        transaction.commitAllowingStateLoss();
                    }
                });

            } else if (intent.getAction().equals("to_category")) {
                new MomoIntent(context).verifyLogin(new MomoIntent.SimpleLoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        icon_group.check(R.id.classifi_rbtn);
                        transaction = fragmentManager.beginTransaction();
                        transaction.show(classifyFragment);
                        // The optional "id" extra is handed to the classify fragment before the
                        // transaction commits.
                        if (intent.hasExtra("id")) {
                            String id = intent.getStringExtra("id");
                            classifyFragment.setposition(id);
                        }
                        transaction.hide(vipFragment);
                        transaction.hide(newhomeFragment);
                        transaction.hide(pingCeFragment);
                        transaction.hide(meFragment);
                        transaction.commitAllowingStateLoss();
                    }
                });

            } else if (intent.getAction().equals("to_userinfo")) {
                new MomoIntent(context).verifyLogin(new MomoIntent.SimpleLoginCallback() {
                    @Override
                    public void onAlreadyLogin() {
                        icon_group.check(R.id.me_rbtn);
                        transaction = fragmentManager.beginTransaction();
                        transaction.show(meFragment);
                        transaction.hide(vipFragment);
                        transaction.hide(classifyFragment);
                        transaction.hide(pingCeFragment);
                        transaction.hide(newhomeFragment);
                        transaction.commitAllowingStateLoss();
                    }
                });

            }
        }
    }
}
