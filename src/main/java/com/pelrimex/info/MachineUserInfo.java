/*
 * Holds who is on a machine: a watch count, a list of watching users and the single controlling
 * user. watchCount is stored apart from the list, so nothing keeps it equal to watchUsers.size().
 */
package com.pelrimex.info;

import java.util.List;

/**
 * 游戏机上使用者信息
 *
 */
public class MachineUserInfo {
	private int watchCount;
	private List<PlayInfo> watchUsers;
	private PlayInfo controlUser;

	public int getWatchCount() {
		return watchCount;
	}

	public void setWatchCount(int watchCount) {
		this.watchCount = watchCount;
	}

	public List<PlayInfo> getWatchUsers() {
		return watchUsers;
	}

	public void setWatchUsers(List<PlayInfo> watchUsers) {
		this.watchUsers = watchUsers;
	}

	public PlayInfo getControlUser() {
		return controlUser;
	}

	public void setControlUser(PlayInfo controlUser) {
		this.controlUser = controlUser;
	}
}
