/*
 * Holds one queued outgoing frame: its message id, which is -1 until set, and the full
 * header-plus-body bytes.
 */
package com.calverel.library.rtsp;

public class SendPacket {
    private byte[] data;
    private int msgId = -1;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
