/*
 * Process-wide entry point for switching the device's Wi-Fi hotspot on and off and for reading its
 * SSID and key. Each method lazily builds one WifiAccessPoint from the application context and
 * delegates to it. Creating the hotspot takes two steps in a fixed order: createWifiAp prepares
 * the configuration, then setWifiApEnabled applies it.
 */
package com.gardavel.huddisplay.wifiap;

import android.text.TextUtils;
import android.util.Log;

import com.gardavel.huddisplay.app.App;

public class WifiAPManager
{
	private static WifiAPManager instance;
	private WifiAccessPoint mWifiAccessPoint;

	private WifiAPManager()
	{
	}

	public static WifiAPManager getInstance()
	{
		if (null == instance)
		{
			instance = new WifiAPManager();
		}
		return instance;
	}

	public boolean createWifiAP(String SSID, String password)
	{

		if (TextUtils.isEmpty(SSID) || TextUtils.isEmpty(password))
		{
			Log.e(WifiAPManager.class.getName(), "SSID:" + SSID + " password empty:" + TextUtils.isEmpty(password));
			return false;
		}

		if (null == mWifiAccessPoint)
		{
			mWifiAccessPoint = new WifiAccessPoint(App.getApp());
		}

		// If the new config could not be prepared, the AP is not enabled and false is returned.
		if (mWifiAccessPoint.createWifiAp(true, SSID, password) == ErrorCode.FAIL)
		{
			return false;
		}

		mWifiAccessPoint.setWifiApEnabled(true);

		return true;
	}

	public boolean isWifiApEnable()
	{
		if (null == mWifiAccessPoint)
		{
			mWifiAccessPoint = new WifiAccessPoint(App.getApp());
		}
		return mWifiAccessPoint.getWifiApState() == WifiAccessPoint.WIFI_AP_STATE_ENABLED;
	}

	public void closeWifiAP()
	{
		if (null == mWifiAccessPoint)
		{
			mWifiAccessPoint = new WifiAccessPoint(App.getApp());
		}
		mWifiAccessPoint.setWifiApEnabled(false);
	}
	
	public WifiApConfig getWifiApConfig()
	{
		if (null == mWifiAccessPoint)
		{
			mWifiAccessPoint = new WifiAccessPoint(App.getApp());
		}
		return mWifiAccessPoint.getNetworkSSID();
	}
	
	public void openWifi()
	{
		closeWifiAP();
		// closeWifiAP has just ensured mWifiAccessPoint is non-null, and client Wi-Fi is turned on
		// only after the hotspot has been asked to stop.
		mWifiAccessPoint.setWifiEnabled(true);
	}
}
