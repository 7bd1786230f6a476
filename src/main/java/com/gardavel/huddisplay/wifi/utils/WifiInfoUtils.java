package com.gardavel.huddisplay.wifi.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 热点客户端信息
 */
public class WifiInfoUtils {

	/** 系统的 ARP 表 */
	private static final String ARP_TABLE = "/proc/net/arp";

	/**
	 * 从 ARP 表中查找该 IP 的 MAC 地址
	 * @return MAC 地址，没有记录时为 null
	 */
	public static String getWifiMacAddress(String ip) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(ARP_TABLE));
			String line;
			// 格式：IP address  HW type  Flags  HW address  Mask  Device
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length >= 4 && fields[0].equals(ip) && fields[3].matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")
						&& !"00:00:00:00:00:00".equals(fields[3])) {
					return fields[3];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
