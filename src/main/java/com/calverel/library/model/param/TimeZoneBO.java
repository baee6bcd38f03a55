/*
 * Carries one time-zone string, read from param.timeZone and written back under the same key with
 * the result code.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时区
 * 
 */
public class TimeZoneBO extends BaseBO {
    /**
     * 时区
     */
    private String timeZone;


    public String getTimeZone() {
        return timeZone;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // A missing timeZone key reads as an empty string, and a missing param keeps the
            // earlier value.
            timeZone = param.optString("timeZone");
        }
    }
    

    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // A null timeZone is left out of param rather than written.
            param.put("timeZone", timeZone);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}
