/*
 * Shared send and reply-checking steps for the command classes. send serialises a request with
 * toJson, while sendWithMsgId builds a token-plus-id body; both hand the text and callback to the
 * CalverelClient singleton. parseResponse is every handler's first step: it stamps status fields
 * and chooses between onError and letting the handler resolve.
 */
package com.calverel.library.api;

import android.text.TextUtils;

import com.calverel.library.CalverelClient;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.BaseRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.rtsp.DebugLog;
import com.calverel.library.rtsp.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * base helper class
 */

public class CommandHelper {
    public static int send(BaseRequest request, TypedCallback callback) {
        String command = request.toJson();
        // TextUtils.isEmpty treats null and empty alike, so either result skips the client and
        // returns -1.
        if (TextUtils.isEmpty(command)) return -1;
        return CalverelClient.getInstance().sendRequest(command, callback);
    }

    public static int sendWithMsgId(int msgId, TypedCallback callback) {
        int itemNo;
        try {
            JSONObject obj = new JSONObject();
            obj.put("token", CalverelClient.getInstance().getResultCode());
            obj.put("msgId", msgId);
            String command = obj.toString();
            itemNo = CalverelClient.getInstance().sendRequest(command, callback);
        } catch (JSONException e) {
            DebugLog.error(CalverelClient.TAG, "JSONException : " + e.getMessage());
            itemNo = -1;
        }
        return itemNo;
    }

    /**
     * Returns true only for a non-null callback and rval 0; the caller then resolves bo. A missing
     * rval reads as -1 and goes to onError as an error. A null callback leaves bo unfilled.
     */
    public static boolean parseResponse(JSONObject response, BaseBO bo, CalverelConstantsEnum responseId, TypedCallback callback) {
        boolean resolved = false;
        if (callback != null) {
            // Only an exact 0 succeeds. Example: {"rval":0,"msgNo":7} sets result 0, msgNo 7 and
            // returns true. {"rval":2} sets msgNo -1 and errorMsg from getDescription(2), calls
            // onError and returns false.
            int rval = response.optInt("rval", -1);
            bo.setResult(rval);
            bo.setResponseID(responseId);
            bo.setMsgNo(response.optInt("msgNo", -1));
            if (rval != 0) {
                bo.setErrorMsg(ErrorMessages.getDescription(rval));
                callback.onError(bo);
            } else {
                resolved = true;
            }
        }
        return resolved;
    }
}
