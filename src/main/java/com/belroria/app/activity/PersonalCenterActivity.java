/*
 * Shows the signed-in user's profile: a check-in calendar, avatar, name with a membership icon,
 * invite code and a row of brand shortcuts. onCreate prepares a transparent status bar, pads the
 * root layout below it and calls getPersonalData once. That method posts to the userInfo endpoint.
 * On a status-1 response while the screen still exists, it fills every view from the single
 * UserInfo object. A failed request leaves the screen blank and is not retried.
 */
package com.belroria.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.MomoIntent;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.base.MomoBaseAdapter;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.PunchDay;
import com.belroria.app.bean.UserInfo;
import com.belroria.app.view.V3PunchView;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PersonalCenterActivity extends AppCompatActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CommonMethod.transparencyBar(this);
    CommonMethod.setStatusBarTextColor(this, true);
    setContentView(R.layout.activity_personal_center);
    RelativeLayout rl_activity_personal = findViewById(R.id.rl_activity_personal);
    // With a transparent status bar the layout would otherwise draw under it; the top padding
    // equals the bar's height.
    rl_activity_personal.setPadding(0, CommonMethod.getStatusBarHeight(this), 0, 0);
    findViewById(R.id.iv_activity_personal_back).setOnClickListener(v -> finish());

    getPersonalData();
  }

  private void getPersonalData() {
    OkHttpUtils.getInstance().post(UrlManager.getInstance().userInfo(), new HashMap<>(),
        new BaseListener() {
          @Override public void onFailure(String error) {

          }

          @SuppressLint("SimpleDateFormat") @Override public void onResponse(String result) {
            LogUtils.e(result);
            // The TypeToken keeps the generic UserInfo argument, which a plain class literal would
            // lose to erasure, so data comes back typed as UserInfo.
            MomoResponse<UserInfo> momoResponse = new Gson().fromJson(result, new TypeToken<MomoResponse<UserInfo>>() {
            }.getType());
            // Any status other than 1, or a screen already left, leaves the screen unpopulated.
            if (momoResponse.status == 1 && !isDestroyed()) {
              UserInfo punchData = momoResponse.data;
              V3PunchView punch_view =
                  findViewById(R.id.mpv_activity_personal_center);
              try {
                // registration date
                Date oldDate = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss",Locale.getDefault()).parse(punchData.reg_time);
                // The earliest date the calendar offers comes from reg_time; the second argument
                // is passed to V3PunchView as it stands.
                punch_view.setupMinDate(oldDate, 5);
              } catch (ParseException e) {
                // If reg_time does not fit the pattern, the calendar starts at today instead.
                punch_view.setupMinDate(new Date());
              }
              // Today is appended to the server's check-in list, which this changes in place, so
              // the view can mark it alongside the days already signed.
              PunchDay punchDay = new PunchDay();
              punchDay.isToday = true;
              punchDay.sgin_at =
                  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
              punchData.punch_list.add(punchDay);
              //本月签到日期和今日日期标注出来
              punch_view.setupSelectedPunch(punchData.punch_list);
              //滑动到今日
              punch_view.scrollToToday();
              Glide.with(PersonalCenterActivity.this)
                  .load(punchData.head_pic)
                  .apply(RequestOptions.circleCropTransform())
                  .into((ImageView) findViewById(R.id.iv_activity_personal_avatar));
              ((TextView) findViewById(R.id.tv_activity_personal_name)).setText(
                  punchData.nickname);
              // Level 0 picks the pthy icon, 1 the hjhy icon, and any other value, e.g. 2 or -1,
              // falls through to the zshy icon, drawn at the right of the name.
              int rsid = punchData.vip_level == 0
                  ? R.mipmap.icon_task_pthy
                  : (punchData.vip_level == 1 ? R.mipmap.icon_task_hjhy : R.mipmap.icon_task_zshy);
              ((TextView) findViewById(R.id.tv_activity_personal_name)).setCompoundDrawablesWithIntrinsicBounds(
                  0, 0, rsid, 0);
              // With a null or empty code the field keeps its layout text.
              if (!TextUtils.isEmpty(punchData.invite_code)) {
                ((TextView) findViewById(R.id.tv_activity_personal_code)).setText(
                    String.format("邀请码：%s", punchData.invite_code));
              }
              RecyclerView recyclerView =
                  findViewById(R.id.rv_activity_personal_center);
              // Span count equals the number of brands, so all of them sit in one row; e.g. 4
              // brands give 4 columns.
              recyclerView.setLayoutManager(
                  new GridLayoutManager(PersonalCenterActivity.this,
                      punchData.brand.size()));
              MomoBaseAdapter<UserInfo.Brand> momoBaseAdapter =
                  new MomoBaseAdapter<UserInfo.Brand>(R.layout.item_personal_center,
                      punchData.brand) {
                    @Override protected void convert(@NonNull BaseViewHolder holder,
                        UserInfo.Brand brand) {
                      // Each cell shows the brand's icon and title; clicks are handled by
                      // position, not by brand data.
                      Glide.with(holder.itemView.getContext())
                          .load(brand.icon)
                          .into((ImageView) holder.itemView.findViewById(
                              R.id.iv_item_personal));
                      ((TextView) holder.itemView.findViewById(
                          R.id.tv_item_personal)).setText(brand.title);
                    }
                  };
              momoBaseAdapter.setOnItemClickListener(
                  new BaseQuickAdapter.OnItemClickListener() {
                    @Override public void onItemClick(BaseQuickAdapter adapter, View view,
                        int position) {
                      // Positions 0, 1 and 2 open CourseListActivity with type "2", "1" and "3" in
                      // that order, position 3 opens LikeActivity, and any later position does
                      // nothing. Reordering the brands on the server therefore changes where each
                      // cell leads.
                      if (position == 0) {
                        new MomoIntent(PersonalCenterActivity.this).putExtra("type", "2")
                            .startActivity(CourseListActivity.class);
                      } else if (position == 1) {
                        new MomoIntent(PersonalCenterActivity.this).putExtra("type", "1")
                            .startActivity(CourseListActivity.class);
                      } else if (position == 2) {
                        new MomoIntent(PersonalCenterActivity.this).putExtra("type", "3")
                            .startActivity(CourseListActivity.class);
                      } else if (position == 3) {
                        new MomoIntent(PersonalCenterActivity.this).startActivity(
                            LikeActivity.class);
                      }
                    }
                  });
              recyclerView.setAdapter(momoBaseAdapter);
            }
          }
        });
  }
}
