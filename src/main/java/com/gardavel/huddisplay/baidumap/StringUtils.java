/*
 * Appends a meter count as Chinese-unit text to the caller's StringBuffer; 999 gives 999米 and 1500
 * gives 1.5公里, and Locale.US keeps the decimal point a dot.
 */
package com.gardavel.huddisplay.baidumap;

import java.util.Locale;

/**
 * 距离格式化
 */
public class StringUtils {

	public enum UnitLangEnum {
		ZH
	}

	/**
	 * 按中文单位格式化距离：1000 米以下用“米”，以上用“公里”并保留一位小数
	 */
	public static void formatDistance(int meters, UnitLangEnum lang, StringBuffer out) {
		if (meters < 1000) {
			out.append(meters).append("米");
		} else {
			out.append(String.format(Locale.US, "%.1f", meters / 1000f)).append("公里");
		}
	}
}
