package com.telnonix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.R;

/**
 * A ListView with pull-to-refresh at the top and load-more at the bottom. Pulling the first row
 * down past the header's height and letting go calls onRefresh; scrolling to the last row calls
 * onLoadMore. Either one stays in progress, and no other starts, until onRefreshComplete.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int IDLE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private TextView headerText;
    private TextView footerText;
    private int headerHeight;
    private float downY = -1;
    private int state = IDLE;
    private boolean loadingMore = false;
    private OnRefreshListener listener;

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        headerHeight = CommonMethod.dip2px(context, 50);
        headerText = makeText(context, 0);
        footerText = makeText(context, headerHeight);
        footerText.setText(R.string.tnx_loading_more);
        footerText.setVisibility(GONE);
        addHeaderView((View) headerText.getParent(), null, false);
        addFooterView((View) footerText.getParent(), null, false);
        setOnScrollListener(this);
    }

    /**
     * A centred text inside a wrapping row, so the text's own height decides the row's height
     * (a ListView would otherwise ignore a height of 0).
     */
    private TextView makeText(Context context, int height) {
        LinearLayout row = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        row.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        return text;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh or load-more in progress; call it when the request finishes either way.
     */
    public void onRefreshComplete() {
        if (state == REFRESHING) {
            setState(IDLE, 0);
        }
        if (loadingMore) {
            loadingMore = false;
            footerText.setVisibility(GONE);
        }
    }

    private void setState(int newState, int height) {
        state = newState;
        switch (newState) {
            case PULL:
                headerText.setText(R.string.tnx_pull_to_refresh);
                break;
            case RELEASE:
                headerText.setText(R.string.tnx_release_to_refresh);
                break;
            case REFRESHING:
                headerText.setText(R.string.tnx_refreshing);
                break;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        lp.height = height;
        headerText.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == REFRESHING || loadingMore || listener == null) {
                    break;
                }
                if (getFirstVisiblePosition() != 0) {
                    // The pull is measured from where the list reached its top.
                    downY = -1;
                    break;
                }
                if (downY < 0) {
                    downY = ev.getY();
                }
                int pulled = (int) ((ev.getY() - downY) / 2);
                if (pulled > 0) {
                    setState(pulled >= headerHeight ? RELEASE : PULL, pulled);
                    setSelection(0);
                    return true;
                } else if (state != IDLE) {
                    setState(IDLE, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == RELEASE || state == PULL) {
                    // The list itself gets a cancel, so the pull is not taken as a row tap.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (state == RELEASE) {
                        setState(REFRESHING, headerHeight);
                        listener.onRefresh();
                    } else {
                        setState(IDLE, 0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only when rows besides the header and footer exist, so an empty list does not page.
        if (scrollState == SCROLL_STATE_IDLE && listener != null && !loadingMore && state == IDLE
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            loadingMore = true;
            footerText.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
