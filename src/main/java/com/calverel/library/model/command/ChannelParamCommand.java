/*
 * Builds a generic per-channel parameter request. The type and value pass through as strings under
 * a fixed msgId, beside the channel, and are then handed to wrapParams.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel parameter command
 */
public class ChannelParamCommand extends BaseCommand {

    private String type;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x089E);  //2206
            params.put("chanNo", this.channel);
            // A null type or value leaves that key out of params, since org.json's put removes the
            // mapping for a null value.
            params.put("type", this.type);
            params.put("value", this.value);

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
