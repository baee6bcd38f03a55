/*
 * Builds the JSON request for the audio type setting. It puts a fixed msgId into the outer object
 * and the channel and the audio type's code into params, then passes both to the inherited
 * wrapParams. It serializes the outer object afterwards, so whatever wrapParams adds is included.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.AudioType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audio type setting command
 */
public class AudioTypeCommand extends BaseCommand {

    private AudioType audioType;

    public void setAudioType(AudioType audioType) {
        this.audioType = audioType;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x00CC);  //204
            params.put("chanNo", this.channel);
            // setAudioType must be called first, because a null audioType throws a
            // NullPointerException here that the JSONException catch does not handle.
            params.put("type", this.audioType.getType());
            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
