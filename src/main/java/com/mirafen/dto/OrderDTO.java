/*
 * Holds the fields every order type shares and is nested as order inside the delivery, shopping,
 * help and nearby-order classes. Type and status travel as strings, money as yuan and distance as
 * metres. All are boxed so that a missing JSON property stays null, and Jackson ignores properties
 * it has no field for.
 */
package com.mirafen.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单对象（代送、代购、代劳共用的订单信息）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDTO implements Serializable {

	/**
	 * Keep this value fixed so instances serialized into intents or saved state still deserialize
	 * after fields change.
	 */
	private static final long serialVersionUID = -6104183575043218937L;

	/**
	 * 主键ID
	 */
	private Long id;

	/**
	 * 订单编号
	 */
	private String orderNo;

	/**
	 * 订单类型：1 代送，2 代购，3 代劳
	 */
	private String orderType;

	/**
	 * 订单状态：NEW、REQUEST、COMPLETE、CANCEL 等
	 */
	private String orderStatus;

	/**
	 * 订单描述
	 */
	private String description;

	/**
	 * 下单用户
	 */
	private UserDTO customer;

	/**
	 * 费用（元）
	 */
	private Double fee;

	/**
	 * 加价（元）
	 */
	private Double markUp;

	/**
	 * 付款方式
	 */
	private String payment;

	/**
	 * 距离（米）
	 */
	private Double distance;

	/**
	 * 位置信息 经度
	 */
	private Double longitude;

	/**
	 * 位置信息 纬度
	 */
	private Double latitude;

	/**
	 * Null until the JSON supplies an id.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * This is a String, so compare it with "1", "2" or "3" using equals; comparing it to an int
	 * never matches.
	 */
	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * A plain string, not an enum, so an unknown status from the server is kept as it is.
	 */
	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public UserDTO getCustomer() {
		return customer;
	}

	public void setCustomer(UserDTO customer) {
		this.customer = customer;
	}

	public Double getFee() {
		return fee;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	/**
	 * markUp is kept apart from fee, and nothing here adds the two together.
	 */
	public Double getMarkUp() {
		return markUp;
	}

	public void setMarkUp(Double markUp) {
		this.markUp = markUp;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	/**
	 * Degrees, not radians; DistanceDTO converts with Math.toRadians only inside getDistance.
	 */
	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

}
