/*
 * Builds the msgId 2507 command naming a channel and a photo type code.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.TakePhotoType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoRequest extends BaseCommand {

    private TakePhotoType takePhotoType;

    public void setTakePhotoType(TakePhotoType takePhotoType) {
        this.takePhotoType = takePhotoType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2507);
            JSONObject params = new JSONObject();
            // channel is the field inherited from BaseCommand, not BaseRequest's channelNo.
            params.put("chanNo", channel);
            // takePhotoType must be set before toJson; if it is null, the NullPointerException
            // from getType is not caught here.
            params.put("type", takePhotoType.getType());
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
