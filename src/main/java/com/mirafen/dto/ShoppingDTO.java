/*
 * Carries one shopping order between the app and the server: the nested OrderDTO for shared
 * fields, what to buy and how much, the shop to buy from, the receiver and three time points.
 * Jackson fills it through the setters and ignores JSON properties it has no field for. It is
 * Serializable, together with OrderDTO and UserDTO, so a whole order fits in an Intent or Bundle.
 */
package com.mirafen.dto;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 代购订单（找帮购）
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShoppingDTO implements Serializable {

	/**
	 * Keep this value fixed so instances serialized into intents or saved state still deserialize
	 * after fields change.
	 */
	private static final long serialVersionUID = -2968741130659783247L;

	/**
	 * 订单对象
	 */
	private OrderDTO order;

	/**
	 * 代购类型
	 */
	private String shoppingType;

	/**
	 * 商品名称
	 */
	private String itemName;

	/**
	 * 商品类型
	 */
	private String itemType;

	/**
	 * 商品重量（千克）
	 */
	private Double itemWeight;

	/**
	 * 商品单价（元）
	 */
	private Double itemPrice;

	/**
	 * 商品数量
	 */
	private Double itemNum;

	/**
	 * 性别
	 */
	private String gender;

	/**
	 * 运输工具
	 */
	private String vehicleType;

	/**
	 * 预约时间
	 */
	private Date bookTime;

	/**
	 * 送达时间
	 */
	private Date deliveryTime;

	/**
	 * 实际送达时间
	 */
	private Date reallyDeliveryTime;

	/**
	 * 指定商店名称
	 */
	private String sepcifiedShopName;

	/**
	 * 指定商店地址
	 */
	private String sepcifiedShopAddress;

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
	 * 商店到收件地址的距离（米）
	 */
	private Double distance;

	/**
	 * 特殊要求（备注）
	 */
	private String requirement;

	public OrderDTO getOrder() {
		return order;
	}

	public void setOrder(OrderDTO order) {
		this.order = order;
	}

	/**
	 * ShoppingTypeListActivity sends one of "我饿了", "买水果", "买药" or "日用百货" under the extra of the
	 * same name. This field is a free String with no check on its value.
	 */
	public String getShoppingType() {
		return shoppingType;
	}

	public void setShoppingType(String shoppingType) {
		this.shoppingType = shoppingType;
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

	public Double getItemWeight() {
		return itemWeight;
	}

	public void setItemWeight(Double itemWeight) {
		this.itemWeight = itemWeight;
	}

	/**
	 * Price per unit in yuan; itemNum is a Double, so fractional quantities such as 1.5 are
	 * allowed.
	 */
	public Double getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(Double itemPrice) {
		this.itemPrice = itemPrice;
	}

	public Double getItemNum() {
		return itemNum;
	}

	public void setItemNum(Double itemNum) {
		this.itemNum = itemNum;
	}

	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	/**
	 * bookTime is the booked time, deliveryTime the promised delivery and reallyDeliveryTime the
	 * actual one; each stays null until set.
	 */
	public Date getBookTime() {
		return bookTime;
	}

	public void setBookTime(Date bookTime) {
		this.bookTime = bookTime;
	}

	public Date getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(Date deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public Date getReallyDeliveryTime() {
		return reallyDeliveryTime;
	}

	public void setReallyDeliveryTime(Date reallyDeliveryTime) {
		this.reallyDeliveryTime = reallyDeliveryTime;
	}

	/**
	 * Jackson derives the JSON key from this getter name, so the key is "sepcifiedShopName" and
	 * renaming the method would change it.
	 */
	public String getSepcifiedShopName() {
		return sepcifiedShopName;
	}

	public void setSepcifiedShopName(String sepcifiedShopName) {
		this.sepcifiedShopName = sepcifiedShopName;
	}

	public String getSepcifiedShopAddress() {
		return sepcifiedShopAddress;
	}

	public void setSepcifiedShopAddress(String sepcifiedShopAddress) {
		this.sepcifiedShopAddress = sepcifiedShopAddress;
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

	/**
	 * receiverAddress is the only destination field; unlike DeliveryDTO, this class has no
	 * coordinates.
	 */
	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	/**
	 * Boxed Double in metres that is null when unknown, so unbox it only after a null check.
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
