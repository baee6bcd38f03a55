/*
 * Holds static pairs of methods that read and change device settings. Each request method passes
 * either a caller-built request object to the inherited send, or a fixed numeric id to
 * sendWithMsgId, and returns that call's int result unchanged. Each on-method builds a fresh
 * result object and passes it, with the reply JSON, an enum tag and the callback, to
 * parseResponse. If parseResponse returns false the method stops; otherwise it fills the object
 * with resolve and hands it to onSuccess. The class declares no fields, so nothing links a request
 * to its reply except the caller choosing the matching on-method.
 */
package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.param.AccelerationData;
import com.calverel.library.model.param.ActiveStateParam;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.BatteryParam;
import com.calverel.library.model.param.ChannelListParam;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.param.ChannelValueBO;
import com.calverel.library.model.param.DeviceInfo;
import com.calverel.library.model.param.DriveAlertParam;
import com.calverel.library.model.param.FilePathBO;
import com.calverel.library.model.param.GpsInfo;
import com.calverel.library.model.param.IntelligentSensorConfigBO;
import com.calverel.library.model.param.OsdChannel;
import com.calverel.library.model.param.OsdConfig;
import com.calverel.library.model.param.PromptConfig;
import com.calverel.library.model.param.RecordConfigParam;
import com.calverel.library.model.param.StreamParam;
import com.calverel.library.model.param.SystemSetting;
import com.calverel.library.model.param.VideoParam;
import com.calverel.library.model.command.AlertSettingRequest;
import com.calverel.library.model.command.BaseCommand;
import com.calverel.library.model.command.BaseRequest;
import com.calverel.library.model.command.ChannelParamCommand;
import com.calverel.library.model.command.DeviceSettingRequest;
import com.calverel.library.model.command.GSensorCommand;
import com.calverel.library.model.command.ImageSettings;
import com.calverel.library.model.command.LiveStreamRequest;
import com.calverel.library.model.command.OsdNameSettings;
import com.calverel.library.model.command.PromptSettings;
import com.calverel.library.model.command.RecordSettingRequest;
import com.calverel.library.model.command.StreamTypeRequest;
import com.calverel.library.model.command.TypeRequest;
import com.calverel.library.model.command.VideoImageSettings;

import org.json.JSONObject;

/**
 * Each setting is reached through a request method and an on-method for the reply. Both take a
 * TypedCallback of the same result type, and the on-method picks the CalverelConstantsEnum value
 * handed to parseResponse, so the two halves of a pair must stay matched.
 */
public class SettingsApi extends CommandHelper {

    /**
     * Sends the caller's TypeRequest as it is, so which setting is read depends entirely on what
     * the caller put into it.
     */
    public static int requestGetSetting(TypeRequest request, final TypedCallback<ChannelValueBO> callback) {
        // Widening to BaseRequest changes only the static type: overload resolution for send sees
        // a BaseRequest rather than a TypeRequest, while the object is still the caller's own
        // instance.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    /**
     * The callback must not be null, because onSuccess is called on it directly once parseResponse
     * accepts the reply.
     */
    public static void onGetSetting(final JSONObject json,
                                    final TypedCallback<ChannelValueBO> callback) {


        // A new object is built for every reply, so fields read from an earlier reply cannot carry
        // over into this one.
        final ChannelValueBO resq = new ChannelValueBO();

        // On false the method returns here without calling anything on the callback itself, so
        // resolve and onSuccess are never reached for a rejected reply.
        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_SETTING,callback)
        )
            return;

