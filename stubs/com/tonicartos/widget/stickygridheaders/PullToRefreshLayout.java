// Stand-in for the maker's fork of stickygridheaders (not served): a container around one list or grid that refreshes when pulled down and loads more when pulled up, until refreshFinish(result) / loadmoreFinish(result) end them.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class PullToRefreshLayout extends ViewGroup {
    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int REFRESHING = 2;
    private static final int PULLING_UP = 3;
    private static final int LOADING = 4;
    private static final long RESULT_SHOWN_MS = 400;

    private final int touchSlop;
    private final TextView header;
    private final TextView footer;
    private View content;
    private OnRefreshListener listener;
    private int state = IDLE;
    private int pullOffset;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = statusView(context);
        footer = statusView(context);
        addView(header);
        addView(footer);
    }

    private static TextView statusView(Context context) {
        TextView view = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(0xFF666666);
        return view;
    }

    /** The content is the first child that is not the layout's own header or footer. */
    private View content() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) {
                    content = child;
                    break;
                }
            }
        }
        return content;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends the refresh; 0 means it worked. */
    public void refreshFinish(int result) {
        if (state == REFRESHING) {
            header.setText(result == 0 ? "Refreshed" : "Refresh failed");
            settleLater(REFRESHING);
        }
    }

    /** Ends the load-more; 0 means it worked. */
    public void loadmoreFinish(int result) {
        if (state == LOADING) {
            footer.setText(result == 0 ? "Loaded" : "Load failed");
            settleLater(LOADING);
        }
    }

    private void settleLater(final int from) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == from) {
                    settle();
                }
            }
        }, RESULT_SHOWN_MS);
    }

    private void settle() {
        state = IDLE;
        pullOffset = 0;
        requestLayout();
    }

    /** Pulling needs the content at its top (down) or bottom (up), and a Pullable content's consent. */
    private boolean startPull(float dy) {
        View view = content();
        if (state != IDLE || !isEnabled() || view == null) {
            return false;
        }
        boolean pullable = view instanceof Pullable;
        if (dy > touchSlop && !view.canScrollVertically(-1) && (!pullable || ((Pullable) view).canPullDown())) {
            state = PULLING_DOWN;
            header.setText("Pull down to refresh");
            return true;
        }
        if (dy < -touchSlop && !view.canScrollVertically(1) && (!pullable || ((Pullable) view).canPullUp())) {
            state = PULLING_UP;
            footer.setText("Pull up to load more");
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE) {
                    startPull(dy);
                }
                if (state == PULLING_DOWN) {
                    pullOffset = Math.max(0, (int) (dy / 2));
                    header.setText(pullOffset >= header.getHeight() ? "Release to refresh" : "Pull down to refresh");
                    requestLayout();
                } else if (state == PULLING_UP) {
                    pullOffset = Math.min(0, (int) (dy / 2));
                    footer.setText(-pullOffset >= footer.getHeight() ? "Release to load more" : "Pull up to load more");
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING_DOWN && pullOffset >= header.getHeight()) {
                    state = REFRESHING;
                    header.setText("Refreshing…");
                    requestLayout();
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == PULLING_UP && -pullOffset >= footer.getHeight()) {
                    state = LOADING;
                    footer.setText("Loading…");
                    requestLayout();
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else if (state == PULLING_DOWN || state == PULLING_UP) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == content()
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        setMeasuredDimension(width, height);
    }

    /** Header above the content and footer below it, both out of sight unless pulled or busy. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        int width = r - l;
        int height = bottom - t;
        int offset = pullOffset;
        if (state == REFRESHING) {
            offset = header.getMeasuredHeight();
        } else if (state == LOADING) {
            offset = -footer.getMeasuredHeight();
        }
        View view = content();
        if (view != null) {
            view.layout(0, offset, width, offset + height);
        }
        header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        footer.layout(0, height + offset, width, height + offset + footer.getMeasuredHeight());
    }
}
