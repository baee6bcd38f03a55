/*
 * Builds the gravity-sensor settings request. It extends BaseRequest rather than BaseCommand, so
 * it has no channel and no chanNo key. It turns the enum and booleans into the string forms
 * written here, puts them in params, and wraps them.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.enums.IntelligentCapability.SensorType;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gravity sensor setup command
 */
public class GSensorCommand extends BaseRequest {

    private SensorType sensitivity;
    private boolean parkingSurveillance;
    private String partMonitorThreshold;
    private boolean gps;

    public void setSensitivity(SensorType sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setParkingSurveillance(boolean parkingSurveillance) {
        this.parkingSurveillance = parkingSurveillance;
    }

    public void setPartMonitorThreshold(String partMonitorThreshold) {
        this.partMonitorThreshold = partMonitorThreshold;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    @Override
    public String toJson() {
        JSONObject baseInfo = new JSONObject();

        String jsonStr = "";
        JSONObject params = new JSONObject();
        try {
            baseInfo.put("msgId", 0x00C7);  //199
            // The code is sent as a decimal string, so SENSOR_TYPE_HIGH becomes "2".
            // setSensitivity must be called first, or this throws a NullPointerException.
            params.put("gSensorSensitity", String.valueOf(this.sensitivity.getType()));
            // Booleans are sent as "1" or "0", and both default to false, that is "0".
            params.put("parkingSurveillance", this.parkingSurveillance ? "1" : "0");
            // Passed as given, so a null threshold drops the key.
            params.put("partMontorThreshold", this.partMonitorThreshold);
            params.put("gps", this.gps ? "1" : "0");
            wrapParams(baseInfo, params);

            jsonStr = baseInfo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }

        return jsonStr;
    }

}
