/*
 * Lists, counts, deletes and locks media files on the device and handles the replies. Requests go
 * out through CommandHelper.send or sendWithMsgId, called by class name since this class does not
 * extend CommandHelper. Replies pass through CommandHelper.parseResponse, which decides error or
 * success before each handler resolves the JSON into a FileListing, FileNumListBO, RecordStatus or
 * BaseBO. getAudioFileList, getTotalNum and getRecordStatusByMonth are instance methods and need a
 * FileCommands object, while the other senders and every handler are static.
 */
package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.DateRequest;
import com.calverel.library.model.command.DeleteFileListRequest;
import com.calverel.library.model.command.FileDeleteRequest;
import com.calverel.library.model.command.FileListRequest;
import com.calverel.library.model.command.FileQueryRequest;
import com.calverel.library.model.command.ImageQueryRequest;
import com.calverel.library.model.command.VideoQueryRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.FileListing;
import com.calverel.library.model.param.FileNumListBO;
import com.calverel.library.model.param.RecordStatus;

import org.json.JSONObject;

/**
 * file related commands implementation
 */

public class FileCommands {
    /**
     * No sequence is set here, so the body is whatever the VideoQueryRequest serialises to. A null
     * or empty serialisation returns -1 without contacting the client.
     */
    public static int getVideoFileList(VideoQueryRequest request, TypedCallback<FileListing> callback) {
        return CommandHelper.send(request, callback);
    }

    public static void handleVideoFileList(JSONObject response, TypedCallback<FileListing> callback) {
        // Video, image and audio listings all resolve into FileListing. The AE_ constant passed to
        // parseResponse is what sets them apart in the result's responseID.
        FileListing param = new FileListing();
        if (CommandHelper.parseResponse(response, param, CalverelConstantsEnum.AE_GET_VIDEO_FILE_LIST, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int getImageFileList(ImageQueryRequest request, TypedCallback<FileListing> callback) {
        return CommandHelper.send(request, callback);
    }

    public static void handleImageFileList(JSONObject response, TypedCallback<FileListing> callback) {
        FileListing param = new FileListing();
        if (CommandHelper.parseResponse(response, param, CalverelConstantsEnum.AE_GET_IMAGE_FILE_LIST, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }

    }

    public int getAudioFileList(FileQueryRequest request, TypedCallback<FileListing> callback) {
        // Sequence 2303 overwrites whatever the caller set on request, and the change remains on
        // that object after the call returns.
        request.setSequence(2303);
        return CommandHelper.send(request, callback);
    }

    public static void handleAudioFileList(JSONObject response, TypedCallback<FileListing> callback) {
        FileListing param = new FileListing();
        if (CommandHelper.parseResponse(response, param, CalverelConstantsEnum.AE_GET_AUDIO_FILE_LIST, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    public static int deleteFile(FileListRequest request, TypedCallback<BaseBO> callback) {
        return CommandHelper.send(request, callback);
    }

    public static void handleDeleteFile(JSONObject response, TypedCallback<BaseBO> callback) {
        BaseBO bo = new BaseBO();
        if (CommandHelper.parseResponse(response, bo, CalverelConstantsEnum.AE_DELETE_FILE, callback)) {
            bo.resolve(response);
            callback.onSuccess(bo);
        }
    }

    /**
     * The body is just the token and msgId 2305. If building it throws, -1 is returned and the
     * callback is not handed to the client.
     */
    public int getTotalNum(TypedCallback<FileNumListBO> callback) {
        return CommandHelper.sendWithMsgId(2305, callback);
    }

    public static void handleTotalNum(JSONObject response, TypedCallback<FileNumListBO> callback) {
        FileNumListBO paras = new FileNumListBO();
        if (CommandHelper.parseResponse(response, paras, CalverelConstantsEnum.AE_GET_TOTAL_NUM, callback)) {
            paras.resolve(response);
            callback.onSuccess(paras);
        }
    }

    /**
     * The DateRequest is sent as serialised, with no sequence set here, unlike getAudioFileList.
     */
    public int getRecordStatusByMonth(DateRequest request, TypedCallback<RecordStatus> callback) {
        return CommandHelper.send(request, callback);
    }

    public static void handleRecordStatusByMonth(JSONObject response, TypedCallback<RecordStatus> callback) {
        RecordStatus param = new RecordStatus();
        if (CommandHelper.parseResponse(response, param, CalverelConstantsEnum.AE_GET_RECORD_STATUS_BY_MONTH, callback)) {
            param.resolve(response);
            callback.onSuccess(param);
        }
    }

    /**
     * lockMediaFile takes a FileDeleteRequest while unlockMediaFile takes a DeleteFileListRequest.
     * Both are sent unchanged, and both replies resolve into a plain BaseBO.
     */
    public static int lockMediaFile(FileDeleteRequest request, TypedCallback<BaseBO> callback) {
        return CommandHelper.send(request, callback);
    }

    /**
     * Only rval 0 reaches onSuccess; a missing or non-zero rval goes to onError with an error
     * message.
     */
    public static void handleLockMediaFile(JSONObject response, TypedCallback<BaseBO> callback) {
        BaseBO bo = new BaseBO();
        if (CommandHelper.parseResponse(response, bo, CalverelConstantsEnum.AE_LOCK_MEDIA_FILE, callback)) {
            bo.resolve(response);
            callback.onSuccess(bo);
        }
    }

    public static int unlockMediaFile(DeleteFileListRequest request, TypedCallback<BaseBO> callback) {
        return CommandHelper.send(request, callback);
    }

    public static void handleUnlockMediaFile(JSONObject response, TypedCallback<BaseBO> callback) {
        BaseBO bo = new BaseBO();
        // A missing rval reads as -1 here too, so a reply lacking it is reported through onError
        // rather than as success.
        if (CommandHelper.parseResponse(response, bo, CalverelConstantsEnum.AE_UNLOCK_MEDIA_FILE, callback)) {
            bo.resolve(response);
            callback.onSuccess(bo);
        }
    }
}
