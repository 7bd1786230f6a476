/*
 * Picks a hotspot security type and its KeyMgmt index from the key-management names listed in
 * WifiConfiguration.KeyMgmt.strings. Both are stored in static fields that WifiAccessPoint reads
 * right after calling setSupportSecurityType, and init resets both to -1.
 */
package com.gardavel.huddisplay.wifiap;

import android.net.wifi.WifiConfiguration;

public class WifiSecurityManager
{
	/**
	 * 热点密码的加密方式，WPA WPA2 或者没有
	 */
	public static int WIFI_ACCESS_SECURITY_TYPE = -1;
	private final static String TAG = "WifiSecurityManager";
	public static final String NONE = "NONE";
	public static final String WPA_PSK = "WPA_PSK";
	public static final String WPA2_PSK = "WPA2_PSK";
	public static final String IEEE8021X = "IEEE8021X";
	public static final int WIFI_ACCESS_SECURITY_TYPE_NONE = 0;
	public static final int WIFI_ACCESS_SECURITY_TYPE_WPA_PSK = 1;
	public static final int WIFI_ACCESS_SECURITY_TYPE_WPA_EAP = 2;
	public static final int WIFI_ACCESS_SECURITY_TYPE_IEEE8021X = 3;
	public static final int WPA_EAP = 2;
	public static final int WIFI_ACCESS_SECURITY_TYPE_WPA2_PSK = 4;
	/**
	 * KeyMgmt index of the chosen type, read by reflection from the KeyMgmt field of the same
	 * name; it keeps its previous value if that lookup throws.
	 */
	public static int WIFI_ACCESS_SECURITY_AUTH_WAY = -1;

	public static void init()
	{
		WIFI_ACCESS_SECURITY_TYPE = -1;

		WIFI_ACCESS_SECURITY_AUTH_WAY = -1;

	}

	/**
	 * 优先选择WPA2_PSK, 其次是WPA_PSK, 再次是IEEE8021X
	 */
	public static void setSupportSecurityType()
	{

		// Example: for {NONE, WPA_PSK, WPA_EAP, IEEE8021X, WPA2_PSK}, WPA_PSK sets type 1 and the
		// flag, IEEE8021X is skipped, and WPA2_PSK sets type 4 and ends the loop. If no name
		// matches, both fields keep their earlier values.
		String[] keymgmt = WifiConfiguration.KeyMgmt.strings;
		boolean isHaveWPA_PSK = false;
		for (String string : keymgmt)
		{
			if (string.equals(WPA2_PSK))
			{
				WIFI_ACCESS_SECURITY_TYPE = WIFI_ACCESS_SECURITY_TYPE_WPA2_PSK;
				try
				{
					// The field is static, so getInt ignores its argument.
					WIFI_ACCESS_SECURITY_AUTH_WAY = (Integer) (WifiConfiguration.KeyMgmt.class.getDeclaredField(string)
							.getInt(string));
				}
				catch (Exception e)
				{
					 e.printStackTrace();
				}
				break;
			}
			if (string.equals(WPA_PSK))
			{
				WIFI_ACCESS_SECURITY_TYPE = WIFI_ACCESS_SECURITY_TYPE_WPA_PSK;
				try
				{
					WIFI_ACCESS_SECURITY_AUTH_WAY = (Integer) (WifiConfiguration.KeyMgmt.class.getDeclaredField(string)
							.getInt(string));
				}
				catch (Exception e)
				{
					 e.printStackTrace();
				}
				isHaveWPA_PSK = true;
			}
			if (string.equals(IEEE8021X) && isHaveWPA_PSK == false)
			{
				WIFI_ACCESS_SECURITY_TYPE = WIFI_ACCESS_SECURITY_TYPE_IEEE8021X;
				try
				{
					WIFI_ACCESS_SECURITY_AUTH_WAY = (Integer) (WifiConfiguration.KeyMgmt.class.getDeclaredField(string)
							.getInt(string));
				}
				catch (Exception e)
				{
					 e.printStackTrace();
				}
			}
		}

	}
}
