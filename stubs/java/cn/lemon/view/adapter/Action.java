// Stand-in for the refresh-list library (not served): a step run on pull-to-refresh or load-more.
package cn.lemon.view.adapter;

public interface Action {
    void onAction();
}
