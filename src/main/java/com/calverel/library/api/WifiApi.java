package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.ApnSettingRequest;
import com.calverel.library.model.command.NetworkSettings;
import com.calverel.library.model.command.WifiConfigCommand;
import com.calverel.library.model.command.WifiSettingRequest;
import com.calverel.library.model.param.ApnParam;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.WifiConfigBO;
import com.calverel.library.model.param.WifiCredentialParam;
import com.calverel.library.model.param.WifiSetting;

import org.json.JSONObject;

/**
 * WiFi related APIs
 */
public class WifiApi extends CommandHelper {

    /**
     * Send the command of wifi rebooting.
     *
     * @param cb Callback
     */
    public static int requestWifiRestart(TypedCallback<BaseBO> cb) {
        // Commands without a payload pass only a numeric id to sendWithMsgId. Its return value
        // goes straight back to the caller, so the caller sees whatever that helper reports for
        // this request.
        return sendWithMsgId(301, cb);
    }

    /**
     * Process the command of wifi rebooting
     *
     * @param json Wifi rebooting command in Json string
     * @param cb   Callback
     */
    public static void handleWifiRestart(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        // The callback is handed to parseResponse too. When it returns false, this method makes no
        // further call on cb, so a rejected response never reaches onSuccess from here.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_WIFI_RESTART, cb)) {
            // resolve has to run before onSuccess; reversing the two would hand the callback an
            // object still holding its defaults.
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of get wifi station settings.
     *
     * @param cb Callback
     * @return Return the message id of current request.
     */
    public static int requestStaParam(TypedCallback<WifiConfigBO> cb) {
        return sendWithMsgId(302, cb);
    }

    /**
     * Process the command of get wifi station settings
     *
     * @param json Wifi station in Json
     * @param cb   Callback
     */
    public static void handleStaParam(JSONObject json, TypedCallback<WifiConfigBO> cb) {
        // A new object is built for every response, so no field from an earlier reply can carry
        // over into this callback.
        WifiConfigBO bo = new WifiConfigBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_STA_PARAM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of wifi station settings.
     *
     * @param cmd Wifi configuration setting
     * @param cb  Callback
     * @return Return the message id of current request.
     */
    public static int sendStaSetting(WifiConfigCommand cmd, TypedCallback<BaseBO> cb) {
        // Commands with a payload go through send with the command object itself rather than a
        // bare id; the return value is passed back unchanged.
        return send(cmd, cb);
    }

    /**
     * Process the command of sending wifi station settings
     *
     * @param json Wifi station settings in Json
     * @param cb   Callback
     */
    public static void handleSetStaParam(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SET_STA_PARAM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of get wifi AP settings.
     *
     * @param cb Callback
     * @return Return the message id of current request.
     */
    public static int requestApParam(TypedCallback<WifiCredentialParam> cb) {
        return sendWithMsgId(304, cb);
    }

    /**
     * Process the command of get wifi AP settings
     *
     * @param json Wifi AP settings in Json
     * @param cb   Callback
     */
    public static void handleApParam(JSONObject json, TypedCallback<WifiCredentialParam> cb) {
        WifiCredentialParam bo = new WifiCredentialParam();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_AP_PARAM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of wifi AP settings.
     *
     * @param cmd Wifi AP settings
     * @param cb  Callback
     * @return Return the message id of current request.
     */
    public static int sendApSetting(WifiSettingRequest cmd, TypedCallback<BaseBO> cb) {
        return send(cmd, cb);
    }

    /**
     * Process the command of sending AP settings
     *
     * @param json AP settings
     * @param cb   Callback
     */
    public static void handleSetApParam(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        // This handler follows the same order as the others: check through parseResponse, fill the
        // object from the JSON, then report success.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SET_AP_PARAM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of get APN settings.
     *
     * @param cb Callback
     * @return Return the message id of current request.
     */
    public static int requestApSettings(TypedCallback<ApnParam> cb) {
        return sendWithMsgId(306, cb);
    }

    /**
     * Process the command of get APN settings
     *
     * @param json Apn settings
     * @param cb   Callback
     */
    public static void handleGet4gParam(JSONObject json, TypedCallback<ApnParam> cb) {
        ApnParam bo = new ApnParam();
        // The object handed to cb here is an ApnParam, filled only after parseResponse accepts the
        // response.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_4G_PARAM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of APN settings.
     *
     * @param cmd 4G network settings
     * @param cb  Callback
     * @return Return the message id of current request.
     */
    public static int send4gSetting(ApnSettingRequest cmd, TypedCallback<BaseBO> cb) {
        return send(cmd, cb);
    }

    /**
     * Process the command of sending APN settings
     *
     * @param json Apn settings in Json
     * @param cb   Callback
     */
    public static void handleSet4gParam(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SET_4G_PARAM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of get network settings.
     *
     * @param cb Callback
     * @return Return the message id of current request.
     */
    public static int requestNetworkSetting(TypedCallback<WifiSetting> cb) {
        return sendWithMsgId(398, cb);
    }

    /**
     * Process the command of get network settings
     *
     * @param json Network settings in Json
     * @param cb   Callback
     */
    public static void handleNetworkSetting(JSONObject json, TypedCallback<WifiSetting> cb) {
        WifiSetting bo = new WifiSetting();
        // Only a response accepted under AE_GET_NETWORK_SETTING is resolved into WifiSetting and
        // reported; any other outcome stops at parseResponse.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_NETWORK_SETTING, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of network settings.
     *
     * @param cmd Network settings
     * @param cb  Callback
     * @return Return the message id of current request.
     */
    public static int sendNetworkSetting(NetworkSettings cmd, TypedCallback<BaseBO> cb) {
        return send(cmd, cb);
    }

    /**
     * Process the command of sending Network settings
     *
     * @param json Network settings in Json
     * @param cb   Callback
     */
    public static void handleSetNetworkSetting(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SET_NETWORK_SETTING, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }
}
