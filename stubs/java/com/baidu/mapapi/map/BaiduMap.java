// Stand-in for the Baidu map SDK's BaiduMap: nothing is drawn; it keeps its markers, the shown
// InfoWindow, the map status changes and location data, and calls the marker-click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindow infoWindow;
    private final List<MapStatusUpdate> mapStatusUpdates = new ArrayList<MapStatusUpdate>();
    private MyLocationData myLocationData;
    private OnMarkerClickListener markerClickListener;

    BaiduMap() {
    }

    /** Adds the overlay; MarkerOptions (the only kind here) give a Marker, which is returned. */
    public Marker addOverlay(OverlayOptions options) {
        // The Baidu SDK's addOverlay returns an Overlay for every kind of OverlayOptions; this
        // stub returns null for anything but MarkerOptions.
        if (!(options instanceof MarkerOptions)) {
            return null;
        }
        MarkerOptions mo = (MarkerOptions) options;
        Marker marker = new Marker(mo.position, mo.icon);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and the shown InfoWindow. */
    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatusUpdates.add(update);
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    // ---- for tests: what a user would see on the map, and a tap on a marker ----

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Every change of the map's view asked for, oldest first. */
    public List<MapStatusUpdate> getMapStatusUpdates() {
        return Collections.unmodifiableList(new ArrayList<MapStatusUpdate>(mapStatusUpdates));
    }

    /** The InfoWindow shown now, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** Taps the marker: calls the marker-click listener, if any; returns its answer (false without one). */
    public boolean clickMarker(Marker marker) {
        if (markerClickListener == null) {
            return false;
        }
        return markerClickListener.onMarkerClick(marker);
    }
}
