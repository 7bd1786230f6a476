/*
 * Long-running Android service that holds the WiFi link to the HUD and picks which navigation app
 * feeds it. onCreate sets up a handler, opens the WifiNetCenter with restart-on-error callbacks,
 * registers the EdogRecicer and phone receivers and requests a location fix. onStartCommand reads
 * the saved navigation type and switches between the AMap receiver and the Baidu listener, posting
 * a foreground notification. Static helpers drive the handler: message 0 sends the time every 10
 * seconds, message 1 broadcasts a HUD disconnect. onDestroy undoes the registrations and clears
 * the static netCenter.
 */
package com.gardavel.huddisplay.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.gardavel.huddisplay.MainActivity;
import com.gardavel.huddisplay.R;
import com.gardavel.huddisplay.amap.AMapNaviInfoReceiver;
import com.gardavel.huddisplay.baidumap.BDNaviListenerCenter;
import com.gardavel.huddisplay.call.CallBroadCastReceiver;
import com.gardavel.huddisplay.edog.EdogRecicer;
import com.gardavel.huddisplay.location.BaiduLocation;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.utils.Constants.ServiceRunningType;
import com.gardavel.huddisplay.wifi.WifiConnErrorListener;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;

import java.util.Calendar;

public class MainService extends Service {
	/**
	 * Static so code outside the service, such as the location listener, reaches it through
	 * getWifiNetCenter; it is null before onCreate and after onDestroy, so callers check it.
	 */
	private static WifiNetCenter netCenter;
	private Notification status;

	private BDNaviListenerCenter mBDListener;
	/**
	 * Set from saved settings on each onStartCommand, falling back to -1 when nothing is stored.
	 */
	private static int naviModle;

	AMapNaviInfoReceiver amapReceiver;

	CallBroadCastReceiver phoneListener;

	/**
	 * Static so the static helpers can post to it; message 0 drives the time-sync loop, message 1
	 * the HUD disconnect.
	 */
	private static Handler mHandler;

	private EdogRecicer edogReceiver;

	public static final int PLAYBACKSERVICE_STATUS = 1;
	public static boolean isRunning = false;
	public static MainService mMainService;

	public static WifiNetCenter getWifiNetCenter() {
		return netCenter;
	}

	public static int getNaviModle() {
		return naviModle;
	}

