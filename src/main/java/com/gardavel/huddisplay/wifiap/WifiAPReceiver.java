/*
 * Reacts to three broadcasts: a hotspot state change, a package install or removal, and a
 * connectivity change. When the hotspot reports disabled, the HUD link is dropped through
 * MainService. When one of three known map packages is added or removed, every listener registered
 * with App gets its name. When connectivity changes while the service is running, a non-zero
 * network type from NetWorkUtils triggers Baidu map re-authorisation.
 */
package com.gardavel.huddisplay.wifiap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.gardavel.huddisplay.OnMapPackageChange;
import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.utils.NetWorkUtils;
import com.gardavel.huddisplay.utils.Utils;

import java.util.ArrayList;

public class WifiAPReceiver extends BroadcastReceiver
{
	/**
	 * 里面get到得状态是hidden的，要使用反射
	 * WifiManager.WIFI_AP_STATE_CHANGED_ACTION
	 */
	protected final String ACTION_WIFI_AP_STATUS_CHANGE = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	protected final String EXTRA_WIFI_AP_STATE = "wifi_state";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (ACTION_WIFI_AP_STATUS_CHANGE.equals(action))
		{
			// A missing extra defaults to WIFI_AP_STATE_FAILED, so only an explicit disabled state
			// drops the HUD.
			int status = intent.getIntExtra(EXTRA_WIFI_AP_STATE, WifiAccessPoint.WIFI_AP_STATE_FAILED);
			Log.i(WifiAPReceiver.class.getSimpleName(), "ACTION_WIFI_AP_STATUS_CHANGE status:" + status);
			if (status == WifiAccessPoint.WIFI_AP_STATE_DISABLED)
			{
				MainService.disconnectHUD();
			}
		}
		else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action))
		{
			try
			{
				// Data strings have the form "package:<name>", so dropping the first eight
				// characters leaves the bare name; a null data string throws and is caught below.
				String packageName = intent.getDataString().substring(8);
				Log.i(WifiAPReceiver.class.getSimpleName(), packageName);
				if (Utils.PACKAGENAME_AMAPAUTO.equals(packageName) || Utils.PACKAGENAME_BAIDUMAP.equals(packageName) || Utils.PACKAGENAME_BAIDUNAVI.equals(packageName))
				{
					App app = App.getApp();
					ArrayList<OnMapPackageChange> onMapPackageChanges = app.getOnMapPackageChanges();
					for (OnMapPackageChange onMapPackageChange : onMapPackageChanges)
					{
						onMapPackageChange.onPackageChange(packageName);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			if (null != MainService.mMainService)
			{
				int netType = NetWorkUtils.getAPNType(context);
				if (0 != netType)
				{
					MainService.mMainService.reAuthBaiduMap();
				}
			}
		}
	}
}
