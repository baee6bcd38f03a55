// Stand-in for the zhy HighLight guide library (not served): places a guide's tip to the right of its anchor.
package zhy.com.highlight.b;

import android.graphics.RectF;

import zhy.com.highlight.b_2;

public abstract class d extends c {
    public d(float offset) {
        super(offset);
    }

    @Override
    public void place(float width, float height, RectF anchor, b_2.c marginInfo) {
        marginInfo.a = anchor.top;
        marginInfo.b = anchor.right + offset;
        a(width - anchor.right, height - anchor.bottom, anchor, marginInfo);
    }
}
