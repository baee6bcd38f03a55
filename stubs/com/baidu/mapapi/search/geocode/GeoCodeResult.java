// Stand-in for the Baidu search SDK (not served): the result of an address-to-coordinate search (the stand-in makes none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
