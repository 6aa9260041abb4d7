/*
 * Holds one row of a nearby-orders list: the nested OrderDTO plus the start and end times, both
 * addresses and the distance shown for the row. Jackson fills it through the setters and ignores
 * JSON properties it lacks. It is Serializable, so a row can be passed on in an Intent.
 */
package com.mirafen.dto;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 附近的订单（订单列表的一行）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NearOrderDTO implements Serializable {

	/**
	 * Keep this value fixed so instances serialized into intents or saved state still deserialize
	 * after fields change.
	 */
	private static final long serialVersionUID = -417289056230148871L;

	/**
	 * 订单对象
	 */
	private OrderDTO order;

	/**
	 * 开始（取件）时间
	 */
	private Date startTime;

	/**
	 * 结束时间
	 */
	private Date endTime;

	/**
	 * 起始地址
	 */
	private String shipperAddress;

	/**
	 * 目的地址
	 */
	private String receiveAddress;

	/**
	 * 距离（米）
	 */
	private Double distance;

	public OrderDTO getOrder() {
		return order;
	}

	public void setOrder(OrderDTO order) {
		this.order = order;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getShipperAddress() {
		return shipperAddress;
	}

	public void setShipperAddress(String shipperAddress) {
		this.shipperAddress = shipperAddress;
	}

	/**
	 * The property is receiveAddress, not receiverAddress as in the other order classes, so the
	 * JSON must use this exact key or the field stays null.
	 */
	public String getReceiveAddress() {
		return receiveAddress;
	}

	public void setReceiveAddress(String receiveAddress) {
		this.receiveAddress = receiveAddress;
	}

	/**
	 * Metres; null when the server sent no distance.
	 */
	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

}
