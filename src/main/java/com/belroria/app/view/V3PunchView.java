/*
 * Builds a horizontally scrolling punch calendar. setupMinDate turns a start date into a flat list
 * of month models, from the year before that date through `past` years after it, and passes the
 * list to PunchMonthAdapter, which reverses it so the latest month is at position 0. Each month
 * item hosts its own grid RecyclerView driven by PunchDayAdapter: one column per week, with
 * leading placeholder cells that align the first day with its weekday. setupSelectedPunch and
 * scrollToToday both read the adapter's list, so setupMinDate must run first. Day models are
 * changed in place and redrawn through notifyDataSetChanged.
 */
package com.belroria.app.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belroria.app.R;
import com.belroria.app.bean.PunchDay;
import com.belroria.app.bean.PunchHeaderInfo;
import com.belroria.app.bean.PunchMonth;
import com.belroria.app.bean.PunchYear;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class V3PunchView extends FrameLayout {
    private PunchMonthAdapter punchAdapter;
    private RecyclerView punchRv;
    /**
     * Months per year; December's number also decides which month item shows the year label.
     */
    public static final int MONTH_OF_YEAR = 12;
    /**
     * Days per week, used as the span count of every month's day grid, so each grid column holds
     * one week.
     */
    public static final int WEEK_OF_MONTH = 7;

    public V3PunchView(@NonNull Context context) {
        this(context, null);
    }

    public V3PunchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public V3PunchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMomoPunchView(context);
    }

    /**
     * Shared by every constructor: inflates the layout into this view and makes the outer list
     * scroll horizontally, so months sit side by side.
     */
    private void initMomoPunchView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_punch_v3, this, true);
        punchRv = findViewById(R.id.rv_view_punch);
        punchRv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    /**
     * Limited to API 21 and up, matching the four-argument FrameLayout constructor it calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public V3PunchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMomoPunchView(context);
    }

    /**
     * Covers the join year plus one year on each side of it.
     */
    public void setupMinDate(Date minDate) {
        setupMinDate(minDate, 1);
    }

    /**
     * Builds year models for joinYear-1 through joinYear+past, past+2 years in total; with past 1
     * that gives 36 month items plus one join header item, 37 in all. Each call replaces the
     * adapter, which discards any marks set by setupSelectedPunch.
     */
    public void setupMinDate(Date minDate, int past) {
        Calendar jaCal = Calendar.getInstance();
        // DAY_OF_WEEK still returns 1 for Sunday through 7 for Saturday, and the header offset in
        // the adapter relies on that numbering.
        jaCal.setFirstDayOfWeek(Calendar.SUNDAY);
        jaCal.setTime(minDate);
        int joinYear = jaCal.get(Calendar.YEAR);
        int joinMonth = jaCal.get(Calendar.MONTH) + 1;
        int joinDay = jaCal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = jaCal.get(Calendar.DAY_OF_WEEK);
        PunchHeaderInfo headerInfo = new PunchHeaderInfo();
        headerInfo.dayOfWeek = dayOfWeek;
        headerInfo.joinDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(minDate);


        // Capacity matches the past+2 years the loop below produces.
        List<PunchYear> punchAfters = new ArrayList<>(past + 2);
        for (int i = -1; i < past + 1; i++) {
            PunchYear punchAfter = new PunchYear();
            int year = joinYear + i;
            punchAfter.year = year;
            List<PunchMonth> months = new ArrayList<>();
            for (int m = 1; m < MONTH_OF_YEAR + 1; m++) {
                PunchMonth punchMonth = new PunchMonth();
                punchMonth.year = year;
                punchMonth.month = m;
                int maxDay = getMaxDayByYearMonth(year, m);
                punchMonth.maxDays = maxDay;
                int startDay = 1;
                // The join month starts at the join day, so earlier days of that month get no
                // cells. A separate header item flagged isJoin is added just before it; after the
                // adapter reverses the list, the header sits between the join month and the month
                // before it.
                if (year == joinYear && m == joinMonth) {
                    startDay = joinDay;
                    PunchMonth pm = new PunchMonth();
                    pm.isJoin = true;
                    pm.headerInfo = headerInfo;
                    months.add(pm);
                }
                //标记无用月
                punchMonth.isPlaceHolder = year < joinYear || year == joinYear && m < joinMonth;
                List<PunchDay> punchDays = new ArrayList<>();
                for (int d = startDay; d < maxDay + 1; d++) {
                    PunchDay dayPunch = new PunchDay();
                    //初始空白填充
                    if (d == startDay) {
                        // Leading blanks are added only once, before the first real day. For the
                        // join month that day is the join day, so the padding aligns the join day
                        // rather than the 1st.
                        Calendar cal = Calendar.getInstance();
                        cal.setFirstDayOfWeek(Calendar.SUNDAY);
                        cal.set(year, m - 1, d);
                        int week = cal.get(Calendar.DAY_OF_WEEK);
                        // Converts DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Sunday-based index
                        // from 0 to 6; the Sunday branch gives 0, the same as week - 1. Example: a
                        // Wednesday returns 4, which adds 3 placeholder cells so the day lands in
                        // the fourth row.
                        week = week == Calendar.SUNDAY ? Calendar.SUNDAY - 1 : week - 1;
                        for (int em = 0; em < week; em++) {
                            PunchDay placeholderDay = new PunchDay();
                            placeholderDay.isPlaceholder = true;
                            punchDays.add(placeholderDay);
                        }
                    }
                    // Only the join day is marked start, and the day adapter draws that mark ahead
                    // of any other state.
                    dayPunch.start = year == joinYear && m == joinMonth && d == joinDay;
                    dayPunch.year = year;
                    dayPunch.month = m;
                    dayPunch.day = d;
                    punchDays.add(dayPunch);
                }
                punchMonth.days = punchDays;
                months.add(punchMonth);
            }
            punchAfter.months = months;
            punchAfters.add(punchAfter);
        }
        // Flattens the years into one chronological month list, which the adapter constructor then
        // reverses in place.
        List<PunchMonth> punchMonths = new ArrayList<>();
        for (int i = 0; i < punchAfters.size(); i++) {
            PunchYear punchYear = punchAfters.get(i);
            punchMonths.addAll(punchYear.months);
        }
        punchAdapter = new PunchMonthAdapter(punchMonths);
        punchRv.setAdapter(punchAdapter);
    }

    /**
     * Returns the number of days in a 1-based month via getActualMaximum. Day 1 is set so that a
     * current day of 29 to 31 cannot push the date into the next month; for example, day 31 with
     * month 2 would resolve to March and report 31.
     */
    private int getMaxDayByYearMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Copies about_class, finish and isToday from each entry onto the matching day model, found
     * through its "yyyy-MM-dd" sgin_at string; start and other fields stay untouched. It reads the
     * adapter's list directly, so setupMinDate must come first. A null or empty list returns
     * without a redraw.
     */
    public void setupSelectedPunch(List<PunchDay> selectedPunch) {
        if (selectedPunch == null || selectedPunch.size() == 0) {
            return;
        }
        List<PunchMonth> punchMonths = punchAdapter.getData();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // One Calendar is reused across entries, and each parse overwrites its time.
        Calendar calendar = Calendar.getInstance();
        out:
        for (PunchDay day : selectedPunch) {
            String sign_at = day.sgin_at;
            int year;
            int month;
            int dayOfMonth;
            try {

                calendar.setTime(sdf.parse(sign_at));
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                // An unparsable date stops the whole loop, so later entries are not applied;
                // entries already applied are still redrawn below.
                break;
            }
            // Dates outside the built range, or before the join day within the join month, match
            // no day and are skipped silently.
            for (PunchMonth punchMonth : punchMonths) {
                if (punchMonth.year == year && punchMonth.month == month) {
                    for (PunchDay punchDay : punchMonth.days) {
                        if (punchDay.day == dayOfMonth) {
                            punchDay.about_class = day.about_class;
                            punchDay.finish = day.finish;
                            punchDay.isToday = day.isToday;
                            // The first match ends the search for this entry and moves on to the
                            // next one.
                            continue out;
                        }
                    }
                }
            }
        }
        // Makes one full redraw: the outer adapter rebinds each month, which builds a fresh day
        // adapter over the updated models.
        punchAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the current year and month in the reversed list and scrolls to that position. If the
     * current month lies outside the built range, nothing happens. This also needs setupMinDate to
     * have run.
     */
    public void scrollToToday() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        List<PunchMonth> punchMonths = punchAdapter.getData();
        for (int i = 0; i < punchMonths.size(); i++) {
            PunchMonth punchMonth = punchMonths.get(i);
            if (punchMonth.year == year && punchMonth.month == month) {
                punchRv.scrollToPosition(i);
                break;
            }
        }
    }


    /**
     * Outer adapter with one item per month plus the join header item; the isJoin flag picks
     * between the two view types.
     */
    static class PunchMonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Two distinct view type ids; their values only need to differ.
         */
        private final static int ITEM_TYPE_JOIN = 807;
        private final static int ITEM_TYPE_NORMAL = 808;
        List<PunchMonth> months;

        public List<PunchMonth> getData() {
            return months;
        }

        /**
         * Reverses the caller's list in place rather than copying it, so getData, scrollToToday
         * and setupSelectedPunch all see newest-first order.
         */
        PunchMonthAdapter(List<PunchMonth> months) {
            Collections.reverse(months);
            this.months = months;
        }

        @Override
        public int getItemViewType(int position) {
            return months.get(position).isJoin ? ITEM_TYPE_JOIN : ITEM_TYPE_NORMAL;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_JOIN) {
                return new PunchHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_header, parent, false));
            }
            return new PounchMonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_v3, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PunchMonth punchMonth = months.get(position);
            // Placeholder months become INVISIBLE rather than GONE, so they keep their width.
            // Visibility is set on every bind because holders are recycled.
            holder.itemView.setVisibility(punchMonth.isPlaceHolder ? View.INVISIBLE : View.VISIBLE);
            if (holder.getItemViewType() == ITEM_TYPE_JOIN) {
                PunchHeaderViewHolder viewHolder = (PunchHeaderViewHolder) holder;
                TextView punchHeaderTv = viewHolder.punchHeaderTv;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) punchHeaderTv.getLayoutParams();
                // Moves the header label down one 16dp step per weekday after Sunday, from a
                // 38.5dp base; for example, a Wednesday join (dayOfWeek 4) gives 38.5dp + 3 ×
                // 16dp.
                params.topMargin = SizeUtils.dp2px(38.5f) + (punchMonth.headerInfo.dayOfWeek - 1) * SizeUtils.dp2px(16);
                viewHolder.punchHeaderTimeTv.setText(punchMonth.headerInfo.joinDate);
                punchHeaderTv.setLayoutParams(params);
            } else if (holder.getItemViewType() == ITEM_TYPE_NORMAL) {
                PounchMonthViewHolder viewHolder = (PounchMonthViewHolder) holder;
                // The year label shows only on December items.
                viewHolder.yearTv.setVisibility(punchMonth.month == MONTH_OF_YEAR ? View.VISIBLE : View.INVISIBLE);
                viewHolder.yearTv.setText(String.valueOf(punchMonth.year));
                // Month number followed by the R.string.yue suffix.
                viewHolder.monthTv.setText(MessageFormat.format("{0}{1}", punchMonth.month, holder.itemView.getResources().getString(R.string.yue)));
                // Each bind creates a new horizontal grid with 7 spans and reverseLayout true.
                // Cells fill columns of seven, one column per week, laid out from the far end of
                // the horizontal axis.
                viewHolder.monthRv.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), WEEK_OF_MONTH, RecyclerView.HORIZONTAL, true));
                viewHolder.monthRv.setAdapter(new PunchDayAdapter(punchMonth.days));
            }
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        static class PounchMonthViewHolder extends RecyclerView.ViewHolder {
            private final TextView yearTv;
            private final TextView monthTv;
            private final RecyclerView monthRv;

            PounchMonthViewHolder(@NonNull View itemView) {
                super(itemView);
                yearTv = itemView.findViewById(R.id.tv_item_punch_year);
                monthTv = itemView.findViewById(R.id.tv_item_punch_month);
                monthRv = itemView.findViewById(R.id.rv_item_punch_month);
            }
        }

        static class PunchHeaderViewHolder extends RecyclerView.ViewHolder {
            private final TextView punchHeaderTv;
            private final TextView punchHeaderTimeTv;

            PunchHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                punchHeaderTv = itemView.findViewById(R.id.tv_item_punch_header);
                punchHeaderTimeTv = itemView.findViewById(R.id.tv_item_punch_header_time);
            }
        }
    }

    static class PunchDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<PunchDay> punchDays;

        /**
         * Shares the month's day list instead of copying it, so changes made by setupSelectedPunch
         * appear once the outer adapter rebinds.
         */
        PunchDayAdapter(List<PunchDay> punchDays) {
            this.punchDays = punchDays;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PunchDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_day, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PunchDayViewHolder dayViewHolder = (PunchDayViewHolder) holder;
            PunchDay punchDay = punchDays.get(position);
            // A listener is set on every bind so a recycled cell never keeps a previous day's
            // listener. Placeholder cells ignore clicks; other cells toast their date.
            dayViewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!punchDay.isPlaceholder)
                        ToastUtils.showShort(punchDay.year + "年" + punchDay.month + "月" + punchDay.day + "日");
                }
            });
            // States take precedence in this order: start mark, then today, then the about_class
            // and finish combinations, then a blank for placeholders. Every branch sets both
            // images' visibility because holders are recycled.
            if (punchDay.start) {
                dayViewHolder.firstIv.setVisibility(View.VISIBLE);
                dayViewHolder.secondIv.setVisibility(View.GONE);
                dayViewHolder.firstIv.setImageResource(R.mipmap.sign_jiaru);
            } else if (punchDay.isToday) {
                dayViewHolder.firstIv.setVisibility(View.VISIBLE);
                dayViewHolder.secondIv.setVisibility(View.GONE);
                dayViewHolder.firstIv.setImageResource(R.mipmap.sign_jintian);
            } else {
                if (!punchDay.isPlaceholder) {
                    if (punchDay.about_class == 1) {
                        // about_class 1 together with finish 2 is the only case that shows both
                        // half images at once.
                        if (punchDay.finish == 2) {
                            dayViewHolder.secondIv.setVisibility(View.VISIBLE);
                            dayViewHolder.firstIv.setVisibility(View.VISIBLE);
                            dayViewHolder.firstIv.setImageResource(R.mipmap.sign_yiyuyue_half);
                            dayViewHolder.secondIv.setImageResource(R.mipmap.sign_yixuewan_half);
                        } else {
                            dayViewHolder.firstIv.setVisibility(View.VISIBLE);
                            dayViewHolder.secondIv.setVisibility(View.GONE);
                            dayViewHolder.firstIv.setImageResource(R.mipmap.sign_yiyuyue);
                        }
                    } else {
                        if (punchDay.finish == 2) {
                            dayViewHolder.secondIv.setVisibility(View.GONE);
                            dayViewHolder.firstIv.setVisibility(View.VISIBLE);
                            dayViewHolder.firstIv.setImageResource(R.mipmap.sign_yixuewan);
                        } else {
                            dayViewHolder.secondIv.setVisibility(View.GONE);
                            dayViewHolder.firstIv.setVisibility(View.VISIBLE);
                            dayViewHolder.firstIv.setImageResource(R.mipmap.sign_normal);
                        }
                    }
                } else {
                    dayViewHolder.secondIv.setVisibility(View.GONE);
                    dayViewHolder.firstIv.setVisibility(View.VISIBLE);
                    // Resource 0 clears the image while the view stays VISIBLE and keeps its space
                    // in the grid.
                    dayViewHolder.firstIv.setImageResource(0);
                }
            }
        }

        @Override
        public int getItemCount() {
            return punchDays.size();
        }

        static class PunchDayViewHolder extends RecyclerView.ViewHolder {
            private final ImageView firstIv;
            private final ImageView secondIv;

            PunchDayViewHolder(@NonNull View itemView) {
                super(itemView);
                firstIv = itemView.findViewById(R.id.iv_item_punch_day_first);
                secondIv = itemView.findViewById(R.id.iv_item_punch_day_second);
            }
        }
    }
}
