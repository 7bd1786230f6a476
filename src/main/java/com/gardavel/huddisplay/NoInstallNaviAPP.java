/*
 * Prompt screen for a missing or outdated map app. The low two bits of the intent flags pick the
 * case: 1 or 2 name the outdated app and hide the other app's button. Any other value, including
 * 3, shows the not-installed text, using the query extra when it is non-empty. Each button asks
 * for a download by broadcast and replaces the tip with a waiting message.
 */
package com.gardavel.huddisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardavel.huddisplay.http.HttpRequestManager;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;

/**
 * 没有安装导航应用或版本过低时的提示界面。
 * intent 的 flags：0 没有安装导航应用，1 百度地图版本过低，2 高德地图版本过低
 */
public class NoInstallNaviAPP extends Activity {

	/** 百度地图、高德地图安装包在服务器上的路径 */
	public static final String BAIDU_APK_PATH = "/apk/baidu_map.apk";
	public static final String GAODE_APK_PATH = "/apk/gaode_auto.apk";

	private TextView install_tip_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noinstallnaviapp);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		install_tip_tv = (TextView) findViewById(R.id.install_tip_tv);
		Button btn_baidu = (Button) findViewById(R.id.button1);
		Button btn_gaode = (Button) findViewById(R.id.button2);

		// Higher flag bits are dropped; for example flags 0x10000002 mask to 2.
		int flag = getIntent().getFlags() & 0x3;
		String query = getIntent().getStringExtra(Extras.EXTRA_QUERY);
		if (flag == 1) {
			title_tv.setText(R.string.navigation_verson_is_low);
			install_tip_tv.setText(getResources().getString(R.string.navigation_verson_low_tip, getResources().getString(R.string.navi_baidu)));
			btn_gaode.setVisibility(View.GONE);
		} else if (flag == 2) {
			title_tv.setText(R.string.navigation_verson_is_low);
			install_tip_tv.setText(getResources().getString(R.string.navigation_verson_low_tip, getResources().getString(R.string.navi_gaode)));
			btn_baidu.setVisibility(View.GONE);
		} else {
			title_tv.setText(R.string.not_install_navi_app);
			if (TextUtils.isEmpty(query)) {
				install_tip_tv.setText(R.string.tip_install_navi_app);
			} else {
				// The query is passed as the format argument of no_install_navi_app_1.
				install_tip_tv.setText(getResources().getString(R.string.no_install_navi_app_1, query));
			}
		}

		btn_baidu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApk(BAIDU_APK_PATH, R.string.wait_downloading_baidu);
			}
		});
		btn_gaode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApk(GAODE_APK_PATH, R.string.wait_downloading_gaode);
			}
		});
	}

	/**
	 * 通知主界面下载安装包，并显示等待下载的提示
	 */
	private void downloadApk(String apkPath, int waitText) {
		// No download happens here: the full URL, HttpRequestManager.SERVER followed by the path,
		// is broadcast with ACTION_DOWNLOAD_APK for a receiver to handle, and the tip text changes
		// at once either way.
		Intent intent = new Intent(Actions.ACTION_DOWNLOAD_APK);
		intent.putExtra(Extras.EXTRA_DOWNLOAD_URL, HttpRequestManager.SERVER + apkPath);
		sendBroadcast(intent);
		install_tip_tv.setText(waitText);
	}
}
