/*
 * Holds three on/off prompt switches, fatigued driving, speeding and SD abnormality, read from and
 * written to the JSON param object under fatiguedDrivingAlert, speedingPrompt and SDAbnormalTip.
 * getInstance, getMsgCounter and getResultCode return them in that order.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ModuleName : 设置提示音开关
 */

public class DriveAlertParam extends BaseBO {
    private boolean fatiguedDrivingAlert;
    private boolean speedingPrompt;
    private boolean sdAbnormalTip;

    public boolean getInstance() {
        return fatiguedDrivingAlert;
    }

    public boolean getMsgCounter() {
        return speedingPrompt;
    }

    public boolean getResultCode() {
        return sdAbnormalTip;
    }

    public DriveAlertParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        // When resolveParamObject gives null, all three flags keep their earlier values.
        if (param != null) {
            fatiguedDrivingAlert = param.optInt("fatiguedDrivingAlert") == 1;
            speedingPrompt = param.optInt("speedingPrompt") == 1;
            // The key uses an upper-case "SD"; toJSONString writes the same spelling, so the two
            // must change together.
            sdAbnormalTip = param.optInt("SDAbnormalTip") == 1;
        }
    }


    @Override
    public String toJSONString() {

        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Each flag becomes the string "1" or "0"; optInt in resolve parses that string, so a
            // body built here resolves to the same three flags.
            param.put("fatiguedDrivingAlert", fatiguedDrivingAlert ? "1" : "0");
            param.put("speedingPrompt", speedingPrompt ? "1" : "0");
            param.put("SDAbnormalTip", sdAbnormalTip ? "1" : "0");
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}
