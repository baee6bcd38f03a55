/*
 * Reads which prompt features a device reports, as five flags that depend only on whether each key
 * exists in the reply's param object. Nothing is serialized, so toJSONString is the inherited one
 * and returns an empty string.
 */
package com.calverel.library.model.param;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 智能提醒能力
 * 
 */
public class GetIntelligentPromptCapabilitiesBO extends BaseBO implements Serializable {
    private boolean hasLightOnPrompt;
    private boolean hasGreenLightPrompt;
    private boolean hasFrontVehicleStartingPrompt;
    private boolean hasMotionDetect;
    private boolean hasSpeedLimitDetection;


    public boolean hasLightOnPrompt() {
        return hasLightOnPrompt;
    }


    public boolean hasGreenLightPrompt() {
        return hasGreenLightPrompt;
    }


    public boolean hasFrontVehicleStartingPrompt() {
        return hasFrontVehicleStartingPrompt;
    }


    public boolean hasMotionDetect() {
        return hasMotionDetect;
    }


    public boolean hasSpeedLimitDetection() {
        return hasSpeedLimitDetection;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if (param != null) {
            // Only key presence counts, so {"lightOnPrompt":0} still sets the flag. A later param
            // that lacks a key resets its flag to false, while a missing param keeps every flag as
            // it was.
            hasLightOnPrompt = param.has("lightOnPrompt");
            hasGreenLightPrompt = param.has("greenLightPrompt");
            hasFrontVehicleStartingPrompt = param.has("frontVehicleStartingPrompt");
            hasMotionDetect = param.has("motionDetect");
            hasSpeedLimitDetection = param.has("speedLimitDetection");
        }
    }
}
