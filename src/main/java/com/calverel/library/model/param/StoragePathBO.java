/*
 * Carries one storage path, read from param.path and written back under the same key together with
 * the result code.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储路径
 * 
 */
public class StoragePathBO extends BaseBO {
    /**
     * 存储路径
     */
    private String path;


    public String getPath() {
        return path;
    }

    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // An absent path key reads as an empty string, and a missing param keeps the earlier
            // path.
            path = param.optString("path");
        }
    }
    

    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // A null path is left out of param by put.
            param.put("path", path);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}
