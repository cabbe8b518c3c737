/*
 * Collects a network check report: device and user ids, pinged server, network type, providers,
 * min, max and mean ping, a token, and the device model and OS release. The constructor sets four
 * of these; apart from model and sdk, the rest stay null or 0 until their setters run.
 */
package com.pelrimex.info;

import android.os.Build;

/**
 * 检测信息上传
 *
 */
public class ReportInfo {

	private String deviceId;
	private String providers;
	private String network;
	private String pingServer;
	/**
	 * The three ping values are independent ints; nothing checks that min <= mean <= max or fixes
	 * their unit.
	 */
	private int pingMin;
	private int pingMax;
	private int pingMean;
	/**
	 * Field initializers run before the constructor body, so model and sdk are read from Build on
	 * each construction and can still be replaced through their setters.
	 */
	private String model = Build.MODEL;
	private String sdk = Build.VERSION.RELEASE;
	private String token;
	private String uid;

	public ReportInfo(String deviceId, String uid, String pingServer, String network) {
		this.deviceId = deviceId;
		this.uid = uid;
		this.pingServer = pingServer;
		this.network = network;
	}
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getPingMax() {
		return pingMax;
	}

	public void setPingMax(int pingMax) {
		this.pingMax = pingMax;
	}

	public int getPingMin() {
		return pingMin;
	}

	public void setPingMin(int pingMin) {
		this.pingMin = pingMin;
	}

	public int getPingMean() {
		return pingMean;
	}

	public void setPingMean(int pingMean) {
		this.pingMean = pingMean;
	}

	public String getProviders() {
		return providers;
	}

	public void setProviders(String providers) {
		this.providers = providers;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getPingServer() {
		return pingServer;
	}

	public void setPingServer(String pingServer) {
		this.pingServer = pingServer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSdk() {
		return sdk;
	}

	public void setSdk(String sdk) {
		this.sdk = sdk;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
