// Stand-in for the Baidu map SDK's MapStatusUpdate: one change of the map's view (a centre, a box or a zoom step).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    final LatLng target;
    final LatLngBounds bounds;
    final float zoomBy;

    MapStatusUpdate(LatLng target, LatLngBounds bounds, float zoomBy) {
        this.target = target;
        this.bounds = bounds;
        this.zoomBy = zoomBy;
    }

    /** The centre this change moves to, or null when it sets a box or a zoom step. */
    public LatLng getTarget() {
        return target;
    }
}
