// Stand-in for the zhy HighLight guide library (not served): places a guide's tip below its anchor; the caller's a() adjusts the margins.
package zhy.com.highlight.b;

import android.graphics.RectF;

import zhy.com.highlight.b_2;

public abstract class c {
    protected final float offset;

    public c(float offset) {
        this.offset = offset;
    }

    /**
     * Adjusts the tip's margins; rightMargin and bottomMargin are the anchor's distances to the
     * overlay's right and bottom edges.
     */
    public abstract void a(float rightMargin, float bottomMargin, RectF anchor, b_2.c marginInfo);

    /** Fills marginInfo with the default place, then lets the caller adjust it. */
    public void place(float width, float height, RectF anchor, b_2.c marginInfo) {
        marginInfo.a = anchor.bottom + offset;
        marginInfo.b = anchor.left;
        a(width - anchor.right, height - anchor.bottom, anchor, marginInfo);
    }
}
