/*
 * Carries one integer header size, read from param.headerSize and written back under the same key
 * with the result code.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件头部大小
 * 
 */
public class HeaderSizeBO extends BaseBO {
    /** 文件头部大小 **/
    private int headerSize;
    
    public int getHeaderSize() {
        return headerSize;
    }

    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // A missing or non-numeric headerSize reads as 0, which looks the same as a real size
            // of 0.
            headerSize = param.optInt("headerSize");
        }
    }
    

    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("headerSize", headerSize);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }

}
