package com.hikvision.automobile.listener;

/**
 * 可启动和停止的接口
 */
public interface Startable {

    /**
     * onDeviceConnected and onDeviceDisconnected form a pair, called when the device session has
     * opened or closed (by MainActivity for every page, and by CameraConnectedFragment for its
     * parent when it disconnects).
     */
    public void onDeviceConnected();

    public void onDeviceDisconnected();

}
