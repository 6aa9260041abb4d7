// Stand-in for the Baidu POI search (a server): searches a small built-in list of places instead.
// A place matches when its city is the asked city (a trailing 市 ignored on both sides) and its name
// or address contains the keyword; the result holds the page asked for. Like a server's answer,
// the result reaches the listener later, posted to the main thread. The same list turns a position
// into its address parts (addressNear), which the location stand-in asks for.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class PoiSearch {

    // name, address, province, city, district, latitude, longitude
    private static final Object[][] PLACES = {
        { "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", "上海市", "上海市", "浦东新区", 31.2397, 121.4998 },
        { "上海火车站", "上海市静安区秣陵路303号", "上海市", "上海市", "静安区", 31.2494, 121.4558 },
        { "人民广场", "上海市黄浦区人民大道120号", "上海市", "上海市", "黄浦区", 31.2317, 121.4753 },
        { "上海虹桥站", "上海市闵行区申贵路1500号", "上海市", "上海市", "闵行区", 31.1942, 121.3203 },
        { "天安门广场", "北京市东城区东长安街", "北京市", "北京市", "东城区", 39.9055, 116.3976 },
        { "北京西站", "北京市丰台区莲花池东路118号", "北京市", "北京市", "丰台区", 39.8949, 116.3215 },
        { "王府井百货大楼", "北京市东城区王府井大街255号", "北京市", "北京市", "东城区", 39.9147, 116.4110 },
        { "北京大学", "北京市海淀区颐和园路5号", "北京市", "北京市", "海淀区", 39.9869, 116.3059 },
        { "广州塔", "广州市海珠区阅江西路222号", "广东省", "广州市", "海珠区", 23.1066, 113.3245 },
        { "广州火车站", "广州市越秀区环市西路159号", "广东省", "广州市", "越秀区", 23.1493, 113.2572 },
        { "北京路步行街", "广州市越秀区北京路", "广东省", "广州市", "越秀区", 23.1248, 113.2692 },
        { "天河城", "广州市天河区天河路208号", "广东省", "广州市", "天河区", 23.1324, 113.3226 },
    };

    private OnGetPoiSearchResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = find(option.city, option.keyword);
        int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
        final PoiResult result = new PoiResult(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** After this no more results are handed out. */
    public void destroy() {
        listener = null;
    }

    private static List<PoiInfo> find(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String wantedCity = cityName(city);
        String key = keyword == null ? "" : keyword.trim();
        for (Object[] place : PLACES) {
            String name = (String) place[0];
            String address = (String) place[1];
            if (!cityName((String) place[3]).equals(wantedCity)) {
                continue;
            }
            if (!name.contains(key) && !address.contains(key)) {
                continue;
            }
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.city = (String) place[3];
            info.location = new LatLng((Double) place[5], (Double) place[6]);
            found.add(info);
        }
        return found;
    }

    /**
     * The address parts {province, city, district, address} of the known place nearest to the
     * position, when it lies within the given metres (great circle); else null.
     */
    public static String[] addressNear(double latitude, double longitude, double withinMetres) {
        Object[] nearest = null;
        double nearestMetres = withinMetres;
        for (Object[] place : PLACES) {
            double la1 = Math.toRadians(latitude), la2 = Math.toRadians((Double) place[5]);
            double dLng = Math.toRadians((Double) place[6] - longitude);
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                    + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
            double metres = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
            if (metres <= nearestMetres) {
                nearest = place;
                nearestMetres = metres;
            }
        }
        return nearest == null ? null
                : new String[] { (String) nearest[2], (String) nearest[3], (String) nearest[4], (String) nearest[1] };
    }

    private static String cityName(String city) {
        if (city == null) {
            return "";
        }
        city = city.trim();
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        return city;
    }
}
