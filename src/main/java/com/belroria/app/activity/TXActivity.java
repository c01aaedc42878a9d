/*
 * Collects a withdrawal request (payout account, holder name, bank, amount and an SMS code) and
 * posts it to the server. On start, getData fetches any saved account and fills the form through
 * showEdit. showEdit switches the labels and field rules between the bank and alipay modes held in
 * payType. The getsms button runs sendSms, and only a success answer starts the 60-second lockout
 * in sendmsg. The commit button runs checkData, which stops at the first empty field, and
 * commitData then posts the saved field strings and closes the screen on status 1.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.MD5Utils;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现
 */
public class TXActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private TextView card_num;
    private TextView name;
    private TextView bank_name;
    private TextView money;
    private TextView code;
    private TextView commit;
    private TextView getsms;
    private RadioButton bank;
    private RadioButton ali;
    /**
     * Balance text passed in by tome, used only in the amount field's hint.
     */
    private String all_money_str;
    private LinearLayout editInfo_ll;
    private LinearLayout openB_ll;//开户行的容器
    /**
     * Chosen payout mode, BANK or ALI. It is empty until the user taps a mode or getData loads
     * one, and it is sent as account_type.
     */
    private String payType = "";
    private final String ALI = "alipay";
    private final String BANK = "bank";
    /**
     * These *_str fields are filled by checkData and read by commitData, so commitData relies on
     * checkData having run first.
     */
    private String card_num_str;
    private String name_str;
    private String bank_name_str;
    private String money_str;
    private String code_str;
    private TextView card_num_txt;
    private TextView name_txt;

    /**
     * Starts the screen. all_money is the balance text shown in the amount hint.
     */
    public static void tome(Context context, String all_money) {
        Intent it = new Intent(context, TXActivity.class);
        it.putExtra("allmoney", all_money);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx);

        Intent it = getIntent();
        all_money_str = it.getStringExtra("allmoney");

        initView();

    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        //  设置头部的paddingTop.值为状态栏的高度
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);

        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        card_num = findViewById(R.id.card_num);
        name = findViewById(R.id.name);
        bank_name = findViewById(R.id.bank_name);
        money = findViewById(R.id.money);
        code = findViewById(R.id.code);
        commit = findViewById(R.id.commit);
        getsms = findViewById(R.id.getsms);
        bank = findViewById(R.id.bank);
        ali = findViewById(R.id.ali);
        editInfo_ll = findViewById(R.id.editInfo_ll);
        openB_ll = findViewById(R.id.openB_ll);
        card_num_txt = findViewById(R.id.card_num_txt);
        name_txt = findViewById(R.id.name_txt);

        nav_title.setText("申请提现");
        money.setHint("可提现金额：" + all_money_str + "元");
        btn_left.setOnClickListener(this);
        commit.setOnClickListener(this);
        getsms.setOnClickListener(this);
        bank.setOnClickListener(this);
        ali.setOnClickListener(this);
        // Loads the saved payout account, which can switch the form into a mode before the user
        // taps one.
        getData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.bank://点击银行卡转帐
                payType = BANK;
                showEdit();
                break;
            case R.id.ali://点击支付宝
                payType = ALI;
                showEdit();
                break;
            case R.id.getsms://发送验证码
                sendSms();
                break;
            case R.id.commit://提交提现信息
                checkData();
                break;

            default:
                break;
        }
    }

    /**
     * 展示编辑框
     */
    private void showEdit() {
        // Hides the soft keyboard before the form is rebuilt for the new mode.
        CommonMethod.closeInput(this);
        //切换后默认编辑框内为空，提示文字要换
        card_num.setText("");
        name.setText("");
        bank_name.setText("");

        // For alipay the bank row is hidden and its field is preset to a fixed name, so the bank
        // check in checkData still passes.
        if (payType.equals(ALI)) {
            // Guarded so that a mode set by getData also checks the matching radio button, while a
            // button the user already tapped is left alone.
            if (!ali.isChecked()) {
                ali.setChecked(true);
            }
            card_num_txt.setText("支付宝账号");
            name_txt.setText("真实姓名");
            card_num.setHint("支付宝账号");
            card_num.setInputType(InputType.TYPE_CLASS_TEXT);
            name.setHint("真实姓名");
            openB_ll.setVisibility(View.GONE);
            bank_name.setText("支付宝");
        } else if (payType.equals(BANK)) {
            if (!bank.isChecked()) {
                bank.setChecked(true);
            }
            card_num_txt.setText("银行卡号");
            name_txt.setText("持卡人姓名");
            card_num.setHint("银行卡号");
            // Bank card numbers take digits only, while alipay accounts accept any text.
            card_num.setInputType(InputType.TYPE_CLASS_NUMBER);
            name.setHint("持卡人姓名");
            // The bank field was emptied above and stays editable here, so after switching from
            // alipay the user has to type the bank again.
            openB_ll.setVisibility(View.VISIBLE);
        }
        // Reached on every call, so any mode, even an unknown one from the server, makes the form
        // visible.
        editInfo_ll.setVisibility(View.VISIBLE);
    }

    /**
     * 提交前检查数据完整性
     */
    private void checkData() {
        // Checks run in form order and stop at the first empty field, so each tap shows at most
        // one toast. Text made only of spaces counts as filled.
        card_num_str = card_num.getText().toString();
        if (card_num_str.equals("")) {
            // The hint names whichever account kind the current mode set, for example the bank
            // card number label in bank mode.
            TShow.makeText(this, "请输入" + card_num.getHint().toString());
            return;
        }
        name_str = name.getText().toString();
        if (name_str.equals("")) {
            TShow.makeText(this, "请输入" + name.getHint());
            return;
        }
        bank_name_str = bank_name.getText().toString();
        if (bank_name_str.equals("")) {
            TShow.makeText(this, "请填写开户行");
            return;
        }
        money_str = money.getText().toString();
        if (money_str.equals("")) {
            TShow.makeText(this, "请输入提现金额");
            return;
        }
        code_str = code.getText().toString();
        if (code_str.equals("")) {
            TShow.makeText(this, "请输入验证码");
            return;
        }
        commitData();
    }

    /**
     * 提交数据
     */
    private void commitData() {

        String url = UrlManager.getInstance().TX();
        Map<String, String> map = new HashMap<>();
        map.put("account_type", payType);
        map.put("account_bank", card_num_str);
        map.put("account_name", name_str);
        map.put("bank_name", bank_name_str);
        map.put("money", money_str);
        map.put("mobile_code", code_str);

        // Hands this activity to the shared client instance before posting, as getData also does.
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errMsg) {
                L.e("提现fail:" + errMsg);
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status 1 counts as success and closes the screen. Any other status
                    // shows the server's msg text, and a body without these keys is only logged.
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(TXActivity.this, "提交成功");
                        finish();
                    } else {
                        TShow.makeText(TXActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * 倒计时60s
     */
    private void sendmsg() {
        // Blocks the button two ways, no clicks and no listener, for the whole wait. onFinish
        // restores both.
        getsms.setClickable(false);
        getsms.setOnClickListener(null);
        getsms.setBackgroundResource(R.drawable.btn_grey);

        // 60 000 ms in total with 1 000 ms ticks. Each tick shows the whole seconds left, so 59
        // 999 ms left shows 59.
        CountDownTimer countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                getsms.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                getsms.setText("获取验证码");
                getsms.setBackgroundResource(R.drawable.borde_grey);
                getsms.setClickable(true);
                // Reattaches this activity as the listener, since onClick picks its action by the
                // view id.
                getsms.setOnClickListener(TXActivity.this);
            }
        };
        countDownTimer.start();
    }

    /**
     * 获取验证码
     */
    private void sendSms() {

        String url = UrlManager.getInstance().sendSms();
        Map<String, String> map = new HashMap<>();
        map.put("type", "user_auth");
        // The same timestamp string is sent as time and is hashed into sign, so both must come
        // from this one value.
        String currentTimeMillis = String.valueOf(System.currentTimeMillis());
        // sign is the 16 characters at indexes 8 to 23 of the MD5 string of a fixed prefix
        // followed by the timestamp. substring throws if that string has fewer than 24 characters.
        String md5 = MD5Utils.getMD5("SMS_SIGN_SALT" + currentTimeMillis).substring(8, 24);
        map.put("sign", md5);
        map.put("time", currentTimeMillis);

        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errMsg) {
                L.e("sendSms_fail" + errMsg);
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a success answer starts the countdown, so after a failed send the
                    // button can be tapped again at once.
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(TXActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        sendmsg();
                    } else {
                        TShow.makeText(TXActivity.this, jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void getData() {
        // Posts an empty form to fetch the payout account saved earlier, if any.
        String url = UrlManager.getInstance().TX_cardinfo();
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errMsg) {
                L.e("银行信息fail:" + errMsg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        // opt returns without throwing when data is missing or is not an object,
                        // such as an empty array. In that case nothing is filled.
                        if (jsonObject.opt("data") instanceof JSONObject) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // getString throws JSONException for a missing key, which stops
                            // filling at that field while the fields set before it stay.
                            if (data.getString("account_type") != null) {
                                // payType must be set before showEdit, which reads it to pick the
                                // mode. Because showEdit also clears the account fields, the saved
                                // values are filled only after it returns.
                                payType = data.getString("account_type");
                                showEdit();
                            }
                            if (data.getString("account_bank") != null) {
                                card_num.setText(data.getString("account_bank"));
                            }
                            if (data.getString("account_name") != null) {
                                name.setText(data.getString("account_name"));
                            }
                            if (data.getString("bank_name") != null) {
                                bank_name.setText(data.getString("bank_name"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
