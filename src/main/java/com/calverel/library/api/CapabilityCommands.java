/*
 * Requests the device's capability sets and turns each reply into a typed result object. Each
 * getter sends one request and returns what the client's sendRequest gives back, or -1 if the
 * request could not be built. Most getters send a bare body built by sendWithMsgId from a fixed
 * id. The last two send a caller-built command after overwriting its sequence. Each handler
 * creates a fresh result object and lets parseResponse check rval and report errors. Only on rval
 * 0 does it resolve the whole JSON reply into that object and pass it to onSuccess. The class
 * keeps no fields, so getters and handlers share no state.
 */
package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.BaseCommand;
import com.calverel.library.model.command.LiveStreamRequest;
import com.calverel.library.model.param.FunctionSupportParam;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.calverel.library.model.param.GetImageCapabilitiesBO;
import com.calverel.library.model.param.GetImageWithStreamCapabilitiesBO;
import com.calverel.library.model.param.GetImageWithoutStreamCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentAlertCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentPromptCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentSensorCapabilitiesBO;
import com.calverel.library.model.param.GetNetworkCapabilitiesBO;
import com.calverel.library.model.param.GetStorageCapabilitiesBO;
import com.calverel.library.model.param.GetTimeCapabilitiesBO;

import org.json.JSONObject;

/**
 * capability Commands
 */

public class CapabilityCommands extends CommandHelper {
    /**
     * The body holds only the client's current token and msgId 1901, so the caller cannot vary the
     * request. The return is -1 when the JSON could not be built, otherwise whatever sendRequest
     * returns.
     */
    public static int getCapabilities(TypedCallback<FunctionSupportParam> callback) {
        return sendWithMsgId(1901, callback);
    }

