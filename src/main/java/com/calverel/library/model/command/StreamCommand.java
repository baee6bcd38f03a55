/*
 * Builds the live stream request from the channel, the stream type's code and the protocol's code
 * under a fixed msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video stream command
 */
public class StreamCommand extends BaseCommand {

    private StreamType streamType;
    private ProtocolType protocol;

    public void setProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x09C5);  //2501
            params.put("chanNo", this.channel);
            // Both streamType and protocol must be set first. There is no null fallback here,
            // unlike PlaybackPathCommand.
            params.put("streamType", this.streamType.getType());
            params.put("protocol", this.protocol.getType());

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