	/**
	 * Removing pending 0 messages first keeps a single sync loop even when called repeatedly;
	 * before onCreate it does nothing.
	 */
	public static void startSynTimes() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Clearing the scheduled tick ends the loop, since each tick schedules the next.
	 */
	public static void stopSynTimes() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}

	public static void disconnectHUD() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMainService = this;

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if ((netCenter != null) && netCenter.isConnected) {
						Calendar calendar = Calendar.getInstance();
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						int second = calendar.get(Calendar.SECOND);
						byte[] hourBytes = DataConverter.intTo4Bytes(hour);
						byte[] minuteBytes = DataConverter.intTo4Bytes(minute);
						byte[] secondBytes = DataConverter.intTo4Bytes(second);

						// Three 4-byte ints at offsets 0, 4 and 8; at 14:05:09 the payload holds
						// 14, 5 and 9 in that order.
						byte[] dataBytes = new byte[12];
						System.arraycopy(hourBytes, 0, dataBytes, 0,
								hourBytes.length);
						System.arraycopy(minuteBytes, 0, dataBytes,
								4, minuteBytes.length);
						System.arraycopy(secondBytes, 0, dataBytes,
								8,
								secondBytes.length);
						netCenter.sendMessageTCPPack(
								Cmd.CMD_SYN_TIME, -1,
								dataBytes);
					}
					// Reschedules even while disconnected, so syncing resumes within 10 seconds of
					// a connection.
					mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
				} else if (msg.what == 1) {
					// Acts only when the network center exists; the Baidu listener's started flag
					// is cleared along with the disconnect broadcast.
					if (netCenter != null) {
						netCenter.sendDisconnectedHUDBroadcast();
						if (mBDListener != null) {
							mBDListener.isSendStarted = false;
						}
					}
				}
			}
		};

		mBDListener = new BDNaviListenerCenter(this.getApplicationContext());

		netCenter = new WifiNetCenter();
		// Each socket error restarts only that socket's thread.
		netCenter.setErrorListener(new WifiConnErrorListener() {

			@Override
			public void udpConnError() {
				netCenter.reStartUDPThread();
			}

			@Override
			public void tcpConnError() {
				netCenter.reStartTCPThread();
			}
		});
		netCenter.open();

		edogReceiver = new EdogRecicer();
		this.registerReceiver(edogReceiver, new IntentFilter(
				"action.dog.notice.tts"));
		isRunning = true;

		phoneListener = new CallBroadCastReceiver();
		phoneListener.registerPhoneStateListener();

		// true requests one fix at start-up rather than a repeating stream.
		BaiduLocation.getInstance().startLocation(true);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Re-read on every start command, so a changed setting takes effect when the service is
		// started again.
		naviModle = ConfigurationData.readSpDataInt(
				getApplicationContext(), ConfigurationData.SYS_NAVI_TYPE, -1);

		startNaviEg();

		super.onStartCommand(intent, flags, startId);
		// If the system kills the service it is restarted with the last intent redelivered, which
		// reruns the mode selection.
		return Service.START_REDELIVER_INTENT;
	}

	// naviModle: 2 = Gaode (AMap), 1 = Baidu
	private void startNaviEg() {
		// For a value matching neither type, no source is opened and no notification is shown.
		if (naviModle == ServiceRunningType.TYPE_AUTO_NAVI) {
			if (null == amapReceiver) {
				amapReceiver = new AMapNaviInfoReceiver();
				this.registerReceiver(amapReceiver, new IntentFilter(
						AMapNaviInfoReceiver.AUTONAVI_STANDARD_BROADCAST_SEND));
			}
			Intent broad = new Intent(Actions.ACTION_CONNECT);
			broad.putExtra(Extras.EXTRA_TYPE, ServiceRunningType.TYPE_AUTO_NAVI);
			this.sendBroadcast(broad);

			// Only one source stays active: choosing AMap closes the Baidu listener, and choosing
			// Baidu unregisters the AMap receiver.
			mBDListener.closeListener();

			updateNotification(getResources().getString(R.string.navi_gaode));
		} else if (naviModle == ServiceRunningType.TYPE_BAIDU_NAVI) {
			if (amapReceiver != null) {
				this.unregisterReceiver(amapReceiver);
				amapReceiver = null;
			}
			mBDListener.openListener();

			updateNotification(getResources().getString(R.string.navi_baidu));
		}
	}

	public void reAuthBaiduMap() {
		// Reopens only in Baidu mode and only after the listener has set isReAuth.
		if (naviModle == ServiceRunningType.TYPE_BAIDU_NAVI && mBDListener.isReAuth) {
			mBDListener.openListener();
			updateNotification("百度导航");
		}
	}

	public void stopNaviEg() {
		if (naviModle == ServiceRunningType.TYPE_AUTO_NAVI) {
			if (amapReceiver != null) {
				this.unregisterReceiver(amapReceiver);
				amapReceiver = null;
			}
		} else if (naviModle == ServiceRunningType.TYPE_BAIDU_NAVI) {
			mBDListener.closeListener();
		}

		// Leaves the foreground state and removes the notification posted by updateNotification.
		this.stopForeground(true);
	}

	@TargetApi(16)
	private void updateNotification(String naviEG) {
		RemoteViews views = new RemoteViews(this.getPackageName(),
				R.layout.status_bar);
		views.setTextViewText(R.id.status_bar_name, "CarPro青春版");
		views.setTextViewText(R.id.status_bar_navi_eg, naviEG);

		status = new Notification.Builder(this).build();
		status.contentView = views;
		status.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		status.icon = R.drawable.icon;
		status.contentIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Uses id 1 each time, so a mode change replaces the existing notification instead of
		// adding another.
		this.startForeground(1, status);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("huddisplay", "MainService onDestroy()");
		// stopSynTimes runs before netCenter is closed and set to null.
		mBDListener.closeListener();

		if (amapReceiver != null) {
			this.unregisterReceiver(amapReceiver);
			amapReceiver = null;
		}

		phoneListener.unRegisterPhoneStateListener();

		this.unregisterReceiver(edogReceiver);

		isRunning = false;
		stopSynTimes();

		netCenter.close();
		netCenter = null;

		BaiduLocation.getInstance().stopLocation();
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Levels not listed are logged as an empty string; the method only logs.
		String temp = "";
		switch (level) {
		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
			temp = "TRIM_MEMORY_RUNNING_MODERATE";
			break;
		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
			temp = "TRIM_MEMORY_RUNNING_LOW";
			break;
		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
			temp = "TRIM_MEMORY_RUNNING_CRITICAL";
			break;
		case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
			temp = "TRIM_MEMORY_UI_HIDDEN";
			break;
		case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
			temp = "TRIM_MEMORY_BACKGROUND";
			break;
		case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
			temp = "TRIM_MEMORY_MODERATE";
			break;
		case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
			temp = "TRIM_MEMORY_COMPLETE";
			break;
		}

		Log.i("huddisplay", "MainService onTrimMemory()  level:" + temp);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Log.i("huddisplay", "MainService onLowMemory()");
	};

}
