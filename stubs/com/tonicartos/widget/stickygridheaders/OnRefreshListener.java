// Stand-in for the maker's fork of stickygridheaders (not served): told when PullToRefreshLayout starts a refresh (onRefresh) or a load-more (onLoadMore).
package com.tonicartos.widget.stickygridheaders;

public interface OnRefreshListener {
    /** Pulled down: refresh. Left empty by lists that only load more. */
    default void onRefresh(PullToRefreshLayout layout) {
    }

    /** Pulled up: load more. */
    void onLoadMore(PullToRefreshLayout layout);
}
