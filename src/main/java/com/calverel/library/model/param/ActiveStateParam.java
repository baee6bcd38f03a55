/*
 * Holds a device activation flag that resolve reads from, and toJSONString writes to, the param
 * object that resolveParamObject extracts and addParamObject attaches to a body.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建该设备是否激活激活返回状态
 */

public class ActiveStateParam extends BaseBO {
    private boolean active;

    public boolean getInstance() {
        return active;
    }

    public ActiveStateParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        // When resolveParamObject returns null, active keeps its previous value, false on a new
        // instance.
        if (param != null) {
            // Only the value 1 sets active; a missing key or any other number gives false.
            active = param.optInt("active") == 1;
        }
    }

    @Override
    public String toJSONString() {
        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("active", active ? "1" : "0");
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}
