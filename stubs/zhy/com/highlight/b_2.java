// Stand-in for the zhy HighLight guide library (not served): lays a guide overlay over the activity: each added anchor view is lit and its tip layout is placed beside it.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.a.a_2;
import zhy.com.highlight.view.HightLightView;

public class b_2 {

    /** Margins of a tip view in the overlay: a top, b left, c right, d bottom; unset ones are NaN. */
    public static class c {
        public float a = Float.NaN;
        public float b = Float.NaN;
        public float c = Float.NaN;
        public float d = Float.NaN;
    }

    private static class Item {
        final int viewId;
        final int layoutId;
        final zhy.com.highlight.b.c position;
        final zhy.com.highlight.c.b shape;

        Item(int viewId, int layoutId, zhy.com.highlight.b.c position, zhy.com.highlight.c.b shape) {
            this.viewId = viewId;
            this.layoutId = layoutId;
            this.position = position;
            this.shape = shape;
        }
    }

    private final Context context;
    private final ViewGroup root;
    private final List<Item> items = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean stepByStep;
    private a_2.c nextCallback;
    private HightLightView overlay;
    private int step = -1;

    public b_2(Context context) {
        this.context = context;
        root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    /** Whether a tap on the overlay removes it. */
    public b_2 b(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** Whether the overlay keeps touches from the views under it. */
    public b_2 a(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Shows one highlight at a time; g() goes to the next. */
    public b_2 e() {
        stepByStep = true;
        return this;
    }

    /** Calls back once the activity's views are laid out. */
    public b_2 a(final a_2.b callback) {
        if (root.isLaidOut() && !root.isLayoutRequested()) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    callback.a();
                }
            });
        } else {
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.a();
                }
            });
        }
        return this;
    }

    public b_2 a(int viewId, int layoutId, zhy.com.highlight.b.c position, zhy.com.highlight.c.b shape) {
        items.add(new Item(viewId, layoutId, position, shape));
        return this;
    }

    public b_2 a(a_2.c callback) {
        nextCallback = callback;
        return this;
    }

    public HightLightView d() {
        return overlay;
    }

    /** Shows the overlay: the first highlight when step by step, else all of them. */
    public void h() {
        if (overlay != null) {
            return;
        }
        overlay = new HightLightView(context);
        overlay.setClickable(intercept);
        if (autoRemove) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i();
                }
            });
        }
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (stepByStep) {
            step = 0;
            showItem(0);
        } else {
            for (int index = 0; index < items.size(); index++) {
                showItem(index);
            }
        }
    }

    /** The next highlight; after the last one the overlay goes. */
    public void g() {
        if (overlay == null) {
            h();
            return;
        }
        step++;
        if (!stepByStep || step >= items.size()) {
            i();
            return;
        }
        overlay.clearLights();
        showItem(step);
    }

    public void i() {
        if (overlay != null) {
            root.removeView(overlay);
            overlay = null;
        }
        step = -1;
    }

    private void showItem(int index) {
        if (index >= items.size()) {
            return;
        }
        Item item = items.get(index);
        View anchor = root.findViewById(item.viewId);
        if (anchor == null) {
            return;
        }
        int[] rootAt = new int[2];
        int[] anchorAt = new int[2];
        root.getLocationInWindow(rootAt);
        anchor.getLocationInWindow(anchorAt);
        float left = anchorAt[0] - rootAt[0];
        float top = anchorAt[1] - rootAt[1];
        RectF rect = new RectF(left, top, left + anchor.getWidth(), top + anchor.getHeight());
        overlay.addLight(rect, item.shape);

        c margins = new c();
        item.position.place(root.getWidth(), root.getHeight(), rect, margins);
        View tip = LayoutInflater.from(context).inflate(item.layoutId, overlay, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = 0;
        if (!Float.isNaN(margins.a)) {
            params.gravity |= Gravity.TOP;
            params.topMargin = (int) margins.a;
        } else if (!Float.isNaN(margins.d)) {
            params.gravity |= Gravity.BOTTOM;
            params.bottomMargin = (int) margins.d;
        }
        if (!Float.isNaN(margins.b)) {
            params.gravity |= Gravity.LEFT;
            params.leftMargin = (int) margins.b;
        } else if (!Float.isNaN(margins.c)) {
            params.gravity |= Gravity.RIGHT;
            params.rightMargin = (int) margins.c;
        }
        overlay.addView(tip, params);
        if (nextCallback != null) {
            nextCallback.a(overlay, anchor, tip);
        }
    }
}
