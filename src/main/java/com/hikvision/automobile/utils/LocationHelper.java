/*
 * Wraps one Baidu LocationClient per helper. The constructor creates the client with a cached
 * default option, listeners are registered on that client, and start and stop act only when the
 * client's started state differs. setOption stops a running client before installing a caller's
 * option and does not restart it, so start must be called again afterwards. The lock guards
 * creation, start and stop; listener registration and option changes run without it.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位帮助类
 */
public class LocationHelper {

    /** 百度定位客户端 */
    private LocationClient locationClient = null;
    /** 定位SDK配置参数 */
    private LocationClientOption defaultOption;
    /** 定位SDK配置参数 */
    private LocationClientOption customOption;
    /** 锁对象 */
    private Object lock = new Object();

    public LocationHelper(Context context) {
        // The lock is per instance, so it orders this creation against start and stop on the same
        // helper only.
        synchronized (lock) {
            if (null == locationClient) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * 注册{@link BDAbstractLocationListener} 监听器
     *
     * @return true 注册成功, false 注册失败
     */
    public boolean registerListener(BDAbstractLocationListener locationListener) {
        boolean isSuccess = false;
        // A null listener is rejected and false is returned without touching the client.
        if (null != locationListener) {
            locationClient.registerLocationListener(locationListener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 注销定位监听器
     */
    public void unregisterListener(BDAbstractLocationListener locationListener) {
        if (null != locationListener) {
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * 设置定位SDK配置参数
     *
     * @return 始终返回false
     */
    public boolean setOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (null != option) {
            // The client is stopped so that the new option applies from the next start.
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            customOption = option;
            locationClient.setLocOption(option);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 获取定位配置参数
     *
     * @return {@link LocationClientOption}
     */
    public LocationClientOption getCustomOption() {
        return customOption;
    }

    /**
     * 获取默认配置参数
     *
     * @return {@link LocationClientOption}
     */
    public LocationClientOption getDefaultOption() {
        // Built once and reused; setOption changes only customOption and never this default.
        if (defaultOption == null) {
            // Requests a fix every 3000 ms in high-accuracy mode with bd09ll coordinates, address,
            // location description and POI list; direction and altitude are off.
            defaultOption = new LocationClientOption();
            // 设置定位模式为高精度
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置返回经纬度坐标类型，bd09ll：百度经纬度坐标
            defaultOption.setCoorType("bd09ll");
            // 设置发起定位请求的间隔，单位ms
            defaultOption.setScanSpan(3000);
            // 设置需要地址信息
            defaultOption.setIsNeedAddress(true);
            // 设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            defaultOption.setIsNeedLocationDescribe(true);
            // 设置不需要设备方向结果
            defaultOption.setNeedDeviceDirect(false);
            // 设置gps有效时不按固定频率输出GPS结果
            defaultOption.setLocationNotify(false);
            // 设置在stop的时候不杀死定位SDK的进程
            defaultOption.setIgnoreKillProcess(true);
            // 设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            defaultOption.setIsNeedLocationDescribe(true);
            // 设置需要POI结果，可以在BDLocation.getPoiList里得到
            defaultOption.setIsNeedLocationPoiList(true);
            // 设置是否收集CRASH信息
            defaultOption.SetIgnoreCacheException(false);
            // 设置不需要高度信息
            defaultOption.setIsNeedAltitude(false);
        }

        return defaultOption;
    }

    /**
     * 启动定位
     */
    public void start() {
        synchronized (lock) {
            // Does nothing when the client is already started, so repeated start calls do not
            // restart it.
            if (null != locationClient && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        synchronized (lock) {
            if (null != locationClient && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }

    /**
     * 请求检测热点状态
     *
     * @return boolean
     */
    public boolean checkHotSpotState() {
        // Returns the SDK's requestHotSpotState result as it comes.
        return locationClient.requestHotSpotState();
    }
}
