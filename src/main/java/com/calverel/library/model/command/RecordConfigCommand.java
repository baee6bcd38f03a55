/*
 * Builds the recording configuration request. It extends BaseRequest, so it carries no channel.
 * The clip length and two switches become strings in params, which are then wrapped under a fixed
 * msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recording configuration command
 */
public class RecordConfigCommand extends BaseRequest {

    private ClipDurationType clipDuration;
    private boolean microphone;
    private boolean cycleRecord;

    public void setClipDuration(ClipDurationType clipDuration) {
        this.clipDuration = clipDuration;
    }

    public void setMicrophone(boolean microphone) {
        this.microphone = microphone;
    }

    public void setCycleRecord(boolean cycleRecord) {
        this.cycleRecord = cycleRecord;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x01F3);  //499
            // Sends the clip code as a string, so CLIP_DURATION_THREE_MINUTES becomes "3".
            // clipDuration must be set first, or a NullPointerException escapes.
            params.put("clipDuration", String.valueOf(this.clipDuration.getType()));
            // microphone and cycleRecord are written as "1" or "0", and both default to false.
            params.put("microphone", this.microphone ? "1" : "0");
            params.put("cycleRecord", this.cycleRecord ? "1" : "0");

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
