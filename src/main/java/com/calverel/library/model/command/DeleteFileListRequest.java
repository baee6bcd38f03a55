/*
 * Builds the msgId 2308 command, which sends a list of file names as a JSON array under the key
 * "list".
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFileListRequest extends BaseRequest {

    private List<String> fileNames;

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2308);
            JSONObject params = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // fileNames must be set before toJson, because a null list throws a
            // NullPointerException that the JSONException handler does not catch. An empty list
            // gives "list":[]. Otherwise names keep list order: ["x","y"] in, ["x","y"] out.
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
