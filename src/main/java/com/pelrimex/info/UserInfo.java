/*
 * Holds the account data returned at login: nick and name, uid and uuid, user type, VIP and grab
 * levels, binding and first-entry flags, login time, image url, recmdCode and a nested
 * SessionInfo. It is a plain holder with a getter and setter for each field, and fields keep their
 * defaults (null, 0 or false) until set.
 */
package com.pelrimex.info;

/**
 * 用户登陆返回信息
 *
 */
public class UserInfo{
	private String nick;
	/**
	 * uid and uuid are two distinct long ids; nothing here derives one from the other, so code
	 * must pick the one its call expects.
	 */
	private long uid;
	private long uuid;
	private int userType;
	private int vipLevel;
	private boolean binded;
	private String name;
	private boolean firstIn;
	/**
	 * loginTime is a long with no unit fixed in this class.
	 */
	private long loginTime;
	private String imgUrl;
	private String recmdCode;
	private int grabLevel;
	private SessionInfo session;

	public long getUid(){
		return uid;
	}

	public void setUid(long uid){
		this.uid = uid;
	}

	public long getUuid(){
		return uuid;
	}

	public void setUuid(long uuid){
		this.uuid = uuid;
	}

	public int getUserType(){
		return userType;
	}

	public void setUserType(int userType){
		this.userType = userType;
	}

	public String getNick(){
		return nick;
	}

	public void setNick(String nick){
		this.nick = nick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFirstIn() {
		return firstIn;
	}

	public void setFirstIn(boolean firstIn) {
		this.firstIn = firstIn;
	}

	public boolean isBinded() {
		return binded;
	}

	public void setBinded(boolean binded) {
		this.binded = binded;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getRecmdCode() {
		return recmdCode;
	}

	public void setRecmdCode(String recmdCode) {
		this.recmdCode = recmdCode;
	}

	public SessionInfo getSession() {
		return session;
	}

	public void setSession(SessionInfo session) {
		this.session = session;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getGrabLevel() {
		return grabLevel;
	}

	public void setGrabLevel(int grabLevel) {
		this.grabLevel = grabLevel;
	}
}
