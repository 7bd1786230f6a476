/*
 * Runs the settings screen for a HUD device linked over Wi-Fi. It shows the serial number,
 * firmware version, hotspot SSID, app version, navigation app, RPM display switch and brightness,
 * and sends changes to the device through the WifiNetCenter held by MainService. Each device
 * command is sent only after checking that this center exists and is connected. onCreate fills the
 * views, shows cached values, registers a broadcast receiver and sets up the update rows. Replies
 * from the service arrive as broadcasts and refresh the screen. A Handler polls brightness while
 * connected, and onDestroy undoes the polling and both registrations made in onCreate.
 */
package com.gardavel.huddisplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.update.DownloadFileInfo;
import com.gardavel.huddisplay.update.Update;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.utils.Constants.ServiceRunningType;
import com.gardavel.huddisplay.utils.Constants;
import com.gardavel.huddisplay.utils.NetWorkUtils;
import com.gardavel.huddisplay.utils.Utils;
import com.gardavel.huddisplay.view.CustomDialog;
import com.gardavel.huddisplay.view.ProgressDialog;
import com.gardavel.huddisplay.view.SelectListDialog;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;
import com.gardavel.huddisplay.wifiap.WifiAPManager;

import java.util.ArrayList;

public class SettingsActivity extends Activity implements SeekBar.OnSeekBarChangeListener, OnMapPackageChange{

	/**
	 * Its range is fixed to 0..10 in initViews, and each step stands for 10 units of the
	 * brightness value the device uses.
	 */
	private SeekBar light_seek_bar;
	private TextView device_sn_tv;
	private TextView navi_eg_tv;
	private TextView conn_count_tv;
	private TextView os_verson_tv;
	private TextView rpm_swith_tv;
	private TextView wifi_name_tv;
	private TextView app_verson_tv;
	private TextView light_tv;
	private TextView rpm_name_tv;
	private TextView os_verson_name_tv;
	private TextView has_new_mcu_tv;
	private TextView has_new_app_tv;
	
	private View test_layout;
	
	private MyWifiapReceiver receiver;
	private SelectListDialog naviEgDialog;
	
