// Stand-in for the refresh-list library (not served): a RecyclerView adapter whose items each carry a view type, with holders made by an IViewHolderFactory.
package cn.lemon.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomMultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** While true, the RefreshRecyclerView showing this adapter asks for no further pages. */
    public boolean dismissLoadMore;

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private IViewHolderFactory factory;

    public CustomMultiTypeAdapter(Context context) {
        this.context = context;
    }

    public void setViewHolderFactory(IViewHolderFactory factory) {
        this.factory = factory;
    }

    /** Appends one row showing data with the holder the factory makes for viewType. */
    public void add(Object data, int viewType) {
        items.add(data);
        types.add(viewType);
        notifyItemInserted(items.size() - 1);
    }

    /** Puts one row at the top of the list. */
    public void addToTop(Object data, int viewType) {
        items.add(0, data);
        types.add(0, viewType);
        notifyItemInserted(0);
    }

    public void clear() {
        items.clear();
        types.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = factory.getViewHolder(parent, viewType);
        holder.initialize();
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        final Object data = items.get(position);
        // Set before binding, so a listener the holder puts on its own row in setData wins.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.onItemViewClick(data);
            }
        });
        holder.setData(data);
    }
}
