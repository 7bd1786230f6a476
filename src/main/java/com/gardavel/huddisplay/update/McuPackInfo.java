/*
 * One pack of hex-text data with first and last record addresses.
 */
package com.gardavel.huddisplay.update;

public class McuPackInfo {

	public int startAddress;
	public int endAddress;
	/**存储的是byte数据的十六进制String格式*/ 
	public StringBuilder data = new StringBuilder();
	
}
