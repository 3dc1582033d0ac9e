package com.telvovex.posonline.kashangke.custom.moredevices;

/**
 * RefreshListView 的回调：下拉刷新和滑到底部加载更多
 */
public interface OnRefreshListener {

    /** 下拉刷新 */
    void onDownPullRefresh();

    /** 加载更多 */
    void onLoadingMore();
}
