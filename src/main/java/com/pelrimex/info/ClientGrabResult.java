/*
 * Holds the outcome of a grab: a success flag, a string mid, a numeric uid, a prize name and an
 * optional LuckyBag with its own flag, int value and text. It has getters and setters only and
 * does no checks or defaults, so values are stored exactly as given.
 */
package com.pelrimex.info;

public class ClientGrabResult {

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public long getUid() {
		return uid;
	}
	public void setUid(long uid){
		this.uid=uid;
	}
   private boolean success;
   private String mid;
   private long uid;
   private String prizeName;
   private LuckyBag luckyBag;
   
public LuckyBag getLuckyBag() {
	return luckyBag;
}

public void setLuckyBag(LuckyBag luckyBag) {
	this.luckyBag = luckyBag;
}





/**
 * LuckyBag is an inner (non-static) class, so it can only be created through an enclosing
 * ClientGrabResult instance, for example result.new LuckyBag(). It is not attached to that
 * instance until setLuckyBag is called.
 */
public class LuckyBag{
    private boolean luckyGuy;
    private int luckyCp;
    private String luckyDesc;
    /**
	 * @return the luckyGuy
	 */
	public boolean isLuckyGuy() {
		return luckyGuy;
	}
	/**
	 * @param luckyGuy the luckyGuy to set
	 */
	public void setLuckyGuy(boolean luckyGuy) {
		this.luckyGuy = luckyGuy;
	}
	/**
	 * @return the luckyCp
	 */
	public int getLuckyCp() {
		return luckyCp;
	}
	/**
	 * @param luckyCp the luckyCp to set
	 */
	public void setLuckyCp(int luckyCp) {
		this.luckyCp = luckyCp;
	}
	/**
	 * @return the luckyDesc
	 */
	public String getLuckyDesc() {
		return luckyDesc;
	}
	/**
	 * @param luckyDesc the luckyDesc to set
	 */
	public void setLuckyDesc(String luckyDesc) {
		this.luckyDesc = luckyDesc;
	}
	
}
}
