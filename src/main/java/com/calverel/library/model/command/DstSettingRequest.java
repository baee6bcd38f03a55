/*
 * Builds the msgId 502 command with the DST flag, start and end date and time strings, and the
 * DSTBias number.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DstSettingRequest extends BaseRequest {

    private boolean dst;
    /**
     * The date and time strings are sent exactly as set; no format is built or checked here, and a
     * null one omits its key.
     */
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private int dstBias;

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

    public void setDstBias(int dstBias) {
        this.dstBias = dstBias;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 502);
            JSONObject params = new JSONObject();
            // The flag is the number 1 or 0. For example, dst true with dstBias 60 gives "DST":1
            // and "DSTBias":60 in the param object.
            params.put("DST", dst ? 1 : 0);
            params.put("startDate", startDate);
            params.put("startTime", startTime);
            params.put("endDate", endDate);
            params.put("endTime", endTime);
            params.put("DSTBias", dstBias);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
