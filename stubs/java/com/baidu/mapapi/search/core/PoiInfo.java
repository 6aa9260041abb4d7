// Stand-in for the Baidu POI search's PoiInfo: one place found (name, address, city, coordinates).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
}
