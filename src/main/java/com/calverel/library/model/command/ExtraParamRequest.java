/*
 * Turns a string map into the msgId 2402 command. The inherited channel goes under "chanNo", and
 * each map entry becomes its own one-key object in the "value" array.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraParamRequest extends BaseCommand {

    /**
     * An Android support ArrayMap, whose keyAt and valueAt read entries by index, which is what
     * the loop relies on.
     */
    private android.support.v4.util.ArrayMap<String, String> params;

    public void setParams(android.support.v4.util.ArrayMap<String, String> params) {
        this.params = params;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", 2402);
            JSONObject param = new JSONObject();
            param.put("chanNo", channel);
            // params must be set before toJson, because a null map throws a NullPointerException
            // that is not caught here.
            JSONArray jsonArray = new JSONArray();
            // One single-entry object per key/value pair of the map.
            for (int i = 0; i < params.size(); i++) {
                // For a map holding k1→v1 and k2→v2, the array becomes [{"k1":"v1"},{"k2":"v2"}],
                // following the map's index order. An empty map gives "value":[].
                JSONObject jo = new JSONObject();
                jo.put(params.keyAt(i), params.valueAt(i));
                jsonArray.put(jo);
            }
            param.put("value", jsonArray);
            wrapParams(jsonObject, param);
            return jsonObject.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
        }
        return "";
    }
}
