/*
 * Wraps one Baidu LocationClient and one listener: the constructor sets high-accuracy,
 * address-bearing options and registers the listener, start begins delivering fixes, and stop
 * unregisters and clears both fields. The object is single-use, so after stop both start and stop
 * log an error and return false; create a new MapUtil to locate again.
 */
package com.mirafen.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MapUtil {

    private LocationClient mLocationClient;

    private BDLocationListener listener;

    public MapUtil(Context context,BDLocationListener listener) {
        // The application context is used so the client does not keep a reference to a short-lived
        // activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30000毫秒
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setAddrType("all");
        mLocationClient.setLocOption(option);
        this.listener=listener;
        mLocationClient.registerLocationListener(this.listener); // 注册监听函数
    }

    public boolean start(){
        // Null fields mean stop has already run; this check is the only guard, so start may be
        // called more than once before stop.
        if(mLocationClient==null||listener==null){
            Log.e("MapUtil","MapUtil已经调用过stop方法");
            return false;
        }
        mLocationClient.start();
        return true;
    }

    public boolean stop(){
        if(mLocationClient==null||listener==null){
            Log.e("MapUtil","MapUtil已经调用过stop方法");
            return false;
        }
        mLocationClient.unRegisterLocationListener(listener);
        mLocationClient.stop(); // 关闭定位请求
        // Clearing both fields makes any later start or stop fail fast instead of reusing a
        // stopped client.
        listener=null;
        mLocationClient=null;
        return true;
    }
}
