/*
 * Reads and writes daylight-saving, time-zone and time settings, using the same request/on-method
 * pairs as SettingsApi. The parameterless getters send a fixed id through sendWithMsgId, and the
 * setters send a caller-built request through send. Each on-method stops when parseResponse
 * returns false; otherwise it resolves a fresh result object from the json and passes it to
 * onSuccess.
 */
package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.DstParam;
import com.calverel.library.model.param.TimeConfigBO;
import com.calverel.library.model.param.TimeZoneBO;
import com.calverel.library.model.command.BaseRequest;
import com.calverel.library.model.command.DstSettingRequest;
import com.calverel.library.model.command.TimeConfigCommand;
import com.calverel.library.model.command.TimeZoneCommand;

import org.json.JSONObject;

/**
 * Has only static methods and no fields, so it keeps no state between a request and its reply.
 */
public class TimeApi extends CommandHelper {

    //获取日光节约时间
    public static int requestGetDaylightTime(final TypedCallback<DstParam> callback) {
        // Sent with the fixed id 501 and no parameters.
        return sendWithMsgId(501, callback);
    }

    public static void onGetDaylightTime(final JSONObject json,
                                         final TypedCallback<DstParam> callback) {


        final DstParam resq = new DstParam();

        // A false result ends the method here, so the DstParam is never resolved or delivered.
        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_DAYLIGHT_TIME,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置日光节约时间
    public static int requestSetDaylightTime(DstSettingRequest request, final TypedCallback<BaseBO> callback) {
        // The DstSettingRequest is widened to BaseRequest only for the static type seen by send.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetDaylightTime(final JSONObject json,
                                         final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_DAYLIGHT_TIME,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取时区
    public static int requestGetTimezone(final TypedCallback<TimeZoneBO> callback) {
        // Id 503; nothing in this class ties it to AE_GET_TIMEZONE, so keep the two in step by
        // hand.
        return sendWithMsgId(503, callback);
    }

    public static void onGetTimezone(final JSONObject json,
                                     final TypedCallback<TimeZoneBO> callback) {


        final TimeZoneBO resq = new TimeZoneBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_TIMEZONE,callback)
        )
            return;


        // resolve runs only after the AE_GET_TIMEZONE check has accepted the reply.
        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置时区
    public static int requestSetTimezone(TimeZoneCommand request, final TypedCallback<BaseBO> callback) {
        // TimeZoneCommand is sent as built, with no sequence set here.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetTimezone(final JSONObject json,
                                     final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_TIMEZONE,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取时间设置
    public static int requestGetTimeSetting(final TypedCallback<TimeConfigBO> callback) {
        // Id 598, with no parameters.
        return sendWithMsgId(598, callback);
    }

    public static void onGetTimeSetting(final JSONObject json,
                                        final TypedCallback<TimeConfigBO> callback) {


        final TimeConfigBO resq = new TimeConfigBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_TIME_SETTING,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置时间设置
    public static int requestSetTimeSetting(TimeConfigCommand request, final TypedCallback<BaseBO> callback) {
        BaseRequest baseRequest = request;
        // The TimeConfigCommand is sent unchanged; its reply is handled by onSetTimeSetting.
        return send(baseRequest, callback);
    }

    public static void onSetTimeSetting(final JSONObject json,
                                        final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_TIME_SETTING,callback)
        )
            return;


        resq.resolve(json);
        // onSuccess runs synchronously on the thread that called onSetTimeSetting.
        callback.onSuccess(resq);
    }
}
