package com.pelrimex.info;

/**
 * 充值 获奖广播
 */
public class NoticeInfo {
	/**
	 * Null until assigned, so check it before showing it.
	 */
	public String message;
}
