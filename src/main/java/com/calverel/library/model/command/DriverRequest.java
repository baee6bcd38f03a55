/*
 * Builds the msgId 402 command carrying a single driver string under the key "driver".
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverRequest extends BaseRequest {

    private String driver;

    public void setDriver(String driver) {
        this.driver = driver;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 402);
            JSONObject params = new JSONObject();
            // If setDriver was never called, the key is dropped and the param object goes out
            // empty.
            params.put("driver", driver);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
