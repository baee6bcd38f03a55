/*
 * Carries a channel number with a type and a value string, read from param.chanNo, param.type and
 * param.value. toJSONString writes them back under the same keys, together with the result code.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道的值配置
 * 
 */
public class ChannelValueBO extends BaseBO {
    /**
     * 通道号
     */
    private int channelNo;
    /**
     * 类型
     */
    private String type;
    /**
     * 值
     */
    private String value;


    public int getChannelNo() {
        return channelNo;
    }


    public String getType() {
        return type;
    }


    public String getValue() {
        return value;
    }

    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // Missing keys read as 0 or an empty string. If param is absent, the three fields keep
            // their earlier values, which are 0 and null on a new object.
            channelNo = param.optInt("chanNo");
            type = param.optString("type");
            value = param.optString("value");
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
            // A null type or value is left out of param by org.json put instead of being written
            // as a key.
            param.put("value", value);
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}
