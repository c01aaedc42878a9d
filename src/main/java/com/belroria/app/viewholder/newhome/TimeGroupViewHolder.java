/*
 * Holds a horizontal strip of time slots inside an outer list and keeps its scroll position in
 * step with a host through TimeCallBack. The host is passed in at construction. A tap on a slot
 * goes from the adapter to clickItemTime and on to the host, and scrollToMiddle reports how far it
 * moved. Because the holder can be rebound, the last first-visible position and pixel offset are
 * kept in fields and applied again by setData; setScrollParams lets the host set them.
 * isTimeListClick becomes true when a touch starts on the strip and false again on each bind.
 */
package com.belroria.app.viewholder.newhome;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;

import com.belroria.app.R;
import com.belroria.app.adapter.TimeAdapter;
import com.belroria.app.bean.HomeBeanNew;
import com.telnonix.utils.L;

import java.util.List;

public class TimeGroupViewHolder extends BaseViewHolder<List<HomeBeanNew.DataBean.Group>> implements TimeAdapter.TimeClickCallBack{

    private RecyclerView time_list;

    private TimeAdapter adapter;

    private TimeCallBack clickCallBack;

    /**
     * Set to true by the touch listener on each ACTION_DOWN over the strip and set to false at the
     * end of setData. The host can read it or reset it through the accessors below.
     */
    private boolean isTimeListClick = false;


    public boolean isTimeListClick() {
        return isTimeListClick;
    }

    public void setTimeListClick(boolean timeListClick) {
        isTimeListClick = timeListClick;
    }

    public TimeGroupViewHolder(ViewGroup parent,TimeCallBack clickCallBack) {
        super(parent, R.layout.time_group_layout);
        this.clickCallBack = clickCallBack;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        L.e(getClass().getName()+"  onInitializeView  ");
        time_list = itemView.findViewById(R.id.time_list);
        LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        time_list.setLayoutManager(manager);
        adapter = new TimeAdapter(itemView.getContext(),this);
        time_list.setAdapter(adapter);

        time_list.addOnItemTouchListener(new MyListenet());
    }

    @Override
    public void setData(List<HomeBeanNew.DataBean.Group> data) {
        super.setData(data);

        adapter.setData(data);
        // The scroll listener is removed before the restoring jump and added back afterwards, so
        // the jump happens while it is detached. Removing a listener that was never added has no
        // effect.
        time_list.removeOnScrollListener(timescrollListener);
        L.e(getClass().getName()+"  setData  ");
        ((LinearLayoutManager) time_list.getLayoutManager()).scrollToPositionWithOffset(position,offset);
        clickCallBack.adapterPosition(getAdapterPosition());
        isTimeListClick = false;
        time_list.addOnScrollListener(timescrollListener);
    }

    @Override
    public void clickItemTime(int position) {
        clickCallBack.clickTime(position);
    }

    public interface TimeCallBack{
        void clickTime(int position);

        void timeListscroll(int x , int y);

        int getAllX();

        void adapterPosition(int adapterposition);
    }

    public void scrollto(int x,int y){
        time_list.scrollTo(x,y);
    }

    //获取第一个可见的位置和偏移量
    public int[] getPositionParams(){
        View child = ((LinearLayoutManager) time_list.getLayoutManager()).findViewByPosition(((LinearLayoutManager) time_list.getLayoutManager()).findFirstVisibleItemPosition());
        // The offset is the left edge of the first visible child, which is zero or negative when
        // that child is partly scrolled off. On an empty strip the position is NO_POSITION (-1),
        // no child is found and the offset falls back to 0.
        return new int[]{((LinearLayoutManager) time_list.getLayoutManager()).findFirstVisibleItemPosition(),child!=null?child.getLeft():0};
    }

    /**
     * Saves the pair so later binds restore it, and applies it at once. Passing in a pair taken
     * from getPositionParams brings back exactly that view.
     */
    public void setScrollParams(int position,int offset){
        this.position = position;
        this.offset = offset;
        ((LinearLayoutManager) time_list.getLayoutManager()).scrollToPositionWithOffset(position,offset);
    }

    //滑动到中间
    public void scrollToMiddle(int clickposition){
        int firstPosition = ((LinearLayoutManager) time_list.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItemPosition = ((LinearLayoutManager) time_list.getLayoutManager()).findLastVisibleItemPosition();

        // clickposition must be on screen, because getChildAt only sees attached children, indexed
        // from the first visible item. The offsets are the clicked child's gaps to the left and
        // right edges; half their difference brings it to the middle.
        int leftoffset = time_list.getChildAt(clickposition - firstPosition).getLeft();
        int rightoffset = time_list.getWidth() - time_list.getChildAt(clickposition - firstPosition).getRight();
        // Example: in a 1000px-wide list, a child from 100 to 300 has offsets 100 and 700, so
        // distance is (100 - 700) / 2 = -300. That moves the child 300px right, to span 400 to
        // 600, which is centered.
        int distance = (leftoffset - rightoffset)/2;
        time_list.smoothScrollBy(distance,0);
        // The same distance is reported to the host at once, before the smooth scroll has
        // finished.
        clickCallBack.timeListscroll(distance,0);
    }


    class MyListenet implements RecyclerView.OnItemTouchListener{



        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTimeListClick = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Returning false leaves every gesture to the strip itself; this listener only records
            // that a touch began.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * The saved adapter index of the strip's first visible item, and that item's left edge in
     * pixels relative to the strip.
     */
    int position = 0;
    int offset = 0;
    /**
     * Kept in a field so that setData can remove and re-add this same instance.
     */
    RecyclerView.OnScrollListener timescrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            L.e("里面的滑动了 "+dx);
        }
    };
}
