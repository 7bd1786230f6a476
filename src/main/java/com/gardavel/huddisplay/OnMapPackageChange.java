/*
 * Single-method callback whose implementers receive the changed package name as a string.
 */
package com.gardavel.huddisplay;

/**
 * 地图应用安装或卸载时的回调（WifiAPReceiver 调用）
 */
public interface OnMapPackageChange {
	void onPackageChange(String pkgName);
}
