package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩散波纹动画：从中心不断向外扩散、渐渐变淡的圆，start开始，stop停止
 */
public class DiffuseView extends View {
    private static final int FRAME_DELAY_MS = 30;
    private static final float STEP_RATIO = 0.01f;
    private static final float SPACING_RATIO = 0.3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> radii = new ArrayList<>();
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                advance();
                invalidate();
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public DiffuseView(Context context) {
        super(context);
        init();
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x2A, 0xB0, 0xE5));
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        radii.clear();
        radii.add(0f);
        post(frame);
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
        radii.clear();
        invalidate();
    }

    private float maxRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /**
     * Grows every circle, drops those past the edge and starts a new one once the newest has
     * moved out far enough.
     */
    private void advance() {
        float max = maxRadius();
        if (max <= 0) {
            return;
        }
        float step = max * STEP_RATIO;
        for (int i = radii.size() - 1; i >= 0; i--) {
            float radius = radii.get(i) + step;
            if (radius > max) {
                radii.remove(i);
            } else {
                radii.set(i, radius);
            }
        }
        if (radii.isEmpty() || radii.get(radii.size() - 1) > max * SPACING_RATIO) {
            radii.add(0f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = maxRadius();
        if (max <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (float radius : radii) {
            // Fades out as it grows: opaque-ish at the centre, clear at the edge.
            paint.setAlpha((int) (160 * (1 - radius / max)));
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        removeCallbacks(frame);
    }
}
