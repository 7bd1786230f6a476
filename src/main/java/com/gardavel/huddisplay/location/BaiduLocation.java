/*
 * Wraps the Baidu location SDK as a lazily created singleton that caches the last accepted
 * latitude, longitude and trimmed city name as strings for the getters. startLocation builds a
 * client, registers a listener, applies the options and starts it. Each accepted fix updates the
 * cache, broadcasts ACTION_LOCATION_CHANGE and, when MainService's static WiFi link is connected,
 * sends the speed over it. stopLocation stops the client created last.
 */
package com.gardavel.huddisplay.location;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;

public class BaiduLocation {
	
	private static BaiduLocation instance;
	LocationClient mLocationClient;
	
	/**
	 * All three stay null until the first accepted fix; city keeps its old value when a fix has no
	 * city name.
	 */
	String city = null;
	String lat = null;
	String lon = null;
	
	public String getCity() {
		return city;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
	
	private BaiduLocation(){};
	
	public static BaiduLocation getInstance(){
		if(instance == null){
			instance = new BaiduLocation();
		}
		
		return instance;
	}
	
	public void startLocation(boolean isOneTimes){
		mLocationClient = new LocationClient(App.getApp()); 
		mLocationClient.registerLocationListener( new BDLocationListener() {
			boolean flag = false;
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only these three location type codes count as usable; any other fix is dropped
				// without touching the cache or sending anything.
				if (location.getLocType() == 61 || location.getLocType() == 161 || location.getLocType() == 66) {
					lat = String.valueOf(location.getLatitude());
					lon = String.valueOf(location.getLongitude());
					String ct = location.getCity();
					if (!TextUtils.isEmpty(ct)) {
						// For example, a name ending in the one-character 市 loses that character,
						// and one ending in the three-character 自治州 loses all three.
						if(ct.endsWith("市")){
							city = ct.substring(0, ct.length()-1);
						}else if(ct.endsWith("自治州")){
							city = ct.substring(0, ct.length()-3);
						}else{
							city = ct;
						}
					}
					App.getApp().sendBroadcast(new Intent(Actions.ACTION_LOCATION_CHANGE));					
					WifiNetCenter netCenter = MainService
							.getWifiNetCenter();
					if ((netCenter != null) && netCenter.isConnected ) {
						// Speed is truncated to an int, so 37.8 is sent as 37; the second argument
						// is always 0.
						netCenter.sendIntMessageTCPPack(
								Cmd.CMD_GPS_INFO,
								0, (int) location.getSpeed());
					}
				}
			}

		});		
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);		
		option.setCoorType("bd09ll");		
		// 0 asks for a single fix, which is how MainService starts it; otherwise the SDK reports
		// every 1000 ms.
		option.setScanSpan(isOneTimes?0:1000);		
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);		 
		option.SetIgnoreCacheException(false);	 
		option.setEnableSimulateGps(false);
		
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	public void stopLocation(){
		if(mLocationClient != null) mLocationClient.stop();
	}

}
