// Stand-in for the Baidu POI search's PoiDetailResult: a place's details; the app never asks for
// details, so this search never hands one out.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {

    private final String address;

    public PoiDetailResult(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
