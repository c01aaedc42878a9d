/*
 * A tappable "load more" footer. The constructor inflates view_momo_load_more into this frame and
 * makes the whole view clickable. Each click is passed to whatever OnLoadMoreListener is
 * registered at that moment.
 */
package com.belroria.app.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belroria.app.R;

public class MomoLoadMoreView extends FrameLayout {

    public interface OnLoadMoreListener {

        void onLoadMore();

    }

    private OnLoadMoreListener onLoadMoreListener;

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    /**
     * Returns this, so the listener can be set inline where the view is created. Passing null
     * makes clicks do nothing.
     */
    public MomoLoadMoreView setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        return this;
    }

    public MomoLoadMoreView(@NonNull Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_momo_load_more, this);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OnLoadMoreListener onLoadMoreListener = getOnLoadMoreListener();
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }

        });

    }

}
