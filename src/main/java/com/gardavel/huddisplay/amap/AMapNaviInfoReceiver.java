/*
 * Turns navigation broadcasts into HUD packets. onReceive accepts only the
 * AUTONAVI_STANDARD_BROADCAST_SEND action and branches on KEY_TYPE. For guidance updates (10001),
 * every extra is read, logged on one line and then sent field by field as CMD_NAVI_GUIDEINFO
 * packs. State changes (10019) become a CMD_NAVI_START_OR_STOP pack. All sending goes through the
 * WifiNetCenter held by MainService and happens only when it exists and is connected; otherwise
 * the broadcast is dropped and nothing is queued.
 */
package com.gardavel.huddisplay.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.utils.GuideInfoExtraKey;
import com.gardavel.huddisplay.utils.GuideModle;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;

public class AMapNaviInfoReceiver extends BroadcastReceiver {

	/**
	 * This is the only action handled, and AmapNaviInfoActivity registers the receiver with a
	 * filter on it.
	 */
	public static final String AUTONAVI_STANDARD_BROADCAST_SEND = "AUTONAVI_STANDARD_BROADCAST_SEND";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is logged before the action check, including ones that are then ignored.
		Log.i(AMapNaviInfoReceiver.class.getName(), "action:" + action);
		if (AUTONAVI_STANDARD_BROADCAST_SEND.equals(action)) {
			// A missing KEY_TYPE defaults to 0, which matches neither branch, so the broadcast is
			// ignored.
			int keyType = intent.getIntExtra("KEY_TYPE", 0);//广播类型
			Log.i(AMapNaviInfoReceiver.class.getName(), "keyType:" + keyType);
			if (keyType == 10001) {//导航
				// Missing extras read as 0 (or 0.0 for the coordinates) and missing strings as
				// null. These number defaults are sent to the HUD like real values, while the
				// strings are filtered below.
				int naviType = intent.getIntExtra("TYPE", 0);//导航状态
				String curRoadName = intent.getStringExtra("CUR_ROAD_NAME");//当前道路名
				String nextRoadName = intent.getStringExtra("NEXT_ROAD_NAME");//下一道路名
				int sapaDist = intent.getIntExtra("SAPA_DIST", 0);//距离服务区或收费站的距离
				int sapaType = intent.getIntExtra("SAPA_TYPE", 0);//服务区或收费站类型
				int cameraDist = intent.getIntExtra("CAMERA_DIST", 0);//摄像头距离
				int cameraType = intent.getIntExtra("CAMERA_TYPE", 0);//摄像头类型
				int cameraSpeed = intent.getIntExtra("CAMERA_SPEED", 0);//摄像头限速
				int cameraIndex = intent.getIntExtra("CAMERA_INDEX", 0);//摄像头编号
				int icon = intent.getIntExtra("ICON", 0);//当前诱导图标类型
				int routeRemainDis = intent.getIntExtra("ROUTE_REMAIN_DIS", 0);//距离目的地距离
				int routeRemainTime = intent.getIntExtra("ROUTE_REMAIN_TIME", 0);//导航剩余时间
				int segRemainDis = intent.getIntExtra("SEG_REMAIN_DIS", 0);//当前道路剩余距离
				int segRemainTime = intent.getIntExtra("SEG_REMAIN_TIME", 0);//当前道路剩余时间
				int carDirection = intent.getIntExtra("CAR_DIRECTION", 0);//GPS方向角
				double carLat = intent.getDoubleExtra("CAR_LATITUDE", 0);//GPS纬度
				double carLon = intent.getDoubleExtra("CAR_LONGITUDE", 0);//GPS经度
				int limitedSpeed = intent.getIntExtra("LIMITED_SPEED", 0);//当前道路限速
				int curSegNum = intent.getIntExtra("CUR_SEG_NUM", 0);//当前线路id
				int curPointNum = intent.getIntExtra("CUR_POINT_NUM", 0);//当前线路节点id
				int roundAboutNum = intent.getIntExtra("ROUNG_ABOUT_NUM", 0);//导航进入环岛数
				int roundAllNum = intent.getIntExtra("ROUND_ALL_NUM", 0);//导航驶离环岛数
				int routeAllDis = intent.getIntExtra("ROUTE_ALL_DIS", 0);//距离终点总距离
				int routeAllTime = intent.getIntExtra("ROUTE_ALL_TIME", 0);//导航总时间
				int curSpeed = intent.getIntExtra("CUR_SPEED", 0);//车辆速度
				int trafficLightNum = intent.getIntExtra("TRAFFIC_LIGHT_NUM", 0);//交通灯数量
				int sapaNum = intent.getIntExtra("SAPA_NUM", 0);//服务区数量
				String sapaName = intent.getStringExtra("SAPA_NAME");//服务区名字
				int roadType = intent.getIntExtra("ROAD_TYPE", 0);//高速或快速路
				// Builds one tab-separated log line of every field read, in which null strings
				// appear as the text null.
				StringBuilder sb = new StringBuilder();
				sb.append("naviType:").append(naviType).append("\t")
						.append("curRoadName:").append(curRoadName).append("\t")
						.append("nextRoadName:").append(nextRoadName).append("\t")
						.append("sapaDist:").append(sapaDist).append("\t")
						.append("sapaType:").append(sapaType).append("\t")
						.append("cameraDist:").append(cameraDist).append("\t")
						.append("cameraType:").append(cameraType).append("\t")
						.append("cameraSpeed:").append(cameraSpeed).append("\t")
						.append("cameraIndex:").append(cameraIndex).append("\t")
						.append("icon:").append(icon).append("\t")
						.append("routeRemainDis:").append(routeRemainDis).append("\t")
						.append("routeRemainTime:").append(routeRemainTime).append("\t")
						.append("segRemainDis:").append(segRemainDis).append("\t")
						.append("segRemainTime:").append(segRemainTime).append("\t")
						.append("carDirection:").append(carDirection).append("\t")
						.append("carLat:").append(carLat).append("\t")
						.append("carLon:").append(carLon).append("\t")
						.append("limitedSpeed:").append(limitedSpeed).append("\t")
						.append("curSegNum:").append(curSegNum).append("\t")
						.append("curPointNum:").append(curPointNum).append("\t")
						.append("roundAboutNum:").append(roundAboutNum).append("\t")
						.append("roundAllNum:").append(roundAllNum).append("\t")
						.append("routeAllDis:").append(routeAllDis).append("\t")
						.append("routeAllTime:").append(routeAllTime).append("\t")
						.append("curSpeed:").append(curSpeed).append("\t")
						.append("trafficLightNum:").append(trafficLightNum).append("\t")
						.append("sapaNum:").append(sapaNum).append("\t")
						.append("sapaName:").append(sapaName).append("\t")
						.append("roadType:").append(roadType).append("\t");
				Log.i(AMapNaviInfoReceiver.class.getName(), "naviInfo:" + sb.toString());
				// The net center is fetched on every broadcast, so a connection made after the
				// receiver was registered is picked up.
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if(netCenter!= null && netCenter.isConnected){
					// Each field goes in its own pack under the same command, and the
					// GuideInfoExtraKey says which field it is. NAVI_TYPE always goes first and
					// ROAD_TYPE last.
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.NAVI_TYPE, naviType);
					// Null or empty road names are skipped rather than sent as empty text.
					if(!TextUtils.isEmpty(curRoadName)){
						netCenter.sendStringMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CUR_ROAD_NAME, curRoadName);
					}
					if(!TextUtils.isEmpty(nextRoadName)){
						netCenter.sendStringMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.NEXT_ROAD_NAME, nextRoadName);
					}
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.SAPA_DIST, sapaDist);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.SAPA_TYPE, sapaType);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CAMERA_DIST, cameraDist);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CAMERA_TYPE, cameraType);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CAMERA_SPEED, cameraSpeed);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CAMERA_INDEX, cameraIndex);
					// The broadcast icon code is translated through GuideModle.amapModle. A code
					// with no entry yields null, and no ICON pack is sent for that update.
					Integer guideIcon = GuideModle.amapModle.get(icon);
					if(guideIcon != null){
						netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ICON, guideIcon);
					}
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUTE_REMAIN_DIST, routeRemainDis);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUTE_REMAIN_TIME, routeRemainTime);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.SEG_REMAIN_DIST, segRemainDis);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.SEG_REMAIN_TIME, segRemainTime);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CAR_DIRECTION, carDirection);
					// The coordinates go through the separate double sender, so they keep their
					// fractional part instead of being sent as ints.
					netCenter.sendDoubleMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CAR_LAT, carLat);
					netCenter.sendDoubleMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CAR_LON, carLon);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.LIMITIED_SPEED, limitedSpeed);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUND_ABOUT_NUM, roundAboutNum);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUND_ALL_NUM, roundAllNum);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUTE_ALL_DIST, routeAllDis);
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUTE_ALL_TIME, routeAllTime);
					// The service area name follows the same empty-text rule as the road names.
					if(!TextUtils.isEmpty(sapaName)){
						netCenter.sendStringMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.SAPA_NAME, sapaName);
					}
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROAD_TYPE, roadType);
				}
			}else if(keyType == 10019){
				// Navigation state changes
				int type = intent.getIntExtra("EXTRA_STATE", 0);
				// States 8 and 10 send value 1 and states 9 and 12 send value 2, both with the
				// same trailing argument 2. Any other state, including a missing EXTRA_STATE read
				// as 0, sends nothing.
				if(type == 8 || type == 10){
					WifiNetCenter netCenter = MainService.getWifiNetCenter();
					if(netCenter != null && netCenter.isConnected){
						netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_START_OR_STOP, 1, 2);
					}
				}else if(type == 9 || type == 12){
					WifiNetCenter netCenter = MainService.getWifiNetCenter();
					if(netCenter != null && netCenter.isConnected){
						netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_START_OR_STOP, 2, 2);
					}
				}
			}
		}
	}

}
