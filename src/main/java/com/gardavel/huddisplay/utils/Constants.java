/*
 * Groups integer codes for navigation running types, app start modes and the user's navigation
 * type, plus the guide image size, which is mutable global state switched between a 240x120 pair
 * and a 160x80 pair.
 */
package com.gardavel.huddisplay.utils;

public class Constants {
	
	/**
	 * 引导相关
	 */
	public static class ServiceRunningType {
		/**
		 * 百度导航
		 */
		public static final int TYPE_BAIDU_NAVI = 1;
		/**
		 * 高德导航
		 */
		public static final int TYPE_AUTO_NAVI = 2;
		/**
		 * 无导航
		 */
		public static final int TYPE_NULL = 3;
	}
	/**
	 * 引导图片大小
	 */
	public static class BigImageSize {
		private static final int bigScreenImageWidth = 240;
		private static final int bigScreenImageHight = 120;
		private static final int littleScreenImageWidth = 160;
		private static final int littleScreenImageHight = 80;
		/**
		 * Starts at the big pair; both setters change width and height together, so the pair keeps
		 * its 2:1 ratio.
		 */
		public static int currentWidth = bigScreenImageWidth;
		public static int currentHeight = bigScreenImageHight;
		public static void setBigScreenImageSize() {
			currentWidth = bigScreenImageWidth;
			currentHeight = bigScreenImageHight;
		}
		public static void setLittleScreenImageSize() {
			currentWidth = littleScreenImageWidth;
			currentHeight = littleScreenImageHight;
		}
	}
	/**
	 * app 启动模式
	 */
	public static class AppStartMode {
		/**
		 * 启动系统自带百度或者高德或自带aidl广播
		 */
		public static final int MODE_OPEN = 1;
		/**
		 * 不启动百度或高德
		 */
		public static final int MODE_TEST = 2;
	}
	/**
	 * 用户当前使用的导航类型
	 * 1 百度
	 * 2 高德
	 */
	public static class NaviEgType {
		public static final int TYPE_BAIDU = 1;
		public static final int TYPE_GAODE = 2;
	}
}
