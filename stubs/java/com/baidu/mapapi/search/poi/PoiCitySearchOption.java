// Stand-in for the Baidu POI search's PoiCitySearchOption: the city and keyword of one search.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    String city;
    String keyword;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** Ignored: the built-in list always fits in one page. */
    public PoiCitySearchOption pageNum(int pageNum) {
        return this;
    }
}
