/*
 * Maps a 1-based broadcast value to an entry of the broadcast_type or broadcast_type_content
 * string array resource, returning an empty string when the value falls outside the array.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.automobileblack.R;

/**
 * 广播类型工具类
 */
public class BroadcastTypeUtils {

    /**
     * 根据广播值，获取广播类型
     *
     * @param value 广播值
     * @return 表示的语义
     */
    public static String getBroadcastType(Context context, int value) {
        String[] arrays = context.getResources().getStringArray(R.array.broadcast_type);
        String result;
        // Value 1 selects index 0. With a 5-entry array, values 1 to 5 map to entries, while 0 or
        // 6 give an empty string.
        if (value - 1 >= 0 && value - 1 < arrays.length) {
            result = arrays[value - 1];
        } else {
            result = "";
        }
        return result;
    }

    /**
     * 根据广播值，获取广播内容
     *
     * @param value 广播值
     * @return 广播内容
     */
    public static String getBroadcastTypeContent(Context context, int value) {
        String[] arrays = context.getResources().getStringArray(R.array.broadcast_type_content);
        String result;
        if (value - 1 >= 0 && value - 1 < arrays.length) {
            result = arrays[value - 1];
        } else {
            result = "";
        }
        return result;
    }

}
