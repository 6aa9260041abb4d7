// Stand-in for the Baidu map SDK's MapStatusUpdate: one change of the map's view (a centre, a box or a zoom level).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    final LatLng target;
    final LatLngBounds bounds;
    final float zoomTo;

    MapStatusUpdate(LatLng target, LatLngBounds bounds, float zoomTo) {
        this.target = target;
        this.bounds = bounds;
        this.zoomTo = zoomTo;
    }

    /** The centre this change moves to, or null when it sets a box or a zoom level. */
    public LatLng getTarget() {
        return target;
    }

    /** The zoom level this change sets, or 0 when it sets a centre or a box. */
    public float getZoomTo() {
        return zoomTo;
    }
}
