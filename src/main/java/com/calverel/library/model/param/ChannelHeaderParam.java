/*
 * Extends ChannelParam with a header size, reading and writing the inherited chanNo together with
 * headerSize in the same param object.
 */
package com.calverel.library.model.param;

import com.calverel.library.CalverelClient;
import com.calverel.library.rtsp.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHeaderParam extends ChannelParam {
    private int headerSize;

    public int getMsgCounter() {
        return headerSize;
    }

    public ChannelHeaderParam() {
    }

    @Override
    public void resolve(JSONObject object) {
        // This override does not call ChannelParam.resolve, so it reads chanNo itself; dropping
        // either read leaves that field at its old value.
        final JSONObject param = resolveParamObject(object);
        if (param != null) {
            chanNo = param.optInt("chanNo");
            // A missing headerSize gives 0, which getMsgCounter then returns.
            headerSize = param.optInt("headerSize");
        }
    }

    @Override
    public String toJSONString() {
        JSONObject body = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("chanNo", chanNo);
            param.put("headerSize", headerSize);
            addParamObject(body, param);
            return body.toString();
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, e.getMessage());
            return "";
        }
    }
}
