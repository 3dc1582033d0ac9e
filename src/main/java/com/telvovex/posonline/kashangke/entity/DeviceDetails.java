/*
 * Holds the detail record of one device and its vehicle: terTypeId, terName, terType, imeiNo,
 * simNo, registration and expiry dates, contact name and phone, remark, brandId, carTypeName,
 * plate, color, carVin, displacement, certificate and engine numbers, guardianNo, setup, create
 * and update times, and three tag or flag strings. Only id and brandId are ints; every other field
 * is a String stored exactly as given, dates included, so nothing is parsed or checked here.
 * Accessors sit at the top and most fields are declared at the bottom, with a toString that prints
 * a subset.
 */
package com.telvovex.posonline.kashangke.entity;

public class DeviceDetails {
	/**
	 * id and brandId start at 0; every other field starts null.
	 */
	private int id;

	/**
	 * tag_24, tag1356 and IsOpenImei are plain strings with no values defined in this class, and
	 * are returned exactly as set.
	 */
	public String getTag_24() {
		return tag_24;
	}

	public void setTag_24(String tag_24) {
		this.tag_24 = tag_24;
	}

	private String tag_24;

	public String getTag1356() {
		return tag1356;
	}

	public void setTag1356(String tag1356) {
		this.tag1356 = tag1356;
	}

	private String tag1356;

	public String getIsOpenImei() {
		return IsOpenImei;
	}

	public void setIsOpenImei(String isOpenImei) {
		IsOpenImei = isOpenImei;
	}

	private String IsOpenImei;

	public String getBrandCarVersion() {
		return brandCarVersion;
	}

	public void setBrandCarVersion(String brandCarVersion) {
		this.brandCarVersion = brandCarVersion;
	}

	private String brandCarVersion;

	/**
	 * terTypeId is a String here, while Device keeps terTypeID as an int, so copying between the
	 * two classes needs a parse or a string conversion.
	 */
	public String getTerTypeId() {
		return terTypeId;
	}

	public void setTerTypeId(String terTypeId) {
		this.terTypeId = terTypeId;
	}

	public String getTerName() {
		return terName;
	}

	public void setTerName(String terName) {
		this.terName = terName;
	}

	public String getTerType() {
		return terType;
	}

	public void setTerType(String terType) {
		this.terType = terType;
	}

	public String getImeiNo() {
		return imeiNo;
	}

	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}

	public String getSimNo() {
		return simNo;
	}

	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}

	public String getRegDt() {
		return regDt;
	}

	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	/**
	 * regDt, expirationDt, setupTime, CreateTime and UpdateTime are all Strings with no format
	 * enforced. Ordering them as text works only if callers store them in a sortable format.
	 */
	public String getExpirationDt() {
		return expirationDt;
	}

	public void setExpirationDt(String expirationDt) {
		this.expirationDt = expirationDt;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getSetupTime() {
		return setupTime;
	}

	public void setSetupTime(String setupTime) {
		this.setupTime = setupTime;
	}

	/**
	 * CreateTime and UpdateTime are capitalized fields whose setters assign without "this.",
	 * relying on the lower-case parameter name to avoid shadowing.
	 */
	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getCarVin() {
		return carVin;
	}

	public void setCarVin(String carVin) {
		this.carVin = carVin;
	}

	public String getCarDisplacement() {
		return carDisplacement;
	}

	public void setCarDisplacement(String carDisplacement) {
		this.carDisplacement = carDisplacement;
	}

	public String getRegCertificateNumber() {
		return regCertificateNumber;
	}

	public void setRegCertificateNumber(String regCertificateNumber) {
		this.regCertificateNumber = regCertificateNumber;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	/**
	 * guardianNo has accessors but toString does not print it.
	 */
	public String getGuardianNo() {
		return guardianNo;
	}

	public void setGuardianNo(String guardianNo) {
		this.guardianNo = guardianNo;
	}

	/**
	 * Prints id through engineNumber in a fixed order but leaves out tag_24, tag1356, IsOpenImei
	 * and guardianNo, so a log line built from it does not show those values.
	 */
	@Override
	public String toString() {
		return "DeviceDetails [id=" + id + ", brandCarVersion="
				+ brandCarVersion + ", terTypeId=" + terTypeId + ", terName="
				+ terName + ", terType=" + terType + ", imeiNo=" + imeiNo
				+ ", simNo=" + simNo + ", regDt=" + regDt + ", expirationDt="
				+ expirationDt + ", contactName=" + contactName
				+ ", contactTel=" + contactTel + ", remark=" + remark
				+ ", brandId=" + brandId + ", carTypeName=" + carTypeName
				+ ", carNum=" + carNum + ", carColor=" + carColor
				+ ", setupTime=" + setupTime + ", CreateTime=" + CreateTime
				+ ", UpdateTime=" + UpdateTime + ", carVin=" + carVin
				+ ", carDisplacement=" + carDisplacement
				+ ", regCertificateNumber=" + regCertificateNumber
				+ ", engineNumber=" + engineNumber + "]";
	}

	private String terTypeId;
	private String terName;
	private String terType;
	private String imeiNo;
	private String simNo;
	private String regDt;
	private String expirationDt;
	private String contactName;
	private String contactTel;
	private String remark;
	private String CreateTime;
	private String UpdateTime;

	private String carVin;
	private String carDisplacement;
	private String regCertificateNumber;
	private String engineNumber;
	private String guardianNo;
	private int brandId;
	private String carTypeName;
	private String carNum;
	private String carColor;
	private String setupTime;

}
