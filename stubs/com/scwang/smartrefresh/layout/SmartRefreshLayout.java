// Stand-in for SmartRefreshLayout 1.x (not served): a container that shows its header when its content is pulled down (refresh) and its footer when pulled up (load more), until the finish calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_BUSY = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_NO_MORE = 5;

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int REFRESHING = 2;
    private static final int PULLING_UP = 3;
    private static final int LOADING = 4;
    private static final long FINISH_SHOWN_MS = 400;

    private final int touchSlop;
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean loadmoreEnabled = true;
    private boolean loadmoreFinished;
    private int state = IDLE;
    private int pullOffset;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ClassicsHeader) {
            header = (ClassicsHeader) child;
        } else if (child instanceof ClassicsFooter) {
            footer = (ClassicsFooter) child;
        } else if (content == null) {
            content = child;
        }
    }

    /** A layout that brings no header or footer gets the classic ones. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null) {
            addView(new ClassicsHeader(getContext()));
        }
        if (footer == null) {
            addView(new ClassicsFooter(getContext()));
        }
    }

    /** Whether pulling up loads more. */
    public SmartRefreshLayout setEnableLoadmore(boolean enabled) {
        loadmoreEnabled = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /** Starts a refresh as if pulled, once the current message is done (so a listener set next still hears it). */
    public boolean autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (state == IDLE && header != null) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    /** Ends the refresh, showing whether it worked for a moment. */
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            header.setState(success ? STATE_DONE : STATE_FAILED);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == REFRESHING) {
                        settle();
                    }
                }
            }, FINISH_SHOWN_MS);
        }
        return this;
    }

    /** Ends the load-more, showing whether it worked for a moment. */
    public SmartRefreshLayout finishLoadmore(boolean success) {
        if (state == LOADING) {
            footer.setState(success ? STATE_DONE : STATE_FAILED);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == LOADING) {
                        settle();
                    }
                }
            }, FINISH_SHOWN_MS);
        }
        return this;
    }

    /** True when there is nothing more to load: pulling up then only says so. */
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    private void startRefresh() {
        state = REFRESHING;
        header.setState(STATE_BUSY);
        requestLayout();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        state = LOADING;
        footer.setState(STATE_BUSY);
        requestLayout();
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void settle() {
        state = IDLE;
        pullOffset = 0;
        header.setState(STATE_PULL);
        footer.setState(loadmoreFinished ? STATE_NO_MORE : STATE_PULL);
        requestLayout();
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
                    header.setState(pullOffset >= header.getHeight() ? STATE_RELEASE : STATE_PULL);
                    requestLayout();
                } else if (state == PULLING_UP) {
                    pullOffset = Math.min(0, (int) (dy / 2));
                    if (!loadmoreFinished) {
                        footer.setState(-pullOffset >= footer.getHeight() ? STATE_RELEASE : STATE_PULL);
                    }
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING_DOWN && pullOffset >= header.getHeight()) {
                    startRefresh();
                } else if (state == PULLING_UP && !loadmoreFinished && -pullOffset >= footer.getHeight()) {
                    startLoadmore();
                } else if (state == PULLING_DOWN || state == PULLING_UP) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts following a pull when the content is at its top (down) or bottom (up). */
    private boolean startPull(float dy) {
        if (state != IDLE || !isEnabled() || content == null || header == null || footer == null) {
            return false;
        }
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            state = PULLING_DOWN;
            return true;
        }
        if (dy < -touchSlop && loadmoreEnabled && !content.canScrollVertically(1)) {
            state = PULLING_UP;
            footer.setState(loadmoreFinished ? STATE_NO_MORE : STATE_PULL);
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == content
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        setMeasuredDimension(width, height);
    }

    /** Header above the content and footer below it, both out of sight unless pulled or busy. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int offset = pullOffset;
        if (state == REFRESHING) {
            offset = header.getMeasuredHeight();
        } else if (state == LOADING) {
            offset = -footer.getMeasuredHeight();
        }
        if (content != null) {
            content.layout(0, offset, width, offset + height);
        }
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            footer.layout(0, height + offset, width, height + offset + footer.getMeasuredHeight());
        }
    }
}
