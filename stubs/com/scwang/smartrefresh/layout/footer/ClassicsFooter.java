// Stand-in for SmartRefreshLayout 1.x (not served): the classic load-more footer: an icon and the text of the loading state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ClassicsFooter extends LinearLayout {
    // The state texts: pull up, release, loading, loaded, failed, nothing more.
    public static String REFRESH_FOOTER_PULLUP;
    public static String REFRESH_FOOTER_RELEASE;
    public static String REFRESH_FOOTER_LOADING;
    public static String REFRESH_FOOTER_FINISH;
    public static String REFRESH_FOOTER_FAILED;
    public static String REFRESH_FOOTER_ALLLOADED;

    private final ImageView iconView;
    private final TextView textView;
    private int arrowResource;
    private int progressResource;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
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

    /** The arrow image shown while pulling. */
    public ClassicsFooter setArrowResource(int resource) {
        arrowResource = resource;
        return this;
    }

    /** The image shown while loading. */
    public ClassicsFooter setProgressResource(int resource) {
        progressResource = resource;
        return this;
    }

    /** Shows one of SmartRefreshLayout's STATE_* values. */
    public void setState(int state) {
        String text;
        int icon = arrowResource;
        float rotation = 180;
        switch (state) {
            case SmartRefreshLayout.STATE_RELEASE:
                text = pick(REFRESH_FOOTER_RELEASE, "Release to load more");
                rotation = 0;
                break;
            case SmartRefreshLayout.STATE_BUSY:
                text = pick(REFRESH_FOOTER_LOADING, "Loading…");
                icon = progressResource;
                break;
            case SmartRefreshLayout.STATE_DONE:
                text = pick(REFRESH_FOOTER_FINISH, "Loaded");
                icon = 0;
                break;
            case SmartRefreshLayout.STATE_FAILED:
                text = pick(REFRESH_FOOTER_FAILED, "Load failed");
                icon = 0;
                break;
            case SmartRefreshLayout.STATE_NO_MORE:
                text = pick(REFRESH_FOOTER_ALLLOADED, "No more data");
                icon = 0;
                break;
            default:
                text = pick(REFRESH_FOOTER_PULLUP, "Pull up to load more");
                break;
        }
        textView.setText(text);
        iconView.setImageResource(icon);
        iconView.setRotation(rotation);
    }

    private static String pick(String text, String fallback) {
        return text != null ? text : fallback;
    }
}
