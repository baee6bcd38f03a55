/*
 * Holds recording settings: a ClipDurationType clip length and the microphone and cycle-record
 * switches. resolve maps the clipDuration code through ClipDurationType.getValue and treats 1 as
 * on. toJSONString writes the code back with getType and writes the switches as "1" or "0".
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.StorageCapability.ClipDurationType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储配置
 * 
 */
public class StorageConfigBO extends BaseBO {
    /**
     * 视频片段时长
     */
    private ClipDurationType clipDuration;
    /**
     * 麦克风开关
     */
    private boolean microphone;
    /**
     * 循环录像
     */
    private boolean cycleRecord;


    public ClipDurationType getClipDuration() {
        return clipDuration;
    }


    public boolean getMicrophone() {
        return microphone;
    }


    public boolean getCycleRecord() {
        return cycleRecord;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // An absent clipDuration passes -1 to getValue instead of the default 0.
            clipDuration = ClipDurationType.getValue(param.optInt("clipDuration", -1));
            // Only 1 counts as on, so any other number or a missing key is off.
            microphone = param.optInt("microphone") == 1 ? true : false;
            cycleRecord = param.optInt("cycleRecord") == 1 ? true : false;
        }
    }


    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // clipDuration has to be set, normally by resolve, since getType is called on it
            // without a check.
            param.put("clipDuration", clipDuration.getType());
            param.put("microphone", microphone ? "1" : "0");
            param.put("cycleRecord", cycleRecord ? "1" : "0");
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}
