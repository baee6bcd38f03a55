package com.hikvision.automobile.model;

/**
 * RtspClient 待发送的数据
 */
public class SendDataModel {

    private int msgId;
    private byte[] data;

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
