/*
 * Builds the msgId 203 command, which pairs the inherited channel with a video type code under
 * "type".
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.VideoType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTypeRequest extends BaseCommand {

    private VideoType videoType;

    public void setVideoType(VideoType videoType) {
        this.videoType = videoType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 203);
            JSONObject params = new JSONObject();
            params.put("chanNo", channel);
            // A null videoType throws a NullPointerException from getType, which is outside the
            // caught JSONException, so set it first.
            params.put("type", videoType.getType());
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
