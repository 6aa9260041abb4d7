/*
 * Carries one delivery order between the app and the server. A nested OrderDTO holds the shared
 * fields, and this class adds the item, the sender and receiver with their addresses and
 * coordinates, and the time points of the job. Jackson fills it through the setters and ignores
 * JSON properties without a matching field. Because it is Serializable together with OrderDTO and
 * UserDTO, a whole order can be passed in an Intent.
 */
package com.mirafen.dto;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 代送订单（找帮送）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryDTO implements Serializable {

	/**
	 * Keep this value fixed so instances serialized into intents or saved state still deserialize
	 * after fields change.
	 */
	private static final long serialVersionUID = 7243160939484512606L;

	/**
	 * 订单对象
	 */
	private OrderDTO order;

	/**
	 * 物品名称
	 */
	private String itemName;

	/**
	 * 物品类型
	 */
	private String itemType;

	/**
	 * 物品重量（千克）
	 */
	private Double itemWeight;

	/**
	 * 运输工具
	 */
	private String vehicleType;

	/**
	 * 取件时间
	 */
	private Date pickTime;

	/**
	 * 接单（取件）时间
	 */
	private Date takeTime;

	/**
	 * 实际送达时间
	 */
	private Date reallyDeliveryTime;

	/**
	 * 发件人
	 */
	private String shipperName;

	/**
	 * 发件人联系方式
	 */
	private String shipperContact;

	/**
	 * 发件地址
	 */
	private String shipperAddress;

	/**
	 * 发件地址 经度
	 */
	private Double fromLongitude;

	/**
	 * 发件地址 纬度
	 */
	private Double fromLatitude;

	/**
	 * 收件人
	 */
	private String receiverName;

	/**
	 * 收件人联系方式
	 */
	private String receiverContact;

	/**
	 * 收件地址
	 */
	private String receiverAddress;

	/**
	 * 收件地址 经度
	 */
	private Double toLongitude;

	/**
	 * 收件地址 纬度
	 */
	private Double toLatitude;

	/**
	 * 发件地址到收件地址的距离（米）
	 */
	private Double distance;

	/**
	 * 特殊要求（备注）
	 */
	private String requirement;

	/**
	 * Shared fields such as id, status and fee live in this nested object, not here; it is null if
	 * the JSON had no order.
	 */
	public OrderDTO getOrder() {
		return order;
	}

	public void setOrder(OrderDTO order) {
		this.order = order;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	/**
	 * Boxed Double that is null when unset; unboxing a null throws NullPointerException, so test
	 * it before doing arithmetic.
	 */
	public Double getItemWeight() {
		return itemWeight;
	}

	public void setItemWeight(Double itemWeight) {
		this.itemWeight = itemWeight;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	/**
	 * pickTime is the planned collection time, takeTime records when the order was accepted, and
	 * reallyDeliveryTime records when it arrived; all three stay null until set.
	 */
	public Date getPickTime() {
		return pickTime;
	}

	public void setPickTime(Date pickTime) {
		this.pickTime = pickTime;
	}

	public Date getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(Date takeTime) {
		this.takeTime = takeTime;
	}

	public Date getReallyDeliveryTime() {
		return reallyDeliveryTime;
	}

	public void setReallyDeliveryTime(Date reallyDeliveryTime) {
		this.reallyDeliveryTime = reallyDeliveryTime;
	}

	public String getShipperName() {
		return shipperName;
	}

	public void setShipperName(String shipperName) {
		this.shipperName = shipperName;
	}

	public String getShipperContact() {
		return shipperContact;
	}

	public void setShipperContact(String shipperContact) {
		this.shipperContact = shipperContact;
	}

	public String getShipperAddress() {
		return shipperAddress;
	}

	public void setShipperAddress(String shipperAddress) {
		this.shipperAddress = shipperAddress;
	}

	/**
	 * Degrees of longitude for the sender address; it pairs with fromLatitude, and both must be
	 * set to form a point.
	 */
	public Double getFromLongitude() {
		return fromLongitude;
	}

	public void setFromLongitude(Double fromLongitude) {
		this.fromLongitude = fromLongitude;
	}

	public Double getFromLatitude() {
		return fromLatitude;
	}

	public void setFromLatitude(Double fromLatitude) {
		this.fromLatitude = fromLatitude;
	}

	/**
	 * Receiver name and contact describe the destination side, while shipperName and
	 * shipperContact describe the origin side.
	 */
	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverContact() {
		return receiverContact;
	}

	public void setReceiverContact(String receiverContact) {
		this.receiverContact = receiverContact;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	/**
	 * Receiver coordinates in degrees, the same form LatLng uses in DistanceDTO.
	 */
	public Double getToLongitude() {
		return toLongitude;
	}

	public void setToLongitude(Double toLongitude) {
		this.toLongitude = toLongitude;
	}

	public Double getToLatitude() {
		return toLatitude;
	}

	public void setToLatitude(Double toLatitude) {
		this.toLatitude = toLatitude;
	}

	/**
	 * Metres, the same unit DistanceDTO.getDistance returns for two LatLng points, so its result
	 * fits here without conversion.
	 */
	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

}
