/*
 * Builds the msgId 2302 query from the inherited index, channel, time range, page size and order
 * fields, plus an image type code.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.ImageType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageQueryRequest extends FileQueryRequest {

    private ImageType imageType;

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2302);
            JSONObject params = new JSONObject();
            params.put("index", index);
            // imageType must be set first; a null one makes getType throw a NullPointerException
            // out of toJson, since only JSONException is caught.
            params.put("type", imageType.getType());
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
