/*
 * Reads which driving-assistance alerts and prompts a device reports, one boolean per feature.
 * resolve gets the parameter object through the inherited resolveParamObject and sets each flag
 * from whether its key is present, ignoring the value, so "speedingPrompt": false still counts as
 * support. All flags stay false until resolve runs, and they are left unchanged when no parameter
 * object is found.
 */
package com.calverel.library.model.param;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 智能报警(提示)功能能力集BO
 */
public class GetIntelligentAlertCapabilitiesBO extends BaseBO implements Serializable {

    /**
     * 是否具备疲劳驾驶报警
     */
    private boolean hasFatiguedDrivingAlert;
    /**
     * 是否具备碰撞预防报警
     */
    private boolean hasCollisionPreventionAlert;
    /**
     * 是否具备偏离车道警告
     */
    private boolean hasLaneDeviationWarning;
    /**
     * 是否支持超速提示
     */
    private boolean hasSpeedingPrompt;
    /**
     * 是否具备SD卡异常提示
     */
    private boolean hasSDAbnormalTip;

    public boolean hasFatiguedDrivingAlert() {
        return hasFatiguedDrivingAlert;
    }

    public boolean hasCollisionPreventionAlert() {
        return hasCollisionPreventionAlert;
    }

    public boolean hasLaneDeviationWarning() {
        return hasLaneDeviationWarning;
    }

    public boolean hasSpeedingPrompt() {
        return hasSpeedingPrompt;
    }

    public boolean hasSDAbnormalTip() {
        return hasSDAbnormalTip;
    }

    /**
     * Each call with a parameter object overwrites all five flags, so a later response fully
     * replaces an earlier one.
     */
    @Override
    public void resolve(JSONObject object) {
        JSONObject paramObject = resolveParamObject(object);
        if (paramObject != null) {
            hasFatiguedDrivingAlert = paramObject.has("fatiguedDrivingAlert");
            hasCollisionPreventionAlert = paramObject.has("collisionPreventionAlert");
            hasLaneDeviationWarning = paramObject.has("laneDeviationWarning");
            hasSpeedingPrompt = paramObject.has("speedingPrompt");
            hasSDAbnormalTip = paramObject.has("SDAbnormalTip");
        }
    }
}
