/*
 * Runs the second step of the child profile form: it edits name, birthday, grade and achievement
 * for the sex chosen on the previous screen and posts them to the save-children endpoint. The sex
 * arrives as the int extra select, defaulting to 1. An existing record may arrive as the
 * serializable extra data, which pre-fills the fields. checkStatus enables the save button only
 * while all four fields hold non-blank text, and it is called from each text watcher, after the
 * date pick and after pre-filling. Any reply to the save closes the screen, and a failure is only
 * logged.
 */
package com.belroria.app.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.ChildBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Child2Activity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_sex, iv_back, iv_bt;
    /**
     * Holds 1 or 2 as passed in; 1 shows the icon_nan image and anything else icon_nv, and the
     * value is sent unchanged as sex.
     */
    private int select;
    private TextView tv_birthday;
    private EditText et_name,et_level,et_grade;
    private ChildBean.DataBean dataBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child2);
        iv_sex = findViewById(R.id.iv_sex);
        iv_back = findViewById(R.id.iv_back);
        iv_bt = findViewById(R.id.iv_bt);
        tv_birthday = findViewById(R.id.tv_birthady);
        et_name=findViewById(R.id.et_name);
        et_level=findViewById(R.id.et_level);
        et_grade=findViewById(R.id.et_grade);
        // Starts disabled so an empty form can't be saved before checkStatus has run.
        iv_bt.setEnabled(false);
        iv_bt.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        select=getIntent().getIntExtra("select",1);
        // The extra is optional; without it every field starts empty.
        if (getIntent()!=null&&getIntent().getSerializableExtra("data")!=null){
            dataBean= (ChildBean.DataBean) getIntent().getSerializableExtra("data");
            et_name.setText(dataBean.getUsername());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // birthday is treated as seconds, so appending three zeros gives milliseconds for
            // Date: 1500000000 becomes 1500000000000, then formatted as yyyy-MM-dd. A non-numeric
            // value makes parseLong throw.
            String date = dataBean.getBirthday()+"000";
            tv_birthday.setText(format.format(new Date(Long.parseLong(date))));
            // grade fills et_level and achievement fills et_grade; the save request maps them back
            // the same way.
            et_level.setText(dataBean.getGrade());
            et_grade.setText(dataBean.getAchievement());
            // Pre-filled fields can already be complete, and the watchers aren't attached yet, so
            // the button state is checked here.
            checkStatus();
        }
        if (select==1)iv_sex.setImageResource(R.mipmap.icon_nan);
        else iv_sex.setImageResource(R.mipmap.icon_nv);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkStatus();
            }
        });
        et_level.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkStatus();
            }
        });
        et_grade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkStatus();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_bt:
                String url=UrlManager.getInstance().saveChildren();
                Map<String,String>map=new HashMap<>();
                // Values are trimmed before sending, and the birthday goes as the displayed text:
                // yyyy-MM-dd when pre-filled, or year-month-day without zero padding when set from
                // the picker.
                map.put("username",et_name.getText().toString().trim());
                map.put("birthday",tv_birthday.getText().toString().trim());
                map.put("sex",select+"");
                map.put("achievement",et_grade.getText().toString().trim());
                map.put("grade",et_level.getText().toString().trim());
                LogUtils.e(map.toString());
                LogUtils.e(new Date().toString());
                OkHttpUtils.getInstance().post(url, map, new BaseListener() {
                    @Override
                    public void onFailure(String e) {
                        LogUtils.e(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Closes on any server reply without checking its status.
                        LogUtils.e(response);
                        finish();
                    }
                });
                break;
            case R.id.tv_birthady:
                // The picker opens on today's date, not on the birthday already shown.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // the picker's month is zero-based
                        tv_birthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        checkStatus();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
                break;
        }

    }

    private void checkStatus() {
        // Each field is trimmed, so input of only whitespace counts as empty.
        if (et_name.getText().toString().trim().length()>0&&tv_birthday.getText().toString().trim().length()>0&&et_level.getText().toString().trim().length()>0&&et_grade.getText().toString().trim().length()>0){
            iv_bt.setEnabled(true);
        }else{
            iv_bt.setEnabled(false);
        }
    }
}
