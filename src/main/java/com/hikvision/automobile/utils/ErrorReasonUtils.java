/*
 * Turns numeric device error codes, HTTP code strings and upgrade failure descriptions into
 * localized messages taken from array and string resources. Code lists and reason lists are
 * matched by position, so entry i of a code array pairs with entry i of its reason array.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.res.Resources;

import com.hikvision.automobileblack.R;

/**
 * 错误原因工具类
 */
public class ErrorReasonUtils {

    public static String getErrorReasonByCode(int errorCode, Context context) {
        Resources r = context.getResources();
        String result = null;
        int[] errors = r.getIntArray(R.array.error_code_list);
        String[] reasons = r.getStringArray(R.array.error_reason_list);
        int len = errors.length;
        for (int i = 0; i < len; i++) {
            if (errors[i] == errorCode) {
                result = reasons[i];
                break;
            }
        }
        // An unknown code falls back to the first reason entry, so the reason array must not be
        // empty.
        if (result == null) {
            result = reasons[0];
        }
        return result;
    }

    public static String getHttpReasonByCode(String errorCode, Context context) {
        Resources r = context.getResources();
        String defaultReason = r.getString(R.string.notResponse);
        String result = null;
        String[] errors = r.getStringArray(R.array.http_code_list);
        String[] reasons = r.getStringArray(R.array.http_reason_list);
        int len = errors.length;
        for (int i = 0; i < len; i++) {
            if (errors[i].equals(errorCode)) {
                result = reasons[i];
                break;
            }
        }
        // An unmatched HTTP code, including null, gets the notResponse string.
        if (result == null) {
            result = defaultReason;
        }
        return result;
    }

    /**
     * 获取远程升级失败描述
     *
     * @param r        Resources
     * @param descInfo 描述信息
     * @return 提示信息
     */
    public static String getUpgradeFailMessage(Resources r, String descInfo) {
        String result = r.getString(R.string.upgrade_fail);
        int index = 0;
        try {
            // Parses the text between the first "(" and the first ")", so "...(-3)" gives -3. A
            // missing parenthesis, null input or non-numeric text throws, is caught, and leaves
            // the index at 0.
            index = Integer.parseInt(descInfo.substring(descInfo.indexOf("(") + 1, descInfo.indexOf(")")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Codes -5 to -1 append a specific reason to the upgrade_fail text; any other value,
        // including 0, returns upgrade_fail alone.
        switch (index) {
            case -5:
                result += r.getString(R.string.oem_code_err);
                break;
            case -4:
                result += r.getString(R.string.type_err);
                break;
            case -3:
                result += r.getString(R.string.language_err);
                break;
            case -2:
                result += r.getString(R.string.file_err);
                break;
            case -1:
                result += r.getString(R.string.system_err);
                break;
            default:
                break;
        }
        return result;
    }

}
