package com.hikvision.automobile.listener;

/**
 * 后退响应栈接口
 */
public interface BackPressHandler {

    /**
     * 后退事件响应
     * @return true if the back press is handled, otherwise false
     */
    public boolean onBackPressed();

}
