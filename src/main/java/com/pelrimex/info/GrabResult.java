/*
 * Holds the outcome of one grab round: a success flag, the machine id, the prize name, the
 * player's uid and an optional LuckyBag block. Every field keeps its Java default (false, null or
 * 0) until its setter runs. No method checks that the fields agree, so a round with success false
 * can still carry a prize name.
 */
package com.pelrimex.info;

/**
 * 抓取游戏结果
 *
 */
public class GrabResult {
	private boolean success;
	private String mid;
	private String prizeName;
	private long uid;
	private LuckyBag luckyBag;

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

	public void setUid(long uid) {
		this.uid = uid;
	}

	public LuckyBag getLuckyBag() {
		return luckyBag;
	}

	public void setLuckyBag(LuckyBag luckyBag) {
		this.luckyBag = luckyBag;
	}

	/**
	 * LuckyBag is a non-static inner class, so code outside GrabResult creates one through an
	 * existing instance, as in result.new LuckyBag().
	 */
	public class LuckyBag{
		private boolean luckyGuy;
		private int luckyCp;
		private String luckyDesc;
		private int continuousFailCount;

		public boolean isLuckyGuy() {
			return luckyGuy;
		}

		public void setLuckyGuy(boolean luckyGuy) {
			this.luckyGuy = luckyGuy;
		}

		public int getLuckyCp() {
			return luckyCp;
		}

		public void setLuckyCp(int luckyCp) {
			this.luckyCp = luckyCp;
		}

		public String getLuckyDesc() {
			return luckyDesc;
		}

		public void setLuckyDesc(String luckyDesc) {
			this.luckyDesc = luckyDesc;
		}

		public int getContinuousFailCount() {
			return continuousFailCount;
		}

		public void setContinuousFailCount(int continuousFailCount) {
			this.continuousFailCount = continuousFailCount;
		}
	}
}
