/*
 * Reads and writes the device's custom value. getCustom sends a bare msgId 2401 body, and
 * handleCustom resolves a successful reply into a ValueParam. setCustom sends a caller-built
 * ExtraParamRequest as is, and handleSetCustom reports the outcome.
 */
package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.ExtraParamRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ValueParam;

import org.json.JSONObject;

/**
 * Custom Commands
 */

public class CustomCommands extends CommandHelper {
    public static int getCustom(TypedCallback<ValueParam> callback) {
        return sendWithMsgId(2401, callback);
    }

    public static void handleCustom(JSONObject response, TypedCallback<ValueParam> callback) {
        ValueParam param = new ValueParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_CUSTOM, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    /**
     * No sequence is set here, so the request goes out with whatever sequence and fields the
     * caller put on it.
     */
    public static int setCustom(ExtraParamRequest command, TypedCallback<BaseBO> callback) {
        return send(command, callback);
    }

    /**
     * Success yields a plain BaseBO carrying only what BaseBO.resolve reads. Errors arrive via
     * onError.
     */
    public static void handleSetCustom(JSONObject response, TypedCallback<BaseBO> callback) {
        BaseBO bo = new BaseBO();
        if (parseResponse(response, bo, CalverelConstantsEnum.AE_SET_CUSTOM, callback)) {
            bo.resolve(response);
            callback.onSuccess(bo);
        }
    }
}
