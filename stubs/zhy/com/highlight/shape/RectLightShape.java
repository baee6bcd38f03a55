// Stand-in for the zhy HighLight guide library (not served): a rectangular light over the anchor view.
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RectLightShape {
    /** Clears the anchor's area out of the dim layer. */
    public void draw(Canvas canvas, RectF anchor, Paint clear) {
        canvas.drawRect(anchor, clear);
    }
}
