/*
 * Plain holder for a hotspot SSID and pre-shared key, filled by WifiAccessPoint.getNetworkSSID.
 */
package com.gardavel.huddisplay.wifiap;

public class WifiApConfig
{
	public String SSID;
	public String psw;
}
