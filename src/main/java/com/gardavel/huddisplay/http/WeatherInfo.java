/*
 * Weather reply fields held as strings, plus helpers that turn the weather type into an icon
 * number and trim the day and night temperatures for display.
 */
package com.gardavel.huddisplay.http;

import android.text.TextUtils;

public class WeatherInfo extends BaseInfo {

	/** 城市天气提示 */
	public String tip;
	/** 当前温度 */
	public String curTemp;
	/** 风向 */
	public String winDirect;
	/** 风级 */
	public String windClass;
	/** 白天气温 */
	public String maxTemp;
	/** 夜间气温 */
	public String minTemp;
	/** 天气类型 */
	public String type;

	/**
	 * Compares type with each known weather name in turn and returns its number from 1 to 32. A
	 * null or unlisted type also yields 1, the same as the first entry. Calling equals on the
	 * constant keeps a null type from throwing.
	 */
	public int getIconType() {
		int iconType = 1;
		if("\u775b".equals(type)){
			iconType = 1;
		}else if("多云".equals(type)){
			iconType = 2;
		}else if("阴".equals(type)){
			iconType = 3;
		}else if("阵雨".equals(type)){// 阵雨
			iconType = 4;
		}else if("雷阵雨".equals(type)){// 雷阵雨
			iconType = 5;
		}else if("雷阵雨伴有冰雹".equals(type)){// 雷阵雨并伴有冰雹
			iconType = 6;
		}else if("雨夹雪".equals(type)){// 雨夹雪
			iconType = 7;
		}else if("小雨".equals(type)){// 小雨
			iconType = 8;
		}else if("中雨".equals(type)){// 中雨
			iconType = 9;
		}else if("大雨".equals(type)){// 大雨
			iconType = 10;
		}else if("暴雨".equals(type)){// 暴雨
			iconType = 11;
		}else if("大暴雨".equals(type)){// 大暴雨
			iconType = 12;
		}else if("特大暴雨".equals(type)){// 特大暴雨
			iconType = 13;
		}else if("阵雪".equals(type)){// 阵雪
			iconType = 14;
		}else if("小雪".equals(type)){// 小雪
			iconType = 15;
		}else if("中雪".equals(type)){// 中雪
			iconType = 16;
		}else if("大雪".equals(type)){// 大雪
			iconType = 17;
		}else if("暴雪".equals(type)){// 暴雪
			iconType = 18;
		}else if("雾".equals(type)){// 雾
			iconType = 19;
		}else if("冰雨".equals(type)){// 冰雨
			iconType = 20;
		}else if("沙尘暴".equals(type)){// 沙尘暴
			iconType = 21;
		}else if("小雨-中雨".equals(type)){// 小雨-中雨
			iconType = 22;
		}else if("中雨-大雨".equals(type)){// 中雨-大雨
			iconType = 23;
		}else if("大雨-暴雨".equals(type)){// 大雨-暴雨
			iconType = 24;
		}else if("暴雨-大暴雨".equals(type)){// 暴雨-大暴雨
			iconType = 25;
		}else if("大暴雨-特大暴雨".equals(type)){// 大暴雨-特大暴雨
			iconType = 26;
		}else if("小雪-中雪".equals(type)){// 小雪-中雪
			iconType = 27;
		}else if("中雪-大雪".equals(type)){// 中雪-大雪
			iconType = 28;
		}else if("大雪-暴雪".equals(type)){// 大雪-暴雪
			iconType = 29;
		}else if("浮尘".equals(type)){// 浮尘
			iconType = 30;
		}else if("扬沙".equals(type)){// 扬沙
			iconType = 31;
		}else if("强沙尘暴".equals(type)){// 强沙尘暴
			iconType = 32;
		}

		return iconType;
	}

	/**
	 * Drops the first two characters and the surrounding spaces, so "ab 12" becomes "12". A value
	 * of two characters or fewer, or null, gives an empty string.
	 */
	public String getMinTemp() {
		if (TextUtils.isEmpty(minTemp)) {
			return "";
		}
		return minTemp.length() > 2 ? minTemp.substring(2).trim() : "";
	}

	/**
	 * Same trimming as getMinTemp, applied to maxTemp.
	 */
	public String getMaxTemp() {
		if (TextUtils.isEmpty(maxTemp)) {
			return "";
		}
		return maxTemp.length() > 2 ? maxTemp.substring(2).trim() : "";
	}

}
