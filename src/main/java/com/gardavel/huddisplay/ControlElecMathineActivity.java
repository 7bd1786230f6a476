/*
 * Engineering screen with three buttons that send the motor-control command with a fixed action
 * code: 1 for button1, 2 for button2, 0 for button3. Each click looks up the shared WifiNetCenter
 * at that moment, so a connection made after the screen opened is still used.
 */
package com.gardavel.huddisplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;

/**
 * 控制电机（工程模式）：上升 1、下降 2、停止 0
 */
public class ControlElecMathineActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_elec_mathine_setting);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.control_elec_mathine);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setAction(R.id.button1, 1);
		setAction(R.id.button2, 2);
		setAction(R.id.button3, 0);
	}

	/**
	 * The action code becomes the 4-byte payload from DataConverter.intTo4Bytes; with no center or
	 * no connection only a toast is shown and nothing is sent later.
	 */
	private void setAction(int buttonId, final int action) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if (netCenter != null && netCenter.isConnected) {
					netCenter.sendMessageTCPPack(Cmd.CMD_CONTROLLER_ELEC_MACHINE, -1, DataConverter.intTo4Bytes(action));
				} else {
					Toast.makeText(getApplicationContext(), R.string.please_conn_hud, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
