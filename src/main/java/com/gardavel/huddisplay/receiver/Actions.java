/*
 * Broadcast action strings shared by the app's senders and receivers; a receiver only gets an
 * intent if its IntentFilter holds exactly the same string. Most use the plain package prefix, but
 * the connect and disconnect actions carry an extra navi segment, so they must be matched as
 * written.
 */
package com.gardavel.huddisplay.receiver;

public class Actions {
	
	
	/**
	 * MainService sends this when the AMap mode is selected, with EXTRA_TYPE holding the
	 * navigation type.
	 */
	public static final String ACTION_CONNECT = "com.gardavel.huddisplay.navi.ACTION_CONNECT";
	public static final String ACTION_DISCONNECT = "com.gardavel.huddisplay.navi.ACTION_DISCONNECT";	
	public static final String ACTION_EXIT_APP = "com.gardavel.huddisplay.ACTION_EXIT_APP";
	public static final String ACTION_LIGHT_CHANGE = "com.gardavel.huddisplay.ACTION_LIGHT_CHANGE";
	public static final String ACTION_CHANGE_CONN_BAIDU = "com.gardavel.huddisplay.ACTION_CHANGE_CONN_BAIDU";
	public static final String ACTION_CHANGE_CONN_GAODE = "com.gardavel.huddisplay.ACTION_CHANGE_CONN_GAODE";
	public static final String ACTION_SETTING_LIGHT = "com.gardavel.huddisplay.ACTION_SETTING_LIGHT";	
	public static final String ACTION_CONN_COUNT_CHANGE= "com.gardavel.huddisplay.ACTION_CONN_COUNT_CHANGE";
	public static final String ACTION_WIFI_CONNECT = "com.gardavel.huddisplay.ACTION_WIFI_CONNECT";	
	public static final String ACTION_WIFI_DISCONNECT = "com.gardavel.huddisplay.ACTION_WIFI_DISCONNECT";
	public static final String ACTION_MOD_WIFIAP_STATUS = "com.gardavel.huddisplay.ACTION_MOD_WIFIAP_STATUS";
	public static final String ACTION_DOWNLOAD_APK = "com.gardavel.huddisplay.ACTION_DOWNLOAD_APK";
	public static final String ACTION_DOWNLOAD_ZIP = "com.gardavel.huddisplay.ACTION_DOWNLOAD_ZIP";
	public static final String ACTION_UPDATE_DOWNLOAD_LIST = "com.gardavel.huddisplay.ACTION_UPDATE_DOWNLOAD_LIST";
	public static final String ACTION_UPDATE_SETTINGS = "com.gardavel.huddisplay.ACTION_UPDATE_SETTINGS";
	/**
	 * Sent by BaiduLocation after every accepted fix with no extras; receivers read the new values
	 * from its getters.
	 */
	public static final String ACTION_LOCATION_CHANGE = "com.gardavel.huddisplay.ACTION_LOCATION_CHANGE";
	public static final String ACTION_CLEAR_DATA = "com.gardavel.huddisplay.ACTION_CLEAR_DATA";
	public static final String ACTION_SET_RPM = "com.gardavel.huddisplay.ACTION_SET_RPM";
	public static final String ACTION_GET_RPM = "com.gardavel.huddisplay.ACTION_GET_RPM";
}
