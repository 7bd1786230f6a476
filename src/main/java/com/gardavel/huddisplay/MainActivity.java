/*
 * Main screen of a HUD companion app. It picks which installed map app to drive (MAP_BAIDU or
 * MAP_GAODE), stores that choice in SYS_NAVI_TYPE and starts MainService, keeps the phone's Wi-Fi
 * hotspot set to the stored SSID and key, and shows whether the HUD is linked.
 * ConnStateChangeReceiver turns the service's internal broadcasts into screen changes. On a HUD
 * connection it registers the device by MAC and location, which leads to an update check, syncs
 * hotspot credentials and sends weather. mHandler drives a dot animation and a five-minute timeout
 * dialog while the HUD is disconnected, and the voice button routes recognised speech to a map
 * search or a call.
 */
package com.gardavel.huddisplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.call.CallActivity;
import com.gardavel.huddisplay.http.HttpCallback;
import com.gardavel.huddisplay.http.HttpCallbackParser;
import com.gardavel.huddisplay.http.HttpRequestManager;
import com.gardavel.huddisplay.http.WeatherInfo;
import com.gardavel.huddisplay.location.BaiduLocation;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.update.DownloadFileInfo;
import com.gardavel.huddisplay.update.Update;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.utils.Constants.ServiceRunningType;
import com.gardavel.huddisplay.utils.Constants;
import com.gardavel.huddisplay.utils.NetWorkUtils;
import com.gardavel.huddisplay.utils.SpeechUtils;
import com.gardavel.huddisplay.utils.TtsUtils;
import com.gardavel.huddisplay.utils.Utils;
import com.gardavel.huddisplay.view.CustomDialog;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;
import com.gardavel.huddisplay.wifi.utils.WifiInfoUtils;
import com.gardavel.huddisplay.wifiap.WifiAPManager;
import com.gardavel.huddisplay.wifiap.WifiApConfig;

import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 主界面
 */
public class MainActivity extends Activity implements OnMapPackageChange {

	public static final String TAG = "huddisplay";
	Button btn_set;
	View conn_status_layout, no_install_layout,conn_choice_layout;
	ImageView conn_status_icon;
	TextView conn_status_tx1, conn_status_tx2, wifi_conn_status_tx;
	ProgressBar conn_status_loading;
	ImageView btn_baidu, btn_gaode;
	ConnStateChangeReceiver receiver;
	Intent mainService;
	Update mUpdate;
	Socket socket;
	String deviceMAC;
	/**
	 * Guards hasCheckedUpdate inside checkedUpdate, which is reached from both the connect and
	 * location-change broadcasts.
	 */
	Object mLock = new Object();//同步锁
	/**
	 * Written by initMapState and by the change-map broadcasts; the voice handler reads it to
	 * choose which map app gets a destination query.
	 */
	int mapStatus = Utils.MAP_NONE;//0：baidu 1:gaode ,-1:no install
	/**
	 * Forces initWifiAp into its create-or-verify branch on the first resume and again after the
	 * user pairs a new SSID, even when the hotspot is already on.
	 */
	boolean isFirst = true;//判断是不是第一次启动创建热点
	private LinearLayout new_mcu_ll;
	/**
	 * One delay serves both the first scheduling of the timeout dialog and each rescheduling from
	 * the dialog's reconnect button.
	 */
	private long delayMillis = 5 * 60 * 1000;//5分钟
    private ImageView btn_speak;
    private View set_default_ssid_layout;
    private EditText input_ssid_edt;
    private TextView click_sepeacking_tv;
    private CustomDialog dialog;
    private String disconnText;
    /**
     * Set on the first disconnected report and cleared by showWifiConnected, so repeated
     * disconnected reports refresh the text without restarting the timers.
     */
    private boolean isShowDisConnView;
	
    /**
     * Message 0 shows the timeout dialog. Message 1 redraws the disconnected text with a growing
     * run of dots and reposts itself every second until removeMessages(1) stops it.
     */
    private Handler mHandler = new Handler(){
    	
    	// Cycles 1, 2, 3: the text gets ".", then "..", then "...", and on the fourth tick times
    	// is 4, so it resets to 1 and shows "." again.
    	private int times = 1;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				//弹出dialog
				Log.e("huddisplay", "Show time out dailog!!!!");
				dialog.show();
			}else if (msg.what == 1) {
				// The count is reset before the dots are built, so the suffix never exceeds three
				// dots.
				if (times > 3) {
					times = 1;
				}
				String dots = "";
				for (int i = 1; i <= times; i++) {
					dots = dots + ".";
				}
				wifi_conn_status_tx.setText(disconnText + dots);
				times ++;
				// Self-repost keeps the animation alive; every stop path removes message 1 first.
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
    	
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Single intent reused for every startService and for stopService on exit.
		mainService = new Intent(this, MainService.class);
		mUpdate = new Update();
		// Views must be looked up before initView, whose map and connection checks call
		// showLoading and showWifiConnected on them.
		setUpView();
		initView();
		initTimeOutDialog();
		// Registration makes onPackageChange rerun initNaviEg whenever a package is installed or
		// removed.
		App.getApp().regeistOnMapPackageChange(this);
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example back from settings, so a hotspot turned
		// off meanwhile is recreated.
		initWifiAp();
	}



