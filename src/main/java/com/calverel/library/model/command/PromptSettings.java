package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driving prompt toggles under message id 195. Every field is a boolean, so nothing here can be null and every key is always
 * sent.
 */
public class PromptSettings extends BaseRequest {
    private boolean lightOnPrompt;
    private boolean greenLightPrompt;
    private boolean frontVehicleStartingPrompt;
    private boolean motionDetect;
    private boolean speedLimitDetection;

    public void setLightOnPrompt(boolean lightOnPrompt) {
        this.lightOnPrompt = lightOnPrompt;
    }

    public void setGreenLightPrompt(boolean greenLightPrompt) {
        this.greenLightPrompt = greenLightPrompt;
    }

    public void setFrontVehicleStartingPrompt(boolean frontVehicleStartingPrompt) {
        this.frontVehicleStartingPrompt = frontVehicleStartingPrompt;
    }

    public void setMotionDetect(boolean motionDetect) {
        this.motionDetect = motionDetect;
    }

    public void setSpeedLimitDetection(boolean speedLimitDetection) {
        this.speedLimitDetection = speedLimitDetection;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgId", 195);

            JSONObject paramObject = new JSONObject();
            // Each flag is sent as the string "1" or "0", matching the other setting requests. A flag
            // never set is sent as "0".
            paramObject.put("lightOnPrompt", lightOnPrompt ? "1" : "0");
            paramObject.put("greenLightPrompt", greenLightPrompt ? "1" : "0");
            paramObject.put("frontVehicleStartingPrompt", frontVehicleStartingPrompt ? "1" : "0");
            paramObject.put("motionDetect", motionDetect ? "1" : "0");
            paramObject.put("speedLimitDetection", speedLimitDetection ? "1" : "0");

            wrapParams(object, paramObject);
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }

        return object.toString();
    }
}
