/*
 * Builds the time configuration request. It extends BaseRequest, so it has no channel. The
 * date-time, the daylight-saving switch, the daylight-saving window, the bias and the time zone go
 * into params under a fixed msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting time Command
 */
public class TimeConfigCommand extends BaseRequest {

    private String dateTime;
    private boolean dst;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String dstBias;
    private String timeZone;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDst(boolean dst) {
        this.dst = dst;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDstBias(String dstBias) {
        this.dstBias = dstBias;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x0257);  //599
            // All the date and time strings are passed exactly as given, with no format check, and
            // any that is null is left out of params.
            params.put("dateTime", this.dateTime);
            // The dst flag becomes "1" or "0", and it defaults to "0".
            params.put("DST", this.dst ? "1" : "0");
            // The start and end dates and times are sent whatever the dst flag is, so a caller
            // turning DST off still sends whatever window was set.
            params.put("startDate", this.startDate);
            params.put("startTime", this.startTime);
            params.put("endDate", this.endDate);
            params.put("endTime", this.endTime);
            // The bias stays a string, with its unit and sign decided by the caller.
            params.put("DSTBias", this.dstBias);
            params.put("timeZone", this.timeZone);
            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
