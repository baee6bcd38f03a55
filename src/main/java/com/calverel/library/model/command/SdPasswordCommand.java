/*
 * Builds the SD card password request from a password and a param string under a fixed msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SD card password command
 */
public class SdPasswordCommand extends BaseRequest {

    private String password;
    private String param;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x0194);  //404
            // The key here is "sdPassword", while SdCardCommand uses "sdPasswd". A null password
            // or param leaves its key out.
            params.put("sdPassword", this.password);
            params.put("param", this.param);
            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
