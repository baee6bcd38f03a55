/*
 * Builds the msgId 2304 command, which carries file names as a JSON array under "list".
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListRequest extends BaseRequest {

    private List<String> fileNames;

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2304);
            JSONObject params = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // setFileNames must be called first, since a null list throws a NullPointerException
            // outside the JSONException catch. A list of two names gives a two-element "list"
            // array in the same order.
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
