/*
 * Renders a horizontally scrolling sign-in calendar. setupMinDate builds a year → month → day tree
 * starting at a given date, and three nested RecyclerView adapters draw it: a header, then one
 * item per year, each holding a row of months whose days fill seven-row grids. setupSelectedPunch
 * must run after setupMinDate, because it reads the adapter that call creates. It copies status
 * flags onto matching day nodes and refreshes the whole list. Year and month item widths come from
 * the number of seven-day columns each month needs, at 16dp per column.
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

public class MomoPunchView extends FrameLayout {

    private RecyclerView punchRv;
    private PunchAdapter punchAdapter;

    public MomoPunchView(@NonNull Context context) {
        this(context, null);
    }

    public MomoPunchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomoPunchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initMomoPunchView(context);

    }

    /**
     * Every constructor calls this. The outer list uses reverseLayout, so adapter position 0 (the
     * header) sits at the right end and later years extend to the left.
     */
    private void initMomoPunchView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_momo_punch, this);
        this.punchRv = findViewById(R.id.rv_view_punch);
        this.punchRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MomoPunchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initMomoPunchView(context);

    }

    /**
     * Shows the start year plus one following year.
     */
    public void setupMinDate(Date minDate) {
        setupMinDate(minDate, 1);
    }

    /**
     * Builds yearBefore + 1 years of data and installs them. The first call creates a
     * PunchAdapter; later calls replace the tree through setNewData. For example, minMonth 10 with
     * yearBefore 1 yields months 10 to 12 for the first year and 1 to 12 for the next.
     */
    public void setupMinDate(Date minDate, int yearBefore) {

        Calendar minCal = Calendar.getInstance();
        minCal.setTime(minDate);
        int minYear = minCal.get(Calendar.YEAR);
        // Calendar months are zero-based, but the tree stores months as 1 to 12.
        int minMonth = minCal.get(Calendar.MONTH) + 1;
        int minDay = minCal.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = minCal.get(Calendar.DAY_OF_WEEK);

        PunchHeaderInfo headerInfo = new PunchHeaderInfo();
        headerInfo.dayOfWeek = dayOfWeek;
        headerInfo.joinDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(minDate);

        List<PunchYear> punchYears = new ArrayList<>(yearBefore + 1);
        for (int y = 0; y < yearBefore + 1; y++) {
            PunchYear punchYear = new PunchYear();
            // Only the first year starts mid-year; later years start at month 1.
            int loopMonth = y == 0 ? minMonth : 1;
            int loopYear = minYear + y;
            punchYear.year = loopYear;

            List<PunchMonth> punchMonths = new ArrayList<>();
            for (int m = loopMonth; m < 13; m++) {

                PunchMonth punchMonth = new PunchMonth();
                punchMonth.year = loopYear;
                punchMonth.month = m;

                int maxDayOfMonth = getMaxDayByYearMonth(loopYear, m);
                // Only the very first month starts at minDay; every other month starts at day 1.
                int loopDay = y == 0 && m == loopMonth ? minDay : 1;
                punchMonth.maxDays = maxDayOfMonth;

                List<PunchDay> punchDays = new ArrayList<>();
                for (int d = loopDay; d < maxDayOfMonth + 1; d++) {

                    // Before the first real day of each month, placeholder cells are added to fix
                    // which row of the seven-row grid that day falls in. DAY_OF_WEEK runs from
                    // Sunday = 1 to Saturday = 7, and Saturday is mapped to 0. So a month
                    // beginning on a Wednesday gets 4 placeholders, on a Sunday 1, and on a
                    // Saturday none.
                    if (d == loopDay) {
                        Calendar tempCal = Calendar.getInstance();
                        // Passes m - 1 because Calendar months are zero-based.
                        tempCal.set(loopYear, m - 1, loopDay);
                        int week = tempCal.get(Calendar.DAY_OF_WEEK);

                        week = week == Calendar.SATURDAY ? 0 : week;

                        for (int k = 0; k < week; k++) {
                            PunchDay placeholderDay = new PunchDay();
                            placeholderDay.isPlaceholder = true;
                            punchDays.add(placeholderDay);
                        }
                    }

                    PunchDay punchDay = new PunchDay();
                    // In the first year only, start marks the first real day of each month: minDay
                    // for the opening month, day 1 after that. Later years leave it unset.
                    if (y == 0) {
                        punchDay.start = loopDay == d;
                    }
                    punchDay.year = loopYear;
                    punchDay.month = m;
                    punchDay.day = d;
                    punchDays.add(punchDay);

                }

                punchMonth.days = punchDays;
                punchMonths.add(punchMonth);

            }

            // Within each year, months are stored newest first, e.g. 12, 11, 10.
            Collections.reverse(punchMonths);
            punchYear.months = punchMonths;
            punchYears.add(punchYear);
        }

        if (punchAdapter == null) {
            punchAdapter = new PunchAdapter(punchYears);
            punchRv.setAdapter(punchAdapter);
        } else {
            punchAdapter.setNewData(punchYears);
        }

    }

    /**
     * Returns the day count of a 1-based month, e.g. 29 for month 2 of a leap year. DATE is set to
     * 1 first so that the current day number (say 31) cannot roll a shorter target month into the
     * next month before getActualMaximum reads it.
     */
    private int getMaxDayByYearMonth(int year, int month) {
        Calendar tempCal = Calendar.getInstance();

        tempCal.set(Calendar.DATE, 1);
        tempCal.set(Calendar.YEAR, year);
        tempCal.set(Calendar.MONTH, month - 1);

        return tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Each record's sgin_at must be yyyy-MM-dd. Its about_class, finish and isToday are copied
     * onto the day node with the same year, month and day. Records outside the built range match
     * nothing and are ignored.
     */
    public void setupSelectedPunch(List<PunchDay> punchDays) {

        // Null or empty input leaves the calendar untouched and skips the refresh.
        if (punchDays == null || punchDays.size() == 0) {
            return;
        }

        List<PunchYear> punchYears = punchAdapter.getData();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar tempCal = Calendar.getInstance();
        for (PunchDay punchDay : punchDays) {

            String signAt = punchDay.sgin_at;
            try {

                tempCal.setTime(format.parse(signAt));
                int year = tempCal.get(Calendar.YEAR);
                int month = tempCal.get(Calendar.MONTH) + 1;
                int day = tempCal.get(Calendar.DAY_OF_MONTH);

                for (PunchYear punchYear : punchYears) {
                    if (punchYear.year == year) {
                        for (PunchMonth punchMonth : punchYear.months) {
                            if (punchMonth.month == month) {
                                // The break only leaves this day loop; the year and month loops
                                // keep scanning.
                                for (PunchDay pDay : punchMonth.days) {
                                    if (pDay.day == day) {
                                        pDay.about_class = punchDay.about_class;
                                        pDay.finish = punchDay.finish;
                                        pDay.isToday = punchDay.isToday;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                // A record that fails to parse ends the loop, so later records are not applied.
                // Records already matched are still shown by the refresh below.
                break;
            }

        }

        // Day flags were changed in place, so a full refresh is needed for the nested adapters to
        // rebind.
        punchAdapter.notifyDataSetChanged();

    }

    public static final int WEEK_OF_MONTH = 7;
    public static final int MONTH_OF_YEAR = 12;

    /**
     * The outer adapter puts the header at position 0. Positions 1 to n map to punchYears index
     * position - 1, which is why getItemCount adds one.
     */
    static class PunchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_PUNCH = 100;
        private static final int TYPE_HEADER = 200;

        List<PunchYear> punchYears;

        PunchAdapter(List<PunchYear> punchYears) {
            this.punchYears = punchYears;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new PunchHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_header, parent, false));
            }
            return new PunchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            Context context = holder.itemView.getContext();

            if (holder instanceof PunchHeaderViewHolder) {

                TextView punchHeaderTv = ((PunchHeaderViewHolder) holder).punchHeaderTv;

                ViewGroup.LayoutParams params = punchHeaderTv.getLayoutParams();

                punchHeaderTv.setLayoutParams(params);

            } else {

                PunchYear punchYear = punchYears.get(position - 1);

                PunchViewHolder punchViewHolder = (PunchViewHolder) holder;

                // The item width is the sum of each month's week columns at 16dp each. A month
                // with 3 placeholders and 31 days has 34 cells, which needs 5 columns of seven, so
                // it adds 80dp.
                int width = 0;
                for (int m = 0; m < punchYear.months.size(); m++) {
                    List<PunchDay> days = punchYear.months.get(m).days;
                    int weekColumns = days.size() % WEEK_OF_MONTH == 0 ? days.size() / WEEK_OF_MONTH : days.size() / WEEK_OF_MONTH + 1;
                    width += weekColumns * SizeUtils.dp2px(16);
                }

                ViewGroup.LayoutParams layoutParams = punchViewHolder.itemView.getLayoutParams();
                layoutParams.width = width;

                punchViewHolder.itemView.setLayoutParams(layoutParams);

                punchViewHolder.yearTv.setText(String.valueOf(punchYear.year));
                // A fresh layout manager and month adapter are set on every bind, so a recycled
                // holder shows the current year's months.
                punchViewHolder.punchMonthRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                punchViewHolder.punchMonthRv.setAdapter(new PunchMonthAdapter(punchYear.months));

            }

        }

        @Override
        public int getItemCount() {
            return punchYears.size() + 1;
        }

        /**
         * Replaces the whole tree. getData returns this same list, which setupSelectedPunch edits
         * in place.
         */
        public void setNewData(List<PunchYear> punchYears) {
            this.punchYears = punchYears;
            notifyDataSetChanged();
        }

        public List<PunchYear> getData() {
            return punchYears;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_PUNCH;
        }

        static class PunchViewHolder extends RecyclerView.ViewHolder {

            private final TextView yearTv;
            private final RecyclerView punchMonthRv;

            PunchViewHolder(@NonNull View itemView) {
                super(itemView);
                yearTv = itemView.findViewById(R.id.tv_item_punch_year);
                punchMonthRv = itemView.findViewById(R.id.rv_item_punch_month);
            }
        }

        static class PunchHeaderViewHolder extends RecyclerView.ViewHolder {

            private final TextView punchHeaderTv;
            private final TextView punchHeaderTimeTv;

            PunchHeaderViewHolder(@NonNull View headerView) {
                super(headerView);

                this.punchHeaderTv = itemView.findViewById(R.id.tv_item_punch_header);
                this.punchHeaderTimeTv = itemView.findViewById(R.id.tv_item_punch_header_time);

            }
        }

    }

    /**
     * The middle adapter has one item per month, laid out left to right in stored order (newest
     * first).
     */
    static class PunchMonthAdapter extends RecyclerView.Adapter<PunchMonthAdapter.PounchMonthViewHolder> {

        List<PunchMonth> months;

        PunchMonthAdapter(List<PunchMonth> months) {
            this.months = months;
        }

        @NonNull
        @Override
        public PunchMonthAdapter.PounchMonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PounchMonthViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_month, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PunchMonthAdapter.PounchMonthViewHolder holder, int position) {

            PunchMonth punchMonth = months.get(position);

            List<PunchDay> days = punchMonth.days;
            int size = days.size();
            // Uses the same ceiling division as the year width, so the month widths add up to the
            // year item's width.
            int count = size % WEEK_OF_MONTH == 0 ? size / WEEK_OF_MONTH : size / WEEK_OF_MONTH + 1;
            int width = count * SizeUtils.dp2px(16);

            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = width;

            holder.itemView.setLayoutParams(layoutParams);

            // The label is the month number followed by the string resource yue.
            holder.monthTv.setText(MessageFormat.format("{0}{1}", punchMonth.month, holder.itemView.getResources().getString(R.string.yue)));
            // Seven rows per column, laid out in reverse. The padding added in setupMinDate
            // decides which row each month's first day lands in.
            holder.monthRv.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), WEEK_OF_MONTH, GridLayoutManager.HORIZONTAL, true));
            holder.monthRv.setAdapter(new PunchDayAdapter(punchMonth.days));

        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        static class PounchMonthViewHolder extends RecyclerView.ViewHolder {

            private final TextView monthTv;
            private final RecyclerView monthRv;

            PounchMonthViewHolder(@NonNull View itemView) {
                super(itemView);
                monthTv = itemView.findViewById(R.id.tv_item_punch_month);
                monthRv = itemView.findViewById(R.id.rv_item_punch_month);
            }
        }

    }

    /**
     * The innermost adapter has one cell per PunchDay, placeholders included.
     */
    static class PunchDayAdapter extends RecyclerView.Adapter<PunchDayAdapter.PunchDayViewHolder> {

        List<PunchDay> punchDays;

        PunchDayAdapter(List<PunchDay> punchDays) {
            this.punchDays = punchDays;
        }

        @NonNull
        @Override
        public PunchDayAdapter.PunchDayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PunchDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_day, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PunchDayAdapter.PunchDayViewHolder holder, int position) {

            final PunchDay punchDay = punchDays.get(position);

            // Placeholders ignore clicks; real days show their date as a short toast.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!punchDay.isPlaceholder) {
                        ToastUtils.showShort(punchDay.year + "年" + punchDay.month + "月" + punchDay.day + "日");
                    }

                }
            });

            // isToday takes precedence over the booking and completion flags. Each branch sets the
            // visibility of both icons because holders are recycled and may still carry a previous
            // day's state.
            if (punchDay.isToday) {
                //今天
                holder.firstIv.setVisibility(View.VISIBLE);
                holder.secondIv.setVisibility(View.GONE);
                holder.firstIv.setImageResource(R.mipmap.sign_jintian);
            } else if (!punchDay.isPlaceholder) {
                //非占位符
                if (punchDay.about_class == 1) {
                    // Here and in the branch below, finish == 2 counts as completed. Other finish
                    // values fall through to the reserved-only or normal icon.
                    if (punchDay.finish == 2) {
                        //预约和完课一起
                        holder.secondIv.setVisibility(View.VISIBLE);
                        holder.firstIv.setVisibility(View.VISIBLE);
                        holder.firstIv.setImageResource(R.mipmap.sign_yiyuyue_half);
                        holder.secondIv.setImageResource(R.mipmap.sign_yixuewan_half);
                    } else {
                        holder.firstIv.setVisibility(View.VISIBLE);
                        holder.secondIv.setVisibility(View.GONE);
                        holder.firstIv.setImageResource(R.mipmap.sign_yiyuyue);
                    }
                } else {
                    if (punchDay.finish == 2) {
                        holder.secondIv.setVisibility(View.GONE);
                        holder.firstIv.setVisibility(View.VISIBLE);
                        holder.firstIv.setImageResource(R.mipmap.sign_yixuewan);
                    } else {
                        holder.secondIv.setVisibility(View.GONE);
                        holder.firstIv.setVisibility(View.VISIBLE);
                        holder.firstIv.setImageResource(R.mipmap.sign_normal);
                    }
                }
            } else {
                holder.secondIv.setVisibility(View.GONE);
                holder.firstIv.setVisibility(View.VISIBLE);
                // Resource 0 clears the image, so a recycled holder shows an empty placeholder
                // cell.
                holder.firstIv.setImageResource(0);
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
                this.firstIv = itemView.findViewById(R.id.iv_item_punch_day_first);
                this.secondIv = itemView.findViewById(R.id.iv_item_punch_day_second);
            }
        }

    }

}
