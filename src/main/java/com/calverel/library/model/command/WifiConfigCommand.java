/*
 * Builds the WiFi configuration request from an SSID and a password under a fixed msgId. It
 * extends BaseRequest, so it carries no channel.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiFi configuration command
 */
public class WifiConfigCommand extends BaseRequest {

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
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x012F);  //303
            // Both values pass through unchanged, and either one left null is dropped from params.
            params.put("ssid", this.ssid);
            params.put("passwd", this.passwd);

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
