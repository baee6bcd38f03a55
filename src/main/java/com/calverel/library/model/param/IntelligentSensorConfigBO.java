/*
 * Holds sensor settings: a SensorType sensitivity, parking-surveillance and GPS switches, and a
 * threshold string. resolve maps the integer gSensorSensitity through SensorType.getValue and
 * treats 1 as on for both switches. toJSONString writes the code back with getType and writes the
 * switches as "1" or "0".
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能传感配置
 * 
 */
public class IntelligentSensorConfigBO extends BaseBO {
    /**
     * G-Sensor传感灵敏度
     */
    private SensorType sensorType;
    /**
     * 停车监视
     */
    private boolean parkingSurveillance;
    /**
     * 停车监视门限
     */
    private String monitorThreshold;
    /**
     * GPS开关
     */
    private boolean gps;


    public SensorType getSensorType() {
        return sensorType;
    }


    public boolean getParkingSurveillance() {
        return parkingSurveillance;
    }


    public String getMonitorThreshold() {
        return monitorThreshold;
    }
    
    public boolean getGps() {
        return gps;
    }


    @Override
    public void resolve(JSONObject response) {
        JSONObject param = resolveParamObject(response);
        if(param != null){
            // A missing gSensorSensitity passes -1 to SensorType.getValue instead of optInt's
            // usual 0.
            sensorType = SensorType.getValue(param.optInt("gSensorSensitity", -1));
            // Only the value 1 gives true, so 0, 2 or a missing key all give false.
            parkingSurveillance = param.optInt("parkingSurveillance") == 1 ? true : false;
            // The threshold is kept as text: optString turns a number such as 30 into "30" and a
            // missing key into an empty string.
            monitorThreshold = param.optString("partMontorThreshold");
            gps = param.optInt("gps") == 1 ? true : false;
        }
    }


    @Override
    public String toJSONString() {
        String result = "";
        JSONObject obj = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // sensorType has to be set, normally by a prior resolve, because getType is called on
            // it without a check.
            param.put("gSensorSensitity", sensorType.getType());
            // Switches go out as the strings "1" and "0", which resolve reads back through optInt
            // and its test against 1.
            param.put("parkingSurveillance", parkingSurveillance ? "1" : "0");
            param.put("partMontorThreshold", monitorThreshold);
            param.put("gps", gps ? "1" : "0");
            addParamObject(obj, param);
            result = obj.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return result;
    }
}
