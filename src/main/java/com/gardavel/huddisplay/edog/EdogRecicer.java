package com.gardavel.huddisplay.edog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;

/**
 * @ClassName: EdogRecicer
 * @Description: 电子眼广播接收
 *
 */
public class EdogRecicer extends BroadcastReceiver {

	/** TTS播报触发 */
	public static final String ACTION_EDOG_TTS = "action.dog.notice.tts";

	/**
	 * Static so the previous broadcast's type survives between broadcasts, even when a separate
	 * receiver instance handles each one.
	 */
	private static int lastType;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ACTION_EDOG_TTS.equals(action)) {
			String text = intent.getStringExtra("action.dog.tts.text");
			int type = intent.getIntExtra("action.dog.tts.type", -1);
			String info = intent.getStringExtra("action.dog.eye.info");
			StringBuffer sb = new StringBuffer();
			sb.append("文本：").append(text).append("\n");
			sb.append("类型：").append(type).append("\n");
			sb.append("电子眼内容：").append(info).append("\n");
			Log.d("EdogRecicer", sb.toString());

			if(type == 1){
				// 电子眼
				if (!TextUtils.isEmpty(info)) {
					// Fields are separated by '#'. Field 2 is the speed limit and field 3 is the
					// distance to the camera. An alert whose fields are not numbers is not sent.
					String[] arr = info.split("#");
					if (arr != null && arr.length >= 4) {
						byte[] data1;
						byte[] data2;
						try {
							data1 = DataConverter.intTo4Bytes(Integer.parseInt(arr[2]));//限速
							data2 = DataConverter.intTo4Bytes(Integer.parseInt(arr[3]));//电子眼与用户间距离
						} catch (NumberFormatException e) {
							e.printStackTrace();
							return;
						}
						// The payload is 8 bytes: the limit in bytes 0–3 and the distance in bytes
						// 4–7, in the byte order intTo4Bytes produces.
						byte[] data = new byte[8];
						System.arraycopy(data1, 0, data, 0, data1.length);
						System.arraycopy(data2, 0, data, 4, data2.length);

						WifiNetCenter netCenter = MainService.getWifiNetCenter();
						if (netCenter != null) {
							if (netCenter.isConnected) {
								// orderID, orderCode, data
								netCenter.sendMessageTCPPack(Cmd.CMD_SEND_EDOG, 0x0000, data);
							}
						}
					}
				}
			}else if(type == 3){
				// 撤销电子眼
				if (lastType == 1) {
					// The clear command goes out only if the previous broadcast was a camera
					// alert, so repeated type-3 broadcasts send it once.
					WifiNetCenter netCenter = MainService.getWifiNetCenter();
					if (netCenter != null) {
						if (netCenter.isConnected) {
							// orderID, orderCode, data
							netCenter.sendMessageTCPPack(Cmd.CMD_SEND_EDOG, 0x0001, null);
						}
					}
				}
			}

			// Only alerts and clears are stored, so another voice prompt between an alert and its
			// clear does not suppress the clear.
			if (type == 1 || type == 3) {
				lastType = type;
			}
		}
	}

}
