/*
 * Carries one mailing application: product and mailing ids, an original and an actual point price,
 * a flag for spending the user's own points, and a count of free uses. It only stores values;
 * nothing here computes paidPoint from costPoint or derives needPay from freeCount, so callers
 * must keep them consistent.
 */
package com.pelrimex.info;

/**
 * 邮寄申请
 * 
 */
public class MailingApplyInfo {
	private String productId;
	private String mailingId;
	private int costPoint; // 原价
	private int paidPoint; // 实际价格
	private boolean needPay;// 是否要用自己的乐点
	private int freeCount;// 免费次数

	public int getFreeCount() {
		return freeCount;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getMailingId() {
		return mailingId;
	}

	public void setMailingId(String mailingId) {
		this.mailingId = mailingId;
	}

	public int getCostPoint() {
		return costPoint;
	}

	public void setCostPoint(int costPoint) {
		this.costPoint = costPoint;
	}

	public int getPaidPoint() {
		return paidPoint;
	}

	public void setPaidPoint(int paidPoint) {
		this.paidPoint = paidPoint;
	}

	public boolean isNeedPay() {
		return needPay;
	}

	public void setNeedPay(boolean needPay) {
		this.needPay = needPay;
	}
}
