/*
 * Stand-in for the Baidu navigation HUD SDK (com.baidu.navisdk.hudsdk.client): the callbacks the
 * HUD side implements, for the link and for the route guidance messages.
 */
package com.baidu.navisdk.hudsdk.client;

import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNEnlargeRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGAssistant;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGAuthSuccess;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCarFreeStatus;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCarInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCarTunelInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCruiseEnd;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCruiseStart;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCurShapeIndexUpdate;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCurrentRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGDestInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGGPSLost;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGGPSNormal;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGManeuver;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNaviEnd;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNaviStart;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNearByCameraInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNextRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRPYawComplete;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRPYawing;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRemainInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRouteInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGServiceArea;

public class HUDSDkEventCallback {

	public interface OnConnectCallback {
		void onStartLBSAuth();

		void onEndLBSAuth(int result, String msg);

		void onAuth(BNRGAuthSuccess au);

		void onConnected();

		void onReConnected();

		void onClose(int code, String reason);
	}

	public interface OnRGInfoEventCallback {
		void onAssistant(BNRGAssistant as);

		void onCruiseEnd(BNRGCruiseEnd cruiseEnd);

		void onCruiseStart(BNRGCruiseStart cruiseStart);

		void onCurrentRoad(BNRGCurrentRoad cr);

		void onGPSLost(BNRGGPSLost gpsLost);

		void onGPSNormal(BNRGGPSNormal gpsNormal);

		void onManeuver(BNRGManeuver maneuver);

		void onNaviEnd(BNRGNaviEnd naviEnd);

		void onNaviStart(BNRGNaviStart naviStart);

		void onNextRoad(BNRGNextRoad nextRoad);

		void onRemainInfo(BNRGRemainInfo ri);

		void onRoutePlanYawComplete(BNRGRPYawComplete yawComplete);

		void onRoutePlanYawing(BNRGRPYawing yawing);

		void onServiceArea(BNRGServiceArea sa);

		void onEnlargeRoad(BNEnlargeRoad ebn);

		void onCarFreeStatus(BNRGCarFreeStatus carFreeStatus);

		void onCarInfo(BNRGCarInfo carInfo);

		void onCarTunelInfo(BNRGCarTunelInfo carTunelInfo);

		void onCurShapeIndexUpdate(BNRGCurShapeIndexUpdate shapeIndexUpdate);

		void onDestInfo(BNRGDestInfo destInfo);

		void onNearByCamera(BNRGNearByCameraInfo as);

		void onRouteInfo(BNRGRouteInfo routeInfo);
	}
}
