/*
 * Queries the package manager about installed apps: whether a package exists, this app's version
 * name, and whether another package's version meets a minimum. The navigation-specific helpers fix
 * a package name or minimum version and delegate to isAppInstalled or isCurVersionBigger.
 * isCurVersionBigger compares versions through compareVersion and versionPart. A missing package
 * yields false rather than an exception.
 */
package com.gardavel.huddisplay.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gardavel.huddisplay.MainActivity;

/**
 * 
 * @ClassName: Utils
 * @Description: 工具类
 */

public class Utils {

	public static final String PACKAGENAME_BAIDUNAVI = "com.baidu.navi";
	public static final String PACKAGENAME_BAIDUMAP = "com.baidu.BaiduMap";
	public static final String PACKAGENAME_AMAPAUTO = "com.autonavi.amapauto";
	/**
	 * 高德
	 */
	public static final int MAP_GAODE = 1;
	/**
	 * 百度
	 */
	public static final int MAP_BAIDU = 0;
	/**
	 * 没有运行百度和高德
	 */
	public static final int MAP_NONE = -1;
	/**
	 * 检查某个app 是否安装
	 * 
	 * @param packagename
	 * @param context
	 * @return
	 */
	public static boolean isAppInstalled(String packagename, Context context) {
		PackageInfo packageInfo = null;
		// getPackageInfo throws NameNotFoundException for an absent package; the catch swallows
		// it, so packageInfo stays null and the method returns false.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo == null) {
			Log.i(MainActivity.class.getName(), packagename + " 没有安装");
			return false;
		} else {
			Log.i(MainActivity.class.getName(), packagename + " 已经安装");
			return true;
		}
	}

	public static boolean isInstalledBaiduMap(Context context) {
		return isAppInstalled(PACKAGENAME_BAIDUMAP, context);
	}

	public static boolean isInstalledBaiduNavi(Context context) {
		return isAppInstalled(PACKAGENAME_BAIDUNAVI, context);
	}

	public static boolean isInstalledGaodeAutoNavi(Context context) {
		return isAppInstalled(PACKAGENAME_AMAPAUTO, context);
	}

	/**
	 * 获取app 版本名称
	 * 
	 * @param ctx
	 *            context对象
	 * @param pPrefix
	 *            版本名称的前缀,如:v1.0
	 * @return （前缀）版本名称
	 */
	public static String getAppVersionName(Context ctx, String pPrefix) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			String versionCode = pi.versionName;
			// A null or empty version yields "" even when a prefix is given. Otherwise prefix "v"
			// and version "1.0" give "v1.0", and a null prefix returns the version alone.
			if (null == versionCode || versionCode.length() <= 0) {
				return "";
			}
			if (pPrefix != null) {
				versionCode = pPrefix + versionCode;
			}
			return versionCode;
		} catch (Exception e) {
			// Any exception, not only a missing package, is printed and falls through to the empty
			// string.
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 判断当前百度地图是否在要求的版本之上
	 * @param context
	 * @return
	 */
	public static boolean isBaiduMapVersonPass(Context context) {
		return isCurVersionBigger(context, PACKAGENAME_BAIDUMAP, "9.7.1");// 百度最低要求9.7.1
	}
	/**
	 * 判断当前高德地图是否在要求的版本之上
	 * @param context
	 * @return
	 */
	public static boolean isGaodeMapVersonPass(Context context) {
		return isCurVersionBigger(context, PACKAGENAME_AMAPAUTO, "2.0.4");// 高德最低要求 2.0.4
	}
	/**
	 * 判断当前app version的版本是否高于参数中的版本
	 * @param context
	 * @param packegeName
	 * @param compareVersonName
	 * @return
	 */
	public static boolean isCurVersionBigger(Context context,
			String packegeName, String compareVersonName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packegeName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo != null) {
			Log.i(MainActivity.class.getName(), packegeName + " versionName:"
					+ packageInfo.versionName);
			// Equal versions pass: installed "9.7.1" against minimum "9.7.1" compares to 0 and
			// returns true.
			if (compareVersion(packageInfo.versionName, compareVersonName) >= 0) {
				return true;
			} else {
				return false;
			}

		} else {
			Log.i(MainActivity.class.getName(), packegeName + " 未安装");
			return false;
		}
	}
	/**
	 * 按数字逐段比较版本号，如 10.0.0 高于 9.7.1
	 */
	private static int compareVersion(String version, String other) {
		String[] parts = version.split("\\.");
		String[] otherParts = other.split("\\.");
		// The loop runs to the longer array and treats the shorter one's missing parts as 0, so
		// "9.7" equals "9.7.0"; the first unequal part decides the result.
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			long diff = versionPart(parts, i) - versionPart(otherParts, i);
			if (diff != 0) {
				return diff > 0 ? 1 : -1;
			}
		}
		return 0;
	}
	/**
	 * 取版本号某一段开头的数字，缺失或无法解析时为0
	 */
	private static long versionPart(String[] parts, int index) {
		if (index >= parts.length) {
			return 0;
		}
		try {
			// Drops everything from the first non-digit, so "1-beta" gives 1. A part with no
			// leading digit, like "beta", becomes "" and falls back to 0, as does a digit run too
			// long for a long.
			return Long.parseLong(parts[index].replaceAll("\\D.*", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
