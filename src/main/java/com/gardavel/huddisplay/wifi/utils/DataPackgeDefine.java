package com.gardavel.huddisplay.wifi.utils;

/**
 * 封包Util的常量类
 */

public class DataPackgeDefine {
	/**
	 * 帧头第1字节 0xAA
	 */
	public static final byte HEAD_CHAR_1 = (byte) 0xAA;
	/**
	 * 帧头第2字节 0xBB
	 */
	public static final byte HEAD_CHAR_2 = (byte) 0xBB;
	/**
	 * 版本号数组 - 协议版本号 01
	 */
	public final static byte VERSION_CHAR = 0x01;
	
	/**
	 * 帧尾响应数组 - 帧尾 0xFF
	 */
	public final static byte END_CHAR = (byte) 0xFF;
	/**
	 * Socket Port
	 */
	public final static int PORT = 2423;

	/**
	 * 包头长度 - 帧头长度 2
	 * 
	 */
	public final static int HEAD_CHAR_LEN = 2;

	/**
	 * 版本号长度
	 */
	public final static int VER_LEN = 1;
	/**
	 * 保留字长度
	 */
	public final static int RESERVE_LEN = 4;
	
	/**
	 * 消息序列号长度
	 */
	public final static int SEQ_LEN = 1;
	
	/**
	 * 包头校验长度 - CRC校验1
	 */
	public final static int HEAD_CRC_LEN = 1;
	
	/**
	 * 数据段头长度
	 */
	public final static int DATA_SEG_HEADER_LENGH = 6;
	/**
	 * UDP包头总长度
	 */
	public final static int UDP_HEADER_LENGH = 11;
	
	/**
	 * 数据类型(命令字)长度
	 */
	public final static int DATA_SEG_TYPE = 2;

	/**
	 * 数据长度位长度
	 */
	public final static int DATALENTH_LEN = 2;

	/**
	 * 数据校验位长度 - 数据校验1
	 */
	public final static int DATA_CRC_LEN = 1;
	/**
	 * 数据段命令字长度和数据长度位长度
	 */
	public final static int DATA_SEG_CMD = 2;
	/**
	 * This is the data-length field, 2 bytes like DATA_SEG_CMD. It duplicates DATALENTH_LEN.
	 * Totals such as UDP_HEADER_LENGH are fixed numbers, not sums, so change them together.
	 */
	public final static int DATA_SEG_DATALEN = 2;
	/**
	 * 数据尾长度
	 */
	public final static int END_CHAR_LEN = 1;
}
