/*
 * Builds the recording type request from the channel, the record type's code and an int time under
 * a fixed msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.RecordType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video type setting command
 */
public class RecordTypeCommand extends BaseCommand {

    private RecordType recordType;
    private int time;

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x00C9);  //201
            params.put("chanNo", this.channel);
            // recordType must be set first, since getType is called on it without a null check.
            params.put("type", this.recordType.getType());
            // time defaults to 0 and is sent as a number, not a string.
            params.put("time", this.time);
            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
