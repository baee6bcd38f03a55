// Stand-in for SmartRefreshLayout 1.x (not served): told when a pull-up load-more starts.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface b {
    void a(h refreshLayout);
}
