/*
 * Builds the msgId 2301 query from the inherited index, channel, time range, page size and order
 * fields, plus a video type code.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.VideoType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoQueryRequest extends FileQueryRequest {

    private VideoType videoType;

    public void setVideoType(VideoType videoType) {
        this.videoType = videoType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2301);
            JSONObject params = new JSONObject();
            params.put("index", index);
            // videoType must be set before toJson; a null one throws a NullPointerException that
            // the JSONException handler does not catch.
            params.put("type", videoType.getType());
            params.put("chanNo", chanNo);
            params.put("startTime", startTime);
            params.put("stopTime", stopTime);
            params.put("pageSize", pageSize);
            params.put("order", order);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
