/*
 * Reads the active network from ConnectivityManager; a network that exists but is not yet
 * connected counts as none, so the result is 0 until isConnected is true.
 */
package com.gardavel.huddisplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetWorkUtils {

	/**
	 * 获取当前的网络类型
	 * @return 0：没有网络，1：WIFI，2：其他网络
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
