/*
 * Reads frames from one display's TCP socket on its own thread and acts on the commands inside.
 * run checks head bytes, header CRC, version and data CRC, reading more from the stream until the
 * payload is complete, then hands payloads of six bytes or more to parserData. parserData reads
 * the command and turns each reply into a broadcast, net center state or an UpdateCallback call. A
 * 30-second deadline on a main-looper handler is restarted by handshake, firmware-update and
 * time-sync replies; when it expires, or reading fails, a disconnect broadcast goes out unless
 * isSendDisconnectBroadcast was cleared.
 */
package com.gardavel.huddisplay.wifi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gardavel.huddisplay.ModWifiapActivity;
import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.utils.Constants;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.ByteHexUtils;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataChecker;
import com.gardavel.huddisplay.wifi.utils.DataConverter;
import com.gardavel.huddisplay.wifi.utils.DataPackgeDefine;
import com.gardavel.huddisplay.wifiap.WifiAPManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TCPMsgReceiver extends Thread {
	private Socket socket;
	private InputStream in;
	private boolean isClose;
	/**
	 * Starts at 150 bytes and is enlarged in run when a packet needs more; it is never shrunk.
	 */
	private byte[] buffer = new byte[150];
	private UpdateCallback updateCallback;
	private String ip;
	/**
	 * Cleared by TCPServerSocketThread before it replaces this receiver, so the replaced
	 * connection raises no disconnect broadcast.
	 */
	public boolean isSendDisconnectBroadcast = true;

	public TCPMsgReceiver(Socket socket, String ip) {
		this.ip = ip;
		this.socket = socket;
		try {
			this.in = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isClose = false;
	}

	public void setUpdateCallback(UpdateCallback updateCallback) {
		this.updateCallback = updateCallback;
	}

	/**
	 * Sends the handshake command through the net center 5 seconds after the call, on a new Timer
	 * thread; the display's ack is handled in parserData.
	 */
	public void sendHandshakeCmd() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if (netCenter != null) {
					netCenter.sendMessageTCPPack(Cmd.CMD_HANDSHAKE, -1, null);
				}
			}
		}, 5000);
	}

	@Override
	public void run() {
		Log.i(TCPMsgReceiver.class.getName(), "run method invoke");
		while (!isClose) {
			try {
				if (in != null) {
					Log.i(TCPMsgReceiver.class.getName(),
							"start recerve data");
					// Blocks until data arrives; at end of stream it returns -1, and the log line
					// below then throws on the negative length, ending the loop through the catch.
					int len = in.read(buffer);
					Log.i(TCPMsgReceiver.class.getName(), "read buffer len:"
							+ len);
					Log.i(TCPMsgReceiver.class.getName(), "read buffer data:"
							+ new String(buffer, 0, len));
					// Converts the whole buffer, not only the len bytes just read.
					String hexBytes = ByteHexUtils.bytes2hex(buffer);
					Log.i(TCPMsgReceiver.class.getName(), "receiver bytes :"
							+ hexBytes);
					if (len >= 2) {
						if (buffer[0] == DataPackgeDefine.HEAD_CHAR_1 && buffer[1] == DataPackgeDefine.HEAD_CHAR_2) {
							// 11 bytes is the full header: ten fields plus their CRC byte at index
							// 10.
							if (len >= 11) {
								// Checks bytes 0 to 9 against the CRC byte at index 10; a mismatch
								// drops the read without an error.
								boolean isComplete = DataChecker
										.checkDataIsComplete(buffer, 0, 2 + 1
												+ 1 + 4 + 2, buffer[2 + 1 + 1
												+ 4 + 2]);
								if (isComplete) {
									int offset = 2;
									byte byVersion = buffer[offset];
									offset += 1;
									if (byVersion == DataPackgeDefine.VERSION_CHAR) {
										byte bySeq = buffer[offset];
										offset += 1;
										byte[] byReserveData = new byte[4];
										System.arraycopy(buffer, offset,
												byReserveData, 0, 4);
										offset += 4;
										// Masked to 0..65535 so a length with the top bit set is
										// not negative.
										int dataLegnth = DataConverter
												.getShort(buffer, offset) & 0xFFFF;
										offset += 2;
										// Skips the header CRC byte, so offset is 11, where the
										// payload starts.
										offset += 1;
										byte[] data = null;
										if (dataLegnth != 0) {
											// The payload may come in several reads, or be longer than the
											// buffer: read the rest of the packet before checking it.
											int packetLength = 11 + dataLegnth + 1 + 1;
											if (buffer.length < packetLength) {
												buffer = Arrays.copyOf(buffer, packetLength);
											}
											// Reads only what the packet still lacks; bytes beyond
											// the packet that came in the first read are not kept,
											// as the next pass reads from index 0.
											while (len < packetLength) {
												int more = in.read(buffer, len, packetLength - len);
												if (more < 0) {
													throw new IOException("stream closed");
												}
												len += more;
											}
											isComplete = DataChecker
													.checkDataIsComplete(
															buffer,
															11,
															11 + dataLegnth,
															buffer[11
																	+ dataLegnth]);
											if (isComplete) {
												data = new byte[dataLegnth];
												System.arraycopy(buffer,
														offset, data, 0,
														dataLegnth);
											} else {
												// A payload CRC mismatch drops the packet and waits
												// for the next read.
												continue;
											}
										}

										// Empty or shorter payloads are skipped, so parserData
										// gets a non-null array holding at least the three 2-byte
										// fields.
										if (dataLegnth >= 6) { // cmd +
																// datalength
																// min 4 +2
											parserData(data);
										}
									}
								}
							}

						}
					}
				} else {
					Log.i(TCPMsgReceiver.class.getName(),
							"inputstream is null");
				}
			} catch (Exception e) {
				// Any exception, from the socket or from parsing a payload, ends this receiver;
				// the broadcast is skipped when the server thread has already replaced it.
				Log.e("huddisplay", "TCPMsgReceiver inputstream IOException");
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if (netCenter != null) {
					if (isSendDisconnectBroadcast) {
						netCenter.sendDisconnectedHUDBroadcast();
					}
				}
				break;
			}
		}
	}

	/**
	 * Payload layout matches DataPackegeFactory.makeDataSeg: command at 0, type at 2, length at 4
	 * and values from 6; offset jumps straight to 4, skipping the type.
	 */
	private void parserData(byte[] data) {
		int offset = 0;
		short cmd = DataConverter.getShort(data, offset);
		offset += 4;
		short dLen = DataConverter.getShort(data, offset);
		offset += 2;
		if (cmd == Cmd.CMD_HANDSHAKE_ACK) {
			String verson = new String(data, offset, dLen);
			Log.i("huddisplay", "Receive TCP CMD:" + cmd + " DataLength:"
					+ dLen + " Data:" + verson);
			if (App.getApp() != null) {
				Intent intent = new Intent(
						Actions.ACTION_WIFI_CONNECT);
				intent.putExtra(Extras.EXTRA_IP, ip);
				intent.putExtra(Extras.EXTRA_VERSON,
						verson);
				App.getApp().sendBroadcast(intent);
			}
			WifiNetCenter netCenter = MainService.getWifiNetCenter();
			if (netCenter != null) {
				netCenter.isConnected = true;
				netCenter.hudIP = ip;
				netCenter.hudVerson = verson;
				// Picks image size and device type from the version prefix; an empty version
				// leaves both unchanged.
				if (!TextUtils.isEmpty(verson)) {
					String ver = verson.trim();
					if (ver.startsWith("HUD_C3")) {
						Constants.BigImageSize.setLittleScreenImageSize();
						netCenter.deviceType = "C3";
					} else if (ver.startsWith("HUD_D5")) {
						Constants.BigImageSize.setBigScreenImageSize();
						netCenter.deviceType = "D5";
					} else if (ver.startsWith("HUD_Q2")) {
						Constants.BigImageSize.setBigScreenImageSize();
						netCenter.deviceType = "Q2";
					} else {
						Constants.BigImageSize.setBigScreenImageSize();
						netCenter.deviceType = "";
					}
				}
			}
			// A successful handshake starts time sync and the first heartbeat deadline.
			MainService.startSynTimes();
			startCheckHeartIsTimeout();
		} else if (cmd == Cmd.CMD_MOD_WIFIAP_ISSUCC) { // 设置wifiAP返回
			// Replies shorter than four bytes are ignored, with no broadcast.
			if (dLen >= 4) {
				int status = DataConverter.getInt(data, offset);
				Log.i("huddisplay", "Receive TCP CMD:" + cmd + " DataLength:"
						+ dLen + " Data:" + status);
				// Status 0 is success: the phone sends the exit command three times, brings up its
				// access point with the SSID and key held by ModWifiapActivity, and stores them as
				// both current and old values.
				if (status == 0) {
					WifiNetCenter netCenter = MainService.getWifiNetCenter();
					if (netCenter != null && netCenter.isConnected) {
						netCenter.sendMessageTCPPack(Cmd.CMD_EXIT_CONN, -1, null);
						netCenter.sendMessageTCPPack(Cmd.CMD_EXIT_CONN, -1, null);
						netCenter.sendMessageTCPPack(Cmd.CMD_EXIT_CONN, -1, null);
					}
					WifiAPManager.getInstance().createWifiAP(
							ModWifiapActivity.SSID,
							ModWifiapActivity.preShareKey);
					ConfigurationData.saveSpDataString(App.getApp(),
							ConfigurationData.SYS_NOW_SSID, ModWifiapActivity.SSID);
					ConfigurationData.saveSpDataString(App.getApp(),
							ConfigurationData.SYS_NOW_PRESHAREKEY, ModWifiapActivity.preShareKey);

					ConfigurationData.saveSpDataString(App.getApp(),
							ConfigurationData.SYS_OLD_SSID, ModWifiapActivity.SSID);
					ConfigurationData.saveSpDataString(App.getApp(),
							ConfigurationData.SYS_OLD_PRESHAREKEY, ModWifiapActivity.preShareKey);
				}
				if (App.getApp() != null) {
					Intent intent = new Intent(
							Actions.ACTION_MOD_WIFIAP_STATUS);
					intent.putExtra(Extras.EXTRA_STATUS,
							status);
					App.getApp().sendBroadcast(intent);
				}
			}

		} else if (cmd == Cmd.CMD_SET_RPM_RESULT) { // 设置转速返回
			// No length check is made here before reading the 4-byte status at offset 6.
			int status = DataConverter.getInt(data, offset);
			if (App.getApp() != null) {
				Intent intent = new Intent(
						Actions.ACTION_SET_RPM);
				intent.putExtra(Extras.EXTRA_STATUS, status);
				App.getApp().sendBroadcast(intent);
			}
		} else if (cmd == Cmd.CMD_GET_RPM_RESULT) { // 获取转速
			int status = DataConverter.getInt(data, offset);
			if (App.getApp() != null) {
				Intent intent = new Intent(
						Actions.ACTION_GET_RPM);
				intent.putExtra(Extras.EXTRA_STATUS, status);
				App.getApp().sendBroadcast(intent);
			}
		} else if (cmd == Cmd.CMD_GET_LIGHT_CBK) { // 获取亮度信息
			// Five 4-byte values at offsets 6, 10, 14, 18 and 22, so this reads 26 bytes of
			// payload.
			int mode = DataConverter.getInt(data, offset);
			offset += 4;
			int autoLight = DataConverter.getInt(data, offset);
			offset += 4;
			int hmLight = DataConverter.getInt(data, offset);
			offset += 4;
			int light = DataConverter.getInt(data, offset);
			offset += 4;
			int bglight = DataConverter.getInt(data, offset);
			if (App.getApp() != null) {
				Intent intent = new Intent(
						Actions.ACTION_LIGHT_CHANGE);
				intent.putExtra(
						Extras.EXTRA_LIGHT_MODE,
						mode);
				intent.putExtra(
						Extras.EXTRA_AUTO_LIGHT_VALUE,
						autoLight);
				intent.putExtra(
						Extras.EXTRA_HM_LIGHT_VALUE,
						hmLight);
				intent.putExtra(
						Extras.EXTRA_LIGHT,
						light);
				intent.putExtra(
						Extras.EXTRA_BG_LIGHT, bglight);
				App.getApp().sendBroadcast(intent);
			}
		} else if (cmd == Cmd.CMD_SET_LIGHT_CBK) { // 保存修改的设置
			int status = DataConverter.getInt(data, offset);
			if (App.getApp() != null) {
				Intent intent = new Intent(
						Actions.ACTION_SETTING_LIGHT);
				intent.putExtra(Extras.EXTRA_STATUS, status);
				App.getApp().sendBroadcast(intent);
			}
		} else if (cmd == Cmd.CMD_START_UPDATE_MCU_CBK || cmd == Cmd.CMD_END_UPDATE_MCU_CBK) { // 返回固件更新状态
			int status = DataConverter.getInt(data, offset);
			if (updateCallback != null) {
				updateCallback.callback(cmd, status);
			}
			// Update replies also count as heartbeats, restarting the 30-second deadline.
			startCheckHeartIsTimeout();
		} else if (cmd == Cmd.CMD_SEND_UPDATE_MCU_DATA_CBK) { // 更新状态回调
			// Reads the status at index 10, four bytes into the values, not at offset 6.
			int status = DataConverter.getInt(data, 10);
			if (updateCallback != null) {
				updateCallback.callback(cmd, status);
			}
			startCheckHeartIsTimeout();
		} else if (cmd == Cmd.CMD_SYN_TIME_CBK) {
			startCheckHeartIsTimeout();
		} else if (cmd == Cmd.CMD_END_NAVIGATION_CBK) {
			Log.e("huddisplay", "Receive end navigation callback!!!!");
		}
	}

	/**
	 * Runs on the main looper, so the timeout broadcast is sent from the main thread; message 0 is
	 * the heartbeat deadline.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Log.e("huddisplay", "heart pack timeout 30s send disconnet broadcast");
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if (netCenter != null) {
					if (isSendDisconnectBroadcast) {
						netCenter.sendDisconnectedHUDBroadcast();
					}
				}
			}
		}
	};

	private void startCheckHeartIsTimeout() {
		// Removing the pending message first makes a sliding deadline: each call pushes the
		// timeout 30 seconds past the latest reply.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 30000);
	}

	public void close() {
		// The loop checks the flag only between reads, so a thread blocked in read keeps waiting
		// until data arrives or the socket closes.
		isClose = true;
		mHandler.removeMessages(0);
	}
}
