package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.RecordConfigCommand;
import com.calverel.library.model.command.TotalLengthRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.StorageConfigBO;
import com.calverel.library.model.param.StoragePathBO;

import org.json.JSONObject;

/**
 * System related APIs
 */
public class SystemApi extends CommandHelper {
    /**
     * Send the command of resetting system.
     *
     * @param cb Callback
     */
    public static int requestReset(TypedCallback<BaseBO> cb) {
        // Reset, reboot and shutdown each send only their id, 2201, 2202 and 2203, and return
        // whatever sendWithMsgId returns.
        return sendWithMsgId(2201, cb);
    }

    /**
     * Process the command of resetting system.
     *
     * @param json Resetting command in Json string
     * @param cb   Callback
     */
    public static void handleReset(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        // A reply is reported only after parseResponse accepts it under AE_RESET_DEFAULT;
        // otherwise this method makes no call on cb.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_RESET_DEFAULT, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of system rebooting.
     *
     * @param cb Callback
     */
    public static int requestReboot(TypedCallback<BaseBO> cb) {
        return sendWithMsgId(2202, cb);
    }

    /**
     * Process the command of system rebooting.
     *
     * @param json Rebooting command in Json string
     * @param cb   Callback
     */
    public static void handleReboot(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_REBOOT_SYSTEM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of system shutting down.
     *
     * @param cb Callback
     */
    public static int requestShutdown(TypedCallback<BaseBO> cb) {
        return sendWithMsgId(2203, cb);
    }

    /**
     * Process the command of system shutting down.
     *
     * @param json Shutting down command in Json string
     * @param cb   Callback
     */
    public static void handleShutdown(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SHUTDOWN_SYSTEM, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of system upgrading.
     *
     * @param cmd Command of system upgrading
     * @param cb  Callback
     */
    public static int sendUpgrade(TotalLengthRequest cmd, TypedCallback<BaseBO> cb) {
        // The upgrade command goes through send with its TotalLengthRequest payload, unlike the
        // id-only system commands above.
        return send(cmd, cb);
    }

    /**
     * Process the command of system upgrading
     *
     * @param json Upgrading command in Json string
     * @param cb   Callback
     */
    public static void handleUpgrade(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        // The success path needs AE_UPGRADE to pass parseResponse; resolve then fills the object
        // before onSuccess sees it.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_UPGRADE, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of upgrade file path
     *
     * @param cb Callback
     */
    public static int requestUpgradeFilePath(TypedCallback<StoragePathBO> cb) {
        // The id 2211 is sent alone; the path comes back through handleUpgradeFilePath as a
        // StoragePathBO.
        return sendWithMsgId(2211, cb);
    }

    /**
     * Process the command of getting upgrading file path.
     *
     * @param json Upgrading file path in Json string
     * @param cb   Callback
     */
    public static void handleUpgradeFilePath(JSONObject json, TypedCallback<StoragePathBO> cb) {
        StoragePathBO bo = new StoragePathBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_UPGRADE_FILE_PATH, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of get storage policy.
     *
     * @param cb Callback
     * @return Return the message id of current request.
     */
    public static int requestSystemStorageSetting(TypedCallback<StorageConfigBO> cb) {
        // This sends the same id 498 as StorageApi.requestStorageSetting, and its handler checks
        // the same AE_GET_STORAGE_SETTING constant, so the two must change together.
        return sendWithMsgId(498, cb);
    }

    /**
     * Process the command of get storage policy
     *
     * @param json Storage policy
     * @param cb   Callback
     */
    public static void handleSystemStorageSetting(JSONObject json, TypedCallback<StorageConfigBO> cb) {
        StorageConfigBO bo = new StorageConfigBO();
        // The object is resolved only after parseResponse accepts it, so the callback always
        // receives a filled StorageConfigBO.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_STORAGE_SETTING, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * Send the command of storage policy.
     *
     * @param cmd Storage policy
     * @param cb  Callback
     * @return Return the message id of current request.
     */
    public static int sendSystemStorageSetting(RecordConfigCommand cmd, TypedCallback<BaseBO> cb) {
        // This shares its command type and reply constant with StorageApi.sendStorageSetting; any
        // change to one belongs in both.
        return send(cmd, cb);
    }

    /**
     * Process the command of setting storage policy
     *
     * @param json Setting storage policy command in Json string
     * @param cb   Callback
     */
    public static void handleSetSystemStorageSetting(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        // Like every handler here, on a false result from parseResponse this method neither
        // resolves nor calls cb.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SET_STORAGE_SETTING, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

}
