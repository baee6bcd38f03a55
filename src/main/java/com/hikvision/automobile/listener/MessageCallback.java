package com.hikvision.automobile.listener;

/**
 * DeviceClient 消息回调
 */
public interface MessageCallback {

    /**
     * A message from the device, or a send or connect failure, for a registered msg_id.
     *
     * @param msgId   the msg_id of the message
     * @param message the message's JSON, or "amba_send_failed" / "amba_connect_failed"
     */
    void postMessage(int msgId, String message);

}
