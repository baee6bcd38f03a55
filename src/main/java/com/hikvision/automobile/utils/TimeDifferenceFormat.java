package com.hikvision.automobile.utils;

import android.text.format.DateUtils;

/**
 * 时间差格式化，如“3分钟前”
 */
public class TimeDifferenceFormat {

    public static String formatTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
