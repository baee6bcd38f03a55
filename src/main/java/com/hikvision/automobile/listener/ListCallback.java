/*
 * Delivers one list of URL strings as a single result.
 */
package com.hikvision.automobile.listener;

import java.util.List;

/**
 * listener callback
 */
public interface ListCallback {

    void onListResult(List<String> urlList);

}
