/*
 * Drives the device's Wi-Fi hotspot by reflecting on WifiManager's hidden methods getWifiApState,
 * getWifiApConfiguration and setWifiApEnabled. createWifiAp builds the config field from the
 * current system configuration, the SSID, and the security type chosen by WifiSecurityManager.
 * setWifiApEnabled later hands that same field to the system, so createWifiAp must run before
 * enabling. Devices whose manufacturer or model mentions HTC get the SSID and key written into a
 * private profile object instead.
 */
package com.gardavel.huddisplay.wifiap;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiAccessPoint
{

	private WifiManager mWifiManager;

	/**
	 * Built by createWifiAp and consumed by setWifiApEnabled; it is null for a fresh instance and
	 * reset to null at the start of each createWifiAp.
	 */
	private WifiConfiguration config;

	/**
	 * The five WIFI_AP_STATE values are compared with the int returned by the reflected
	 * getWifiApState; FAILED also stands for any reflection failure.
	 */
	public static int WIFI_AP_STATE_DISABLING = 10;

	public static int WIFI_AP_STATE_DISABLED = 11;

	public static int WIFI_AP_STATE_ENABLING = 12;

	public static int WIFI_AP_STATE_ENABLED = 13;

	public static int WIFI_AP_STATE_FAILED = 14;

	public WifiAccessPoint(Context context)
	{
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	private int setWifiApStateFieldValue()
	{
		return 0;
	}

	/**
	 * Only prepares config for the next setWifiApEnabled call and does not start the AP. Returns
	 * FAIL if reading the current config, the SSID step or the WPA2 or WPA key step fails. Results of the
	 * security steps are otherwise ignored.
	 */
	public int createWifiAp(boolean isSetSecurity, String SSID, String password)
	{
		if (setWifiApStateFieldValue() == -1)
			return ErrorCode.FAIL;
		config = null;
		if (getWifiApState() == WIFI_AP_STATE_ENABLED)
		{
			setWifiApEnabled(false);
		}
		// Recomputes the static security type and key-management index that the branches below
		// read.
		WifiSecurityManager.setSupportSecurityType();
		// Starts from the system's current hotspot configuration: a reflection failure aborts with
		// FAIL, while a null result falls back to an empty configuration.
		try
		{
			Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			config = (WifiConfiguration) method.invoke(mWifiManager);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return ErrorCode.FAIL;
		}
		if (config == null)
			config = new WifiConfiguration();
		// Clearing all five bitsets keeps security flags from the old configuration from mixing
		// with the new ones.
		clearWifiApConfiguration(config);
		int isSuccess = setWifiApSSID(SSID, config);
		if (isSuccess == -1)
		{
			return ErrorCode.FAIL;
		}
		else
		{
			// When the stored type matches none of the three branches, for example -1 after
			// WifiSecurityManager.init with no later match, only the SSID is set.
			if (isSetSecurity)
			{
				// The WPA2 and WPA branches store the password. The IEEE8021X branch sets ciphers
				// without a key.
				if (WifiSecurityManager.WIFI_ACCESS_SECURITY_TYPE == WifiSecurityManager.WIFI_ACCESS_SECURITY_TYPE_WPA2_PSK)
				{
					isSuccess = setWifiApKey(password, config);
					if (isSuccess == -1)
						return ErrorCode.FAIL;

					isSuccess = setWifiSecurityConfigToWAP2(config);

				}
				else if (WifiSecurityManager.WIFI_ACCESS_SECURITY_TYPE == WifiSecurityManager.WIFI_ACCESS_SECURITY_TYPE_WPA_PSK)
				{
					isSuccess = setWifiApKey(password, config);
					if (isSuccess == -1)
						return ErrorCode.FAIL;

					isSuccess = setWifiSecurityConfigToWAP(config);
				}
				else if (WifiSecurityManager.WIFI_ACCESS_SECURITY_TYPE == WifiSecurityManager.WIFI_ACCESS_SECURITY_TYPE_IEEE8021X)
				{
					isSuccess = setWifiSecurityConfigToWEP(config);
				}
			}
			else
			{

				// Without security the hotspot gets a WEP key of just two quote characters and
				// open key management, and hiddenSSID becomes true, overriding the false written
				// by setWifiApSSID.
				config.wepKeys[0] = "\"" + "" + "\"";
				config.hiddenSSID = true;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.wepTxKeyIndex = 0;
			}

		}
		return ErrorCode.SUCCESS;
	}

	/**
	 * Marks open authentication, TKIP group and pairwise ciphers, the Protocol.WPA flag, and the
	 * key-management index found by WifiSecurityManager; these setters fail only on a null config,
	 * which createWifiAp never passes.
	 */
	private int setWifiSecurityConfigToWAP2(WifiConfiguration config)
	{
		if (config == null)
			return ErrorCode.FAIL;
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedKeyManagement.set(WifiSecurityManager.WIFI_ACCESS_SECURITY_AUTH_WAY);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA); // 表示WPA
		return ErrorCode.SUCCESS;
	}

	/**
	 * Like the setter above, but allows both TKIP and CCMP for group and pairwise ciphers.
	 */
	private int setWifiSecurityConfigToWAP(WifiConfiguration config)
	{
		if (config == null)
			return ErrorCode.FAIL;
		config.allowedKeyManagement.set(WifiSecurityManager.WIFI_ACCESS_SECURITY_AUTH_WAY);
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		return ErrorCode.SUCCESS;
	}

	/**
	 * Uses shared-key authentication and a WEP104 group cipher, with no key set.
	 */
	private int setWifiSecurityConfigToWEP(WifiConfiguration config)
	{
		if (config == null)
			return ErrorCode.FAIL;
		config.allowedKeyManagement.set(WifiSecurityManager.WIFI_ACCESS_SECURITY_AUTH_WAY);
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		return ErrorCode.SUCCESS;
	}

	private void clearWifiApConfiguration(WifiConfiguration config)
	{
		if (config != null)
		{
			config.allowedAuthAlgorithms.clear();
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();
		}
	}

	/**
	 * Returns 0 on success and -1 for a null config or an HTC reflection failure; on HTC devices
	 * config.SSID is left unchanged and the name goes only into the private profile.
	 */
	private int setWifiApSSID(String SSID, WifiConfiguration config)
	{
		if (config != null)
		{
			int ret = 0;
			String model = Build.MODEL;
			String manuf = Build.MANUFACTURER;
			if (manuf.equals("HTC") || manuf.contains("htc") || manuf.contains("HTC") || model.contains("HTC") || model.contains("htc"))
			{
				ret = setApSSIDForHtcDevice(SSID, config);
			}
			else
			{
				config.SSID = SSID;
				config.hiddenSSID = false;
			}
			return ret;
		}
		else
		{
			return -1;
		}

	}

	/**
	 * Same HTC split as setWifiApSSID; on other devices the password goes into preSharedKey
	 * unchanged.
	 */
	private int setWifiApKey(String password, WifiConfiguration config)
	{
		if (config != null)
		{
			int ret = 0;
			String model = Build.MODEL;
			String manuf = Build.MANUFACTURER;
			if (manuf.equals("HTC") || manuf.contains("htc") || manuf.contains("HTC") || model.contains("HTC") || model.contains("htc"))
			{
				ret = setApKeyForHtcDevice(password, config);
			}
			else
			{
				config.preSharedKey = password;
			}
			return ret;
		}
		else
		{
			return -1;
		}

	}

	private int setApKeyForHtcDevice(String password, WifiConfiguration config)
	{
		Object mWifiApProfile = null;
		Field wifiApProfileField;
		int ret = 0;
		try
		{
			wifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			wifiApProfileField.setAccessible(true);
			mWifiApProfile = wifiApProfileField.get(config);
			wifiApProfileField.setAccessible(false);
			// If mWifiApProfile exists but holds null, nothing is written and 0 is still returned;
			// a missing field throws and yields -1.
			if (null != mWifiApProfile)
			{
				Field keyField = mWifiApProfile.getClass().getDeclaredField("key");
				keyField.setAccessible(true);
				keyField.set(mWifiApProfile, password);
				keyField.setAccessible(false);
			}

		}
		catch (Exception e)
		{
			ret = -1;
		}
		return ret;
	}

	private int setApSSIDForHtcDevice(String SSID, WifiConfiguration config)
	{
		Object mWifiApProfile = null;
		Field wifiApProfileField;
		int ret = 0;
		try
		{
			wifiApProfileField = WifiConfiguration.class.getDeclaredField("mWifiApProfile");
			wifiApProfileField.setAccessible(true);
			mWifiApProfile = wifiApProfileField.get(config);
			wifiApProfileField.setAccessible(false);

			if (null != mWifiApProfile)
			{
				Field enableDhcpField = mWifiApProfile.getClass().getDeclaredField("dhcpEnable");
				enableDhcpField.setAccessible(true);
				// Besides the SSID, the profile gets dhcpEnable set to 1 and hiddenSSID set to
				// false.
				enableDhcpField.setInt(mWifiApProfile, 1);
				enableDhcpField.setAccessible(false);
				Field SSIDField = mWifiApProfile.getClass().getDeclaredField("SSID");
				SSIDField.setAccessible(true);
				SSIDField.set(mWifiApProfile, SSID);
				SSIDField.setAccessible(false);
				Field hiddenSSIDField = mWifiApProfile.getClass().getDeclaredField("hiddenSSID");
				hiddenSSIDField.setAccessible(true);
				hiddenSSIDField.set(mWifiApProfile, false);
				hiddenSSIDField.setAccessible(false);

			}

		}
		catch (Exception e)
		{
			ret = -1;
		}
		return ret;
	}

	public int getWifiApState()
	{
		if (null != mWifiManager)
		{
			Method method_int_isWifiApEnabled;
			// Any reflection failure, including a device without this hidden method, is reported
			// as WIFI_AP_STATE_FAILED, and so is a null manager.
			try
			{
				method_int_isWifiApEnabled = mWifiManager.getClass().getMethod("getWifiApState");
				return ((Integer) method_int_isWifiApEnabled.invoke(mWifiManager)).intValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return WIFI_AP_STATE_FAILED;
			}
		}
		return WIFI_AP_STATE_FAILED;
	}

	public boolean setWifiApEnabled(boolean enabled)
	{

		if (null != mWifiManager)
		{
			// Client Wi-Fi is switched off before every call, even when disabling the hotspot, so
			// openWifi turns it back on afterwards.
			mWifiManager.setWifiEnabled(false);
			Method method;
			try
			{
				method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
				// Passes the config field, which is null unless createWifiAp has filled it; any
				// caught exception leads to false.
				return ((Boolean) method.invoke(mWifiManager, config, enabled)).booleanValue();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.getTargetException().printStackTrace();
			}
		}
		return false;
	}

	public boolean setWifiEnabled(boolean enabled)
	{
		return mWifiManager.setWifiEnabled(enabled);
	}

	public WifiApConfig getNetworkSSID()
	{
		Method method = null;
		try
		{
			// Reads the system's current hotspot configuration, not the config field. Any failure,
			// including a null result whose SSID read throws, ends in the catch and returns null.
			method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
			method.setAccessible(true);
			WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);
			WifiApConfig apConfig = new WifiApConfig();
			apConfig.SSID = config.SSID;
			apConfig.psw = config.preSharedKey;
			return apConfig;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
