/*
 * Pulls a single field out of a JSON reply by binding the whole string with fastjson to
 * GetOptionsJson or SendParamsJson and reading one getter. Each method catches JSONException,
 * prints its stack trace and returns a sentinel: -1 for parseRval and parseMsgId, and null for
 * parseType and parseParam. The string is parsed again on every call, so reading several fields
 * parses it several times.
 */
package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.hikvision.automobile.model.GetOptionsJson;
import com.hikvision.automobile.model.SendParamsJson;

public class JsonParser {

    public static int parseRval(String str) {
        int rval = -1;
        try {
            GetOptionsJson json = JSON.parseObject(str, GetOptionsJson.class);
            rval = json.getRval();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rval;
    }

    public static int parseMsgId(String str) {
        int msgId = -1;
        try {
            SendParamsJson json = JSON.parseObject(str, SendParamsJson.class);
            msgId = json.getMsg_id();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgId;
    }

    public static String parseType(String str) {
        String type = null;
        try {
            SendParamsJson json = JSON.parseObject(str, SendParamsJson.class);
            type = json.getType();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    public static String parseParam(String str) {
        String param = null;
        try {
            SendParamsJson json = JSON.parseObject(str, SendParamsJson.class);
            param = json.getParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}
