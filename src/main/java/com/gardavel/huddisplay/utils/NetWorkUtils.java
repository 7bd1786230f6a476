package com.gardavel.huddisplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetWorkUtils {

	/** 没有网络 */
	public static final int NETTYPE_NONE = 0;
	/** WIFI网络 */
	public static final int NETTYPE_WIFI = 1;
	/** 其他网络（移动数据等） */
	public static final int NETTYPE_MOBILE = 2;

	/**
	 * 获取当前的网络类型
	 * @return 0：没有网络，1：WIFI，2：其他网络
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
	}
}
