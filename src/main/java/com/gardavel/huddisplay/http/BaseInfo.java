/*
 * Common fields of a server reply: result code, message and paging values.
 */
package com.gardavel.huddisplay.http;

public class BaseInfo {

	public int retCode = -1;
	public String message;
	public String dataStr;
	
	public int curPage;
	public int totalPage;
	public int pageSize;
	
}
