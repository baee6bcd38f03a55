/*
 * Moves a single battery level, kept as text, from the JSON param object into a field and back
 * out.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ModuleName : 获取电量
 */

public class BatteryParam extends BaseBO {
    private String batteryLevel;

    public String getInstance() {
        return batteryLevel;
    }

    public BatteryParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        if (param != null) {
            // optString gives "" when batteryLevel is absent and the text form of a number, e.g.
            // 85 becomes "85".
            batteryLevel = param.optString("batteryLevel");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Before any resolve the field is null and org.json leaves the key out.
            param.put("batteryLevel", batteryLevel);
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}
