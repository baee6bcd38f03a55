package com.hikvision.automobile.listener;

/**
 * 可启动和停止的接口
 */
public interface Startable {

    /**
     * start and stop form a pair; stop ends what start began.
     */
    public void start2();

    public void stop();

}
