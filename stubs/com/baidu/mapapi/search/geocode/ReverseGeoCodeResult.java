// Stand-in for the Baidu search SDK (not served): the address found for a coordinate.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
