/*
 * Builds the video lock request from the channel and the chosen lock type's code, under a fixed
 * msgId.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.LockType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video Lock Commands
 */
public class LockCommand extends BaseCommand {

    private LockType lockType;

    public void setLockType(LockType lockType) {
        this.lockType = lockType;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x09CC);  //2508
            params.put("chanNo", this.channel);
            // lockType has no default, and a null one throws a NullPointerException that is not
            // caught here.
            params.put("lockStatus", this.lockType.getType());

            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
