// Stand-in for the refresh-list library (not served): a RecyclerView inside a SwipeRefreshLayout that runs refresh and load-more actions.
package cn.lemon.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.lemon.view.adapter.Action;
import cn.lemon.view.adapter.CustomMultiTypeAdapter;

/**
 * Pulling down runs every refresh action. Scrolling to the end of the list runs the load-more
 * actions once, until getMoreDataFinish; not while the adapter's dismissLoadMore is set.
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private final List<Action> refreshActions = new ArrayList<>();
    private Action loadMoreAction;
    private Action moreDataListener;
    private boolean loadingMore;

    public RefreshRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                for (Action action : new ArrayList<>(refreshActions)) {
                    action.onAction();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (loadingMore || (loadMoreAction == null && moreDataListener == null) || isRefreshing()
                || (adapter instanceof CustomMultiTypeAdapter && ((CustomMultiTypeAdapter) adapter).dismissLoadMore)) {
            return;
        }
        loadingMore = true;
        if (loadMoreAction != null) {
            loadMoreAction.onAction();
        }
        if (moreDataListener != null) {
            moreDataListener.onAction();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** True when the list shows its last row, i.e. it cannot scroll further down. */
    public boolean isVisBottom() {
        return !recyclerView.canScrollVertically(1);
    }

    public void setSwipeRefreshColors(int... colors) {
        setColorSchemeColors(colors);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addRefreshAction(Action action) {
        refreshActions.add(action);
    }

    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
    }

    /** Another load-more action, run together with the one given to setLoadMoreAction. */
    public void setmMoreDataListener(Action action) {
        moreDataListener = action;
    }

    public void showSwipeRefresh() {
        setRefreshing(true);
    }

    public void dismissSwipeRefresh() {
        setRefreshing(false);
    }

    /** The page asked for by a load-more action has arrived (or failed); the next end-of-list scroll asks again. */
    public void getMoreDataFinish() {
        loadingMore = false;
    }
}
