/*
 * Models the daylight-saving settings: an on/off flag, start and end date and time strings, and an
 * integer bias. resolve reads them from the parameter object and toJSONString writes them back
 * under the same keys, so the two methods must stay in step.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DstParam extends BaseBO{

    private boolean dst;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private int dstBias;

    public boolean isDst() {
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

    public int getDstBias() {
        return dstBias;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){
            // Only the value 1 turns DST on; 0, a missing key or any other number leaves it off.
            dst = paramObject.optInt("DST") == 1;
            startDate = paramObject.optString("startDate");
            startTime = paramObject.optString("startTime");
            endDate = paramObject.optString("endDate");
            endTime = paramObject.optString("endTime");
            dstBias = paramObject.optInt("DSTBias");
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            // The flag is sent as the string "1" or "0"; resolve still reads it back because
            // optInt converts numeric strings, e.g. "1" becomes 1.
            params.put("DST",dst ? "1" : "0");
            params.put("startDate",startDate);
            params.put("startTime",startTime);
            params.put("endDate",endDate);
            params.put("endTime",endTime);
            params.put("DSTBias",dstBias);
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}
