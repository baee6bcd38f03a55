// Stand-in for the zhy HighLight guide library (not served): places a guide's tip below its anchor; the caller's posOffset() adjusts the margins.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBottomPosCallback {
    protected final float offset;

    public OnBottomPosCallback(float offset) {
        this.offset = offset;
    }

    /**
     * Adjusts the tip's margins; rightMargin and bottomMargin are the anchor's distances to the
     * overlay's right and bottom edges.
     */
    public abstract void posOffset(float rightMargin, float bottomMargin, RectF anchor, HighLight.MarginInfo marginInfo);

    /** Fills marginInfo with the default place, then lets the caller adjust it. */
    public void place(float width, float height, RectF anchor, HighLight.MarginInfo marginInfo) {
        marginInfo.topMargin = anchor.bottom + offset;
        marginInfo.leftMargin = anchor.left;
        posOffset(width - anchor.right, height - anchor.bottom, anchor, marginInfo);
    }
}
