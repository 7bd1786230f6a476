/*
 * Bridges the Baidu navigation HUD SDK to the HUD device. The class registers itself with
 * BNRemoteVistor as both the connection callback and the route-guidance callback. Guidance events
 * such as maneuvers, remaining distance and time, current road, service areas and junction
 * enlargements are forwarded as TCP packets through MainService's WifiNetCenter, but only while
 * that link is connected. openListener initialises the SDK. A successful LBS auth then starts
 * connect retries on a main-looper handler, and connect and close callbacks broadcast
 * ACTION_CONNECT or ACTION_DISCONNECT. Start and end navigation packets alternate through
 * isSendStarted under mStartLock. An end packet also goes out 30 s after a lost link unless the
 * link is restored first.
 */
package com.gardavel.huddisplay.baidumap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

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
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnConnectCallback;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnRGInfoEventCallback;
import com.gardavel.huddisplay.R;
import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.utils.BitmapUtils;
import com.gardavel.huddisplay.utils.Constants.ServiceRunningType;
import com.gardavel.huddisplay.utils.GuideInfoExtraKey;
import com.gardavel.huddisplay.utils.GuideModle;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;

public class BDNaviListenerCenter implements OnRGInfoEventCallback, OnConnectCallback
{
	/**
	 * True between openListener and closeListener; closeListener calls unInit only when it is set.
	 */
	private boolean isInited;
	private Context context;
	/**
	 * Set by onConnected and onReConnected. onClose broadcasts a disconnect and schedules the end
	 * packet only while this is true.
	 */
	private boolean isConnected;
	/**
	 * Set once LBS auth succeeds and not reset here; after that, onClose keeps scheduling
	 * reconnect attempts.
	 */
	private boolean isAuthored;
	/**
	 * Delay in milliseconds between SDK open attempts.
	 */
	private int connectDelay = 8000;
	/**
	 * True after a failed LBS auth and cleared on success.
	 */
	public boolean isReAuth;
	/**
	 * Guards isSendStarted together with the send itself, so a start packet and an end packet
	 * cannot both act on the same flag value.
	 */
	private Object mStartLock = new Object();
	/**
	 * True once a start packet has been sent and no end packet has followed it.
	 */
	public boolean isSendStarted;
	/**
	 * Runs on the main looper. Message 0 retries the connection, message 1 shows msg.obj as a
	 * toast, and message 2 sends the end-of-navigation packet.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 0)
			{
				// keep retrying the connection until the navigation server is reached
				if (!BNRemoteVistor.getInstance().isConnect())
				{
					BNRemoteVistor.getInstance().open();
					// Removing before re-posting keeps at most one retry pending.
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, connectDelay);
				}
				else
				{
					mHandler.removeMessages(0);
				}
				Log.d("huddisplay", "handleMessage what==0      isConnected = " + isConnected);
			}
			else if (msg.what == 1)
			{
				// Message 1 requires msg.obj to be a String.
				String toast = (String) msg.obj;
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == 2)
			{
				sendEndNavi();
			}
		};
	};

	public BDNaviListenerCenter(Context context)
	{
		this.context = context;
	}

	public void openListener()
	{
		BNRemoteVistor.getInstance().setShowLog(false);
		// Passes this object as both the guidance callback and the connect callback, with the
		// version name read from the package manager.
		BNRemoteVistor.getInstance().init(context, context.getPackageName(),
				getAppVersionName(context, context.getPackageName()), this, this);
		isInited = true;
	}

	public void closeListener()
	{
		// A close we make ourselves is no lost link: onClose must not show the spinner again.
		isConnected = false;
		// close is called only on a live connection.
		if (BNRemoteVistor.getInstance().isConnect())
		{
			BNRemoteVistor.getInstance().close(400, "User Exit");
		}
		if (isInited)
		{
			BNRemoteVistor.getInstance().unInit();
		}
		isInited = false;
		// Stops any pending connect retry so the loop does not reopen the SDK after uninit.
		mHandler.removeMessages(0);
	}

	/**
	 * Returns an empty string when the package lookup throws or when its versionName is null or
	 * empty; the exception is only printed.
	 */
	private String getAppVersionName(Context context, String appName)
	{
		String versionName = "";
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appName, 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName))
			{
				versionName = "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onReConnected()
	{
		Log.e("huddisplay", "reConnect to server success");
		// As in onConnected, the restored link cancels the delayed end-of-navigation packet.
		mHandler.removeMessages(2);
		isConnected = true;
		Intent broad = new Intent(Actions.ACTION_CONNECT);
		broad.putExtra(Extras.EXTRA_TYPE, ServiceRunningType.TYPE_BAIDU_NAVI);
		context.sendBroadcast(broad);
	}

	@Override
	public void onConnected()
	{
		Log.e("huddisplay", "connect to server success");
		mHandler.removeMessages(2);
		isConnected = true;
		Intent broad = new Intent(Actions.ACTION_CONNECT);
		broad.putExtra(Extras.EXTRA_TYPE, ServiceRunningType.TYPE_BAIDU_NAVI);
		context.sendBroadcast(broad);
	}

	@Override
	public void onClose(int code, String reason)
	{
		// Only a link that was actually up broadcasts a disconnect and schedules the end packet. A
		// failed open while already disconnected does neither.
		if (isConnected)
		{
			Intent broad = new Intent(Actions.ACTION_DISCONNECT);
			broad.putExtra(Extras.EXTRA_TYPE, ServiceRunningType.TYPE_BAIDU_NAVI);
			context.sendBroadcast(broad);
			// end the navigation on the HUD if no reconnect happens in time
			mHandler.removeMessages(2);
			// 1000 * 30 gives 30000 ms before the HUD is told navigation ended.
			mHandler.sendEmptyMessageDelayed(2, 1000 * 30);
		}
		isConnected = false;
		// Before auth, onEndLBSAuth is what starts the connect loop, so nothing is scheduled here.
		if (isAuthored)
		{
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, connectDelay);
		}
	}

	@Override
	public void onAuth(BNRGAuthSuccess au)
	{
		// Only logs the server version reported by the SDK.
		if (au != null)
		{
			Log.d("huddisplay", "auth success, serverVer = " + au.getServerVersion());
			String serverVer = au.getServerVersion();
		}
	}

	@Override
	public void onStartLBSAuth()
	{
		Log.d("huddisplay", "onStartLBSAuth");
	}

	@Override
	public void onEndLBSAuth(int result, String msg)
	{
		Log.d("huddisplay", "onEndLBSAuth......result = " + result);
		// A result of 0 means the auth succeeded. sendEmptyMessage(0) tries to connect at once
		// instead of waiting connectDelay.
		if (result == 0)
		{
			isAuthored = true;
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			isReAuth = false;
		}
		else
		{
			// On failure the flag is set and a long toast tells the user the network is
			// unavailable and the map authorisation failed.
			isReAuth = true;
			Toast.makeText(App.getApp(), "当前网络不可用，百度地图授权失败，请打开网络", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onAssistant(BNRGAssistant as)
	{
		// Only positive distances are handled. Each known type code maps to a Chinese label and
		// builds a local phrase of "ahead", the formatted distance and the label. Type 8 also
		// appends the speed limit. Codes 10, codes above 18 and negative codes match no case.
		if (as.getAssistantDistance() > 0)
		{
			String assistantTypeS = "";
			switch (as.getAssistantType())
			{
				case 0:
					assistantTypeS = "合流";
					String s = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 1:
					assistantTypeS = "隧道";
					String s1 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 2:
					assistantTypeS = "桥梁";
					String s2 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 3:
					assistantTypeS = "铁路";
					String s3 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 4:
					assistantTypeS = "急转弯";
					String s4 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 5:
					assistantTypeS = "陡坡";
					String s5 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 6:
					assistantTypeS = "落石";
					String s6 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 7:
					assistantTypeS = "事故多发区";
					String s7 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 8:
					assistantTypeS = "测速摄像";
					String s8 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS + "限速： "
							+ as.getAssistantLimitedSpeed();
					break;
				case 9:
					assistantTypeS = "交通信号灯摄像";
					String s9 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 11:
					assistantTypeS = "区间测速";
					String s10 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 12:
					assistantTypeS = "注意儿童";
					String s11 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 13:
					assistantTypeS = "路面不平";
					String s12 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 14:
					assistantTypeS = "道路变窄";
					String s13 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 15:
					assistantTypeS = "前面村庄";
					String s14 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 16:
					assistantTypeS = "路面易滑";
					String s15 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 17:
					assistantTypeS = "禁止超车";
					String s16 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
				case 18:
					assistantTypeS = "请铭喇叭";
					String s17 = "前方" + getFormatAfterMeters(as.getAssistantDistance()) + assistantTypeS;
					break;
			}
		}
	}

	@Override
	public void onCruiseEnd(BNRGCruiseEnd cruiseEnd)
	{
	}

	@Override
	public void onCruiseStart(BNRGCruiseStart cruiseStart)
	{
	}

	@Override
	public void onCurrentRoad(BNRGCurrentRoad cr)
	{
		// getWifiNetCenter may return null, so every send first checks both null and isConnected.
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter != null && netCenter.isConnected)
		{
			netCenter.sendStringMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.CUR_ROAD_NAME, cr.getCurrentRoadName());
		}
	}

	@Override
	public void onGPSLost(BNRGGPSLost gpsLost)
	{
	}

	@Override
	public void onGPSNormal(BNRGGPSNormal gpsNormal)
	{
	}

	@Override
	public void onManeuver(BNRGManeuver maneuver)
	{
		// The start packet goes first so the HUD is in navigation mode before guidance arrives. It
		// is a no-op once a start has already been sent.
		sendStartNavi();
		String nextRoadName = maneuver.getNextRoadName();
		String turnName = maneuver.name;
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter != null && netCenter.isConnected)
		{
			int seg_dist = maneuver.getManeuverDistance();
			// At 2000 m or more the fixed icon 80 is sent whatever the turn is. For example, 2500
			// m sends 80, while 1500 m sends the mapped turn icon.
			if (seg_dist >= 2000)
			{
				netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ICON, 80);
			}
			else
			{
				if (turnName != null && !"".equalsIgnoreCase(turnName))
				{
					// Looks up the HUD icon id for the SDK's maneuver name in
					// GuideModle.baiduModle.
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ICON,
							GuideModle.baiduModle.get(turnName));
				}
			}
			if (!TextUtils.isEmpty(nextRoadName))
			{
				netCenter.sendStringMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.NEXT_ROAD_NAME, nextRoadName);
			}
			// The segment distance is sent on every maneuver event, even when no icon or road name
			// was sent.
			netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.SEG_REMAIN_DIST, seg_dist);
		}
	}

	@Override
	public void onNaviEnd(BNRGNaviEnd naviEnd)
	{
		sendEndNavi();	
	}
	/**
	 * Called from onNaviEnd and from the delayed message 2. If the link is down the flag stays
	 * set, so a later call can still send the end packet.
	 */
	private void sendEndNavi()
	{
		synchronized (mStartLock)
		{
			if (isSendStarted)
			{
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if (netCenter != null && netCenter.isConnected)
				{
					// The value 2 here, against 1 in sendStartNavi, marks the packet as an end
					// rather than a start.
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_START_OR_STOP, 2, 1);
					isSendStarted = false;
				}
			}
		}
	}

	@Override
	public void onNaviStart(BNRGNaviStart naviStart)
	{
		sendStartNavi();
	}

	/**
	 * Called from onNaviStart, onManeuver and onRemainInfo. This lets a start packet reach the HUD
	 * even when the link came up mid-route, after onNaviStart had fired.
	 */
	private void sendStartNavi()
	{
		synchronized (mStartLock)
		{
			if (!isSendStarted)
			{
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if (netCenter != null && netCenter.isConnected)
				{
					netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_START_OR_STOP, 1, 1);
					isSendStarted = true;
				}
			}
		}
	}

	@Override
	public void onNextRoad(BNRGNextRoad nextRoad)
	{
	}

	@Override
	public void onRemainInfo(BNRGRemainInfo ri)
	{
		sendStartNavi();
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter != null && netCenter.isConnected)
		{
			// Remaining route distance and time are forwarded as the SDK reports them, with no
			// unit conversion.
			netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUTE_REMAIN_DIST,
					ri.getRemainDistance());
			netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.ROUTE_REMAIN_TIME,
					ri.getRemainTime());
		}
	}

	@Override
	public void onRoutePlanYawComplete(BNRGRPYawComplete yawComplete)
	{
	}

	@Override
	public void onRoutePlanYawing(BNRGRPYawing yawing)
	{
	}

	@Override
	public void onServiceArea(BNRGServiceArea sa)
	{
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter != null && netCenter.isConnected)
		{
			// The service-area distance and name are sent as two separate packets.
			netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO, GuideInfoExtraKey.SAPA_DIST,
					sa.getServiceAreaDistance());
			netCenter.sendStringMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO,
					GuideInfoExtraKey.SAPA_NAME, sa.getServiceAreaName());
		}
	}
	
	@Override
	public void onEnlargeRoad(BNEnlargeRoad ebn)
	{
		int enlargeState = ebn.getEnlargeRoadState();
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter != null && netCenter.isConnected)
		{
			// State 2 hides the junction image on the HUD; every other state updates the image and
			// the progress.
			if (enlargeState == 2)
			{
				netCenter.sendMessageTCPPack(Cmd.CMD_HIDE_CROSS, -1, null);
			}
			else
			{
				// Only state 0 with both images present sends a new bitmap. It combines the basic
				// and arrow images with the big_image_mask drawable.
				if (enlargeState == 0 && ebn != null
						&& ebn.arrowImage != null && ebn.basicImage != null)
				{
					netCenter.sendCrossBitmap(BitmapUtils.toConformBitmap(ebn.basicImage, ebn.arrowImage,
							BitmapFactory.decodeResource(App.getApp().getResources(), R.drawable.big_image_mask)));
				}

				int mTotalDist = ebn.getTotalDist();
				int mRemDist = ebn.getRemainDist();
				int mProgress = 0;
				if (mRemDist > 0 && mTotalDist > 0)
				{
					// Progress is the integer percentage travelled. For example, total 500 and
					// remaining 200 give (300 * 100) / 500 = 60. If either value is 0 or less,
					// progress is 100.
					mProgress = (mTotalDist - mRemDist) * 100 / mTotalDist;
				}
				else
				{
					mProgress = 100;
				}
				netCenter.sendIntMessageTCPPack(Cmd.CMD_NAVI_GUIDEINFO,
						GuideInfoExtraKey.ROAD_TURN_PROGRESS, mProgress);
			}
		}
	}

	@Override
	public void onCarFreeStatus(BNRGCarFreeStatus carFreeStatus)
	{

	}

	@Override
	public void onCarInfo(BNRGCarInfo carInfo)
	{

	}

	@Override
	public void onCarTunelInfo(BNRGCarTunelInfo carTunelInfo)
	{

	}

	@Override
	public void onCurShapeIndexUpdate(BNRGCurShapeIndexUpdate shapeIndexUpdate)
	{

	}

	@Override
	public void onDestInfo(BNRGDestInfo destInfo)
	{

	}

	@Override
	public void onNearByCamera(BNRGNearByCameraInfo as)
	{

	}

	@Override
	public void onRouteInfo(BNRGRouteInfo routeInfo)
	{

	}

	/**
	 * Formats the distance with Chinese units into a buffer, then inserts it into the
	 * nsdk_string_rg_sg_after_meters template.
	 */
	private String getFormatAfterMeters(int nextRemainDist)
	{
		StringBuffer distance = new StringBuffer();
		StringUtils.formatDistance(nextRemainDist, StringUtils.UnitLangEnum.ZH, distance);
		return context.getResources().getString(R.string.nsdk_string_rg_sg_after_meters, distance);
	}
}
