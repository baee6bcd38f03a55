/*
 * Carries one channel number between the JSON param object and a protected field that
 * ChannelHeaderParam also reads and writes.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelParam extends BaseBO {
    protected int chanNo;

    public int getInstance() {
        return chanNo;
    }

    public ChannelParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        final JSONObject param = resolveParamObject(object);
        if (param != null) {
            // A missing or non-numeric chanNo gives 0; a null param leaves the previous value.
            chanNo = param.optInt("chanNo");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            // Written as a JSON number, unlike the "1"/"0" strings used for flags elsewhere.
            param.put("chanNo", chanNo);
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}
