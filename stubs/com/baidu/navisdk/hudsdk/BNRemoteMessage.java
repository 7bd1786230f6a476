/*
 * Stand-in for the Baidu navigation HUD SDK (com.baidu.navisdk.hudsdk): the messages the Baidu
 * navigation app sends, with the getters the app reads and constructors to make them.
 */
package com.baidu.navisdk.hudsdk;

import android.graphics.Bitmap;

public class BNRemoteMessage {

	public static class BNRGAuthSuccess {
		private final String serverVersion;

		public BNRGAuthSuccess(String serverVersion) {
			this.serverVersion = serverVersion;
		}

		public String getServerVersion() {
			return serverVersion;
		}
	}

	/** 辅助信息：类型（0 合流 … 18 鸣喇叭）、距离（米）和限速 */
	public static class BNRGAssistant {
		private final int type;
		private final int distance;
		private final int limitedSpeed;

		public BNRGAssistant(int type, int distance, int limitedSpeed) {
			this.type = type;
			this.distance = distance;
			this.limitedSpeed = limitedSpeed;
		}

		public int getAssistantType() {
			return type;
		}

		public int getAssistantDistance() {
			return distance;
		}

		public int getAssistantLimitedSpeed() {
			return limitedSpeed;
		}
	}

	public static class BNRGCurrentRoad {
		private final String name;

		public BNRGCurrentRoad(String name) {
			this.name = name;
		}

		public String getCurrentRoadName() {
			return name;
		}
	}

	/** 转向：转向名（如 turn_left）、下一道路名和距转向点的距离（米） */
	public static class BNRGManeuver {
		public String name;
		private final String nextRoadName;
		private final int distance;

		public BNRGManeuver(String name, String nextRoadName, int distance) {
			this.name = name;
			this.nextRoadName = nextRoadName;
			this.distance = distance;
		}

		public String getNextRoadName() {
			return nextRoadName;
		}

		public int getManeuverDistance() {
			return distance;
		}
	}

	public static class BNRGRemainInfo {
		private final int distance;
		private final int time;

		public BNRGRemainInfo(int distance, int time) {
			this.distance = distance;
			this.time = time;
		}

		public int getRemainDistance() {
			return distance;
		}

		public int getRemainTime() {
			return time;
		}
	}

	public static class BNRGServiceArea {
		private final String name;
		private final int distance;

		public BNRGServiceArea(String name, int distance) {
			this.name = name;
			this.distance = distance;
		}

		public String getServiceAreaName() {
			return name;
		}

		public int getServiceAreaDistance() {
			return distance;
		}
	}

	/** 路口放大图：状态（0 显示，1 更新，2 隐藏）、底图和箭头图、总距离和剩余距离 */
	public static class BNEnlargeRoad {
		public Bitmap basicImage;
		public Bitmap arrowImage;
		private final int state;
		private final int totalDist;
		private final int remainDist;

		public BNEnlargeRoad(int state, Bitmap basicImage, Bitmap arrowImage, int totalDist, int remainDist) {
			this.state = state;
			this.basicImage = basicImage;
			this.arrowImage = arrowImage;
			this.totalDist = totalDist;
			this.remainDist = remainDist;
		}

		public int getEnlargeRoadState() {
			return state;
		}

		public int getTotalDist() {
			return totalDist;
		}

		public int getRemainDist() {
			return remainDist;
		}
	}

	public static class BNRGNaviStart {
	}

	public static class BNRGNaviEnd {
	}

	public static class BNRGCruiseStart {
	}

	public static class BNRGCruiseEnd {
	}

	public static class BNRGGPSLost {
	}

	public static class BNRGGPSNormal {
	}

	public static class BNRGNextRoad {
	}

	public static class BNRGRPYawing {
	}

	public static class BNRGRPYawComplete {
	}

	public static class BNRGCarFreeStatus {
	}

	public static class BNRGCarInfo {
	}

	public static class BNRGCarTunelInfo {
	}

	public static class BNRGCurShapeIndexUpdate {
	}

	public static class BNRGDestInfo {
	}

	public static class BNRGNearByCameraInfo {
	}

	public static class BNRGRouteInfo {
	}
}
