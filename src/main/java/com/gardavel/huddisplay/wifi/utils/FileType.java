/*
 * Integer codes distinguishing music files (0) from map files (1).
 */
package com.gardavel.huddisplay.wifi.utils;

public class FileType {
	/** 音乐 **/
	public static final int FILE_TYPE_MUSIC = 0;
	/** 地图 **/
	public static final int FILE_TYPE_MAP = 1;
}
