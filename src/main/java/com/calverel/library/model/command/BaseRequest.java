/*
 * Common base for request messages. It holds a channel number and a sequence value, provides a
 * toJson that subclasses override, and supplies wrapParams, which subclasses call to attach the
 * token and their param object.
 */
package com.calverel.library.model.command;

import com.calverel.library.CalverelClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    protected int channelNo;
    protected int sequence;

    public BaseRequest() {
    }

    public BaseRequest(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    /**
     * The default result is the empty string, the same value subclasses return when building
     * fails.
     */
    public String toJson() {
        return "";
    }

    // Adds the session token and the parameter object to the message.
    protected void wrapParams(JSONObject jsonObject, JSONObject params) throws JSONException {
        // The token is read from the client singleton each time a message is serialized, so it
        // reflects the client at toJson time, not when the request was created.
        jsonObject.put("token", CalverelClient.getInstance().getResultCode());
        jsonObject.put("param", params);
    }
}
