/*
 * Carries one help order between the app and the server. The shared order fields sit in a nested
 * OrderDTO, and this class adds the place, planned and actual times, contact, note and an
 * attachment path. Jackson fills it through the setters and skips JSON properties it has no field
 * for, so extra server fields do not break parsing. It is Serializable, as are OrderDTO and
 * UserDTO inside it, so the whole object can be put in an Intent or Bundle.
 */
package com.mirafen.dto;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 代劳订单（找帮忙）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgencyDTO implements Serializable {

	/**
	 * Keep this value fixed so instances serialized into intents or saved state still deserialize
	 * after fields change.
	 */
	private static final long serialVersionUID = 5519327064802714389L;

	/**
	 * 订单对象
	 */
	private OrderDTO order;

	/**
	 * 代劳类型
	 */
	private String agencyType;

	/**
	 * 代劳地址
	 */
	private String agencyAddress;

	/**
	 * 开始时间
	 */
	private Date startTime;

	/**
	 * 结束时间
	 */
	private Date endTime;

	/**
	 * 到场时间
	 */
	private Date inPlaceTime;

	/**
	 * 实际完成时间
	 */
	private Date reallyDeliveryTime;

	/**
	 * 下单人
	 */
	private String receiverName;

	/**
	 * 下单人联系方式
	 */
	private String receiverContact;

	/**
	 * 特殊要求（备注）
	 */
	private String requirement;

	/**
	 * 附件图片路径
	 */
	private String attachPath;

	/**
	 * Null when the JSON had no order object; the order id, fee and status are reached only
	 * through it.
	 */
	public OrderDTO getOrder() {
		return order;
	}

	public void setOrder(OrderDTO order) {
		this.order = order;
	}

	public String getAgencyType() {
		return agencyType;
	}

	public void setAgencyType(String agencyType) {
		this.agencyType = agencyType;
	}

	public String getAgencyAddress() {
		return agencyAddress;
	}

	public void setAgencyAddress(String agencyAddress) {
		this.agencyAddress = agencyAddress;
	}

	/**
	 * Any Date property absent from the JSON stays null, so check before comparing or formatting.
	 */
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

	public Date getInPlaceTime() {
		return inPlaceTime;
	}

	public void setInPlaceTime(Date inPlaceTime) {
		this.inPlaceTime = inPlaceTime;
	}

	public Date getReallyDeliveryTime() {
		return reallyDeliveryTime;
	}

	public void setReallyDeliveryTime(Date reallyDeliveryTime) {
		this.reallyDeliveryTime = reallyDeliveryTime;
	}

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

	public String getRequirement() {
		return requirement;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

	/**
	 * Holds a path string only; no image data travels with this object.
	 */
	public String getAttachPath() {
		return attachPath;
	}

	public void setAttachPath(String attachPath) {
		this.attachPath = attachPath;
	}

}
