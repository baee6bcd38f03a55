// Stand-in for the zhy HighLight guide library (not served): places a guide's tip above its anchor.
package zhy.com.highlight.b;

import android.graphics.RectF;

import zhy.com.highlight.b_2;

public abstract class e extends c {
    public e(float offset) {
        super(offset);
    }

    @Override
    public void place(float width, float height, RectF anchor, b_2.c marginInfo) {
        marginInfo.d = height - anchor.top + offset;
        marginInfo.b = anchor.left;
        a(width - anchor.right, height - anchor.bottom, anchor, marginInfo);
    }
}
