/*
 * Holds two map points and computes the great-circle distance between them on demand. Nothing is
 * cached, so changing either point changes the next result.
 */
package com.mirafen.dto;

import com.baidu.mapapi.model.LatLng;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 两点之间的距离：from 为起点，to 为终点，坐标为经纬度（度）。
 * 
 */
public class DistanceDTO {

	/**
	 * 地球半径（米）
	 */
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * 起点
	 */
	private LatLng from;

	/**
	 * 终点
	 */
	private LatLng to;

	public LatLng getFrom() {
		return from;
	}

	public void setFrom(LatLng from) {
		this.from = from;
	}

	public LatLng getTo() {
		return to;
	}

	public void setTo(LatLng to) {
		this.to = to;
	}

	/**
	 * 起点到终点的球面距离（米），按 haversine 公式计算；任一点未设置时为 0。
	 */
	@JsonIgnore
	public double getDistance() {
		// Zero doubles as the unset value, so it cannot be told apart from two equal points.
		if (from == null || to == null) {
			return 0;
		}
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double sinLat = Math.sin(dLat / 2);
		double sinLng = Math.sin(dLng / 2);
		double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// For example, points one degree of latitude apart on a meridian give c = 0.0174533 rad,
		// or about 111319 metres.
		return EARTH_RADIUS * c;
	}

}
