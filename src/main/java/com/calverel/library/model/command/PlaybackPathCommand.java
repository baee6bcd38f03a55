/*
 * Builds a play-by-path request with the path, the seek amount, the seek type and the protocol
 * under a fixed msgId. Unlike PlaybackCommand, it tolerates unset enums.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.SeekType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video play command
 */
public class PlaybackPathCommand extends BaseCommand {

    private String path;
    private int seek;
    private SeekType seekType;
    private ProtocolType protocol;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    public void setSeekType(SeekType seekType) {
        this.seekType = seekType;
    }

    public void setProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x09C7);  //2503
            // A null path is dropped from params by org.json's put.
            params.put("path", this.path);
            params.put("seek", this.seek);
            // A null seekType or protocol is sent as 0 instead of throwing.
            params.put("seekType", this.seekType == null ? 0 : this.seekType.getType());
            params.put("protocol", this.protocol == null ? 0 : this.protocol.getType());

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
