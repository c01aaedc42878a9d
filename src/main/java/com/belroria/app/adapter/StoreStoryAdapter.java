package com.belroria.app.adapter;

import android.content.Context;

/**
 * 门店故事 list: the article title list of AircleListAdapter.
 */
public class StoreStoryAdapter extends AircleListAdapter {

    public StoreStoryAdapter(Context context) {
        super(context);
    }
}
