// Stand-in for the maker's fork of stickygridheaders (not served): the served grid with the fork's pull switches.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;

public class PullableStickyGridHeadersGridView extends StickyGridHeadersGridView implements Pullable {
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableStickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown;
    }

    @Override
    public boolean canPullUp() {
        return canPullUp;
    }
}
