package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.StreamType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the live stream message, msgId from setSequence (188 or 1981), for the inherited channel, with the stream type
 * under the key "stream".
 */
public class LiveStreamRequest extends BaseCommand {

    private StreamType streamType;

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", sequence);
            JSONObject params = new JSONObject();
            params.put("chanNo", channel);
            // streamType must be set before toJson. A null one throws NullPointerException, which
            // the JSONException catch does not handle.
            params.put("stream", streamType.getType());
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
