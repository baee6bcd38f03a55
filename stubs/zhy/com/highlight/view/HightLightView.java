// Stand-in for the zhy HighLight guide library (not served): the overlay: a dim layer with the anchors' lights cut out, and the tip views on top.
package zhy.com.highlight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.shape.RectLightShape;

public class HightLightView extends FrameLayout {
    private final List<RectF> lights = new ArrayList<>();
    private final List<RectLightShape> shapes = new ArrayList<>();
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HightLightView(Context context) {
        super(context);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void addLight(RectF anchor, RectLightShape shape) {
        lights.add(anchor);
        shapes.add(shape);
        invalidate();
    }

    /** Drops the lights and the tip views. */
    public void clearLights() {
        lights.clear();
        shapes.clear();
        removeAllViews();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(0xB3000000);
        for (int i = 0; i < lights.size(); i++) {
            shapes.get(i).draw(canvas, lights.get(i), clear);
        }
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }
}
