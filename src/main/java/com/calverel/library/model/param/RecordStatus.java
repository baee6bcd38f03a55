/*
 * Wraps a single recording-status string taken from a JSON reply by resolve and sent back by
 * toJSONString.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordStatus extends BaseBO {
    private String recordStatus;

    public RecordStatus() {
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject jo = resolveParamObject(json);
        if (jo != null) {
            // A missing key gives an empty string, not null.
            recordStatus = jo.optString("recordStatus");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            // If resolve never set recordStatus, it is null, org.json's put drops the key, and the
            // item is sent empty.
            item.put("recordStatus", this.recordStatus);

            addParamObject(jo, item);
            return jo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
