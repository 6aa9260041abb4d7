// Stand-in for the Baidu location SDK's LocationClient (a device): start() reports, once, the newest
// position Android's LocationManager last knew over its providers, when there is one. The report is
// posted to the main thread, as a fix arrives later. When the option asks for the address, the
// province, city, district and address come from the nearest place the POI search stand-in knows
// within 3 km of the fix, as the real service looks them up on its server; with none, they stay
// empty. Nothing is reported when there is no known position or the permission is missing.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.poi.PoiSearch;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * Only needAddress is read from this option; the real client also honours settings such as the
     * scan span, which repeats its reports.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        final Location last = lastKnownLocation();
        if (last == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation();
                // Coordinates are passed on as Android gave them; the real client converts them to
                // the coordinate type the option asks for, such as bd09ll.
                location.setLatitude(last.getLatitude());
                location.setLongitude(last.getLongitude());
                location.setRadius(last.getAccuracy());
                String[] address = option != null && option.needAddress
                        ? PoiSearch.addressNear(last.getLatitude(), last.getLongitude(), 3000) : null;
                if (address != null) {
                    location.setProvince(address[0]);
                    location.setCity(address[1]);
                    location.setDistrict(address[2]);
                    location.setAddrStr(address[3]);
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