	/**
	 * Holds the RPM dialog position chosen by the user until the ACTION_SET_RPM reply arrives. The
	 * receiver saves and shows this value only when that reply reports success.
	 */
	private int currentValue;
	private SelectListDialog rpmDialog;
	private View rpm_swith_rl;
	/**
	 * Last brightness step known on both sides, which is the device value divided by 10.
	 * onProgressChanged compares against it, so a progress change that equals it sends nothing.
	 */
	private int curAutoLight;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 asks the device for its brightness and then schedules itself again 2000 ms
			// later. The loop ends as soon as a tick finds no connected center, or when onDestroy
			// removes the message.
			if(msg.what == 1){
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if(netCenter!=null&&netCenter.isConnected){
					netCenter.sendMessageTCPPack(Cmd.CMD_GET_LIGHT, -1, null);
					sendEmptyMessageDelayed(1, 2000);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Views must be looked up before initData and initVersonChecked touch them. initData runs
		// first, so when it builds the version text, has_new_app_tv still has the visibility set
		// in the layout.
		initViews();
		initData();
		initReceiver();
		initVersonChecked();
		// This is paired with the unregister in onDestroy. Map package changes redraw the
		// navigation row through onPackageChange.
		App.getApp().regeistOnMapPackageChange(this);
		// Factory mode is read from stored preferences, and only in that mode is the test layout
		// shown.
		int start_mode = ConfigurationData.readSpDataInt(getApplicationContext(),ConfigurationData.SYS_START_MODE, ConfigurationData.DEFAULT_START_MODE);
		if(start_mode == Constants.AppStartMode.MODE_TEST){//工厂模式
			test_layout.setVisibility(View.VISIBLE);
		}else{
			test_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the "new version" badges and the click actions of the app and firmware rows. It first
	 * hides both badges and installs empty click listeners, so calling it again on
	 * ACTION_UPDATE_DOWNLOAD_LIST starts from a clean state.
	 */
	private void initVersonChecked() {
		has_new_mcu_tv.setVisibility(View.GONE);
		has_new_app_tv.setVisibility(View.GONE);
		findViewById(R.id.app_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.os_verson_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		int start_mode = ConfigurationData.readSpDataInt(getApplicationContext(),ConfigurationData.SYS_START_MODE, ConfigurationData.DEFAULT_START_MODE);
		if(start_mode == Constants.AppStartMode.MODE_TEST){//工厂模式
			// In factory mode the firmware row skips the download list and asks for confirmation
			// before making the device check for an MCU update file. In this dialog the negative
			// button carries the OK label and starts the check, and the positive button carries
			// the cancel label.
			findViewById(R.id.os_verson_rl).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomDialog.Builder updateDialog = new CustomDialog.Builder(SettingsActivity.this);
					updateDialog.setMessage("确定要升级固件吗？")
					.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WifiNetCenter netCenter = MainService.getWifiNetCenter();
							if(netCenter!=null&&netCenter.isConnected){
								netCenter.checkMcuUpdateFile(false);
							}
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					updateDialog.create().show();
				}
			});
		}else{
			// Scans the pending downloads. With an empty list both badges stay hidden and the two
			// rows do nothing on tap. When a type appears more than once, the last entry wins,
			// because each match replaces the row's listener.
			ArrayList<DownloadFileInfo> list = Update.getDownloadList();
			for (final DownloadFileInfo info : list) {
				if(info.type==DownloadFileInfo.FileType.TYPE_MCU){
					has_new_mcu_tv.setVisibility(View.VISIBLE);
					findViewById(R.id.os_verson_rl).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SettingsActivity.this,UpdateMcuActivity.class);
							intent.putExtra(Extras.EXTRA_DOWNLOAD_FILE_INFO,info);
							startActivity(intent);
						}
					});
				}else if(info.type==DownloadFileInfo.FileType.TYPE_APP){
					has_new_app_tv.setVisibility(View.VISIBLE);
					// When an app update is pending, the version text is rewritten without the
					// "already latest" suffix that initData may have added.
					app_verson_tv.setText(Utils.getAppVersionName(this,""));
					findViewById(R.id.app_rl).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CustomDialog.Builder updateDialog = new CustomDialog.Builder(SettingsActivity.this);
							updateDialog.setMessage("确定要升级最新APP吗？")
							.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// An APN type of 0 is treated as having no network. The
									// duration 0 given to the Toast is the short length.
									int status = NetWorkUtils.getAPNType(getApplicationContext());
									if(status==0){
										Toast.makeText(getApplicationContext(), "当前网络不可用", 0).show();
									}else{
										Intent circle = new Intent(Actions.ACTION_DOWNLOAD_ZIP);
										circle.putExtra(Extras.EXTRA_DOWNLOAD_FILE_INFO, info);
										sendBroadcast(circle);
										// The app entry is dropped from the pending list once the
										// download broadcast is sent, so the next scan no longer
										// shows the badge.
										Update.removeDownloadFileInfo(DownloadFileInfo.FileType.TYPE_APP);
									}
								}
							})
							.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							updateDialog.create().show();
						}
					});
				}
			}
			
		}
	}

	private void initViews() {
		device_sn_tv = (TextView) findViewById(R.id.device_sn_tv);
		navi_eg_tv = (TextView) findViewById(R.id.navi_eg_tv);
		os_verson_tv = (TextView) findViewById(R.id.os_verson_tv);
		wifi_name_tv = (TextView) findViewById(R.id.wifi_name_tv);
		app_verson_tv = (TextView) findViewById(R.id.app_verson_tv);
		rpm_swith_tv = (TextView) findViewById(R.id.rpm_swith_tv);
		light_seek_bar = (SeekBar) findViewById(R.id.light_seek_bar);
		// Progress 0..10 maps to a device brightness of 0..100 through the *10 in
		// onProgressChanged.
		light_seek_bar.setMax(10);
		light_seek_bar.setOnSeekBarChangeListener(this);
		
		conn_count_tv = (TextView) findViewById(R.id.conn_count_tv);
		// CONN_COUNT is a static counter shared with other code. The receiver refreshes this text
		// on ACTION_CONN_COUNT_CHANGE.
		conn_count_tv.setText(String.valueOf(ConfigurationData.CONN_COUNT));
		light_tv = (TextView) findViewById(R.id.light_tv);
		rpm_name_tv = (TextView) findViewById(R.id.rpm_name_tv);
		os_verson_name_tv = (TextView) findViewById(R.id.os_verson_name_tv);
		has_new_mcu_tv = (TextView) findViewById(R.id.has_new_mcu_tv);
		has_new_app_tv = (TextView) findViewById(R.id.has_new_app_tv);
		test_layout = findViewById(R.id.test_layout);
		
		((TextView)findViewById(R.id.title_tv)).setText(R.string.set);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.wifi_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this,ModWifiapActivity.class));
			}
		});
		
		naviEgDialog = new SelectListDialog(this,150);
		naviEgDialog.setData(navi_eg_tv, getResources().getStringArray(R.array.navi_eg_arr));
		naviEgDialog.setOnSelectItemClickListener(new SelectListDialog.OnSelectItemClickListener() {
			@Override
			public void onSelectItem(CharSequence itemValue, int position) {
				navi_eg_tv.setText(itemValue);
				// Positions follow the order of R.array.navi_eg_arr, where 0 means Baidu and 1
				// means Gaode. The label changes at once, without waiting for any reply.
				if(position==0){
					sendBroadcast(new Intent(Actions.ACTION_CHANGE_CONN_BAIDU));
				}else if(position==1){
					sendBroadcast(new Intent(Actions.ACTION_CHANGE_CONN_GAODE));
				}
			}
		});
		
		rpmDialog = new SelectListDialog(this, 150);
		rpmDialog.setData(rpm_swith_tv, getResources().getStringArray(R.array.rpm_swith_arr));
		rpmDialog.setOnSelectItemClickListener(new SelectListDialog.OnSelectItemClickListener() {
			@Override
			public void onSelectItem(CharSequence itemValue, int position) {
				// The position is stored before sending, because the ACTION_SET_RPM reply carries
				// only a status and the receiver needs the chosen value.
				currentValue = position;
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if(netCenter!=null&&netCenter.isConnected){
					// The progress dialog is closed by the receiver on ACTION_SET_RPM, whether the
					// reply reports success or failure.
					ProgressDialog.showProgress(SettingsActivity.this,getResources().getString(R.string.modificationing));
					// The dialog position is sent as a 4-byte integer payload.
					byte[] data = DataConverter.intTo4Bytes(position);
					netCenter.sendMessageTCPPack(Cmd.CMD_SET_RPM, -1, data);
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_conn_hud), 0).show();
				}
			}
		});
		
		// initData sets whether this row is clickable, depending on the connection state.
		rpm_swith_rl = findViewById(R.id.rpm_swith_rl);
		rpm_swith_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rpmDialog.showDialog();
			}
		});
		
		findViewById(R.id.bg_light_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, BgLightSettingActivity.class));
			}
		});
		
		findViewById(R.id.elec_mathine_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, ControlElecMathineActivity.class));
			}
		});
		
		findViewById(R.id.clear_data_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//恢复出厂设置,清除所有已保存的数据
				new CustomDialog.Builder(SettingsActivity.this).setMessage(R.string.sure_restore_factory_settings)
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Factory reset clears local preferences, broadcasts ACTION_CLEAR_DATA,
						// asks a connected device to reset and closes the hotspot. The start mode
						// is read only after the clear, and the app exits only when that mode is
						// MODE_OPEN.
						ConfigurationData.clear(getApplicationContext());
						sendBroadcast(new Intent(Actions.ACTION_CLEAR_DATA));
						WifiNetCenter netCenter = MainService.getWifiNetCenter();
						if(netCenter!=null&&netCenter.isConnected){
							netCenter.sendMessageTCPPack(Cmd.CMD_RESTORE_FACTORY_SETTINGS, -1, null);
						}
						WifiAPManager.getInstance().closeWifiAP();
						int start_mode = ConfigurationData.readSpDataInt(getApplicationContext(),ConfigurationData.SYS_START_MODE, ConfigurationData.DEFAULT_START_MODE);
						if(start_mode==Constants.AppStartMode.MODE_OPEN){//导航模式下走到退出逻辑，工程模式不处理退出
							sendBroadcast(new Intent(Actions.ACTION_EXIT_APP));
						}
						finish();
					}
				}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				
			}
		});
		
		findViewById(R.id.conn_count_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the shared counter in memory only. Nothing is saved here.
				ConfigurationData.CONN_COUNT = 0;
				conn_count_tv.setText("0");
			}
		});
		
		findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A connected device is told to drop the connection before the app-wide exit
				// broadcast goes out.
				WifiNetCenter netCenter = MainService.getWifiNetCenter();
				if(netCenter!=null&&netCenter.isConnected){
					netCenter.sendMessageTCPPack(Cmd.CMD_EXIT_CONN, -1, null);
				}
				sendBroadcast(new Intent(Actions.ACTION_EXIT_APP));
				finish();
			}
		});
	}

	/**
	 * Every action listed here is handled in MyWifiapReceiver, and the receiver is unregistered in
	 * onDestroy.
	 */
	private void initReceiver() {
		receiver = new MyWifiapReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.ACTION_UPDATE_SETTINGS);
		filter.addAction(Actions.ACTION_MOD_WIFIAP_STATUS);
		filter.addAction(Actions.ACTION_GET_RPM);
		filter.addAction(Actions.ACTION_SET_RPM);
		filter.addAction(Actions.ACTION_WIFI_CONNECT);
		filter.addAction(Actions.ACTION_LIGHT_CHANGE);
		filter.addAction(Actions.ACTION_CONN_COUNT_CHANGE);
		filter.addAction(Actions.ACTION_UPDATE_DOWNLOAD_LIST);
		
		registerReceiver(receiver, filter);
	}

	
	/**
	 * Fills the screen from cached preferences and enables or greys out the device controls based
	 * on the connection state. The receiver calls it again on ACTION_UPDATE_SETTINGS and
	 * ACTION_WIFI_CONNECT, so it may run many times.
	 */
	private void initData() {
		String sn = ConfigurationData.readSpDataString(getApplicationContext(),ConfigurationData.SYS_DEVICE_SN, "");
		String verson = ConfigurationData.readSpDataString(getApplicationContext(),ConfigurationData.SYS_HUD_OS_VERSON, "");
		String nowSSID = ConfigurationData.readSpDataString(getApplicationContext(),ConfigurationData.SYS_NOW_SSID, ConfigurationData.DEFAULT_SSID);
		int rmpValue = ConfigurationData.readSpDataInt(getApplicationContext(), ConfigurationData.SYS_RPM_SWITH, ConfigurationData.DEFAULT_RPM_SWITH);
		initNaviEG();
		wifi_name_tv.setText(nowSSID);
		app_verson_tv.setText(Utils.getAppVersionName(this,"") + (has_new_app_tv.getVisibility() == View.VISIBLE ? "" : "(已是最新版)"));
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if(netCenter!=null&&netCenter.isConnected){
			device_sn_tv.setText(sn);
			os_verson_tv.setText(verson);
			// The cached RPM value is shown first. The reply to the CMD_GET_RPM request below
			// later overwrites it through ACTION_GET_RPM.
			updateRpmValue(rmpValue);
			os_verson_name_tv.setTextColor(getResources().getColor(R.color.black_color));
			light_tv.setTextColor(getResources().getColor(R.color.black_color));
			rpm_name_tv.setTextColor(getResources().getColor(R.color.black_color));
			rpm_swith_rl.setClickable(true);
			light_seek_bar.setEnabled(true);
			netCenter.sendMessageTCPPack(Cmd.CMD_GET_RPM, -1, null);
			startGetLightValue();
		}else{
			device_sn_tv.setText(R.string.disconnection);
			os_verson_tv.setText("");
			rpm_swith_tv.setText("");
			os_verson_name_tv.setTextColor(getResources().getColor(R.color.unclick_color));
			light_tv.setTextColor(getResources().getColor(R.color.unclick_color));
			rpm_name_tv.setTextColor(getResources().getColor(R.color.unclick_color));
			// Polling is not cancelled here. The Handler stops by itself on its next tick once it
			// finds no connected center.
			light_seek_bar.setEnabled(false);
			rpm_swith_rl.setClickable(false);
		}
	}

	/**
	 * Picks the label and tap action of the navigation row. With no navigation app it opens
	 * NoInstallNaviAPP with flag 0. Otherwise it follows the stored type, which defaults to Baidu;
	 * a version that is too old opens that screen with flag 1 for Baidu or 2 for Gaode.
	 */
	private void initNaviEG() {
		/**navi_type = 1为百度导航，其他为高德导航*/
		int navi_type = ConfigurationData.readSpDataInt(getApplicationContext(), ConfigurationData.SYS_NAVI_TYPE, ServiceRunningType.TYPE_BAIDU_NAVI);
		String navi_eg = "";
		int count = getNaviEgCount();
		if(count>0){
			if(navi_type==ServiceRunningType.TYPE_BAIDU_NAVI){
				if(Utils.isBaiduMapVersonPass(getApplicationContext())){
					//百度地图版本满足要求
					navi_eg = getResources().getString(R.string.navi_baidu);
					findViewById(R.id.navi_eg_rl).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The choice dialog opens only when both kinds of app are installed.
							// With a single app, a tap does nothing.
							if(getNaviEgCount()>=2){
								naviEgDialog.showDialog();
							}
						}
					});
				}else{
					//百度地图版本过低
					navi_eg = getResources().getString(R.string.baidumap_is_low);
					findViewById(R.id.navi_eg_rl).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SettingsActivity.this,NoInstallNaviAPP.class);
							intent.addFlags(1);
							startActivity(intent);
						}
					});
				}
			}else{
				if(Utils.isGaodeMapVersonPass(getApplicationContext())){
					navi_eg = getResources().getString(R.string.navi_gaode);
					findViewById(R.id.navi_eg_rl).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getNaviEgCount()>=2){
								naviEgDialog.showDialog();
							}
						}
					});
				}else{
					//高德地图版本过低
					navi_eg = getResources().getString(R.string.gaodemap_is_low);
					findViewById(R.id.navi_eg_rl).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SettingsActivity.this,NoInstallNaviAPP.class);
							intent.addFlags(2);
							startActivity(intent);
						}
					});
				}
			}
		}else{
			navi_eg = getResources().getString(R.string.app_not_install);
			findViewById(R.id.navi_eg_rl).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingsActivity.this,NoInstallNaviAPP.class);
					intent.addFlags(0);
					startActivity(intent);
				}
			});
		}
		navi_eg_tv.setText(navi_eg);
	}

	/**
	 * Only 0 and 1 change the text. Any other value, such as the -1 used when an extra is missing,
	 * leaves the current text in place.
	 */
	private void updateRpmValue(int rmpValue){
		if(rmpValue==0){
			rpm_swith_tv.setText(R.string.undisplay);
		}else if(rmpValue==1){
			rpm_swith_tv.setText(R.string.display);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the brightness poll so the Handler does not keep sending commands after the screen
		// is gone.
		mHandler.removeMessages(1);
		unregisterReceiver(receiver);
		App.getApp().unRegeistOnMapPackageChange(this);
	}

	/**
	 * Updates the screen from service broadcasts. It runs on the main thread, so it may touch the
	 * views directly.
	 */
	class MyWifiapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Actions.ACTION_MOD_WIFIAP_STATUS.equals(action)){
				// Status 0 means the hotspot change succeeded, and only then is the SSID shown
				// again from preferences.
				int status = intent.getIntExtra(Extras.EXTRA_STATUS, -1);
				if(status==0){//成功
					String nowSSID = ConfigurationData.readSpDataString(getApplicationContext(),ConfigurationData.SYS_NOW_SSID, ConfigurationData.DEFAULT_SSID);
					wifi_name_tv.setText(nowSSID);
				}
			}else if(Actions.ACTION_UPDATE_SETTINGS.equals(action)){
				initData();
			}else if(Actions.ACTION_GET_RPM.equals(action)){
				// The reported value is stored as received, including -1 when the extra is
				// missing. updateRpmValue then leaves the text as it was.
				int swith = intent.getIntExtra(Extras.EXTRA_STATUS, -1);
				ConfigurationData.saveSpDataInt(getApplicationContext(), ConfigurationData.SYS_RPM_SWITH, swith);
				updateRpmValue(swith);
			}else if(Actions.ACTION_SET_RPM.equals(action)){
				int status = intent.getIntExtra(Extras.EXTRA_STATUS, -1);
				if(status==0){//成功
					// The value saved is the one chosen in the dialog, not one taken from the
					// reply.
					ConfigurationData.saveSpDataInt(getApplicationContext(), ConfigurationData.SYS_RPM_SWITH, currentValue);
					updateRpmValue(currentValue);
				}
				ProgressDialog.closeProgress();
			}else if(Actions.ACTION_WIFI_CONNECT.equals(action)){
				initData();
			}else if(Actions.ACTION_LIGHT_CHANGE.equals(action)){
				int autoLight = intent.getIntExtra(Extras.EXTRA_AUTO_LIGHT_VALUE, 0);
				// The device reports 0..100, so 57 becomes step 5. curAutoLight is set before
				// setProgress, so the callback finds them equal and does not echo a set command
				// back to the device.
				SettingsActivity.this.curAutoLight = autoLight/10;
				light_seek_bar.setProgress(curAutoLight);
			}else if(Actions.ACTION_CONN_COUNT_CHANGE.equals(action)){
				conn_count_tv.setText(String.valueOf(ConfigurationData.CONN_COUNT));
			}else if(Actions.ACTION_UPDATE_DOWNLOAD_LIST.equals(action)){
				initVersonChecked();
			}
		}
	}
	
	/**获取安装了几款导航软件*/
	private int getNaviEgCount(){
		// Baidu Map and Baidu Navi together count as one app. The result is 2 only when a Baidu
		// app and Gaode are both installed; for example, Baidu Map and Baidu Navi without Gaode
		// give 1.
		boolean has2NaviApp = (Utils.isInstalledBaiduMap(getApplicationContext()) || Utils.isInstalledBaiduNavi(getApplicationContext()))&&
				Utils.isInstalledGaodeAutoNavi(getApplicationContext());
		if(has2NaviApp){
			return 2;
		}else{
			boolean hasNaviApp = Utils.isInstalledBaiduMap(getApplicationContext()) || Utils.isInstalledBaiduNavi(getApplicationContext()) ||
					Utils.isInstalledGaodeAutoNavi(getApplicationContext());
			if(hasNaviApp){
				return 1;
			}
			return 0;
		}
	}
	
	/**
	 * Any pending poll is removed first, so repeated initData calls leave only one polling loop
	 * running.
	 */
	private void startGetLightValue() {
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Runs for both user and code changes, and fromUser is ignored. The check against
		// curAutoLight is the only thing that stops redundant sends.
		if(curAutoLight!=progress){
			int autoLightValue = progress*10;
			WifiNetCenter netCenter = MainService.getWifiNetCenter();
			if(netCenter!=null&&netCenter.isConnected){
				// The 8-byte payload is a type of 0 in bytes 0..3 and the brightness in bytes
				// 4..7. For example, progress 7 sends 70.
				byte[] type_data = DataConverter.intTo4Bytes(0);
				byte[] value_data = DataConverter.intTo4Bytes(autoLightValue);
				byte[] data = new byte[8];
				System.arraycopy(type_data, 0, data, 0, type_data.length);
				System.arraycopy(value_data, 0, data, 4, value_data.length);
				netCenter.sendMessageTCPPack(Cmd.CMD_SET_LIGHT, -1,data);
				// Updated only after a send. While disconnected it keeps its old value, so the
				// same move is tried again after the connection returns.
				curAutoLight = progress;
			}
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}
	@Override
	public void onPackageChange(String pkg) {
		// Installing or removing a map app can change the count and the version checks, so the
		// navigation row is rebuilt.
		initNaviEG();
	}
	
}
