/*
 * Holds websocket connection data for a play session: uid, queue and command websocket strings,
 * two play strings, an operate time, a continue flag and a paid point count.
 */
package com.pelrimex.info;

/**
 * websocket连接信息
 *
 */
public class WsInfo {
	/**
	 * uid is a String here, while GrabResult, UserInfo and RegainControlResponse store uid as a
	 * long, so passing it between them needs conversion.
	 */
	private String uid;
	private String queueWs;
	private String cmdWs;
	private String playAtAlive;
	private String playAtBlive;
	private int operateTime;
	private boolean canContinue;
	/**
	 * paidPoint is an int here but a String in RegainControlResponse.
	 */
	private int paidPoint;

	public String getUid(){
		return uid;
	}

	public void setUid(String uid){
		this.uid = uid;
	}

	public String getQueueWs(){
		return queueWs;
	}

	public void setQueueWs(String queueWs){
		this.queueWs = queueWs;
	}

	public String getCmdWs(){
		return cmdWs;
	}

	public void setCmdWs(String cmdWs){
		this.cmdWs = cmdWs;
	}

	public int getOperateTime(){
		return operateTime;
	}

	public void setOperateTime(int operateTime){
		this.operateTime = operateTime;
	}

	public boolean isCanContinue() {
		return canContinue;
	}

	public void setCanContinue(boolean canContinue) {
		this.canContinue = canContinue;
	}

	public int getPaidPoint(){
		return paidPoint;
	}

	public void setPaidPoint(int paidPoint){
		this.paidPoint = paidPoint;
	}

	public String getPlayAtBlive() {
		return playAtBlive;
	}

	public void setPlayAtBlive(String playAtBlive) {
		this.playAtBlive = playAtBlive;
	}

	public String getPlayAtAlive() {
		return playAtAlive;
	}

	public void setPlayAtAlive(String playAtAlive) {
		this.playAtAlive = playAtAlive;
	}
}