    /**
     * resolve runs only after parseResponse accepts rval 0. An error therefore reaches onError
     * with only result, responseID, msgNo and errorMsg set, never a half-resolved object.
     */
    public static void handleCapabilities(JSONObject response, TypedCallback<FunctionSupportParam> callback) {
        FunctionSupportParam param = new FunctionSupportParam();
        // With a null callback, parseResponse returns false, so callback.onSuccess is never
        // reached.
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_CAPABILITIES, callback)) {
            // resolve is handed the whole top-level response, after parseResponse has already set
            // result, responseID and msgNo on the same object.
            param.resolve(response);
            // parseResponse calls onError itself on any non-zero rval and then returns false, so
            // onSuccess and onError are never both invoked for one response.
            callback.onSuccess(param);
        }

    }

    public static int getImageCapabilities(TypedCallback<GetImageCapabilitiesBO> callback) {
        return sendWithMsgId(1911, callback);
    }

    public static void handleImageCapabilities(JSONObject response, TypedCallback<GetImageCapabilitiesBO> callback) {
        GetImageCapabilitiesBO param = new GetImageCapabilitiesBO();
        // The AE_ constant is stamped as responseID before rval is checked, so an error reaching
        // onError still says which request kind it answers.
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_IMAGE_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int getDeviceCapabilities(TypedCallback<GetDeviceCapabilitiesBO> callback) {
        return sendWithMsgId(1921, callback);
    }

    public static void handleDeviceCapabilities(JSONObject response, TypedCallback<GetDeviceCapabilitiesBO> callback) {
        GetDeviceCapabilitiesBO param = new GetDeviceCapabilitiesBO();
        // A reply without rval, or with a non-numeric one, is read as -1 and goes to onError with
        // the description ErrorMessages gives for -1.
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_DEVICE_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    /**
     * If building the JSON throws, sendWithMsgId logs the message and returns -1 without calling
     * sendRequest, so this callback is never handed to the client.
     */
    public static int getNetworkCapabilities(TypedCallback<GetNetworkCapabilitiesBO> callback) {
        return sendWithMsgId(1931, callback);
    }

    public static void handleNetworkCapabilities(JSONObject response, TypedCallback<GetNetworkCapabilitiesBO> callback) {
        GetNetworkCapabilitiesBO param = new GetNetworkCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_NETWORK_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int getStorageCapabilities(TypedCallback<GetStorageCapabilitiesBO> callback) {
        return sendWithMsgId(1941, callback);
    }

    public static void handleStorageCapabilities(JSONObject response, TypedCallback<GetStorageCapabilitiesBO> callback) {
        GetStorageCapabilitiesBO param = new GetStorageCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_STORAGE_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    /**
     * This getter and the next three send msgIds 1951, 1952, 1953 and 1954 in turn, each with only
     * the token beside it.
     */
    public static int getIntelligentCapabilities(TypedCallback<GetIntelligentCapabilitiesBO> callback) {
        return sendWithMsgId(1951, callback);
    }

    public static void handleIntelligentCapabilities(JSONObject response, TypedCallback<GetIntelligentCapabilitiesBO> callback) {
        GetIntelligentCapabilitiesBO param = new GetIntelligentCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_INTELLIGENT_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }

    }

    public static int getPromptCapabilities(TypedCallback<GetIntelligentPromptCapabilitiesBO> callback) {
        return sendWithMsgId(1952, callback);
    }

    public static void handlePromptCapabilities(JSONObject response, TypedCallback<GetIntelligentPromptCapabilitiesBO> callback) {
        GetIntelligentPromptCapabilitiesBO param = new GetIntelligentPromptCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_PROMPT_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }

    }

    public static int getAlertCapabilities(TypedCallback<GetIntelligentAlertCapabilitiesBO> callback) {
        return sendWithMsgId(1953, callback);
    }

    public static void handleAlertCapabilities(JSONObject response, TypedCallback<GetIntelligentAlertCapabilitiesBO> callback) {
        GetIntelligentAlertCapabilitiesBO param = new GetIntelligentAlertCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_ALERT_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }

    }

    public static int getSensorCapabilities(TypedCallback<GetIntelligentSensorCapabilitiesBO> callback) {
        return sendWithMsgId(1954, callback);
    }

    public static void handleSensorCapabilities(JSONObject response, TypedCallback<GetIntelligentSensorCapabilitiesBO> callback) {
        // A new result object is made for each reply, so nothing from an earlier sensor reply
        // carries over when a later one fails.
        GetIntelligentSensorCapabilitiesBO param = new GetIntelligentSensorCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_SENSOR_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int getTimeCapabilities(TypedCallback<GetTimeCapabilitiesBO> callback) {
        return sendWithMsgId(1961, callback);
    }

    public static void handleTimeCapabilities(JSONObject response, TypedCallback<GetTimeCapabilitiesBO> callback) {
        GetTimeCapabilitiesBO param = new GetTimeCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_TIME_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    /**
     * This sends the caller's command rather than a msgId body. setSequence(1971) overwrites any
     * sequence already on it, and the change stays on the object after the call. If command.toJson
     * gives null or empty text, send returns -1 and nothing is sent.
     */
    public static int getImageWithoutStreamCapabilities(BaseCommand command, TypedCallback<GetImageWithoutStreamCapabilitiesBO> callback) {
        command.setSequence(1971);
        return send(command, callback);
    }

    /**
     * Success resolves the whole response into a new GetImageWithoutStreamCapabilitiesBO. A
     * non-zero rval is reported through onError with the text from ErrorMessages.
     */
    public static void handleImageWithoutStreamCapabilities(JSONObject response, TypedCallback<GetImageWithoutStreamCapabilitiesBO> callback) {
        GetImageWithoutStreamCapabilitiesBO param = new GetImageWithoutStreamCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_IMAGE_WITHOUT_STREAM_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    /**
     * Same pattern with a LiveStreamRequest and sequence 1981. Reusing one request object for
     * another call means it still carries 1981 unless reset.
     */
    public static int getImageWithStreamCapabilities(LiveStreamRequest command, TypedCallback<GetImageWithStreamCapabilitiesBO> callback) {
        command.setSequence(1981);
        return send(command, callback);
    }

    /**
     * Delivered through onSuccess only when rval is 0, as with the other capability handlers.
     */
    public static void handleImageWithStreamCapabilities(JSONObject response, TypedCallback<GetImageWithStreamCapabilitiesBO> callback) {
        GetImageWithStreamCapabilitiesBO param = new GetImageWithStreamCapabilitiesBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_GET_IMAGE_WITH_STREAM_CAPABILITIES, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }
}
