/*
 * Builds the msgId 2205 command, which pairs the inherited channel with a free-form type string.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeRequest extends BaseCommand {

    private String type;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2205);
            JSONObject params = new JSONObject();
            params.put("chanNo", channel);
            // type is plain text here, not an enum code. A null type drops the key, leaving only
            // chanNo in the param object.
            params.put("type", type);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
