package com.gardavel.huddisplay.utils;

/**
 * Keys are distinct consecutive ints from 0 to 25. A new key should take 26 so it collides with
 * none of them.
 */
public class GuideInfoExtraKey {
	/**
	 * extra type
	 */
	public static final int NAVI_TYPE = 0;
	/**
	 * extra current road name
	 */
	public static final int CUR_ROAD_NAME = 1;
	/**
	 * extra next road name
	 */
	public static final int NEXT_ROAD_NAME = 2;
	/**
	 * extra sapa dist
	 */
	public static final int SAPA_DIST = 3;
	/**
	 * extra sapa type
	 */
	public static final int SAPA_TYPE = 4;
	/**
	 * extra sapa name
	 */
	public static final int SAPA_NAME = 5;
	/**
	 * extra camera distance
	 */
	public static final int CAMERA_DIST = 6;
	/**
	 * extra camera type
	 */
	public static final int CAMERA_TYPE = 7;
	/**
	 * extra camera speed
	 */
	public static final int CAMERA_SPEED = 8;
	/**
	 * extra camera index
	 */
	public static final int CAMERA_INDEX = 9;

	/**
	 * Keys from here to 22 have no description. Their meaning rests only on the names.
	 */
	public static final int ICON = 10;
	public static final int ROUTE_REMAIN_DIST = 11;
	public static final int ROUTE_REMAIN_TIME = 12;

	public static final int SEG_REMAIN_DIST = 13;
	public static final int SEG_REMAIN_TIME = 14;
	public static final int CAR_DIRECTION = 15;
	
	public static final int CAR_LAT = 16;
	public static final int CAR_LON = 17;
	
	public static final int LIMITIED_SPEED = 18;
	
	public static final int ROUND_ABOUT_NUM = 19;
	public static final int ROUND_ALL_NUM = 20;

	public static final int ROUTE_ALL_DIST = 21;
	public static final int ROUTE_ALL_TIME = 22;
	/**
	 * 当前速度
	 */
	public static final int CUR_SPEED = 23;
	/**
	 * 当前道路类型
	 */
	public static final int ROAD_TYPE = 24;
	/**
	 * 转弯进度
	 */
	public static final int ROAD_TURN_PROGRESS = 25;
}
