/*
 * A serializable bean holding a courier's profile, verification images, payment account, vehicle,
 * location and status fields. It has only private fields with matching getters and setters, and no
 * logic or validation.
 */
package com.mirafen.dto;

import java.io.Serializable;

/**
 * 跑腿员对象
 * 
 */
public class CourierDTO implements Serializable {

	/**
	 * Pins the serialization version so stored or passed instances still deserialize after fields
	 * change. Changing this value makes previously serialized forms fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2525905434120584004L;

	/**
	 * 主键ID
	 */
	private Long id;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 状态
	 */
	private String status;

	/**
	 * 用户对象
	 */
	private UserDTO user;

	/**
	 * 技能认证
	 */
	private String skill;
	/**
	 * 技能认证档案图片
	 */
	private String skillImagePath;

	/**
	 * 工作区域
	 */
	private String area;

	/**
	 * 职业
	 */
	private String career;
	/**
	 * 银行卡号
	 */
	private String bank;

	/**
	 * Name of the emergency contact, paired with emergencyContact below.
	 */
	private String emergency;
	/**
	 * 紧急联系人号码
	 */
	private String emergencyContact;

	/**
	 * 移动交通工具类型
	 */
	private String vehicleType;

	/***** 微信支付信息 ******/
	/**
	 * 微信支付账户
	 */
	private String payAcountId;

	/**
	 * 位置信息 经度
	 */
	private Double longitude;

	/**
	 * 位置信息 纬度
	 */
	private Double latitude;

	/**
	 * 状态是否可用
	 */
	private String enable;

	/**
	 * 个人照片
	 */
	private String photoImagePath;

	/**
	 * 身份证照片
	 */
	private String idcardImagePath;

	/**
	 * 审核状态
	 */
	private String audit;

	/**
	 * 手持身份证照片
	 */
	private String holdIdcardImagePath;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSkillImagePath() {
		return skillImagePath;
	}

	public void setSkillImagePath(String skillImagePath) {
		this.skillImagePath = skillImagePath;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getPayAcountId() {
		return payAcountId;
	}

	public void setPayAcountId(String payAcountId) {
		this.payAcountId = payAcountId;
	}

	public String getHoldIdcardImagePath() {
		return holdIdcardImagePath;
	}

	public void setHoldIdcardImagePath(String holdIdcardImagePath) {
		this.holdIdcardImagePath = holdIdcardImagePath;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public UserDTO getUser() {
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getPhotoImagePath() {
		return photoImagePath;
	}

	public void setPhotoImagePath(String photoImagePath) {
		this.photoImagePath = photoImagePath;
	}

	public String getIdcardImagePath() {
		return idcardImagePath;
	}

	public void setIdcardImagePath(String idcardImagePath) {
		this.idcardImagePath = idcardImagePath;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getEmergency() {
		return emergency;
	}

	public void setEmergency(String emergency) {
		this.emergency = emergency;
	}

	public String getEmergencyContact() {
		return emergencyContact;
	}

	public void setEmergencyContact(String emergencyContact) {
		this.emergencyContact = emergencyContact;
	}

}
