/*
 * Carries a channel number and a type string. resolve reads them from param.chanNo and param.type,
 * and toJSONString writes them back under the same keys.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道的类型配置
 * 
 */
public class ChannelTypeBO extends BaseBO {
    /**
     * 通道号
     */
    private int channelNo;
    /**
     * 类型
     */
    private String type;


    public int getChannelNo() {
        return channelNo;
    }


    public String getType() {
        return type;
    }

    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // A missing chanNo reads as 0 and a missing type as an empty string, while a missing
            // param leaves both fields as they were.
            channelNo = param.optInt("chanNo");
            type = param.optString("type");
        }
    }
    
    
    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("chanNo", channelNo);
            param.put("type", type);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            // obj.toString is the last step of the try, so on a JSONException the empty result
            // string is returned after logging.
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}
