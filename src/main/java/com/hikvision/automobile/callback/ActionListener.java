package com.hikvision.automobile.callback;

/**
 * NetworkUtils 网络就绪回调
 */
public interface ActionListener {

    /**
     * The device's Wi-Fi network is up for HTTP (NetworkUtils.bringUpHttpNetwork).
     */
    void onHttpNetworkReady();

    /**
     * The network for the internet is up (NetworkUtils.bringUpCellularNetwork).
     */
    void onInternetNetworkReady();

}
