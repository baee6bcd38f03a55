/*
 * Holds one three-axis acceleration sample and converts it to and from the JSON parameter object
 * that BaseBO's helpers locate or attach. resolve fills the integer axes, and toJSONString writes
 * them back under the same keys.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三轴加速度数据
 */
public class AccelerationData extends BaseBO{

    private int accX;
    private int accY;
    private int accZ;

    public int getAccX() {
        return accX;
    }

    public int getAccY() {
        return accY;
    }

    public int getAccZ() {
        return accZ;
    }

    @Override
    public void resolve(JSONObject jsonObject) {
        JSONObject paramObject = resolveParamObject(jsonObject);
        if(paramObject != null){
            // A missing or non-numeric axis key reads as 0, so an absent reading can't be told
            // apart from a real zero.
            accX = paramObject.optInt("accX");
            accY = paramObject.optInt("accY");
            accZ = paramObject.optInt("accZ");
        }
    }

    @Override
    public String toJSONString() {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try{
            JSONObject params = new JSONObject();
            params.put("accX",accX);
            params.put("accY",accY);
            params.put("accZ",accZ);
            addParamObject(jsonObject,params);
            str = jsonObject.toString();
        }catch (JSONException e){
            DebugLog.error(CalverelClient.TAG,e.getMessage());
        }
        return str;
    }
}
