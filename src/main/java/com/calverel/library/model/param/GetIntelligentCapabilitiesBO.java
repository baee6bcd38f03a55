/*
 * Records whether a device reports prompt, alert and sensor functions, each as a boolean. resolve
 * sets each one from the mere presence of its key in the parameter object obtained through the
 * inherited resolveParamObject. All three stay false before resolve runs or when that object is
 * null.
 */
package com.calverel.library.model.param;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 智能功能能力集BO
 */
public class GetIntelligentCapabilitiesBO extends BaseBO implements Serializable {

    /**
     * 是否具备提示功能
     */
    private boolean hasPrompt;
    /**
     * 是否具备报警功能
     */
    private boolean hasAlert;
    /**
     * 是否具备传感器功能
     */
    private boolean hasSensor;

    public boolean hasPrompt() {
        return hasPrompt;
    }

    public boolean hasAlert() {
        return hasAlert;
    }

    public boolean hasSensor() {
        return hasSensor;
    }

    @Override
    public void resolve(JSONObject object) {
        JSONObject paramObject = resolveParamObject(object);
        if (paramObject != null) {
            hasPrompt = paramObject.has("prompt");
            hasAlert = paramObject.has("alert");
            hasSensor = paramObject.has("sensor");
        }
    }
}
