/*
 * Holds storage figures, with total and free space as integers and residual life, health and card
 * status as text, read from a JSON reply by resolve and written back under the same keys by
 * toJSONString.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageInfo extends BaseBO {
    private int totalSpace;
    private int freeSpace;
    private String residualLife;
    private String healthStatus;
    private String sdStatus;

    public StorageInfo() {
    }

    public int getTotalSpace() {
        return totalSpace;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    public String getResidualLife() {
        return residualLife;
    }

    public String getHealthStatus() {
        return healthStatus;
    }

    public String getSdStatus() {
        return sdStatus;
    }

    @Override
    public void resolve(JSONObject json) {
        JSONObject jo = resolveParamObject(json);
        // If resolveParamObject returns null, every field keeps its earlier value.
        if (jo != null) {
            // Missing or non-numeric sizes become 0 and missing strings become empty, so no field
            // is null once this branch runs.
            totalSpace = jo.optInt("totalSpace");
            freeSpace = jo.optInt("freeSpace");
            residualLife = jo.optString("residualLife");
            healthStatus = jo.optString("healthStatus");
            sdStatus = jo.optString("sdStatus");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            // Sizes are written as JSON numbers and the three status fields as strings; a status
            // field that is still null has its key dropped by put.
            item.put("totalSpace", this.totalSpace);
            item.put("freeSpace", this.freeSpace);
            item.put("residualLife", this.residualLife);
            item.put("healthStatus", this.healthStatus);
            item.put("sdStatus", this.sdStatus);

            addParamObject(jo, item);
            return jo.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
