// Stand-in for SmartRefreshLayout 1.x (not served): told when a pull-down refresh starts (short-named form).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface d {
    void a_(h refreshLayout);
}
