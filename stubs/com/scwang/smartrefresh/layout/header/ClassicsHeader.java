// Stand-in for SmartRefreshLayout 1.x (not served): the classic refresh header: an icon and the text of the refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Date;

public class ClassicsHeader extends LinearLayout {
    // The state texts the callers set.
    public static String REFRESH_HEADER_PULLDOWN;
    public static String REFRESH_HEADER_RELEASE;
    public static String REFRESH_HEADER_REFRESHING;
    public static String REFRESH_HEADER_FINISH;
    public static String REFRESH_HEADER_FAILED;

    private final ImageView iconView;
    private final TextView textView;
    private int arrowResource;
    private int progressResource;
    private boolean showLastTime = true;
    private Date lastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(0xFF666666);
        textView.setPadding(pad / 2, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(SmartRefreshLayout.STATE_PULL);
    }

    /** Whether the time of the last refresh shows under the text. */
    public ClassicsHeader setEnableLastTime(boolean show) {
        showLastTime = show;
        return this;
    }

    /** The arrow image shown while pulling. */
    public ClassicsHeader setArrowResource(int resource) {
        arrowResource = resource;
        return this;
    }

    /** The image shown while refreshing. */
    public ClassicsHeader setProgressResource(int resource) {
        progressResource = resource;
        return this;
    }

    /** Shows one of SmartRefreshLayout's STATE_* values. */
    public void setState(int state) {
        String text;
        int icon = arrowResource;
        float rotation = 0;
        switch (state) {
            case SmartRefreshLayout.STATE_RELEASE:
                text = pick(REFRESH_HEADER_RELEASE, "Release to refresh");
                rotation = 180;
                break;
            case SmartRefreshLayout.STATE_BUSY:
                text = pick(REFRESH_HEADER_REFRESHING, "Refreshing…");
                icon = progressResource;
                break;
            case SmartRefreshLayout.STATE_DONE:
                text = pick(REFRESH_HEADER_FINISH, "Refreshed");
                icon = 0;
                lastTime = new Date();
                break;
            case SmartRefreshLayout.STATE_FAILED:
                text = pick(REFRESH_HEADER_FAILED, "Refresh failed");
                icon = 0;
                break;
            default:
                text = pick(REFRESH_HEADER_PULLDOWN, "Pull down to refresh");
                break;
        }
        if (showLastTime && lastTime != null) {
            text = text + "\n" + DateFormat.getTimeFormat(getContext()).format(lastTime);
        }
        textView.setText(text);
        iconView.setImageResource(icon);
        iconView.setRotation(rotation);
    }

    private static String pick(String text, String fallback) {
        return text != null ? text : fallback;
    }
}
