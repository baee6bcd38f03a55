/*
 * Holds device clock settings, all kept as strings: the current date-time, a time zone, and a DST
 * window with start date, start time, end date, end time and a bias, plus a DST flag. resolve
 * copies each key from param and turns DST into a boolean. toJSONString writes the same keys back,
 * so a resolved reply serializes under the same names.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间配置
 * 
 */
public class TimeConfigBO extends BaseBO {
    /**
     * 当前时间
     */
    private String dateTime;
    /**
     * 是否是夏令时
     */
    private boolean dst;
    /**
     * 夏令时开始日期
     */
    private String startDate;
    /**
     * 夏令时开始时间
     */
    private String startTime;
    /**
     * 夏令时结束日期
     */
    private String endDate;
    /**
     * 夏令时结束时间
     */
    private String endTime;
    /**
     * 夏令时偏差时长
     */
    private String dstBias;
    /**
     * 时区
     */
    private String timeZone;


    public String getDateTime() {
        return dateTime;
    }


    public boolean getDst() {
        return dst;
    }


    public String getStartDate() {
        return startDate;
    }


    public String getStartTime() {
        return startTime;
    }


    public String getEndDate() {
        return endDate;
    }


    public String getEndTime() {
        return endTime;
    }


    public String getDstBias() {
        return dstBias;
    }


    public String getTimeZone() {
        return timeZone;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // Absent string keys read as empty strings, so after a resolve with param, every
            // string field is non-null and toJSONString writes all of them.
            dateTime = param.optString("dateTime");
            // DST is on only for the value 1, so 0, a missing key or any other number gives false.
            dst = param.optInt("DST") == 1 ? true : false;
            startDate = param.optString("startDate");
            startTime = param.optString("startTime");
            endDate = param.optString("endDate");
            endTime = param.optString("endTime");
            // The bias is kept as text under dstBias: a numeric 60 becomes "60".
            dstBias = param.optString("DSTBias");
            timeZone = param.optString("timeZone");
        }
    }
    
    
    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("dateTime", dateTime);
            // The flag is written under DST as "1" or "0". The DST window fields are written
            // even when the flag is off, and org.json leaves out any field that is null.
            param.put("DST", dst ? "1" : "0");
            param.put("startDate", startDate);
            param.put("startTime", startTime);
            param.put("endDate", endDate);
            param.put("endTime", endTime);
            param.put("DSTBias", dstBias);
            param.put("timeZone", timeZone);
            // The inherited result field goes in as rval next to param.
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            // The assignment to result comes last in the try, so after a JSONException the empty
            // string is returned.
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}
