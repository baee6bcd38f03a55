/*
 * Builds the msgId 405 command with a param string and an SD password string.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SdPasswordRequest extends BaseRequest {

    private String param;
    private String sdPassword;

    public void setParam(String param) {
        this.param = param;
    }

    public void setSdPassword(String sdPassword) {
        this.sdPassword = sdPassword;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 405);
            JSONObject params = new JSONObject();
            params.put("param", param);
            // The field sdPassword goes out under the key "sdPasswd". Both values are sent exactly
            // as set, and a null one drops its key.
            params.put("sdPasswd", sdPassword);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
