/*
 * Parses three time features, dateTime, timeZone and DST, into flags that are true when their keys
 * exist in param. Nothing is serialized back.
 */
package com.calverel.library.model.param;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获取时间能力回复
 * 
 */
public class GetTimeCapabilitiesBO extends BaseBO implements Serializable {
    private boolean hasDateTime;
    private boolean hasTimeZone;
    private boolean hasDST;


    public boolean hasDateTime() {
        return hasDateTime;
    }


    public boolean hasTimeZone() {
        return hasTimeZone;
    }


    public boolean hasDST() {
        return hasDST;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // The values under the keys are ignored, and a param without a key clears that flag on
            // this call.
            hasDateTime = param.has("dateTime");
            hasTimeZone = param.has("timeZone");
            hasDST = param.has("DST");
        }
    }
}
