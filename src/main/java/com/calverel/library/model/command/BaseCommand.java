/*
 * Base for commands that target one channel. toJson sends only the channel number, under the msgId
 * taken from the inherited sequence field. Subclasses replace toJson and put in their own fixed
 * msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command Class
 */
public class BaseCommand extends BaseRequest {

    /**
     * Defaults to 1, so a command built without setChannel targets channel 1.
     */
    protected int channel = 1;

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", sequence);
            params.put("chanNo", this.channel);
            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            // On a JSONException the message is logged and jsonStr is returned as it was set
            // before the try.
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
