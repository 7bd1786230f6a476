/*
 * Shows a pending HUD firmware update and drives it in two stages: downloading the package, then
 * syncing it to the HUD over Wi-Fi. When the intent carries an MCU package, the button broadcasts
 * a download request. Download progress comes back through an UpdateProgressListener registered
 * with Update, and its finish callback rewires the same button to start the sync. Sync progress
 * arrives through a TransFileListener on the WifiNetCenter, and each report restarts a 10 s
 * watchdog in mHandler that resends the sync request when progress stalls. Both listeners are
 * registered in onCreate and removed in onDestroy.
 */
package com.gardavel.huddisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.huddisplay.receiver.Extras;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.update.DownloadFileInfo;
import com.gardavel.huddisplay.update.Update;
import com.gardavel.huddisplay.update.UpdateProgressListener;
import com.gardavel.huddisplay.utils.NetWorkUtils;
import com.gardavel.huddisplay.wifi.TransFileListener;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;

import java.io.File;

public class UpdateMcuActivity extends Activity {

	private TextView title_tv;
	private TextView verson_tv;
	private TextView verson_des_tv;
	private Button button1;
	private LinearLayout progress_ll;
	private TextView downloading_tv;
	private TextView progress_tv;
	private ProgressBar progressbar;
	private TextView toast_tv;
	
	/**
	 * Count of watchdog-triggered resyncs. It is reset to 0 only when the user starts a sync, and
	 * mHandler reads it to cap retries at two.
	 */
	private int reSyncMcuTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_mcu);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("HUD固件升级");

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		verson_tv = (TextView) findViewById(R.id.verson_tv);
		verson_des_tv = (TextView) findViewById(R.id.verson_des_tv);
		button1 = (Button) findViewById(R.id.button1);
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
		downloading_tv = (TextView) findViewById(R.id.downloading_tv);
		progress_tv = (TextView) findViewById(R.id.progress_tv);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setMax(100);
		toast_tv = (TextView) findViewById(R.id.toast_tv);
		// The intent must carry a DownloadFileInfo extra, because its type is read right away. For
		// any type other than TYPE_MCU, the version texts and the download click handler are left
		// unset.
		final DownloadFileInfo info = getIntent().getParcelableExtra(Extras.EXTRA_DOWNLOAD_FILE_INFO);
		if (info.type == DownloadFileInfo.FileType.TYPE_MCU) {
			verson_tv.setText(getResources().getString(R.string.hud_new_verson_name, info.versionName));
			verson_des_tv.setText(getResources().getString(R.string.hud_new_varson_des, info.versionDesc));
			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An APN type of 0 is treated as no network, so the request is refused with a
					// toast instead of being broadcast.
					if (NetWorkUtils.getAPNType(getApplicationContext()) == 0) {
						Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
					} else {
						// The download itself is started by this broadcast carrying the same info,
						// and its progress comes back through listener.
						Intent downloadIntent = new Intent(Actions.ACTION_DOWNLOAD_ZIP);
						downloadIntent.putExtra(Extras.EXTRA_DOWNLOAD_FILE_INFO, info);
						sendBroadcast(downloadIntent);
					}
				}
			});
		}

		// This registration pairs with the removals in onDestroy. The Wi-Fi listener is added only
		// if the net center already exists at this point.
		Update.regesteMcuProgressListener(listener);
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter != null) {
			netCenter.regeisteTransHexFileListener(transFileListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Update.unRegesteMcuProgressListener(listener);
		WifiNetCenter netCenter = MainService.getWifiNetCenter();
		if (netCenter != null) {
			netCenter.unRegeisteTransHexFileListener(transFileListener);
		}
		// no sync retry once the screen is gone
		mHandler.removeMessages(1);
	}

	/**
	 * Download callbacks. Each one posts its view changes through verson_tv so they run on the UI
	 * thread, whatever thread reports them.
	 */
	private UpdateProgressListener listener = new UpdateProgressListener() {

		@Override
		public void progress(final int progress) {
			verson_tv.post(new Runnable() {

				@Override
				public void run() {
					// While the download runs, the button is hidden and the progress row takes its
					// place.
					button1.setVisibility(View.GONE);
					progress_ll.setVisibility(View.VISIBLE);
					progress_tv.setText(progress + "%");
					progressbar.setProgress(progress);
				}
			});
		}

		@Override
		public void error(int errorCode) {

		}

		@Override
		public void finish(File zipFile) {
			verson_tv.post(new Runnable() {

				@Override
				public void run() {
					// Resets the progress row to 0 so the sync stage starts from an empty bar.
					progress_tv.setText(0 + "%");
					progressbar.setProgress(0);
					button1.setVisibility(View.VISIBLE);
					progress_ll.setVisibility(View.GONE);
					verson_des_tv.setText(R.string.download_finish);
					toast_tv.setText(R.string.keep_connection_hud);
					button1.setText(R.string.syn_to_hud);
					// Replaces the download handler, so from now on the same button starts the
					// sync to the HUD instead.
					button1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							WifiNetCenter netCenter = MainService.getWifiNetCenter();
							if(netCenter!=null && netCenter.isConnected){
								// A fresh sync gets a full budget of two resends.
								reSyncMcuTimes = 0;
								verson_des_tv.setVisibility(View.INVISIBLE);
								// The watchdog in mHandler is not armed here. It starts with the
								// first transfer progress report.
								netCenter.checkMcuUpdateFile(false);
							}else{
								Toast.makeText(getApplicationContext(), "请先连接HUD", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
		
	};
	
	private TransFileListener transFileListener = new TransFileListener() {
		
		@Override
		public void progress(final int progress) {
			// Each progress report pushes the 10 s watchdog back, so a retry fires only after 10 s
			// with no progress at all.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 10000);
			verson_tv.post(new Runnable() {

				@Override
				public void run() {
					button1.setVisibility(View.GONE);
					progress_ll.setVisibility(View.VISIBLE);
					progress_tv.setText(progress + "%");
					progressbar.setProgress(progress);
					toast_tv.setText(R.string.keep_connection_hud_dont_disconnect);
					downloading_tv.setText(R.string.syn_update_pack);
				}
			});
		}
		
		@Override
		public void finish() {
			// The transfer is done, so the pending retry is cancelled before the screen is
			// updated.
			mHandler.removeMessages(1);
			verson_tv.post(new Runnable() {

				@Override
				public void run() {
					progress_ll.setVisibility(View.GONE);
					toast_tv.setVisibility(View.GONE);
					verson_des_tv.setVisibility(View.VISIBLE);
					verson_des_tv.setText(R.string.syn_update_pack_succ);
					// Drops the stored MCU download info once the package is on the HUD.
					Update.removeDownloadFileInfo(DownloadFileInfo.FileType.TYPE_MCU);
				}
				
			});
		}
	};
	
	// No transfer progress for 10 s: restart the sync, at most a few times
	private Handler mHandler = new Handler(){
		// Trace: the first timeout raises the count to 1 and the second to 2, and each of them
		// resends the request and rearms the timer. The third timeout makes it 3, so nothing is
		// resent or rearmed and the watchdog stops. Progress reports rearm the timer but never
		// lower the count.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				reSyncMcuTimes++;
				if(reSyncMcuTimes < 3){
					WifiNetCenter netCenter = MainService.getWifiNetCenter();
					if(netCenter!=null && netCenter.isConnected){
						netCenter.checkMcuUpdateFile(false);
					}
					// The timer is rearmed even when the HUD is disconnected, so that attempt
					// still counts against the budget.
					sendEmptyMessageDelayed(1, 10000);
				}
			}
		};
	};
}
