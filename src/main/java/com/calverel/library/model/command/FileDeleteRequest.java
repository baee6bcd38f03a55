/*
 * Builds the msgId 2307 command, which sends file names as a JSON array under "list".
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDeleteRequest extends BaseRequest {

    private List<String> fileNames;

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2307);
            JSONObject params = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Each name is written at its own list index, so order is kept. An empty list yields
            // an empty array, and a null list throws a NullPointerException that the handler does
            // not catch.
            for (int i = 0; i < fileNames.size(); i++) {
                jsonArray.put(i, fileNames.get(i));
            }
            params.put("list", jsonArray);
            wrapParams(jsonObject, params);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