        // resolve runs only after parseResponse has accepted the same json, and before onSuccess,
        // so the callback always receives a filled object.
        resq.resolve(json);
        // onSuccess is called synchronously, on whatever thread invoked onGetSetting; this holds
        // for every on-method in the class.
        callback.onSuccess(resq);
    }


    /**
     * Reading this setting yields ChannelValueBO, but setting it yields ChannelTypeBO, so callers
     * of the two halves need differently typed callbacks.
     */
    public static int requestSetSetting(ChannelParamCommand command, final TypedCallback<ChannelTypeBO> callback) {
        BaseRequest baseRequest = command;
        return send(baseRequest, callback);
    }

    public static void onSetSetting(final JSONObject json,
                                    final TypedCallback<ChannelTypeBO> callback) {


        // The result type here must agree with the TypedCallback type parameter, since
        // onSuccess(resq) is checked against it at compile time.
        final ChannelTypeBO resq = new ChannelTypeBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取设备的录影参数
    public static int requestGetAllCurrentSettings(BaseCommand command, final TypedCallback<RecordConfigParam> callback) {
        // setSequence is called on the caller's command object itself, not on a copy. After this
        // call the caller's instance holds sequence 1, and it keeps that value if it is reused for
        // another request.
        command.setSequence(1);
        BaseRequest baseRequest = command;
        return send(baseRequest, callback);
    }

    public static void onGetAllCurrentSettings(final JSONObject json,
                                               final TypedCallback<RecordConfigParam> callback) {


        // Filled from the reply only when the AE_GET_ALL_CURRENT_SETTINGS check passes.
        final RecordConfigParam resq = new RecordConfigParam();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_ALL_CURRENT_SETTINGS,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取电池电量
    public static int requestGetBatteryLevel(final TypedCallback<BatteryParam> callback) {
        // No request object is built here; only id 2 and the callback reach sendWithMsgId, so this
        // request carries no caller-supplied parameters.
        return sendWithMsgId(2, callback);
    }

    public static void onGetBatteryLevel(final JSONObject json,
                                         final TypedCallback<BatteryParam> callback) {


        // Like every handler here, the result object is passed to parseResponse before it is
        // resolved.
        final BatteryParam resq = new BatteryParam();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_BATTERY_LEVEL,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取通道状态
    public static int requestGetCameraStatus(final TypedCallback<ChannelListParam> callback) {
        // Nothing in this class ties id 3 to the AE_GET_CAMERA_STATUS tag used in
        // onGetCameraStatus, so changing one without the other is not caught by the compiler.
        return sendWithMsgId(3, callback);
    }

    public static void onGetCameraStatus(final JSONObject json,
                                         final TypedCallback<ChannelListParam> callback) {


        final ChannelListParam resq = new ChannelListParam();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_CAMERA_STATUS,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取Gsensor 数值源数据
    public static int requestGetGsensorData(final TypedCallback<AccelerationData> callback) {
        // Sent with id 4; the reply is decoded into AccelerationData by onGetGsensorData.
        return sendWithMsgId(4, callback);
    }

    public static void onGetGsensorData(final JSONObject json,
                                        final TypedCallback<AccelerationData> callback) {


        final AccelerationData resq = new AccelerationData();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_GSENSOR_DATA,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取升级文件存放地址
    public static int requestGetUpgradePath(final TypedCallback<FilePathBO> callback) {
        // Ids 2207 and 2208 are used here and in requestGetActiveStatus, apart from the small ids
        // of the other parameterless getters; they are passed as literals, with no shared
        // constant.
        return sendWithMsgId(2207, callback);
    }

    public static void onGetUpgradePath(final JSONObject json,
                                        final TypedCallback<FilePathBO> callback) {


        final FilePathBO resq = new FilePathBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_UPGRADE_PATH,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取gps 信息
    public static int requestGetGps(final TypedCallback<GpsInfo> callback) {
        // Takes only the callback; GPS data is requested by id 5 alone.
        return sendWithMsgId(5, callback);
    }

    public static void onGetGps(final JSONObject json,
                                final TypedCallback<GpsInfo> callback) {


        final GpsInfo resq = new GpsInfo();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_GPS,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //查询设备状态
    public static int requestGetActiveStatus(final TypedCallback<ActiveStateParam> callback) {
        // Id 2208, passed the same way as the other parameterless getters.
        return sendWithMsgId(2208, callback);
    }

    public static void onGetActiveStatus(final JSONObject json,
                                         final TypedCallback<ActiveStateParam> callback) {


        final ActiveStateParam resq = new ActiveStateParam();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_ACTIVE_STATUS,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取嵌入到视频画面中的文字水印参数
    public static int requestGetOsdInfo(BaseCommand command, final TypedCallback<OsdChannel> callback) {
        // Writes sequence 2209 into the caller's command before sending, in the same way
        // requestGetAllCurrentSettings writes 1, so the caller need not set one for this request.
        command.setSequence(2209);
        BaseRequest baseRequest = command;
        return send(baseRequest, callback);
    }

    public static void onGetOsdInfo(final JSONObject json,
                                    final TypedCallback<OsdChannel> callback) {


        final OsdChannel resq = new OsdChannel();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_OSD_INFO,callback)
        )
            return;


        // The OsdChannel is populated only at this point, after the AE_GET_OSD_INFO check.
        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置嵌入到视频画面中的文字水印参数
    public static int requestSetOsdInfo(OsdNameSettings request, final TypedCallback<BaseBO> callback) {
        // The caller-built OsdNameSettings is sent without any sequence being set here, unlike the
        // OSD read.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetOsdInfo(final JSONObject json,
                                    final TypedCallback<BaseBO> callback) {


        // Setter replies are decoded as plain BaseBO, so the callback receives only what
        // BaseBO.resolve reads from the json.
        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_OSD_INFO,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设备信息
    public static int requestGetDeviceInfo(final TypedCallback<DeviceInfo> callback) {
        // Id 6; no device-specific arguments are sent.
        return sendWithMsgId(6, callback);
    }

    public static void onGetDeviceInfo(final JSONObject json,
                                       final TypedCallback<DeviceInfo> callback) {


        final DeviceInfo resq = new DeviceInfo();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_DEVICE_INFO,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取画面参数
    public static int requestGetPictureSetting(BaseCommand command, final TypedCallback<OsdConfig> callback) {
        // Sequence 186 is applied to the caller's command, which is changed in place.
        command.setSequence(186);
        BaseRequest baseRequest = command;
        return send(baseRequest, callback);
    }

    public static void onGetPictureSetting(final JSONObject json,
                                           final TypedCallback<OsdConfig> callback) {


        final OsdConfig resq = new OsdConfig();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_PICTURE_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置画面参数
    public static int requestSetPictureSetting(VideoImageSettings request, final TypedCallback<BaseBO> callback) {
        // VideoImageSettings is sent exactly as the caller built it.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetPictureSetting(final JSONObject json,
                                           final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_PICTURE_SETTING,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取压缩编码参数（码流参数）
    public static int requestGetCompressSetting(LiveStreamRequest request, final TypedCallback<StreamParam> callback) {
        // setSequence is called here on a LiveStreamRequest rather than on a BaseCommand, writing
        // 188 into the caller's object before it is sent.
        request.setSequence(188);
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onGetCompressSetting(final JSONObject json,
                                            final TypedCallback<StreamParam> callback) {


        final StreamParam resq = new StreamParam();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_COMPRESS_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置视压缩编码参数（码流参数）
    public static int requestSetCompressSetting(RecordSettingRequest request, final TypedCallback<BaseBO> callback) {
        // Compression is written with a RecordSettingRequest but read with a LiveStreamRequest, so
        // the two halves of this setting do not share a request class.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetCompressSetting(final JSONObject json,
                                            final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_COMPRESS_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取图像参数
    public static int requestGetImageSetting(StreamTypeRequest request, final TypedCallback<VideoParam> callback) {
        // Unlike the other getters that take an object, this one sets no sequence, so anything the
        // StreamTypeRequest needs must already be set by the caller.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onGetImageSetting(final JSONObject json,
                                         final TypedCallback<VideoParam> callback) {


        // VideoParam is the result type for the image read, while the image write replies with
        // BaseBO.
        final VideoParam resq = new VideoParam();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_IMAGE_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置图像参数
    public static int requestSetImageSetting(ImageSettings request, final TypedCallback<BaseBO> callback) {
        // ImageSettings is passed through unchanged.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetImageSetting(final JSONObject json,
                                         final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_IMAGE_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取通用系统设置
    public static int requestGetGenericSetting(final TypedCallback<SystemSetting> callback) {
        // The parameterless getters from here on use the even ids 192, 194, 196 and 198.
        return sendWithMsgId(192, callback);
    }

    public static void onGetGenericSetting(final JSONObject json,
                                           final TypedCallback<SystemSetting> callback) {


        // Decoded under the AE_GET_GENERIC_SETTING tag.
        final SystemSetting resq = new SystemSetting();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_GENERIC_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置通用系统参数
    public static int requestSetGenericSetting(DeviceSettingRequest request, final TypedCallback<BaseBO> callback) {
        // DeviceSettingRequest is sent as built; its reply goes to onSetGenericSetting.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetGenericSetting(final JSONObject json,
                                           final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_GENERIC_SETTING,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取提示参数
    public static int requestGetPromptSetting(final TypedCallback<PromptConfig> callback) {
        // Id 194, with no parameters.
        return sendWithMsgId(194, callback);
    }

    public static void onGetPromptSetting(final JSONObject json,
                                          final TypedCallback<PromptConfig> callback) {


        final PromptConfig resq = new PromptConfig();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_PROMPT_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置提示参数
    public static int requestSetPromptSetting(PromptSettings request, final TypedCallback<BaseBO> callback) {
        // PromptSettings is sent unchanged.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetPromptSetting(final JSONObject json,
                                          final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_PROMPT_SETTING,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取警告参数
    public static int requestGetAlertSetting(final TypedCallback<DriveAlertParam> callback) {
        // Id 196, with no parameters.
        return sendWithMsgId(196, callback);
    }

    public static void onGetAlertSetting(final JSONObject json,
                                         final TypedCallback<DriveAlertParam> callback) {


        final DriveAlertParam resq = new DriveAlertParam();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_ALERT_SETTING,callback)
        )
            return;

        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置警告参数
    public static int requestSetAlertSetting(AlertSettingRequest request, final TypedCallback<BaseBO> callback) {
        // AlertSettingRequest is sent as the caller built it.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetAlertSetting(final JSONObject json,
                                         final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_ALERT_SETTING,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //获取智能感应参数
    public static int requestGetSensorSetting(final TypedCallback<IntelligentSensorConfigBO> callback) {
        // Id 198; the reply becomes an IntelligentSensorConfigBO.
        return sendWithMsgId(198, callback);
    }

    public static void onGetSensorSetting(final JSONObject json,
                                          final TypedCallback<IntelligentSensorConfigBO> callback) {


        final IntelligentSensorConfigBO resq = new IntelligentSensorConfigBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_GET_SENSOR_SETTING,callback)
        )
            return;


        resq.resolve(json);
        callback.onSuccess(resq);
    }

    //设置智能感应参数
    public static int requestSetSensorSetting(GSensorCommand request, final TypedCallback<BaseBO> callback) {
        // This setting is written through a GSensorCommand, while the reply is checked against
        // AE_SET_SENSOR_SETTING.
        BaseRequest baseRequest = request;
        return send(baseRequest, callback);
    }

    public static void onSetSensorSetting(final JSONObject json,
                                          final TypedCallback<BaseBO> callback) {


        final BaseBO resq = new BaseBO();

        if (!parseResponse(json,resq,CalverelConstantsEnum.AE_SET_SENSOR_SETTING,callback)
        )
            return;


        resq.resolve(json);
        // As in every handler, this is the only call made on the callback, and it is made only on
        // the accepted path.
        callback.onSuccess(resq);
    }

}
