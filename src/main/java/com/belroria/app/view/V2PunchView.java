/*
 * Shows a scrollable check-in calendar: a pager with one page per year, each page a horizontal
 * list of months, and each month a seven-row grid of day cells. setupMinDate must be called first.
 * It builds the year, month and day model from a start date and installs or refreshes the pager
 * adapter, which stores the list with the newest year first. setupSelectedPunch then copies
 * booking and completion flags from dated records onto matching days, and scrollToToday turns to
 * the current year and month. Every model change is shown by notifying the pager, which rebuilds
 * all pages with fresh month and day adapters.
 */
package com.belroria.app.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

/**
 * Holds one pager. The adapter field stays null until the first setupMinDate call, and the two
 * other public methods read through it, so calling them earlier throws a NullPointerException.
 */
public class V2PunchView extends FrameLayout {

    private ViewPager punchVp;
    /**
     * Span count of each month grid, so each grid column holds seven day cells.
     */
    public static final int WEEK_OF_MONTH = 7;
    public static final int MONTH_OF_YEAR = 12;
    private PunchAdapter punchAdapter;

    public V2PunchView(@NonNull Context context) {
        this(context, null);
    }

    public V2PunchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public V2PunchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the pager exists whichever way the view is created.
        initMomoPunchView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public V2PunchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initMomoPunchView(context);
    }

    private void initMomoPunchView(Context context) {
        // Inflating with this view as root attaches the layout to it, so the pager can be looked
        // up right after.
        View view = LayoutInflater.from(context).inflate(R.layout.view_punch_v2, this);
        punchVp = view.findViewById(R.id.vp_view_punch);
    }

    public void setupMinDate(Date startDate) {
        // Defaults to one extra year: the start year plus the year after it.
        setupMinDate(startDate, 1);
    }

    /**
     * Builds yearCount + 1 years, starting at the start date's year. Example: 15 March 2020 with
     * yearCount 1 gives 2020 with March to December, where March begins on day 15, and 2021 with
     * all twelve months. After the adapter reverses the list, 2021 is page 0 and 2020 is page 1.
     */
    public void setupMinDate(Date startDate, int yearCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int startYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based; the model uses 1 to 12.
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        int startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        List<PunchYear> punchYears = new ArrayList<>(yearCount + 1);
        for (int y = 0; y < yearCount + 1; y++) {
            int year = startYear + y;
            PunchYear punchYear = new PunchYear();
            int loopStart;
            // Only the start year gets header info and the isStart flag, and the month adapter
            // adds its header item only when header info is present.
            if (y == 0) {
                loopStart = startMonth;
                PunchHeaderInfo punchHeaderInfo = new PunchHeaderInfo();
                punchHeaderInfo.dayOfWeek = startDayOfWeek;
                punchHeaderInfo.joinDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(startDate);
                punchYear.headerInfo = punchHeaderInfo;
                punchYear.isStart = true;
            } else {
                loopStart = 1;
            }
            punchYear.year = year;
            List<PunchMonth> punchMonths = new ArrayList<>();
            for (int m = loopStart; m < 13; m++) {
                PunchMonth punchMonth = new PunchMonth();
                punchMonth.year = year;
                punchMonth.month = m;
                int maxDayByYearMonth = getMaxDayByYearMonth(year, m);
                punchMonth.maxDays = maxDayByYearMonth;
                List<PunchDay> punchDays = new ArrayList<>();
                int loopDayStart;
                // Only the first month of the start year begins at the start day; every other
                // month begins on day 1.
                if (y != 0 || m != loopStart) {
                    loopDayStart = 1;
                } else {
                    loopDayStart = startDay;
                }
                for (int d = loopDayStart; d < maxDayByYearMonth + 1; d++) {
                    // Leading placeholders are added once per month, before its first shown day,
                    // so that day's weekday decides how far down its column it sits.
                    if (d == loopDayStart) {
                        Calendar dayInstance = Calendar.getInstance();
                        dayInstance.set(year, m - 1, loopDayStart);
                        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Saturday is turned
                        // into 0, and the value is then used as the placeholder count. Example: a
                        // month whose first shown day is a Wednesday (4) gets four placeholders,
                        // while one starting on a Saturday gets none.
                        int dayOfWeek = dayInstance.get(Calendar.DAY_OF_WEEK);
                        if (dayOfWeek == Calendar.SATURDAY) {
                            dayOfWeek = 0;
                        }
                        for (int week = 0; week < dayOfWeek; week++) {
                            PunchDay punchDay = new PunchDay();
                            punchDay.isPlaceholder = true;
                            punchDays.add(punchDay);
                        }
                    }
                    PunchDay punchDay = new PunchDay();
                    // In the start year, start is true for the first shown day of each month: the
                    // start day in the first month and day 1 in the later ones. Other years leave
                    // it unset.
                    if (y == 0) {
                        punchDay.start = d == loopDayStart;
                    }
                    punchDay.year = year;
                    punchDay.month = m;
                    punchDay.day = d;
                    punchDays.add(punchDay);
                }
                punchMonth.days = punchDays;
                punchMonths.add(punchMonth);
            }
            // Months are stored newest first, with December at index 0, and the scroll positions
            // in the pager adapter depend on this order.
            Collections.reverse(punchMonths);
            punchYear.months = punchMonths;
            punchYears.add(punchYear);
        }
        // The first call creates the adapter and hands it to the pager; later calls swap the data
        // so the pager keeps the same adapter.
        if (punchAdapter == null) {
            punchVp.setAdapter(punchAdapter = new PunchAdapter(punchYears));
        } else {
            // setNewData reverses the list as the constructor does.
            punchAdapter.setNewData(punchYears);
        }
    }

    /**
     * Returns the number of days in the given 1-based month of the given year.
     */
    private int getMaxDayByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 before the month keeps the date from spilling into the next month. If
        // today were the 31st, moving to February would resolve to early March and return 31
        // instead of 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Requires setupMinDate first. Each record's sgin_at is parsed as yyyy-MM-dd, and its
     * about_class, finish and isToday are copied onto the first day with the same year, month and
     * day number. Records with no matching day change nothing.
     */
    public void setupSelectedPunch(List<PunchDay> selectedPunchDays) {
        if (selectedPunchDays == null || selectedPunchDays.size() == 0) {
            return;
        }
        List<PunchYear> punchYears = punchAdapter.getData();
        SimpleDateFormat punchSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        selected:
        for (PunchDay selectedPunchDay : selectedPunchDays) {
            String sgin_at = selectedPunchDay.sgin_at;
            try {
                // A date that fails to parse stops the whole loop. Later records are skipped, but
                // those already copied are still shown by the notify below.
                calendar.setTime(punchSdf.parse(sgin_at));
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                for (PunchYear punchYear : punchYears) {
                    if (punchYear.year == year) {
                        for (PunchMonth punchMonth : punchYear.months) {
                            if (punchMonth.month == month) {
                                for (PunchDay punchDay : punchMonth.days) {
                                    if (punchDay.day == day) {
                                        punchDay.about_class = selectedPunchDay.about_class;
                                        punchDay.finish = selectedPunchDay.finish;
                                        punchDay.isToday = selectedPunchDay.isToday;
                                        // Moves on to the next record once a day matches, skipping
                                        // the rest of the search.
                                        continue selected;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                break;
            }
        }
        // The pager rebuilds every page, creating new month and day adapters that read the updated
        // flags.
        punchAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the page whose year is the current year, turns the pager to it and asks the adapter to
     * scroll that page to the current month. If no page has this year, nothing happens.
     */
    public void scrollToToday() {
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        List<PunchYear> punchYears = punchAdapter.getData();
        int punchSize = punchYears.size();
        for (int y = 0; y < punchSize; y++) {
            if (punchYears.get(y).year == year) {
                punchVp.setCurrentItem(y);
                // The adapter's first argument is the page index, not the year.
                punchAdapter.scrollToToday(y, month);
                return;
            }
        }
    }

    /**
     * Pager adapter with one page per year. initPosition and initPage start at -1 and hold the
     * month index and page to scroll to once scrollToToday has found them.
     */
    static class PunchAdapter extends PagerAdapter {
        List<PunchYear> punchYears;
        int initPosition = -1;
        int initPage = -1;

        PunchAdapter(List<PunchYear> punchYears) {
            this.punchYears = punchYears;
            // Reverses the caller's list in place, so the newest year becomes page 0 and getData
            // returns the list in that order.
            Collections.reverse(punchYears);
        }

        @Override
        public int getCount() {
            return punchYears.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the inflated page view itself as the key object.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_punch, container, false);
            PunchYear punchYear = punchYears.get(position);

            TextView punchYearTv = itemView.findViewById(R.id.tv_item_punch_year);
            punchYearTv.setText(String.valueOf(punchYear.year));

            RecyclerView monthRv = itemView.findViewById(R.id.rv_item_punch_month);
            // Horizontal list of months in the newest-first order built by setupMinDate.
            monthRv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            monthRv.setAdapter(new PunchMonthAdapter(punchYear.headerInfo, punchYear.months));
            container.addView(itemView);
            // initPosition is read only here, when a page is built, and only the page it was found
            // on (today's year) uses it.
            if (position == initPage && initPosition != -1) {
                monthRv.scrollToPosition(initPosition);
            } else {
                // Without a saved position, the page opens on its last month item, which is the
                // earliest month. On the start-year page the header item follows it.
                monthRv.scrollToPosition(punchYear.months.size() - 1);
            }
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public List<PunchYear> getData() {
            return punchYears;
        }

        public void setNewData(List<PunchYear> punchYears) {
            this.punchYears = punchYears;
            Collections.reverse(punchYears);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages already built are rebuilt on notifyDataSetChanged, so they show the new data.
            return POSITION_NONE;
        }

        /**
         * year is a page index. The method looks up the month in that page's list; if the page has
         * no such month, nothing is stored and no rebuild happens.
         */
        void scrollToToday(int year, int month) {
            PunchYear punchYear = punchYears.get(year);
            int monthSize = punchYear.months.size();
            for (int m = 0; m < monthSize; m++) {
                if (punchYear.months.get(m).month == month) {
                    initPosition = m;
                    initPage = year;
                    // getItemPosition makes the pager rebuild its pages, so this reaches them too.
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Adapter for one year's months. When header info is present, one extra item is appended after
     * the months, so the count is months plus one and the last position shows the header.
     */
    static class PunchMonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<PunchMonth> months;
        PunchHeaderInfo headerInfo;
        private static final int ITEM_TYPE_NORMAL = 808;
        private static final int ITEM_TYPE_FOOTER = 807;

        PunchMonthAdapter(PunchHeaderInfo headerInfo, List<PunchMonth> months) {
            this.months = months;
            this.headerInfo = headerInfo;
        }

        @Override
        public int getItemViewType(int position) {
            int itemCount = getItemCount();
            if (position == itemCount - 1 && headerInfo != null) {
                return ITEM_TYPE_FOOTER;
            } else {
                return ITEM_TYPE_NORMAL;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_FOOTER) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_header, parent, false);
                return new PunchHeaderViewHolder(itemView);
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_month, parent, false);
            return new PounchMonthViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == ITEM_TYPE_FOOTER) {
                PunchHeaderViewHolder punchHeaderViewHolder = (PunchHeaderViewHolder) holder;
                TextView punchHeaderTv = punchHeaderViewHolder.punchHeaderTv;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) punchHeaderTv.getLayoutParams();
                // Moves the header text down one 16 dp step per weekday after Sunday, plus 28.5
                // dp. Example: a start date on a Wednesday (DAY_OF_WEEK 4) gives 3 × 16 dp + 28.5
                // dp = 76.5 dp, with each term converted to pixels separately.
                layoutParams.topMargin = (headerInfo.dayOfWeek - 1) * SizeUtils.dp2px(16f) + SizeUtils.dp2px(28.5f);
                punchHeaderViewHolder.punchHeaderTimeTv.setText(headerInfo.joinDate);
                punchHeaderTv.setLayoutParams(layoutParams);
            } else if (holder.getItemViewType() == ITEM_TYPE_NORMAL) {
                PounchMonthViewHolder pounchMonthViewHolder = (PounchMonthViewHolder) holder;
                // Normal items occupy only positions below months.size(), so this lookup stays in
                // range.
                PunchMonth punchMonth = months.get(position);
                pounchMonthViewHolder.monthTv.setText(MessageFormat.format("{0}{1}", punchMonth.month,holder.itemView.getResources().getString(R.string.yue)));
                // Seven rows with reverseLayout: cells fill each column of seven in turn, and the
                // columns run in reverse along the horizontal axis.
                pounchMonthViewHolder.monthRv.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), WEEK_OF_MONTH, GridLayoutManager.HORIZONTAL, true));
                // A new day adapter is made on each bind, so a recycled month holder always shows
                // the days of the month at this position.
                pounchMonthViewHolder.monthRv.setAdapter(new PunchDayAdapter(punchMonth.days));
            }
        }

        @Override
        public int getItemCount() {
            return months.size() + (headerInfo != null ? 1 : 0);
        }

        static class PunchHeaderViewHolder extends RecyclerView.ViewHolder {
            private final TextView punchHeaderTimeTv;
            private final TextView punchHeaderTv;

            PunchHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                punchHeaderTv = itemView.findViewById(R.id.tv_item_punch_header);
                punchHeaderTimeTv = itemView.findViewById(R.id.tv_item_punch_header_time);
            }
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

    static class PunchDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<PunchDay> punchDays;

        PunchDayAdapter(List<PunchDay> punchDays) {
            this.punchDays = punchDays;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_day, parent, false);
            return new PunchDayViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PunchDayViewHolder punchDayViewHolder = (PunchDayViewHolder) holder;
            PunchDay punchDay = punchDays.get(position);
            // The click listener is set on every bind so a recycled cell reports its current day.
            // Placeholder cells ignore clicks; other cells show their date in a short toast.
            punchDayViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!punchDay.isPlaceholder) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(punchDay.year)
                                .append("年").append(punchDay.month)
                                .append("月").append(punchDay.day).append("日");
                        ToastUtils.showShort(stringBuilder.toString());
                    }
                }
            });
            // isToday takes precedence over the booking and completion flags. Every branch sets
            // the visibility of both images, which a recycled cell needs in order to drop the
            // previous day's state.
            if (punchDay.isToday) {
                punchDayViewHolder.firstIv.setVisibility(VISIBLE);
                punchDayViewHolder.secondIv.setVisibility(GONE);
                punchDayViewHolder.firstIv.setImageResource(R.mipmap.sign_jintian);
            } else {
                if (!punchDay.isPlaceholder) {
                    // Only about_class 1 counts as booked and only finish 2 as completed; any
                    // other value falls to the not-booked or not-completed images.
                    if (punchDay.about_class == 1) {
                        // 预约选课了
                        if (punchDay.finish == 2) {
                            // 课程完成了
                            punchDayViewHolder.secondIv.setVisibility(VISIBLE);
                            punchDayViewHolder.firstIv.setVisibility(VISIBLE);
                            punchDayViewHolder.firstIv.setImageResource(R.mipmap.sign_yiyuyue_half);
                            punchDayViewHolder.secondIv.setImageResource(R.mipmap.sign_yixuewan_half);
                        } else {
                            // 课程未完成
                            punchDayViewHolder.firstIv.setVisibility(VISIBLE);
                            punchDayViewHolder.secondIv.setVisibility(GONE);
                            punchDayViewHolder.firstIv.setImageResource(R.mipmap.sign_yiyuyue);
                        }
                    } else {
                        // 没有预约选课
                        if (punchDay.finish == 2) {
                            // 没有预约选课 但是已完成
                            punchDayViewHolder.secondIv.setVisibility(GONE);
                            punchDayViewHolder.firstIv.setVisibility(VISIBLE);
                            punchDayViewHolder.firstIv.setImageResource(R.mipmap.sign_yixuewan);
                        } else {
                            // 没有预约选课 且未完成
                            punchDayViewHolder.secondIv.setVisibility(GONE);
                            punchDayViewHolder.firstIv.setVisibility(VISIBLE);
                            punchDayViewHolder.firstIv.setImageResource(R.mipmap.sign_normal);
                        }
                    }
                } else {
                    // 占位的日期
                    punchDayViewHolder.secondIv.setVisibility(GONE);
                    punchDayViewHolder.firstIv.setVisibility(VISIBLE);
                    // Resource 0 clears the image, leaving the placeholder cell empty.
                    punchDayViewHolder.firstIv.setImageResource(0);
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
