/*
 * Integer result codes for this package: SUCCESS is zero, FAIL is minus one, and positive values
 * name specific connection, file, storage and transfer failures. Within these classes, only
 * SUCCESS and FAIL are ever returned or compared, by WifiAccessPoint and WifiAPManager.
 */
package com.gardavel.huddisplay.wifiap;

public class ErrorCode
{
	/** 方法执行成功 返回值，值为0 */
	public static final int SUCCESS = 0;

	/** 方法执行失败，没有明确的错误返回时使用 ，值为-1 */
	public static final int FAIL = -1;

	/** 连接设备超时 */
	public static final int ERROR_CONNECT_FAILE = 1;

	/** 发送的文件不存在 */
	public static final int ERROR_FILE_NOT_FOUND = 2;
	
	/** SDcard不存在*/
	public static final int ERROR_SDCARD_NOT_FOUND = 11;

	/** 未知主机IP地址 */
	public static final int ERROR_UNKNOW_HOST = 3;

	/** 文件传输被中断 */
	public static final int ERROR_FILE_TRANSPORT_EXCEPTION_INTERRUPT = 4;

	/** 对端创建文件失败 */
	public static final int ERROR_CREATE_NEW_FILE_FAILED = 5;

	/** IO异常错误 */
	public static final int ERROR_IO_EXCEPTION = 6;

	/** 硬盘空间不足 */
	public static final int ERROR_FILE_OUT_OF_DISK = 7;

	/** 文件已经存在 */
	public static final int ERROR_FILE_ALREADY_EXIST = 8;
	
	/** 发送文件列表错误 包含文件不存在*/
	public static final int ERROR_SEND_FILELIST_FAILED=9;
	
	/** 发送文件错误 包含接收文件末尾接收数据超时 */
	public static final int ERROR_SEND_FILE_WITEEND_TIMEOUT=10;
	
	public static final int SEND_FILE_START=10;
	
}
