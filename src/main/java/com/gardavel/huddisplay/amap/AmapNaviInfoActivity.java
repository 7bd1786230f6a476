/*
 * Keeps an AMapNaviInfoReceiver registered for the navigation broadcast action from onCreate until
 * onDestroy, so guidance is forwarded only while this activity exists.
 */
package com.gardavel.huddisplay.amap;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

public class AmapNaviInfoActivity extends Activity{

	AMapNaviInfoReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new AMapNaviInfoReceiver();
		registerReceiver(receiver, new IntentFilter(AMapNaviInfoReceiver.AUTONAVI_STANDARD_BROADCAST_SEND));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	
}
