/*
 * Holds five on/off alert and detection switches, read from a JSON reply by resolve and written
 * back by toJSONString under the same key names.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptConfig extends BaseBO {
    private boolean lightOnPrompt;
    private boolean greenLightPrompt;
    private boolean frontVehicleStartingPrompt;
    private boolean motionDetect;
    private boolean speedLimitDetection;

    public PromptConfig() {
    }

    public boolean isLightOnPrompt() {
        return lightOnPrompt;
    }

    public boolean isGreenLightPrompt() {
        return greenLightPrompt;
    }

    public boolean isFrontVehicleStartingPrompt() {
        return frontVehicleStartingPrompt;
    }

    public boolean isMotionDetect() {
        return motionDetect;
    }

    public boolean isSpeedLimitDetection() {
        return speedLimitDetection;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject jo = resolveParamObject(json);
        // When resolveParamObject yields null, the flags keep their previous values, which are
        // false on a new instance.
        if (jo != null) {
            // Each flag is true only when its key parses to 1; a missing key or any other number,
            // such as 2, gives false.
            lightOnPrompt = jo.optInt("lightOnPrompt") == 1;
            greenLightPrompt = jo.optInt("greenLightPrompt") == 1;
            frontVehicleStartingPrompt = jo.optInt("frontVehicleStartingPrompt") == 1;
            motionDetect = jo.optInt("motionDetect") == 1;
            speedLimitDetection = jo.optInt("speedLimitDetection") == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject objItem = new JSONObject();
            // Flags are written as the strings "1" and "0", which optInt in resolve parses back to
            // 1 and 0.
            objItem.put("lightOnPrompt", this.lightOnPrompt ? "1" : "0");
            objItem.put("greenLightPrompt", this.greenLightPrompt ? "1" : "0");
            objItem.put("frontVehicleStartingPrompt", this.frontVehicleStartingPrompt ? "1" : "0");
            objItem.put("motionDetect", this.motionDetect ? "1" : "0");
            objItem.put("speedLimitDetection", this.speedLimitDetection ? "1" : "0");

            addParamObject(jo, objItem);
            return jo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
