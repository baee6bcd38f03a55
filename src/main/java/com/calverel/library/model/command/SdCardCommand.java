/*
 * Builds the SD card request. It extends BaseRequest, so it has no channel. The password, status
 * and param strings go in as given and the reset flag as text, under a fixed msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SD Card Commands
 */
public class SdCardCommand extends BaseRequest {

    private String password;
    private String status;
    private boolean reset;
    private String param;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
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
            baseInfo.put("msgId", 0x0193);  //403
            // Any string field left null is dropped from params, because org.json's put removes
            // the key for a null value.
            params.put("sdPasswd", this.password);
            params.put("sdStatus", this.status);
            // Reset is written as "true" or "false", not the "1"/"0" form used by the other
            // commands.
            params.put("reset", this.reset ? "true" : "false");
            params.put("param", this.param);

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
