/*
 * Builds the msgId 2306 command holding a channel number, a year and a month, each sent as a JSON
 * number.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DateRequest extends BaseRequest {

    /**
     * This chanNo is separate from the inherited channelNo, and only this one is written to the
     * message. Unset fields default to 0, so a request with no month set sends "month":0.
     */
    private int chanNo;

    private int year;

    private int month;

    public void setChanNo(int chanNo) {
        this.chanNo = chanNo;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2306);
            JSONObject params = new JSONObject();
            params.put("chanNo", chanNo);
            params.put("year", year);
            params.put("month", month);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
