package com.pelrimex.info;

/**
 * 获取邮寄费用
 * 
 */
public class MailingFee{
	/**
	 * Both fields default to 0 until assigned.
	 */
	public int fee;//邮寄费用
	public int payType;//支付类型
}
