/*
 * Holds a share type and result code, with constants 0 to 2 for the code.
 */
package com.pelrimex.info;

/**
 * 分享结果回调
 *
 */
public class ShareCallBack {
	public static final int Err_OK=0;
	public static final int Err_User_Cancel=1;
	public static final int Err_Fail=2;
	public int type;
	public int code;
}
