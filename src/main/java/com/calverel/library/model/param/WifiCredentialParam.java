/*
 * Carries a Wi-Fi SSID and password between the JSON param object and two string fields, returned
 * by getInstance and getMsgCounter.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ModuleName : 获取wifi的ssid和psw参数
 */

public class WifiCredentialParam extends BaseBO {
    private String ssid;
    private String passwd;

    public String getInstance() {
        return ssid;
    }

    public String getMsgCounter() {
        return passwd;
    }

    public WifiCredentialParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        // A null param leaves both fields unchanged; otherwise an absent key becomes "".
        if (param != null) {
            ssid = param.optString("ssid");
            passwd = param.optString("passwd");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Both values are written as held; a null field, as on a new instance, drops its key
            // from the output.
            param.put("ssid", ssid);
            param.put("passwd", passwd);
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}
