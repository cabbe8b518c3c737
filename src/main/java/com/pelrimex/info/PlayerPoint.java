/*
 * Holds a player's point balances and grab statistics keyed by uid. totalPoint is stored rather
 * than summed from givePoint and paidPoint, and succGrab is not checked against totalGrab, so each
 * figure is only as consistent as the setter calls that fill it.
 */
package com.pelrimex.info;

/**
 * 玩家乐点信息
 *
 */
public class PlayerPoint {

	private long uid;
	private int totalPoint;
	private int givePoint;
	private int paidPoint; //用户乐币
	private int totalGrab;
	private int succGrab;

	public int getGivePoint() {
		return givePoint;
	}

	public void setGivePoint(int givePoint) {
		this.givePoint = givePoint;
	}

	public int getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(int totalPoint) {
		this.totalPoint = totalPoint;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getTotalGrab() {
		return totalGrab;
	}

	public void setTotalGrab(int totalGrab) {
		this.totalGrab = totalGrab;
	}

	public int getSuccGrab() {
		return succGrab;
	}

	public void setSuccGrab(int succGrab) {
		this.succGrab = succGrab;
	}

	public int getPaidPoint() {
		return paidPoint;
	}

	public void setPaidPoint(int paidPoint) {
		this.paidPoint = paidPoint;
	}
}
