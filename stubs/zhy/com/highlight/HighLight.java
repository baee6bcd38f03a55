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

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.RectLightShape;
import zhy.com.highlight.view.HightLightView;

public class HighLight {

    /** Margins of a tip view in the overlay; unset ones are NaN. */
    public static class MarginInfo {
        public float topMargin = Float.NaN;
        public float leftMargin = Float.NaN;
        public float rightMargin = Float.NaN;
        public float bottomMargin = Float.NaN;
    }

    private static class Item {
        final int viewId;
        final int layoutId;
        final OnBottomPosCallback position;
        final RectLightShape shape;

        Item(int viewId, int layoutId, OnBottomPosCallback position, RectLightShape shape) {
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
    private HighLightInterface.OnNextCallback nextCallback;
    private HightLightView overlay;
    private int step = -1;

    public HighLight(Context context) {
        this.context = context;
        root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    /** Whether a tap on the overlay removes it. */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** Whether the overlay keeps touches from the views under it. */
    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** Shows one highlight at a time; next() goes to the next. */
    public HighLight enableNext() {
        stepByStep = true;
        return this;
    }

    /** Calls back once the activity's views are laid out. */
    public HighLight setOnLayoutCallback(final HighLightInterface.OnLayoutCallback callback) {
        if (root.isLaidOut() && !root.isLayoutRequested()) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLayouted();
                }
            });
        } else {
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.onLayouted();
                }
            });
        }
        return this;
    }

    public HighLight addHighLight(int viewId, int layoutId, OnBottomPosCallback position, RectLightShape shape) {
        items.add(new Item(viewId, layoutId, position, shape));
        return this;
    }

    public HighLight setOnNextCallback(HighLightInterface.OnNextCallback callback) {
        nextCallback = callback;
        return this;
    }

    public HightLightView getHightLightView() {
        return overlay;
    }

    /** Shows the overlay: the first highlight when step by step, else all of them. */
    public void show() {
        if (overlay != null) {
            return;
        }
        overlay = new HightLightView(context);
        overlay.setClickable(intercept);
        if (autoRemove) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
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
    public void next() {
        if (overlay == null) {
            show();
            return;
        }
        step++;
        if (!stepByStep || step >= items.size()) {
            remove();
            return;
        }
        overlay.clearLights();
        showItem(step);
    }

    public void remove() {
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

        MarginInfo margins = new MarginInfo();
        item.position.place(root.getWidth(), root.getHeight(), rect, margins);
        View tip = LayoutInflater.from(context).inflate(item.layoutId, overlay, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = 0;
        if (!Float.isNaN(margins.topMargin)) {
            params.gravity |= Gravity.TOP;
            params.topMargin = (int) margins.topMargin;
        } else if (!Float.isNaN(margins.bottomMargin)) {
            params.gravity |= Gravity.BOTTOM;
            params.bottomMargin = (int) margins.bottomMargin;
        }
        if (!Float.isNaN(margins.leftMargin)) {
            params.gravity |= Gravity.LEFT;
            params.leftMargin = (int) margins.leftMargin;
        } else if (!Float.isNaN(margins.rightMargin)) {
            params.gravity |= Gravity.RIGHT;
            params.rightMargin = (int) margins.rightMargin;
        }
        overlay.addView(tip, params);
        if (nextCallback != null) {
            nextCallback.onNext(overlay, anchor, tip);
        }
    }
}
