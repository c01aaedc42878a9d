// Stand-in for the refresh-list library (not served): a row holder that inflates its layout, looks up its views once and binds one item.
package cn.lemon.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private boolean initialized;

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    /** Subclasses look up their views here; it runs once, before the first setData. */
    public void onInitializeView() {
    }

    final void initialize() {
        if (!initialized) {
            initialized = true;
            onInitializeView();
        }
    }

    /** Binds one item; subclasses call super first, then fill their views. */
    public void setData(T data) {
        initialize();
    }

    /** Called when the row itself is tapped, with the item it shows. */
    public void onItemViewClick(T data) {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) itemView.findViewById(id);
    }
}
