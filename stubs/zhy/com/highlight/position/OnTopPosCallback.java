// Stand-in for the zhy HighLight guide library (not served): places a guide's tip above its anchor.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnTopPosCallback extends OnBottomPosCallback {
    public OnTopPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void place(float width, float height, RectF anchor, HighLight.MarginInfo marginInfo) {
        marginInfo.bottomMargin = height - anchor.top + offset;
        marginInfo.leftMargin = anchor.left;
        posOffset(width - anchor.right, height - anchor.bottom, anchor, marginInfo);
    }
}
