/*
 * Carries the data for taking back control of a machine: uid, a command websocket string, an
 * operate time, a token, a continue flag, a machine id and a paid point value.
 */
package com.pelrimex.info;

/**
 * 重新控制
 *
 */
public class RegainControlResponse {
	private long uid;
	private String cmdWs;
	private int operateTime;
	private String token;
	private boolean canContinue;
	private String mid;
	/**
	 * paidPoint is a String here, while WsInfo holds an int of the same name, so moving it between
	 * the two needs parsing or formatting.
	 */
	private String paidPoint;

	public RegainControlResponse(){

	}

	/**
	 * Leaves mid and paidPoint null; use the seven-argument constructor or the setters when they
	 * are needed.
	 */
	public RegainControlResponse(long uid, String cmdWs, int operateTime, String token, boolean canContinue) {
		this.uid = uid;
		this.cmdWs = cmdWs;
		this.operateTime = operateTime;
		this.token = token;
		this.canContinue = canContinue;
	}

	public RegainControlResponse(long uid, String cmdWs, int operateTime, String token, boolean canContinue, String mid, String paidPoint) {
		this.uid = uid;
		this.cmdWs = cmdWs;
		this.operateTime = operateTime;
		this.token = token;
		this.canContinue = canContinue;
		this.mid = mid;
		this.paidPoint = paidPoint;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getCmdWs() {
		return cmdWs;
	}

	public void setCmdWs(String cmdWs) {
		this.cmdWs = cmdWs;
	}

	public int getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(int operateTime) {
		this.operateTime = operateTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Uses a get prefix rather than is, unlike the canContinue accessors in WsInfo and
	 * QueueWsInfo.
	 */
	public boolean getCanContinue() {
		return canContinue;
	}

	public void setCanContinue(boolean canContinue) {
		this.canContinue = canContinue;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPaidPoint() {
		return paidPoint;
	}

	public void setPaidPoint(String paidPoint) {
		this.paidPoint = paidPoint;
	}

}
