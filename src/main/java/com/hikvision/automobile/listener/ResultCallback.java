/*
 * Delivers a JSON string result together with its message id.
 */
package com.hikvision.automobile.listener;

/**
 * 结果回调
 */
public interface ResultCallback {

    void onResult(String json, int msgId);

}
