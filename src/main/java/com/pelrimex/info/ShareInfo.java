/*
 * Holds what a share needs: prize id, machine id, image url, prize text, nick, video, channel,
 * recmdCode and two type fields. Every field is a String except shareType, and no method fills or
 * checks them.
 */
package com.pelrimex.info;

/**
 * 分享的信息
 *
 */
public class ShareInfo {
	private String prizeId;
	private String mid;
	private String imgUrl;
	private String prize;
	private String nick;
	private String video;
	private String channel;
	private String recmdCode;
	/**
	 * type (a String) and shareType (an int) are separate fields; setting one leaves the other
	 * unchanged, so code reading either must know which one its caller filled.
	 */
	private String type;
	private int shareType;

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRecmdCode() {
		return recmdCode;
	}

	public void setRecmdCode(String recmdCode) {
		this.recmdCode = recmdCode;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrizeId() {
		return prizeId;
	}

	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