	/**
	 * Does nothing until a default SSID has been saved; until then the pairing layout is shown
	 * instead.
	 */
	private void initWifiAp() {
		String defaultSSID = ConfigurationData.readSpDataString(getApplicationContext(),
				ConfigurationData.SYS_DEFAULT_SSID, "");
		if (!TextUtils.isEmpty(defaultSSID)) {
			boolean wifiApEnable = WifiAPManager.getInstance().isWifiApEnable();
			boolean createNewWifiap = false;
			WifiNetCenter netCenter = MainService.getWifiNetCenter();
			// Taken when the hotspot is off or on the first pass; otherwise only the disconnected
			// text is refreshed.
			if (!wifiApEnable || isFirst) {
				isFirst = false;
				String nowSSID = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_NOW_SSID, ConfigurationData.DEFAULT_SSID);
				String nowKey = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_NOW_PRESHAREKEY, ConfigurationData.DEFAULT_PRESHAREKEY);
				WifiApConfig wifiapConfig = WifiAPManager.getInstance().getWifiApConfig();
				// When the live hotspot has a name and password that differ from the stored
				// current pair, the live pair is kept as the old pair and the hotspot is rebuilt.
				// Example: live X/k1, stored Y/k2 gives old X/k1 and a hotspot rebuilt as Y/k2;
				// hudConnected later reads that old pair.
				if (wifiapConfig != null && !TextUtils.isEmpty(wifiapConfig.SSID) && !TextUtils.isEmpty(wifiapConfig.psw) && (!wifiapConfig.SSID.equals(nowSSID) || !wifiapConfig.psw.equals(nowKey))) {
					//保存旧的热点信息，再创建新热点
					ConfigurationData.saveSpDataString(getApplicationContext(), ConfigurationData.SYS_OLD_SSID, wifiapConfig.SSID.trim());
					ConfigurationData.saveSpDataString(getApplicationContext(), ConfigurationData.SYS_OLD_PRESHAREKEY, wifiapConfig.psw.trim());
					WifiAPManager.getInstance().createWifiAP(nowSSID, nowKey);
					createNewWifiap = true;
				}
				// Covers a hotspot that is off when no rebuild happened above, so the hotspot is
				// never created twice in one pass.
				if (!WifiAPManager.getInstance().isWifiApEnable() && !createNewWifiap) {
					WifiAPManager.getInstance().createWifiAP(nowSSID, nowKey);
				}
				// A null network center counts as not connected.
				if ((netCenter == null || !netCenter.isConnected)) {
					showWifiDisConnected(nowSSID);
				}
			}else if (netCenter == null || !netCenter.isConnected) {
				WifiApConfig wifiapConfig = WifiAPManager.getInstance().getWifiApConfig();
				if (wifiapConfig != null && !TextUtils.isEmpty(wifiapConfig.SSID)) {
					showWifiDisConnected(wifiapConfig.SSID.trim());
				} else {
					showWifiDisConnected(ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_NOW_SSID, ConfigurationData.DEFAULT_SSID));
				}
			}
		}
	}




	/**
	 * Registers the broadcast receiver, shows the first-start guidance screen when needed, and
	 * reflects a HUD link that already exists.
	 */
	private void initView() {
		receiver = new ConnStateChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Actions.ACTION_CONNECT);
		filter.addAction(Actions.ACTION_DISCONNECT);
		filter.addAction(Actions.ACTION_WIFI_CONNECT);
		filter.addAction(Actions.ACTION_WIFI_DISCONNECT);
		filter.addAction(Actions.ACTION_CHANGE_CONN_BAIDU);
		filter.addAction(Actions.ACTION_CHANGE_CONN_GAODE);
		filter.addAction(Actions.ACTION_LOCATION_CHANGE);
		filter.addAction(Actions.ACTION_LIGHT_CHANGE);
		filter.addAction(Actions.ACTION_SETTING_LIGHT);
		filter.addAction(Actions.ACTION_CLEAR_DATA);
		filter.addAction(Actions.ACTION_EXIT_APP);
		
		// 下载资源相关
		filter.addAction(Actions.ACTION_DOWNLOAD_APK);
		filter.addAction(Actions.ACTION_UPDATE_DOWNLOAD_LIST);
		filter.addAction(Actions.ACTION_DOWNLOAD_ZIP);
		// Only senders holding the app's own signature permission (this app) reach the receiver.
		registerReceiver(receiver, filter, getPackageName() + ".permission.INNER_BROADCAST", null);
		
		//如果是第一次启动，且没安装地图，直接显示没安装地图界面
		boolean isFirstStart = ConfigurationData.readSpDataBoolean(getApplicationContext(), ConfigurationData.SYS_IS_FIRST_START_APP, true);
		// Called before the first-start test because initMapState sets the mapStatus field that
		// the version checks below read.
		boolean isInstallNaviEg = initNaviEg();
		// The flag is cleared at the end of this block, so the NoInstallNaviAPP guidance can only
		// appear on the first launch.
		if (isFirstStart) {
			if (!isInstallNaviEg) {
				Intent intent = new Intent(this,NoInstallNaviAPP.class);
				// The integer passed to addFlags tells the three cases apart: no map app (0),
				// MAP_BAIDU failing its version check (1), MAP_GAODE failing its version check
				// (2).
				intent.addFlags(0);
				startActivity(intent);
			}else if (mapStatus == Utils.MAP_BAIDU && !Utils.isBaiduMapVersonPass(getApplicationContext())) {
				Intent intent = new Intent(this,NoInstallNaviAPP.class);
				intent.addFlags(1);
				startActivity(intent);
			}else if (mapStatus == Utils.MAP_GAODE && !Utils.isGaodeMapVersonPass(getApplicationContext())) {
				Intent intent = new Intent(this,NoInstallNaviAPP.class);
				intent.addFlags(2);
				startActivity(intent);
			}
			// Cleared whether or not a guidance screen was started.
			ConfigurationData.saveSpDataBoolean(getApplicationContext(), ConfigurationData.SYS_IS_FIRST_START_APP, false);
		}
	
		
		//如果开机已经连接HUD，则先显示已连接
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		// Shows the connected state right away if the service linked to the HUD before this
		// activity was created.
		if (netCenter != null && netCenter.isConnected) {
			hudConnected(netCenter.hudIP, netCenter.hudVerson);
		}
	}

	/**
	 * Returns false only when neither map app is installed. Even in that case it stores TYPE_NULL
	 * as the navigation type and still starts the service.
	 */
	private boolean initNaviEg(){
		boolean isInit = true;
		// The local copy shadows the field, but initMapState also writes the field, so both hold
		// the same value.
		int mapStatus = initMapState();
		if (mapStatus == Utils.MAP_BAIDU) {
			showLoading(ServiceRunningType.TYPE_BAIDU_NAVI);
			connBaidu();
		} else if (mapStatus == Utils.MAP_GAODE) {
			showLoading(ServiceRunningType.TYPE_AUTO_NAVI);
			connGaode();
		} else {
			// 显示安装按钮
			showNoInstall();
			ConfigurationData.saveSpDataInt(getApplicationContext(), ConfigurationData.SYS_NAVI_TYPE,
					ServiceRunningType.TYPE_NULL);
			// 启动service
			startService(mainService);
			isInit = false;
		}
		return isInit;
	}

	/**
	 * A stored preference only matters when both apps are installed. The MAP_BAIDU side counts as
	 * installed if either its map or its navi package is present.
	 */
	private int initMapState() {
		if ((Utils.isInstalledBaiduMap(getApplicationContext()) ||Utils.isInstalledBaiduNavi(getApplicationContext()))
				&& Utils.isInstalledGaodeAutoNavi(getApplicationContext())) {
			int type = ConfigurationData.readSpDataInt(getApplicationContext(),
					ConfigurationData.SYS_NAVI_TYPE, -1);
			// Any stored value other than TYPE_AUTO_NAVI, including the default -1, picks
			// MAP_BAIDU.
			if (type == ServiceRunningType.TYPE_AUTO_NAVI) {
				mapStatus = Utils.MAP_GAODE;
			} else {
				mapStatus = Utils.MAP_BAIDU;
			}
		} else if (Utils.isInstalledBaiduMap(getApplicationContext()) ||Utils.isInstalledBaiduNavi(getApplicationContext())) {
			mapStatus = Utils.MAP_BAIDU;
		} else if (Utils.isInstalledGaodeAutoNavi(getApplicationContext())) {
			mapStatus = Utils.MAP_GAODE;
		} else {
			mapStatus = Utils.MAP_NONE;
		}
		return mapStatus;
	}

	/**
	 * Binds the views and their click handlers. It also decides whether the pairing layout is
	 * shown, which initWifiAp depends on.
	 */
	private void setUpView() {
		
		//重置设备界面
		set_default_ssid_layout = findViewById(R.id.set_default_ssid_layout);
		input_ssid_edt = (EditText) findViewById(R.id.input_ssid_edt);
		//应用状态界面
		conn_status_layout = findViewById(R.id.conn_status_layout);
		conn_status_icon = (ImageView) findViewById(R.id.conn_status_icon);
		conn_status_loading = (ProgressBar) findViewById(R.id.conn_status_loading);
		conn_status_tx1 = (TextView) findViewById(R.id.conn_status_tx1);
		conn_status_tx2 = (TextView) findViewById(R.id.conn_status_tx2);
		// 没安装地图应用界面
		no_install_layout = findViewById(R.id.no_install_layout);
		// 同时安装了百度和高德，要求先选择默认应用
		conn_choice_layout = findViewById(R.id.conn_choice_layout);
		btn_baidu = (ImageView) findViewById(R.id.btn_baidu);
		btn_gaode = (ImageView) findViewById(R.id.btn_gaode);
		click_sepeacking_tv = (TextView) findViewById(R.id.click_sepeacking_tv);

		new_mcu_ll = (LinearLayout) findViewById(R.id.new_mcu_ll);
		
		//检查有没设置ssid
		checkHasSetDefaultSsid();
		findViewById(R.id.btn_peidui).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Accepts the default_wifi_ssid prefix followed by exactly four upper-case letters
				// or digits. Pattern.matches tests the whole input, so prefix+A1B2 passes while
				// prefix+a1b2 or prefix+A1B fails.
				String regularExpression = getResources().getString(R.string.default_wifi_ssid) + "[A-Z0-9]{4}";
				String ssid = input_ssid_edt.getText().toString();
				if (Pattern.matches(regularExpression, ssid)) {
					//通过正则判断
					ConfigurationData.saveSpDataString(getApplicationContext(), ConfigurationData.SYS_DEFAULT_SSID, ssid);
					set_default_ssid_layout.setVisibility(View.GONE);
					// Updates the static default, which other preference reads here use as their
					// fallback SSID.
					ConfigurationData.DEFAULT_SSID = ssid;
					// Reset so the following initWifiAp call builds or verifies the hotspot even
					// if one is already running.
					isFirst = true;
					initWifiAp();
				}else {
					Toast.makeText(getApplicationContext(), "请输入正确的名称，注意区分大小写", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btn_baidu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏应用选择界面
				showLoading(ServiceRunningType.TYPE_BAIDU_NAVI);
				connBaidu();
			}
		});

		btn_gaode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading(ServiceRunningType.TYPE_AUTO_NAVI);
				connGaode();
			}
		});

		// wifi状态控制
		wifi_conn_status_tx = (TextView) findViewById(R.id.wifi_conn_status_tx);
		
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});
		btn_set.setVisibility(View.VISIBLE);
		
		btn_speak = (ImageView) findViewById(R.id.btn_speak);
		btn_speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An APN type of 0 is treated as no network; speech is not started then.
				if (NetWorkUtils.getAPNType(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				}else {
					SpeechUtils.getInstance(MainActivity.this).startSpeech(new SpeechUtils.RecognizerListener() {
						
						@Override
						public void onResult(String query) {
							if (!TextUtils.isEmpty(query)) {
								// All three trigger phrases are three characters long, so
								// substring(3) leaves just the destination; for example 导航到机场
								// gives 机场.
								if (query.startsWith("导航到") || query.startsWith("带我去") || query.startsWith("我要去")) {
									//导航
									String query_word = query.substring(3);
									if (mapStatus == Utils.MAP_BAIDU) {
										Intent intent = new Intent();
										// The destination text is appended straight into the query
										// parameter of the map app's search URI.
										intent.setData(Uri.parse("baidumap://map/place/search?query=" + query_word));
										startActivity(intent);
									} else if (mapStatus == Utils.MAP_GAODE) {
										// Pinned to the MAP_GAODE package with setPackage, so only
										// that app is asked to handle the VIEW intent.
										Intent intent = new Intent("android.intent.action.VIEW",
												Uri.parse("androidauto://viewGeo?sourceApplication=softname" + "&addr="
														+ query_word));
										intent.setPackage(Utils.PACKAGENAME_AMAPAUTO);
										startActivity(intent);
									} else {
										// 显示安装按钮
										Intent intent = new Intent(
												MainActivity.this,
												NoInstallNaviAPP.class);
										// Without a map app the destination is handed on, so the
										// guidance screen receives the query.
										intent.putExtra(Extras.EXTRA_QUERY, query_word);
										startActivity(intent);
									}
								}else if (Pattern.matches("打电话给[\u4e00-\u9fa5]{1,}", query)) {//汉字联系人名称
									//打电话
									String mach = query.substring(4);
									Intent intent = new Intent(MainActivity.this,CallActivity.class);
									intent.putExtra("query_isnumber", false);
									intent.putExtra("query_word", mach);
									startActivity(intent);
								}else if (Pattern.matches("打电话给\\d{1,}", query)) {//数字电话号码
									//打电话
									String mach = query.substring(4);
									Intent intent = new Intent(MainActivity.this,CallActivity.class);
									intent.putExtra("query_isnumber", true);
									intent.putExtra("query_word", mach);
									startActivity(intent);
								}else if (Pattern.matches("拨打[\u4e00-\u9fa5]{1,}的电话", query)) {//汉字联系人名称
									//打电话
									String mach = query.substring(2,query.length()-3);
									Intent intent = new Intent(MainActivity.this,CallActivity.class);
									intent.putExtra("query_isnumber", false);
									intent.putExtra("query_word", mach);
									startActivity(intent);
								}else if (Pattern.matches("拨打\\d{1,11}", query)) {//数字电话号码
									//打电话
									String mach = query.substring(2);
									Intent intent = new Intent(MainActivity.this,CallActivity.class);
									intent.putExtra("query_isnumber", true);
									intent.putExtra("query_word", mach);
									startActivity(intent);
								}else {
									// Any other recognised text, including a trigger phrase with
									// nothing after it, gets a spoken reply.
									TtsUtils.getInstance(getApplicationContext()).playTTS("我听不懂你说的话，目前只支持导航和打电话哦");
								}
							}
						}
						
						@Override
						public void onError(String error) {
							
						}
					});
				}
			}
		});
		// The speak button stays disabled until showWifiConnected enables it.
		btn_speak.setClickable(false);
	}
	
	/**
	 * Runs from setUpView and again on ACTION_CLEAR_DATA, so clearing data brings back the pairing
	 * layout.
	 */
	private void checkHasSetDefaultSsid() {
		int startMode = ConfigurationData.readSpDataInt(getApplicationContext(), ConfigurationData.SYS_START_MODE, ConfigurationData.DEFAULT_START_MODE);
		// In MODE_OPEN the default SSID is overwritten with HUD_CARPRO, so the pairing layout is
		// never shown in that mode.
		if (startMode == Constants.AppStartMode.MODE_OPEN) {
			ConfigurationData.saveSpDataString(getApplicationContext(), ConfigurationData.SYS_DEFAULT_SSID, ConfigurationData.HUD_CARPRO);
		}
		String defaultSSID = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_DEFAULT_SSID, "");
		if (TextUtils.isEmpty(defaultSSID)) {
			set_default_ssid_layout.setVisibility(View.VISIBLE);
			// With no SSID chosen, a running hotspot is closed; initWifiAp will not reopen it
			// until pairing saves one.
			if (WifiAPManager.getInstance().isWifiApEnable()) {
				WifiAPManager.getInstance().closeWifiAP();//关闭热点
			}
		}else {
			set_default_ssid_layout.setVisibility(View.GONE);
			ConfigurationData.DEFAULT_SSID = defaultSSID;
		}
	}



	/**
	 * 显示当前地图正在连接
	 * 
	 * @param type
	 *            要显示的地图APP，1：百度，2：高德
	 */
	private void showLoading(int type) {
		// Each show* method leaves exactly one of the three layouts visible. A type other than the
		// two handled keeps whatever icon and text were last set.
		conn_status_layout.setVisibility(View.VISIBLE);
		no_install_layout.setVisibility(View.GONE);
		conn_choice_layout.setVisibility(View.GONE);
		conn_status_icon.setVisibility(View.VISIBLE);
		conn_status_loading.setVisibility(View.VISIBLE);
		conn_status_tx1.setVisibility(View.VISIBLE);
		conn_status_tx2.setVisibility(View.VISIBLE);
		if (type == ServiceRunningType.TYPE_BAIDU_NAVI) {
			conn_status_icon.setImageResource(R.drawable.baidu_normal);
			conn_status_tx1.setText(R.string.string_conn_baidu_text1);
			conn_status_tx2.setText(R.string.string_conn_baidu_text2);
		} else if (type == ServiceRunningType.TYPE_AUTO_NAVI) {
			conn_status_icon.setImageResource(R.drawable.gaode_normal);
			conn_status_tx1.setText(R.string.string_conn_gaode_text1);
			conn_status_tx2.setText(R.string.string_conn_gaode_text2);
		}
	}

	/**
	 * 显示导航应用已连接
	 * 
	 * @param type
	 *            1：baidu map 已连接；2:高德地图已连接
	 */
	private void showConnected(int type) {
		// Same layout switch as showLoading, but the spinner and second line are hidden.
		conn_status_layout.setVisibility(View.VISIBLE);
		no_install_layout.setVisibility(View.GONE);
		conn_choice_layout.setVisibility(View.GONE);
		conn_status_icon.setVisibility(View.VISIBLE);
		conn_status_loading.setVisibility(View.GONE);
		conn_status_tx1.setVisibility(View.VISIBLE);
		conn_status_tx2.setVisibility(View.GONE);
		if (type == ServiceRunningType.TYPE_BAIDU_NAVI) {
			conn_status_icon.setImageResource(R.drawable.baidu_normal);
		} else if (type == ServiceRunningType.TYPE_AUTO_NAVI) {
			conn_status_icon.setImageResource(R.drawable.gaode_normal);
		}
		conn_status_tx1.setText(R.string.connected);
	}

	/**
	 * 未安装地图应用，显示安装按钮
	 */
	private void showNoInstall() {
		conn_status_layout.setVisibility(View.GONE);
		no_install_layout.setVisibility(View.VISIBLE);
		conn_choice_layout.setVisibility(View.GONE);
	}
	/**
	 * 显示选择导航应用界面
	 */
	private void showChoiceNavi() {
		conn_status_layout.setVisibility(View.GONE);
		no_install_layout.setVisibility(View.GONE);
		conn_choice_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Wifi已连接，显示已连接
	 */
	private void showWifiConnected(){
		// Clearing the flag lets the next disconnect restart the timeout and animation.
		isShowDisConnView = false;
		mHandler.removeMessages(1);
		btn_speak.setClickable(true);
		btn_speak.setImageResource(R.drawable.ic_yuyin);
		click_sepeacking_tv.setTextColor(Color.WHITE);
		wifi_conn_status_tx.setText(R.string.conected_hud);
		
		// A pending timeout or an open dialog is cancelled once the HUD is reachable.
		mHandler.removeMessages(0);
		dialog.dismiss();
	}
	
	/**
	 * wifi未连接，显示未连接
	 */
	private void showWifiDisConnected(String ssid){
		// The greyed button and disconnected text are refreshed on every call; the timers are only
		// armed on the first call after a connect.
		btn_speak.setClickable(false);
		btn_speak.setImageResource(R.drawable.ic_yuyin_bianhui);
		click_sepeacking_tv.setTextColor(getResources().getColor(R.color.unclick_color));
		disconnText = getResources().getString(R.string.disconected_hud, ssid);
		wifi_conn_status_tx.setText(disconnText);
		
		if(!isShowDisConnView){
			isShowDisConnView = true;
			//启动定时显示超时dialog
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, delayMillis);
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessage(1);
			Log.e(TAG, "start time out 5min delay!!!!");
		}
	}

	/**
	 * 高德地图启动连接
	 */
	private void connGaode() {
		// Skips the restart when the service already runs in this mode. Otherwise the preference
		// is written before startService, so the type is stored by the time the start request goes
		// out.
		if (!MainService.isRunning
				|| MainService.getNaviModle() != ServiceRunningType.TYPE_AUTO_NAVI) {
			ConfigurationData.saveSpDataInt(getApplicationContext(), ConfigurationData.SYS_NAVI_TYPE, ServiceRunningType.TYPE_AUTO_NAVI);
			startService(mainService);
		}
	}

	/**
	 * 百度地图启动连接
	 */
	private void connBaidu() {
		// Same logic as connGaode, for TYPE_BAIDU_NAVI.
		if (!MainService.isRunning
				|| MainService.getNaviModle() != ServiceRunningType.TYPE_BAIDU_NAVI) {
			ConfigurationData.saveSpDataInt(getApplicationContext(), ConfigurationData.SYS_NAVI_TYPE, ServiceRunningType.TYPE_BAIDU_NAVI);
			startService(mainService);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "MainActivity onDestroy()");
		// Matches the registerReceiver call in initView.
		unregisterReceiver(receiver);
		mUpdate.destroy();
		SpeechUtils.getInstance(MainActivity.this).releaseSpeech();
		TtsUtils.getInstance(getApplicationContext()).release();
		// Removing both messages stops the dot loop and keeps a queued dialog from being shown
		// after destroy.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
	}

	/**
	 * Stays false until a registration request is actually sent; hudConnected resets it so each
	 * new connection registers again.
	 */
	boolean hasCheckedUpdate;
	/**
	 * Sends at most one device-activation request per connection. If the location is not yet known
	 * the flag stays false, so a later ACTION_LOCATION_CHANGE can retry.
	 */
	public void checkedUpdate(final String mac){
		synchronized (mLock) {
			if (!hasCheckedUpdate) {
				// Colons are stripped and letters upper-cased, so aa:bb:cc:dd:ee:ff is sent as
				// AABBCCDDEEFF.
				Log.i(TAG, "requestDeviceActive mac:"+mac.replaceAll(":", "").toUpperCase());
				if (!TextUtils.isEmpty(BaiduLocation.getInstance().getLat()) && !TextUtils.isEmpty(BaiduLocation.getInstance().getLon())) {
					Log.i(TAG, "requestDeviceActive Location:"+BaiduLocation.getInstance().getLat()+","+BaiduLocation.getInstance().getLon());
					hasCheckedUpdate = true;
					HttpRequestManager.getInstance().requestDeviceActive(mac.replaceAll(":", "").toUpperCase(), BaiduLocation.getInstance().getLat(), BaiduLocation.getInstance().getLon(), new HttpCallback() {
						
						@Override
						public void callback(final String result) {
							Log.i(TAG, "requestDeviceActive result:"+result);
							// Toast and preference work are moved to the UI thread, whichever
							// thread the callback arrives on.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (!TextUtils.isEmpty(result)) {
										try {
											JSONObject jsonObj = new JSONObject(result);
											// getInt and getString throw JSONException when
											// retCode, message or data is missing; the catch below
											// only logs it.
											int retCode = jsonObj.getInt("retCode");
											String message = jsonObj.getString("message");
											if (retCode == 0) {
												String sn = jsonObj.getString("data");
												if (!TextUtils.isEmpty(sn)) {
													//保存序列号
													ConfigurationData.saveSpDataString(getApplicationContext(), ConfigurationData.SYS_DEVICE_SN, sn);
													// Other screens are told that the saved serial
													// number has changed.
													sendBroadcast(new Intent(Actions.ACTION_UPDATE_SETTINGS));
													
													//序列号注册成功 ，检测更新
													String verson = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_HUD_OS_VERSON, "");
													// Uses the HUD OS version that hudConnected stores
													// before it calls checkedUpdate.
													mUpdate.chckUpdate(sn, verson);
												}
											}else if(!TextUtils.isEmpty(message)){
												Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					});
				}else {
					Log.i(TAG, "requestDeviceActive Location is Null !!!!");
				}
				
			}
		}
	}
	
	//处理连接到hud
	private void hudConnected(String ip,String verson){
		// Allows the registration and update check to run again for this connection.
		hasCheckedUpdate = false;
		showWifiConnected();
		if (!TextUtils.isEmpty(verson)) {
			// Saved before checkedUpdate is called, because the registration callback reads this
			// preference for the update check.
			ConfigurationData.saveSpDataString(getApplicationContext(),ConfigurationData.SYS_HUD_OS_VERSON, verson);
		}
		// 获取设备MAC，检测更新
		Log.i(TAG, "Receive ACTION_WIFI_CONNECT broadcast ip:" + ip);
		if (!TextUtils.isEmpty(ip)) {
			// The MAC is looked up from the HUD's IP and kept so that later location changes can
			// retry checkedUpdate.
			deviceMAC = WifiInfoUtils.getWifiMacAddress(ip);
			Log.i(TAG, "Receive ACTION_WIFI_CONNECT broadcast mac:" + deviceMAC);
			if (!TextUtils.isEmpty(deviceMAC)) {
				checkedUpdate(deviceMAC);
			}
		}
		//如果是工程模式，则不用同步热点名称
		int startMode = ConfigurationData.readSpDataInt(getApplicationContext(), ConfigurationData.SYS_START_MODE, ConfigurationData.DEFAULT_START_MODE);
		// MODE_TEST skips hotspot syncing entirely.
		if (startMode != Constants.AppStartMode.MODE_TEST) {
			//查看热点是否有更改，有更改则同步热点
			String nowSSID = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_NOW_SSID, ConfigurationData.DEFAULT_SSID);
			String nowKey = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_NOW_PRESHAREKEY, ConfigurationData.DEFAULT_PRESHAREKEY);
			String oldSSID = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_OLD_SSID, ConfigurationData.DEFAULT_SSID);
			String oldKey = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_OLD_PRESHAREKEY, ConfigurationData.DEFAULT_PRESHAREKEY);
			//如果旧的是缺省值，则不同步
			if (!oldSSID.equals(ConfigurationData.DEFAULT_SSID) || !oldKey.equals(ConfigurationData.DEFAULT_PRESHAREKEY)) {
				// When the current and old pairs differ, the old SSID and key are sent to the HUD;
				// when they match, the connected hint is spoken instead.
				if (!nowSSID.equals(oldSSID) || !nowKey.equals(oldKey)) {
					WifiNetCenter netCenter = MainService.getWifiNetCenter();
					if(netCenter != null && netCenter.isConnected){
						//同步MCU
						ModWifiapActivity.SSID = oldSSID;
						ModWifiapActivity.preShareKey = oldKey;
						try {
							// Packet layout: 4-byte SSID length, 4-byte key length, SSID bytes,
							// key bytes, all text in GB2312. Example: an 8-byte SSID and 8-byte
							// key give a 24-byte buffer with lengths at 0 and 4, SSID at 8–15 and
							// key at 16–23.
							byte[] ssidData = oldSSID.getBytes("gb2312");
							byte[] keyData = oldKey.getBytes("gb2312");
							byte[] lenBuffer1 = DataConverter.intTo4Bytes(ssidData.length);
							byte[] lenBuffer2 = DataConverter.intTo4Bytes(keyData.length);
							byte[] dataBuffer = new byte[ssidData.length + keyData.length + 8];
							int index = 0;
							System.arraycopy(lenBuffer1, 0, dataBuffer, index, lenBuffer1.length);
							index += 4;
							System.arraycopy(lenBuffer2, 0, dataBuffer, index, lenBuffer2.length);
							index += 4;
							System.arraycopy(ssidData, 0, dataBuffer, index, ssidData.length);
							index += ssidData.length;
							System.arraycopy(keyData, 0, dataBuffer, index, keyData.length);
							netCenter.sendMessageTCPPack(Cmd.CMD_MOD_WIFIAP, -1, dataBuffer);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Logged in this branch even when the HUD is not connected and nothing was
					// sent.
					Log.e(TAG, "sync old wifi ssid password!!!!!!!!");
				}else {
					String hint = "";
					hint = getResources().getString(R.string.hud_device_connected);
					TtsUtils.getInstance(this).playTTS(hint);
				}
			}
		}
	}
	
	/**
	 * 请求天气信息并发送到hud
	 */
	private void requestWeather(){
		// Without a known city no request is made.
		if (!TextUtils.isEmpty(BaiduLocation.getInstance().getCity())) {
			HttpRequestManager.getInstance().requestGetWeather(
					BaiduLocation.getInstance().getCity(), new HttpCallback() {
						
						@Override
						public void callback(String result) {
							Log.i(TAG, "weather result:"+result);
							if (!TextUtils.isEmpty(result)) {
								WeatherInfo paserWeather = HttpCallbackParser.paserWeather(result);
								if (paserWeather != null && paserWeather.retCode == 0) {
									WifiNetCenter wifiNetCenter = MainService.getWifiNetCenter();
									//发送天气预报到hud
									if (wifiNetCenter != null && wifiNetCenter.isConnected) {
										// Text is city, weather type and min-max temperature,
										// separated by spaces, with the range joined by a hyphen.
										StringBuilder sb = new StringBuilder();
										sb.append(BaiduLocation.getInstance().getCity()).append(" ").append(paserWeather.type).append(" ");
										sb.append(paserWeather.getMinTemp()).append("-").append(paserWeather.getMaxTemp());
										try {
											// Payload: 4-byte icon type, 4-byte text length, then
											// GB2312 text. A 20-byte text gives a 28-byte array:
											// type at 0–3, length at 4–7, text at 8–27.
											byte[] content = sb.toString().getBytes("GB2312");
											byte[] type = DataConverter.intTo4Bytes(paserWeather.getIconType());
											byte[] len = DataConverter.intTo4Bytes(content.length);
											byte[] data = new byte[content.length + 8];
											System.arraycopy(type, 0, data, 0, type.length);
											System.arraycopy(len, 0, data, 4, len.length);
											System.arraycopy(content, 0, data, 8, content.length);
											wifiNetCenter.sendMessageTCPPack(Cmd.CMD_WEATHER, -1, data);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home launcher and consumes the key, so this activity is not finished and
		// its receiver stays registered.
		if(keyCode ==  KeyEvent.KEYCODE_BACK){
			//按返回键屏蔽，直接回到Home界面
			Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
			mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.addCategory(Intent.CATEGORY_HOME);
			MainActivity.this.startActivity(mHomeIntent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the dialog that the handler's message 0 shows after five minutes without a HUD link,
	 * with a 60 000 ms dismiss timeout passed to the builder.
	 */
	private void initTimeOutDialog(){
		dialog = new CustomDialog.Builder(MainActivity.this)
				.setTitle(R.string.reconn_or_exit_title)
				.setMessage(R.string.reconn_or_exit_message)
				.setDismissTimeout(60 * 1000L)
				.setPositiveButton(R.string.reconn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reconnect restarts both the five-minute timer and the dot animation.
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, delayMillis);
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessage(1);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler.removeMessages(1);
						// The receiver handles this broadcast by stopping the service, closing the
						// hotspot and finishing.
						sendBroadcast(new Intent(Actions.ACTION_EXIT_APP));
						dialog.dismiss();
					}
				}).create();
	}
	
	// 应用安装状态发生改变，回调
	@Override
	public void onPackageChange(String pkgName) {
		// Re-detects the map apps and restarts the connection. Unlike initView, the first-start
		// guidance is not repeated here.
		initNaviEg();
	}

	/**
	 * Registered in initView for internal broadcasts only; it maps each action to a screen update
	 * or to a service, update or hotspot operation.
	 */
	class ConnStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Actions.ACTION_CONNECT.equals(action)) {
				int type = intent.getIntExtra(Extras.EXTRA_TYPE, -1);
				// The -1 default means a missing type is ignored.
				if (type > 0) {
					showConnected(type);
				}
			} else if (Actions.ACTION_DISCONNECT.equals(action)) {
				int type = intent.getIntExtra(Extras.EXTRA_TYPE, -1);
				if (type > 0) {
					showLoading(type);
				}
			} else if (Actions.ACTION_WIFI_CONNECT.equals(action)) {
				String ip = intent.getStringExtra(Extras.EXTRA_IP);
				String verson = intent.getStringExtra(Extras.EXTRA_VERSON);
				// Registration, update check and hotspot sync come first; weather is requested
				// after them on every connect.
				hudConnected(ip, verson);
				//连接hud后，开始启动请求天气
				requestWeather();
			} else if (Actions.ACTION_WIFI_DISCONNECT.equals(action)) {
				//重新连接定时器
				String nowSSID = ConfigurationData.readSpDataString(getApplicationContext(), ConfigurationData.SYS_NOW_SSID, ConfigurationData.DEFAULT_SSID);
				showWifiDisConnected(nowSSID);
				// The update banner is hidden, since an MCU update needs a connected HUD.
				new_mcu_ll.setVisibility(View.GONE);
				String hint = "";
				hint = getResources().getString(R.string.hud_device_disconnected);
				TtsUtils.getInstance(getApplicationContext()).playTTS(hint);
				
			} else if (Actions.ACTION_CHANGE_CONN_BAIDU.equals(action)) {
				// Updating mapStatus makes later voice destinations go to the newly chosen app.
				mapStatus = Utils.MAP_BAIDU;
				showLoading(ServiceRunningType.TYPE_BAIDU_NAVI);
				connBaidu();
			} else if (Actions.ACTION_CHANGE_CONN_GAODE.equals(action)) {
				mapStatus = Utils.MAP_GAODE;
				showLoading(ServiceRunningType.TYPE_AUTO_NAVI);
				connGaode();
			} else if (Actions.ACTION_LOCATION_CHANGE.equals(action)) {
				//Location 改变时，开始检测更新
				if (!TextUtils.isEmpty(deviceMAC)) {
					checkedUpdate(deviceMAC);
				}
			} else if (Actions.ACTION_CLEAR_DATA.equals(action)) {
				//恢复初始化，则需要重新设置默认ssid
				checkHasSetDefaultSsid();
			} else if (Actions.ACTION_EXIT_APP.equals(action)) {
				stopService(mainService);
				WifiAPManager.getInstance().closeWifiAP();
				finish();
			} else if (Actions.ACTION_DOWNLOAD_APK.equals(action)) {
				String downloadUrl = intent.getStringExtra(Extras.EXTRA_DOWNLOAD_URL);
				mUpdate.downloadAPK(downloadUrl);
			} else if (Actions.ACTION_UPDATE_DOWNLOAD_LIST.equals(action)) {
				//有更新了
				new_mcu_ll.setVisibility(View.GONE);
				ArrayList<DownloadFileInfo> list = Update.getDownloadList();
				for (final DownloadFileInfo info : list) {
					if (info.type == DownloadFileInfo.FileType.TYPE_MCU) {
						new_mcu_ll.setVisibility(View.VISIBLE);
						new_mcu_ll.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent(MainActivity.this, UpdateMcuActivity.class);
								mIntent.putExtra(Extras.EXTRA_DOWNLOAD_FILE_INFO, info);
								startActivity(mIntent);
							}
						});
						break;
					}
				}
			} else if (Actions.ACTION_DOWNLOAD_ZIP.equals(action)) {
				//点击更新
				DownloadFileInfo info = (DownloadFileInfo) intent.getParcelableExtra(Extras.EXTRA_DOWNLOAD_FILE_INFO);
				mUpdate.downloadZip(info);
			}
		}

	}
}
