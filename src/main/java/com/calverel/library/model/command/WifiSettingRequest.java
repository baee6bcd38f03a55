/*
 * Builds the msgId 305 command carrying a network ssid and passwd as strings.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSettingRequest extends BaseRequest {

    private String ssid;

    private String passwd;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 305);
            JSONObject params = new JSONObject();
            params.put("ssid", ssid);
            // Both values are sent exactly as set, with no length or format check, and a null one
            // omits its key from the param object.
            params.put("passwd", passwd);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
