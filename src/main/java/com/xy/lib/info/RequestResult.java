/*
 * Carries the outcome of one request in public fields: HTTP status, business status and code,
 * counts, message, raw data and error detail. toErrorStr and toErrorLog format the message with
 * the code, and toErrorLog also adds the status.
 */
package com.xy.lib.info;

public class RequestResult {
	public int httpStatus;// httpstatus.
	public int code;
	public int status;
	public int total;
	public int filtered;
	public String message;
	public String data;
	public String errorDetail;
	
	public String toErrorStr() {
		return message + " Code:" + code;
	}

	// Server reply accepted and business code 0.
	public boolean isOk() {
		return status == 200 && code == 0;
	}

	public String toErrorLog() {
		return message + " status:" + status + " Code:" + code;
	}
	
	public int what;
}
