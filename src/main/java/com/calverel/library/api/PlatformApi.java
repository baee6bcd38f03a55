package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.PlatformSettings;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.PlatformConfig2;

import org.json.JSONObject;

/**
 * Platform connection API
 */
public class PlatformApi extends CommandHelper {
    /**
     * Send the command of get platform connection.
     *
     * @param cb Callback
     * @return Return the message id of current request.
     */
    public static int requestPlatformConnInfo(TypedCallback<PlatformConfig2> cb) {
        // Like the other id-only requests, nothing is built locally; only the id and callback are
        // handed to sendWithMsgId.
        return sendWithMsgId(701, cb);
    }

    /**
     * Process the command of get platform connection
     *
     * @param json Platform connection in Json
     * @param cb   Callback
     */
    public static void handlePlatformConnInfo(JSONObject json, TypedCallback<PlatformConfig2> cb) {
        PlatformConfig2 bo = new PlatformConfig2();
        // The callback also goes into parseResponse. On false, neither resolve nor onSuccess runs
        // here, so the caller never sees a half-filled PlatformConfig2.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_PLATFORM_CONN_INFO, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of platform connection.
     *
     * @param cmd Platform connection information
     * @param cb  Callback
     * @return Return the message id of current request.
     */
    public static int sendPlatformConnSetting(PlatformSettings cmd, TypedCallback<BaseBO> cb) {
        return send(cmd, cb);
    }

    /**
     * Process the command of sending platform settings
     *
     * @param json Platform settings
     * @param cb   Callback
     */
    public static void handleSetPlatformConnInfo(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SET_PLATFORM_CONN_INFO, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }
}
