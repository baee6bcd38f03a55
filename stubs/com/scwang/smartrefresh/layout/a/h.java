// Stand-in for SmartRefreshLayout 1.x (not served): the refresh container as the short-named listeners see it (same as api.RefreshLayout).
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface h extends RefreshLayout {
}
