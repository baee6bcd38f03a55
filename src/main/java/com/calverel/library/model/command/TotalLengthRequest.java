/*
 * Builds the msgId 2204 command carrying one long value under "totalLength".
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalLengthRequest extends BaseRequest {

    private long totalLength;

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2204);
            JSONObject params = new JSONObject();
            // The value is stored and sent as a long, so amounts beyond the int range, such as
            // 5000000000, are written whole as a JSON number. If unset, it is 0.
            params.put("totalLength", totalLength);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
