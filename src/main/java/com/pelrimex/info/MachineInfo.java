/*
 * Describes one game machine as a plain data holder: identity and display fields, cost, queue and
 * watch counts, two separate int codes (state and status), a maintenance flag, a nested PrizeInfo
 * and a nested QueueWsInfo of connection strings. The only logic is isHorizontal, which derives
 * orientation from screenDirection. PrizeInfo and QueueWsInfo are non-static inner classes, so
 * their instances are created through a MachineInfo instance. barrageResponse is a public field,
 * while every other top-level field is reached through a getter and setter pair.
 */
package com.pelrimex.info;

import com.xy.lib.util.StringUtils;

/**
 * 游戏机器信息
 *
 */
public class MachineInfo {
	public BarrageResponse barrageResponse;
	private String mid;
	private String name;
	private String logo;
	private int playCost;
	private int queueCount;
	private int watchCount;
	/**
	 * state and status are independent ints; no method here links one to the other or gives their
	 * values a meaning.
	 */
	private int state;
	private int status;
	private PrizeInfo prize;
	private int hot;
	private String gameRule;
	private String stateTips;
	/**
	 * maintain is a plain flag; setting it does not change state, status or stateTips.
	 */
	private boolean maintain;
	private QueueWsInfo ws;
	private String screenDirection; //指定屏幕横竖

	/**
	 * Returns true when StringUtils.isEmpty reports screenDirection empty or when it exactly
	 * equals "horizontal", and false otherwise. The comparison is case-sensitive: "horizontal"
	 * gives true, while "Horizontal" or "vertical" gives false. Both returns box a primitive, so
	 * the Boolean result is never null.
	 */
	public Boolean isHorizontal() {
		if (StringUtils.isEmpty(screenDirection)||screenDirection.equals("horizontal")) return true;
		return false;
	}

	public String getStateTips(){
		return stateTips;
	}

	public void setStateTips(String stateTips){
		this.stateTips = stateTips;
	}

	public String getGameRule(){
		return gameRule;
	}

	public void setGameRule(String gameRule){
		this.gameRule = gameRule;
	}

	public String getMid(){
		return mid;
	}

	public void setMid(String mid){
		this.mid = mid;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getLogo(){
		return logo;
	}

	public void setLogo(String logo){
		this.logo = logo;
	}

	public int getPlayCost(){
		return playCost;
	}

	public void setPlayCost(int playCost){
		this.playCost = playCost;
	}

	public int getStatus(){
		return status;
	}

	public void setStatus(int status){
		this.status = status;
	}

	public int getWatchCount(){
		return watchCount;
	}

	public void setWatchCount(int watchCount){
		this.watchCount = watchCount;
	}

	public int getQueueCount(){
		return queueCount;
	}

	public void setQueueCount(int queueCount){
		this.queueCount = queueCount;
	}

	public int getState(){
		return state;
	}

	public void setState(int state){
		this.state = state;
	}

	public boolean isMaintain(){
		return maintain;
	}

	public void setMaintain(boolean maintain){
		this.maintain = maintain;
	}

	public PrizeInfo getPrize(){
		return prize;
	}

	public void setPrize(PrizeInfo prize){
		this.prize = prize;
	}

	public int getHot(){
		return hot;
	}

	public void setHot(int hot){
		this.hot = hot;
	}

	public QueueWsInfo getWs() {
		return ws;
	}

	public void setWs(QueueWsInfo ws) {
		this.ws = ws;
	}

	public String getScreenDirection() {
		return screenDirection;
	}

	public void setScreenDirection(String screenDirection) {
		this.screenDirection = screenDirection;
	}

	/**
	 * Holds the prize a machine offers; its fields stay null or 0 until set.
	 */
	public class PrizeInfo{
		private String prizeId;
		private String name;
		private String description;
		private String detailUrl;
		private String cover;
		private int recyclePoint;


		public String getDetailUrl() {
			return detailUrl;
		}

		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}

		public String getPrizeId(){
			return prizeId;
		}

		public void setPrizeId(String prizeId){
			this.prizeId = prizeId;
		}

		public String getName(){
			return name;
		}

		public void setName(String name){
			this.name = name;
		}

		public String getDescription(){
			return description;
		}

		public void setDescription(String description){
			this.description = description;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}
	}

	/**
	 * Holds the strings and settings for playing on one machine: queue, watch and command
	 * websocket strings, a play token, an operate time, a continue flag and four strings with
	 * paired A and B names.
	 */
	public class QueueWsInfo{
		private String queueWs;
		private String watchWs;
		/**
		 * This mid is stored apart from the outer MachineInfo mid, and nothing here keeps the two
		 * equal.
		 */
		private String mid;
		private String cmdClientWs;
		private String cmdMachineWs;
		private String tokenPlay;
		/**
		 * operateTime is a bare int; its unit is not fixed by this class.
		 */
		private int operateTime;
		private boolean canContinue;
		private String atAlive;
		private String atBlive;
		private String playAtAlive;
		private String playAtBlive;

		public boolean isCanContinue() {
			return canContinue;
		}

		public void setCanContinue(boolean canContinue) {
			this.canContinue = canContinue;
		}

		public int getOperateTime() {
			return operateTime;
		}

		public void setOperateTime(int operateTime) {
			this.operateTime = operateTime;
		}

		public String getTokenPlay() {
			return tokenPlay;
		}

		public void setTokenPlay(String tokenPlay) {
			this.tokenPlay = tokenPlay;
		}

		public String getCmdClientWs() {
			return cmdClientWs;
		}

		public void setCmdClientWs(String cmdClientWs) {
			this.cmdClientWs = cmdClientWs;
		}

		public String getCmdMachineWs() {
			return cmdMachineWs;
		}

		public void setCmdMachineWs(String cmdMachineWs) {
			this.cmdMachineWs = cmdMachineWs;
		}

		public String getQueueWs() {
			return queueWs;
		}

		public void setQueueWs(String queueWs) {
			this.queueWs = queueWs;
		}

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public String getWatchWs() {
			return watchWs;
		}

		public void setWatchWs(String watchWs) {
			this.watchWs = watchWs;
		}

		public String getAtAlive() {
			return atAlive;
		}

		public void setAtAlive(String atAlive) {
			this.atAlive = atAlive;
		}

		public String getAtBlive() {
			return atBlive;
		}

		public void setAtBlive(String atBlive) {
			this.atBlive = atBlive;
		}

		public String getPlayAtAlive() {
			return playAtAlive;
		}

		public void setPlayAtAlive(String playAtAlive) {
			this.playAtAlive = playAtAlive;
		}

		public String getPlayAtBlive() {
			return playAtBlive;
		}

		public void setPlayAtBlive(String playAtBlive) {
			this.playAtBlive = playAtBlive;
		}
	}
}
