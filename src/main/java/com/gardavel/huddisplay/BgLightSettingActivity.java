/*
 * Engineering screen that shows the HUD's current brightness and backlight and sends a new
 * backlight value. onCreate registers LightReceiver for two actions. If the shared WifiNetCenter
 * from MainService is connected, onCreate also asks for the current light values, and the reply
 * broadcast fills the two text views. sendBgLight packs the type and the typed number into an
 * 8-byte payload for the set-light command, and the setting broadcast's status picks the success
 * or failure toast. The receiver registered in onCreate is unregistered in onDestroy, so the two
 * calls must stay paired.
 */
package com.gardavel.huddisplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;

/**
 * 背光设置（工程模式）：显示HUD的亮度和背光，发送2022修改背光
 */
public class BgLightSettingActivity extends Activity {

	/** 2022 的类型：背光在 2021 返回中亮度模式之后的位置（0 自动亮度，1 远近光，2 亮度，3 背光） */
	private static final int TYPE_BG_LIGHT = 3;

	/**
	 * Written only by LightReceiver; they keep their layout text until the first light-change
	 * broadcast arrives.
	 */
	private TextView light_tv, bg_light_tv;
	private EditText value_edt;
	private LightReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bglight_setting);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.bg_light_swith);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		light_tv = (TextView) findViewById(R.id.light_tv);
		bg_light_tv = (TextView) findViewById(R.id.bg_light_tv);
		value_edt = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBgLight();
			}
		});
		receiver = new LightReceiver();
		IntentFilter filter = new IntentFilter(Actions.ACTION_LIGHT_CHANGE);
		filter.addAction(Actions.ACTION_SETTING_LIGHT);
		// Registered before the request below is sent, so a quick reply broadcast cannot arrive
		// before anyone is listening.
		registerReceiver(receiver, filter);
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		// When there is no connection nothing is requested and the views keep their layout text.
		if (netCenter != null && netCenter.isConnected) {
			netCenter.sendMessageTCPPack(Cmd.CMD_GET_LIGHT, -1, null);
		}
	}

	private void sendBgLight() {
		int value;
		// Empty or non-numeric input such as "12a", or a number outside int range, throws here and
		// only shows a hint toast.
		try {
			value = Integer.parseInt(value_edt.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), R.string.input_bglight_value, Toast.LENGTH_SHORT).show();
			return;
		}
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter == null || !netCenter.isConnected) {
			Toast.makeText(getApplicationContext(), R.string.please_conn_hud, Toast.LENGTH_SHORT).show();
			return;
		}
		// Bytes 0-3 hold TYPE_BG_LIGHT and bytes 4-7 the typed value, both from
		// DataConverter.intTo4Bytes; input 50 gives type 3 followed by 50.
		byte[] data = new byte[8];
		System.arraycopy(DataConverter.intTo4Bytes(TYPE_BG_LIGHT), 0, data, 0, 4);
		System.arraycopy(DataConverter.intTo4Bytes(value), 0, data, 4, 4);
		netCenter.sendMessageTCPPack(Cmd.CMD_SET_LIGHT, -1, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class LightReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only two actions are in the filter, so any other action here is
			// ACTION_SETTING_LIGHT; status 0 means success, and a missing status defaults to -1
			// and counts as failure, while missing light extras show as 0.
			if (Actions.ACTION_LIGHT_CHANGE.equals(intent.getAction())) {
				light_tv.setText(getResources().getString(R.string.current_light) + intent.getIntExtra(Extras.EXTRA_LIGHT, 0));
				bg_light_tv.setText(getResources().getString(R.string.current_bglight) + intent.getIntExtra(Extras.EXTRA_BG_LIGHT, 0));
			} else if (intent.getIntExtra(Extras.EXTRA_STATUS, -1) == 0) {
				Toast.makeText(getApplicationContext(), R.string.setting_bg_light_succ, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.setting_bg_light_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
