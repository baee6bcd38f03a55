/*
 * Builds the msgId 190 command, which pairs the inherited channel with a stream type code.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.StreamType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamTypeRequest extends BaseCommand {

    private StreamType streamType;

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 190);
            JSONObject params = new JSONObject();
            params.put("chanNo", channel);
            // Unlike RecordSettingRequest, a null streamType is not tolerated here: getType throws
            // a NullPointerException, which escapes toJson.
            params.put("streamType", streamType.getType());
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
