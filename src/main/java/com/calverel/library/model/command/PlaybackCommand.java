/*
 * Builds the playback request for one channel. It carries the audio play type, the file path, the
 * seek amount, the seek type and the protocol under a fixed msgId. Every enum field has to be set
 * before toJson.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.AudioPlayType;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.SeekType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video play command
 */
public class PlaybackCommand extends BaseCommand {

    private AudioPlayType audioPlayType;
    private String path;
    private int seek;
    private SeekType seekType;
    private ProtocolType protocol;

    public void setAudioPlayType(AudioPlayType audioPlayType) {
        this.audioPlayType = audioPlayType;
    }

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
            baseInfo.put("msgId", 0x09C9);  //2505
            params.put("chanNo", this.channel);
            // Each of audioPlayType, seekType and protocol is dereferenced without a null check,
            // so leaving any of them unset throws a NullPointerException instead of logging.
            params.put("type", this.audioPlayType.getType());
            // A null path removes the key rather than sending null.
            params.put("path", this.path);
            // seek defaults to 0 when setSeek is never called.
            params.put("seek", this.seek);
            params.put("seekType", this.seekType.getType());
            params.put("protocol", this.protocol.getType());

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
