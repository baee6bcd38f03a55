/*
 * Serializes three on/off alert flags into a JSON command string. Callers set the flags through
 * the setters and then call toJson, which builds the param object and passes it to the inherited
 * wrapParams to add the token. Any flag that was never set stays false.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses msgId 197.
 */
public class AlertSettingRequest extends BaseRequest {

    private boolean fatiguedDrivingAlert;
    private boolean speedingPrompt;
    private boolean sdAbnormalTip;

    public void setFatiguedDrivingAlert(boolean fatiguedDrivingAlert) {
        this.fatiguedDrivingAlert = fatiguedDrivingAlert;
    }

    public void setSpeedingPrompt(boolean speedingPrompt) {
        this.speedingPrompt = speedingPrompt;
    }

    public void setSdAbnormalTip(boolean sdAbnormalTip) {
        this.sdAbnormalTip = sdAbnormalTip;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 197);
            JSONObject params = new JSONObject();
            // Flags are sent as the strings "1" and "0", not as JSON booleans or numbers. For
            // example, speedingPrompt set to true gives "speedingPrompt":"1".
            params.put("fatiguedDrivingAlert", fatiguedDrivingAlert ? "1" : "0");
            params.put("speedingPrompt", speedingPrompt ? "1" : "0");
            // The wire key is spelled SDAbnormalTip, which differs from the field name, so
            // renaming the field does not change the message.
            params.put("SDAbnormalTip", sdAbnormalTip ? "1" : "0");
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
