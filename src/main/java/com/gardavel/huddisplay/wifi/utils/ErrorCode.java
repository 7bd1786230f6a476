package com.gardavel.huddisplay.wifi.utils;

/**
 * 错误码
 */
public class ErrorCode {
	
	/**
	 * 成功!
	 */
	public static final int SUCC = 1;
	/**
	 * 失败
	 */
	public static final int FALL = 0;
}
