/*
 * Sends a new hotspot name and password to the HUD and waits for its answer. modWifiap checks both
 * fields and the connection, then encodes both strings as GB2312. It sends them with the
 * modify-hotspot command, keeps them in the static SSID and preShareKey, and shows the modal
 * progress dialog. ModWifiapReceiver closes that dialog when the status broadcast comes and toasts
 * success for status 0, failure otherwise. onDestroy unregisters the receiver and also closes the
 * dialog, so leaving early never leaves it on screen.
 */
package com.gardavel.huddisplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.view.ProgressDialog;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;

import java.io.UnsupportedEncodingException;

/**
 * 修改热点名称和密码，同步到HUD（2013），HUD返回2014后重建热点
 */
public class ModWifiapActivity extends Activity {

	/** 正在同步到HUD的热点名称和密码，HUD确认后由 TCPMsgReceiver 保存 */
	public static String SSID;
	public static String preShareKey;

	private EditText ssid_edt, psw_edt;
	private ModWifiapReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modwifiap);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.mod_wifi_ap);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ssid_edt = (EditText) findViewById(R.id.editText1);
		psw_edt = (EditText) findViewById(R.id.editText2);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so a field holding only spaces counts as empty and edge
				// spaces are never sent.
				modWifiap(ssid_edt.getText().toString().trim(), psw_edt.getText().toString().trim());
			}
		});
		receiver = new ModWifiapReceiver();
		registerReceiver(receiver, new IntentFilter(Actions.ACTION_MOD_WIFIAP_STATUS));
	}

	private void modWifiap(String ssid, String key) {
		if (TextUtils.isEmpty(ssid)) {
			Toast.makeText(getApplicationContext(), R.string.please_input_wifi_ssid, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(getApplicationContext(), R.string.please_input_wifi_psw, Toast.LENGTH_SHORT).show();
			return;
		}
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter == null || !netCenter.isConnected) {
			Toast.makeText(getApplicationContext(), R.string.please_conn_hud, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// 数据格式：名称长度(4) + 密码长度(4) + 名称 + 密码
			byte[] ssidData = ssid.getBytes("gb2312");
			byte[] keyData = key.getBytes("gb2312");
			// Lengths are encoded byte counts, not character counts: a 4-character Chinese name is
			// 8 bytes in GB2312, so with an 8-byte ASCII password the buffer is 8 + 8 + 8 = 24
			// bytes, name at offset 8 and password at 16.
			byte[] dataBuffer = new byte[ssidData.length + keyData.length + 8];
			System.arraycopy(DataConverter.intTo4Bytes(ssidData.length), 0, dataBuffer, 0, 4);
			System.arraycopy(DataConverter.intTo4Bytes(keyData.length), 0, dataBuffer, 4, 4);
			System.arraycopy(ssidData, 0, dataBuffer, 8, ssidData.length);
			System.arraycopy(keyData, 0, dataBuffer, 8 + ssidData.length, keyData.length);
			// Set only after encoding succeeded and before sending, so the values are in place by
			// the time the reply is handled.
			SSID = ssid;
			preShareKey = key;
			ProgressDialog.showProgress(this, getResources().getString(R.string.modificationing));
			netCenter.sendMessageTCPPack(Cmd.CMD_MOD_WIFIAP, -1, dataBuffer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		ProgressDialog.closeProgress();
	}

	class ModWifiapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closed for every status, so the dialog never outlives the reply.
			ProgressDialog.closeProgress();
			if (intent.getIntExtra(Extras.EXTRA_STATUS, -1) == 0) {
				Toast.makeText(getApplicationContext(), R.string.mod_wif_ap_succ, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.mod_wif_ap_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
