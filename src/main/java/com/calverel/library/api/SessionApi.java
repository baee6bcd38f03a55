/*
 * Starts and stops a session through the CalverelClient singleton. startSession clears the message
 * counter and the token-ready flag, then sends an RsaKeyCommand as a byte request.
 * handleStartSession parses the reply into an AesKeyParam, passes it to the client's token
 * handling, and then reports to the callback. stopSession halts the heartbeat before sending
 * command 258, and handleStopSession resolves the reply.
 */
package com.calverel.library.api;

import android.text.TextUtils;

import com.calverel.library.CalverelClient;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.RsaKeyCommand;
import com.calverel.library.model.param.AesKeyParam;
import com.calverel.library.model.param.BaseBO;

import org.json.JSONObject;

/**
 * 通信会话
 */
public class SessionApi extends CommandHelper {
    /**
     * 发送通信会话命令
     *
     * @param cb 发送回调
     * @return 返回发送的消息id，命令内容为空时返回-1
     */
    public static int startSession(TypedCallback<? super AesKeyParam> cb) {
        // The reset runs even when serialization comes back empty and -1 is returned with nothing
        // sent.
        CalverelClient.getInstance().setMsgCounter(0);
        CalverelClient.getInstance().setTokenReady(false);

        String json = new RsaKeyCommand().toJson();
        return TextUtils.isEmpty(json) ? -1 : CalverelClient.getInstance().sendBytesRequest(json, cb);
    }

    /**
     * 通讯加密响应
     *
     * @param json 响应内容
     * @param cb   解析后回调
     */
    public static void handleStartSession(JSONObject json, TypedCallback<AesKeyParam> cb) {
        AesKeyParam resp = new AesKeyParam();
        if (parseResponse(json, resp, CalverelConstantsEnum.AE_START_SESSION, cb)) {
            resp.resolve(json);
            // handleToken runs before either callback, so client token state is updated on both
            // outcomes.
            CalverelClient.getInstance().handleToken(resp.getInstance(), resp.getResultCode());
            // An empty result code turns an accepted response into onError, carrying the same
            // resolved object.
            if (!TextUtils.isEmpty(resp.getResultCode())) {
                cb.onSuccess(resp);
            } else {
                cb.onError(resp);
            }
        }
    }

    /**
     * 停止通信会话-发送指令
     *
     * @param cb 发送之后的回调
     */
    public static int stopSession(TypedCallback<BaseBO> cb) {
        // The heartbeat stops before the send, whatever the send returns.
        CalverelClient.getInstance().stopHeartbeat();
        return sendWithMsgId(258, cb);
    }

    /**
     * 停止通信会话指令-处理返回
     *
     * @param json 响应内容
     * @param cb   解析后的回调
     */
    public static void handleStopSession(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        // When parseResponse returns false, bo is not resolved and onSuccess is skipped.
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_STOP_SESSION, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }
}
