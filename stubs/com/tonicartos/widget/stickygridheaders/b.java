// Stand-in for the maker's fork of stickygridheaders (not served): told when PullToRefreshLayout starts a refresh (b) or a load-more (a).
package com.tonicartos.widget.stickygridheaders;

public interface b {
    /** Pulled down: refresh. Left empty by lists that only load more. */
    default void b(PullToRefreshLayout layout) {
    }

    /** Pulled up: load more. */
    void a(PullToRefreshLayout layout);
}
