/*
 * Records one shipped item for a user: tracking and mailing ids, creation time, carrier, address,
 * goods text, a status code with a display tip, price and a remark. Each field is a plain stored
 * value with no validation, and unset fields stay null or 0.
 */
package com.pelrimex.info;

/**
 * 邮寄的物品信息
 * 
 */
public class MailingInfo {
	private long uid;
	private String mailingNo;
	private String mailingId;
	/**
	 * createTime is a long whose unit and epoch are not fixed here; callers must agree on them
	 * before formatting it.
	 */
	private long createTime;
	private String mailingCompany;
	private String mailingAddress;
	private String mailingGoods;
	/**
	 * statusTips and mailingStatus are set independently, so updating one does not refresh the
	 * other.
	 */
	private String statusTips;
	private int mailingStatus;
	/**
	 * price is an int with no unit stated in this class.
	 */
	private int price;
	private String remark;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getMailingNo() {
		return mailingNo;
	}

	public void setMailingNo(String mailingNo) {
		this.mailingNo = mailingNo;
	}

	public String getMailingId() {
		return mailingId;
	}

	public void setMailingId(String mailingId) {
		this.mailingId = mailingId;
	}

	public String getMailingCompany() {
		return mailingCompany;
	}

	public void setMailingCompany(String mailingCompany) {
		this.mailingCompany = mailingCompany;
	}

	public String getMailingAddress() {
		return mailingAddress;
	}

	public void setMailingAddress(String mailingAddress) {
		this.mailingAddress = mailingAddress;
	}

	public String getMailingGoods() {
		return mailingGoods;
	}

	public void setMailingGoods(String mailingGoods) {
		this.mailingGoods = mailingGoods;
	}

	public String getStatusTips() {
		return statusTips;
	}

	public void setStatusTips(String statusTips) {
		this.statusTips = statusTips;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getMailingStatus() {
		return mailingStatus;
	}

	public void setMailingStatus(int mailingStatus) {
		this.mailingStatus = mailingStatus;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
