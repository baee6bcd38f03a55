// Stand-in for the zhy HighLight guide library (not served): places a guide's tip to the right of its anchor.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnRightPosCallback extends OnBottomPosCallback {
    public OnRightPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void place(float width, float height, RectF anchor, HighLight.MarginInfo marginInfo) {
        marginInfo.topMargin = anchor.top;
        marginInfo.leftMargin = anchor.right + offset;
        posOffset(width - anchor.right, height - anchor.bottom, anchor, marginInfo);
    }
}
