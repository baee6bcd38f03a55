// Stand-in for the zhy HighLight guide library (not served): an oval light over the anchor view.
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OvalLightShape extends RectLightShape {
    @Override
    public void draw(Canvas canvas, RectF anchor, Paint clear) {
        canvas.drawOval(anchor, clear);
    }
}
