package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.tonicartos.widget.stickygridheaders.Pullable;

/**
 * 可下拉刷新、上拉加载的ListView：两种拉动各可开关，且只在列表到顶或到底时生效
 */
public class PullableListView extends ListView implements Pullable {
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /**
     * Read by the pull-to-refresh layout around the list: allowed, and the list is at its top.
     */
    public boolean canPullDown() {
        if (!canPullDown) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null
                && getChildAt(0).getTop() >= getPaddingTop();
    }

    /**
     * Read by the pull-to-refresh layout around the list: allowed, and the list is at its bottom.
     */
    public boolean canPullUp() {
        if (!canPullUp) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        int last = getLastVisiblePosition();
        if (last != getCount() - 1) {
            return false;
        }
        View lastChild = getChildAt(last - getFirstVisiblePosition());
        return lastChild != null && lastChild.getBottom() <= getHeight() - getPaddingBottom();
    }
}
