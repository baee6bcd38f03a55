/*
 * Starts and stops recording, preview, playback and audio, and takes photos, with one sender and
 * one reply handler per action. Start actions, takePhoto and setRecordLockStatus send a
 * caller-built typed command unchanged. The stop actions that take a BaseCommand overwrite its
 * sequence with 202, 205, 2502 or 2506 first, while stopPreviewRequest sends a bare msgId 2504
 * body. Each handler creates a fresh result object and lets parseResponse route errors to onError.
 * Only on success does it resolve the full reply into ChannelParam, ChannelHeaderParam,
 * HeaderSizeBO or BaseBO.
 */
package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.AudioTypeCommand;
import com.calverel.library.model.command.BaseCommand;
import com.calverel.library.model.command.LockCommand;
import com.calverel.library.model.command.PlaybackCommand;
import com.calverel.library.model.command.PlaybackPathCommand;
import com.calverel.library.model.command.RecordTypeCommand;
import com.calverel.library.model.command.StreamCommand;
import com.calverel.library.model.command.TakePhotoRequest;
import com.calverel.library.model.command.VideoTypeRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelHeaderParam;
import com.calverel.library.model.param.ChannelParam;
import com.calverel.library.model.param.HeaderSizeBO;

import org.json.JSONObject;

/**
 * record related commands/commands
 */

public class RecordCommands extends CommandHelper {
    /**
     * The RecordTypeCommand is serialised as given. If toJson yields null or empty text, -1 comes
     * back and nothing is sent.
     */
    public static int startRecord(RecordTypeCommand command, TypedCallback<ChannelParam> callback) {
        return send(command, callback);
    }

    public static void handleRecordStart(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_RECORD_START, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int stopRecord(BaseCommand command, TypedCallback<ChannelParam> callback) {
        // setSequence mutates the caller's command. If the same BaseCommand is later passed to
        // stopAudioRecord it becomes 205, so its sequence is whichever stop call ran last.
        command.setSequence(202);
        return send(command, callback);
    }

    /**
     * On rval 0 the full response resolves into a new ChannelParam. Otherwise onError receives it
     * with only result, responseID, msgNo and errorMsg set.
     */
    public static void handleRecordStop(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_RECORD_STOP, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int startEventRecord(VideoTypeRequest command, TypedCallback<ChannelParam> callback) {
        return send(command, callback);
    }

    public static void handleEventRecordStart(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        // Event recording replies resolve into the same ChannelParam as ordinary recording. Only
        // the responseID AE_EVENT_RECORD_START tells them apart.
        if (parseResponse(response, param, CalverelConstantsEnum.AE_EVENT_RECORD_START, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int startAudioRecord(AudioTypeCommand command, TypedCallback<ChannelParam> callback) {
        return send(command, callback);
    }

    public static void handleAudioRecordStart(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_AUDIO_RECORD_START, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int stopAudioRecord(BaseCommand command, TypedCallback<ChannelParam> callback) {
        // Sequence 205 replaces any value already on command before it is serialised by send.
        command.setSequence(205);
        return send(command, callback);
    }

    public static void handleAudioRecordStop(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_AUDIO_RECORD_STOP, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    /**
     * Preview start is the one action here whose reply resolves into ChannelHeaderParam rather
     * than ChannelParam.
     */
    public static int startPreview(StreamCommand command, TypedCallback<ChannelHeaderParam> callback) {
        return send(command, callback);
    }

    public static void handleStartPreview(JSONObject response, TypedCallback<ChannelHeaderParam> callback) {
        ChannelHeaderParam param = new ChannelHeaderParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_START_PREVIEW, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int stopPreview(BaseCommand command, TypedCallback<ChannelParam> callback) {
        // Sequence 2502 overwrites the caller's value. The matching handler below resolves into
        // ChannelParam, not the ChannelHeaderParam used on start.
        command.setSequence(2502);
        return send(command, callback);
    }

    public static void handleStopPreview(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_STOP_PREVIEW, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int startPlayback(PlaybackPathCommand command, TypedCallback<HeaderSizeBO> callback) {
        return send(command, callback);
    }

    public static void handleStartPlayback(JSONObject response, TypedCallback<HeaderSizeBO> callback) {
        // HeaderSizeBO is used only for playback start. On error it reaches onError with just
        // result, responseID, msgNo and errorMsg set.
        HeaderSizeBO param = new HeaderSizeBO();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_START_PLAYBACK, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int stopPreviewRequest(TypedCallback<BaseBO> callback) {
        // No command object is involved here: the body holds only the token and msgId 2504, and -1
        // is returned if it cannot be built.
        return sendWithMsgId(2504, callback);
    }

    public static void handleStopPreviewRequest(JSONObject response, TypedCallback<BaseBO> callback) {
        BaseBO bo = new BaseBO();
        // This passes AE_STOP_PREVIEW, the same responseID handleStopPreview uses, so results from
        // either handler carry the same responseID.
        if (parseResponse(response, bo, CalverelConstantsEnum.AE_STOP_PREVIEW, callback)) {
            bo.resolve(response);
            callback.onSuccess(bo);
        }
    }

    public static int startAudio(PlaybackCommand command, TypedCallback<ChannelParam> callback) {
        return send(command, callback);
    }

    public static void handleStartAudio(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_START_AUDIO, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int stopAudio(BaseCommand command, TypedCallback<ChannelParam> callback) {
        // Sequence 2506 replaces whatever the caller set on command.
        command.setSequence(2506);
        return send(command, callback);
    }

    public static void handleStopAudio(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_STOP_AUDIO, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int takePhoto(TakePhotoRequest command, TypedCallback<ChannelParam> callback) {
        // The TakePhotoRequest is sent unchanged, and a successful reply resolves into
        // ChannelParam like the recording actions.
        return send(command, callback);
    }

    public static void handleTakePhoto(JSONObject response, TypedCallback<ChannelParam> callback) {
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_TAKE_PHOTO, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int setRecordLockStatus(LockCommand command, TypedCallback<BaseBO> callback) {
        return send(command, callback);
    }

    public static void handleSetRecordLockStatus(JSONObject response, TypedCallback<BaseBO> callback) {
        // The callback is typed for BaseBO, but the object built and delivered is a ChannelParam.
        // A receiver checking the runtime type therefore sees ChannelParam, with whatever its
        // resolve fills.
        ChannelParam param = new ChannelParam();
        if (parseResponse(response, param, CalverelConstantsEnum.AE_SET_RECORD_LOCK_STATUS, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }
}
