// Stand-in for the zhy HighLight guide library (not served): an oval light over the anchor view.
package zhy.com.highlight.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class c extends b {
    @Override
    public void draw(Canvas canvas, RectF anchor, Paint clear) {
        canvas.drawOval(anchor, clear);
    }
}
