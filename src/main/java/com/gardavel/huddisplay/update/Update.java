/*
 * Runs the app and HUD update flow against the update server and the multi-thread downloader.
 * chckUpdate asks the server for the package list and puts the local app version in place of the
 * server's app entry. When the HUD version is long, it does the same for the HUD entry. It then
 * sends the list to chckUpgrade, which fills the static downloadList and broadcasts
 * ACTION_UPDATE_DOWNLOAD_LIST for the UI. Downloads start through downloadZip or downloadAPK, and
 * their events come back through cb. HUD zip events go to the MCU listeners. Other downloads drive
 * the progress notification, the APK listeners and the package installer. destroy must be called
 * to drop an instance's callback; the lists and listeners are static and shared by all instances.
 */
package com.gardavel.huddisplay.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.gardavel.huddisplay.R;
import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.http.BaseListACK;
import com.gardavel.huddisplay.http.HttpCallback;
import com.gardavel.huddisplay.http.HttpCallbackParser;
import com.gardavel.huddisplay.http.HttpRequestManager;
import com.gardavel.huddisplay.http.PackMessageInfo;
import com.gardavel.huddisplay.http.PackUpdateInfo;
import com.gardavel.huddisplay.receiver.Actions;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update {

	private final String androidAppFileName = "android_app.zip";
	/**
	 * cb recognises MCU downloads by this exact local file name, and chckUpgrade saves the HUD
	 * package under the same name, so both uses must stay the same.
	 */
	private final String hudUpdateFileName = "hud_update.zip";
	private DownloadCenter downLoadCenter;
	/**
	 * Static, so a listener registered once hears every Update instance and stays until it is
	 * unregistered.
	 */
	private static ArrayList<UpdateProgressListener> mcuProgressListener = new ArrayList<UpdateProgressListener>();
	private static ArrayList<UpdateProgressListener> apkProgressListener = new ArrayList<UpdateProgressListener>();
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * Update. Message 1 is a watchdog: each APK progress event pushes it 10 s back, and if no
	 * event arrives in that time every APK listener gets error(0).
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				for (UpdateProgressListener listener : apkProgressListener) {
					listener.error(0);
				}
				break;
			}
		}
	};
	
	/**待下载列表 可供UI层修改显示*/
	private static ArrayList<DownloadFileInfo> downloadList = new ArrayList<DownloadFileInfo>();
	
	/**
	 * Returns the live static list itself, so removals and additions are seen by every later
	 * reader.
	 */
	public static ArrayList<DownloadFileInfo> getDownloadList() {
		return downloadList;
	}
	
	public static void removeDownloadFileInfo(int type) {
		Iterator<DownloadFileInfo> iterator = downloadList.iterator();
		while(iterator.hasNext()) {
			DownloadFileInfo item = iterator.next();
			// Every entry of the given type is removed, and the broadcast is sent even when
			// nothing matched.
			if (item.type == type) {
				iterator.remove();
			}
		}
		App.getApp().sendBroadcast(new Intent(Actions.ACTION_UPDATE_DOWNLOAD_LIST));
	}
	
	
	public static void regesteMcuProgressListener(UpdateProgressListener listener) {
		if (listener != null) mcuProgressListener.add(listener);
	}
	public static void unRegesteMcuProgressListener(UpdateProgressListener listener) {
		if (listener != null) mcuProgressListener.remove(listener);
	}
	
	public static void regesteApkProgressListener(UpdateProgressListener listener) {
		if (listener != null) apkProgressListener.add(listener);
	}
	public static void unRegesteApkProgressListener(UpdateProgressListener listener) {
		if (listener != null) apkProgressListener.remove(listener);
	}
	
	/**
	 * cb is a field initializer, so it is already set when this runs. Registering it also
	 * subscribes the DownloadCenter to EventBus until destroy is called.
	 */
	public Update() {
		downLoadCenter = new DownloadCenter();
		downLoadCenter.registerDownloadCallback(cb);
	}
	
	public void destroy() {
		downLoadCenter.unregisterDownloadCallback(cb);
	}
	
	private IDownloadCallback cb = new IDownloadCallback.Stub() {
		
		@Override
		public void downloadCallback(FileResultEntity fileResultEntity) throws RemoteException {
			String url = fileResultEntity.getUrl();
			// 状态 0、1 为下载中，3 为下载完成
			if(fileResultEntity.getStatus() == 1
		        	|| fileResultEntity.getStatus() == 0) {
				// The HUD zip is matched by its exact file name and reports only to the MCU
				// listeners, with no notification.
				if (hudUpdateFileName.equals(fileResultEntity.getFile().getName())) {
					for (UpdateProgressListener listener : mcuProgressListener) {
						listener.progress(fileResultEntity.getProgress());
					}
				} else {
					String apkFilePath = fileResultEntity.getFile().getPath();
					if (apkFilePath.endsWith("apk") || apkFilePath.endsWith("APK")) {
						// Progress on an APK restarts the 10 s watchdog before the APK listeners
						// are told.
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessageDelayed(1, 10000);
						for (UpdateProgressListener listener : apkProgressListener) {
							listener.progress(fileResultEntity.getProgress());
						}
					}
					// Every non-HUD download, APK or not, refreshes the progress notification.
					downloadBroad(url ,fileResultEntity.getProgress());
				}
		    } else if (fileResultEntity.getStatus() == 3) {
		    	String apkFilePath = fileResultEntity.getFile().getPath();
		    	if (apkFilePath.endsWith("apk") || apkFilePath.endsWith("APK")) {
		    		// Removing the watchdog message here stops a late error(0) from arriving after
		    		// a finished APK.
		    		mHandler.removeMessages(1);
		    		for (UpdateProgressListener listener : apkProgressListener) {
						listener.finish(fileResultEntity.getFile());
					}
		    		downloadFinish(fileResultEntity.getFile());
		    	} else {
		    		// Other finished files are unzipped into their own folder. file is the last
		    		// extracted file, or null on failure, and it is passed on as it is.
		    		File file = DownloadCenter.unZip(apkFilePath, fileResultEntity.getFile().getParentFile().getPath());
			    	if (hudUpdateFileName.equals(fileResultEntity.getFile().getName())) {
			    		for (UpdateProgressListener listener : mcuProgressListener) {
			    			listener.finish(file);
			    		}
			    	} else {
						// downloadFinish acts only if the extracted file's name ends with apk or
						// APK.
						downloadFinish(file);
			    	}
		    	}
		    }
		}
	};
	
	public void chckUpdate(final String sn, final String hudVerson) {
		HttpRequestManager.getInstance().requestQueryPackageList(sn, "", new HttpCallback() {
			@Override
			public void callback(String str) {
				Log.i("huddisplay", "chckUpdate 56:"+ str);
				if (null != str) {
					JSONArray jsonArray = new JSONArray();
					BaseListACK<PackMessageInfo> ack = HttpCallbackParser.paserPackInfos(str);
					if (null != ack && ack.retCode == 0) {
						int count = ack.data.size();
						for (int i = 0; i < count; i++) {
							PackMessageInfo p = ack.data.get(i);
							// The server's entry for type 105 is left out because the installed
							// app version is added after the loop.
							if (p.packType != 105) {
								if (p.packType == 102) {
									// with a full HUD version, that version is sent below in place of the server's
									if (hudVerson.length() > 6) {
										continue;
									}
								}
								try {
									// areaId is sent as an int only when the server gave one.
									if (TextUtils.isEmpty(p.areaId)) {
										putJsonArray(jsonArray, p.packType, p.version);
									} else 
										putJsonArray(jsonArray, p.packType, p.version, Integer.parseInt(p.areaId));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						try {
							// Both additions share one try, so if reading the app version fails,
							// the HUD entry is left out too. For example, a hudVerson of AB123456
							// sends 123456 as the HUD version.
							putJsonArray(jsonArray, 105, getVersionName());
							if (hudVerson.length() > 6) {
								String vStr = hudVerson.substring(hudVerson.length() - 6);
								putJsonArray(jsonArray, 102, vStr);
							}
						} catch (Exception ex) {ex.printStackTrace();}
						
						chckUpgrade(sn, jsonArray.toString());
					}
				}
			}
		});
	}
	
	private void chckUpgrade(String sn, String packJsonArray) {
		HttpRequestManager.getInstance().requestCheckUpgrade(sn, packJsonArray, new HttpCallback() {
			@Override
			public void callback(String str) {
				if (null != str) {
					BaseListACK<PackUpdateInfo> ack = HttpCallbackParser.paserPackUpdateInfos(str);
					if (null != ack && ack.retCode == 0 && ack.data.size() > 0) {
						int count = ack.data.size();
						for (int i = 0; i < count; i++) {
							PackUpdateInfo info = ack.data.get(i);
							String fileName = info.fileName;
							int type = 0;
							// Only types 105 and 102 become download entries, each saved under its
							// fixed name in the update folder; all other types are skipped.
							if (info.packType == 105) {
								fileName = androidAppFileName;
								type = DownloadFileInfo.FileType.TYPE_APP;
							} else if (info.packType == 102) {
								fileName = hudUpdateFileName;
								type = DownloadFileInfo.FileType.TYPE_MCU;
							} else continue;
							
							String localPath =  new StringBuffer().append(getUpdatePath()).append("/").append(fileName).toString();
							DownloadFileInfo downloadFileInfo = new DownloadFileInfo(type, info.packPath, localPath, info.versionName, info.versionDesc);
							// Each entry added sends its own broadcast, so the UI may refresh
							// several times for one reply.
							downloadList.add(downloadFileInfo);
							App.getApp().sendBroadcast(new Intent(Actions.ACTION_UPDATE_DOWNLOAD_LIST));
						}
					}
				}
			}
		});
	}
	
	public void downloadZip(DownloadFileInfo info){
		// Always uses three download threads.
		downLoadCenter.download(info.url, info.locPath, 3);
	}
	
	public void downloadAPK(String apkUrl){
		// The local name is the text after the last slash, so an url ending in /files/app.apk is
		// saved as app.apk in the apk folder.
		int filenameIndex = apkUrl.lastIndexOf("/") + 1;
		String path =  new StringBuffer().append(getApkPath()).append("/").append(apkUrl.substring(filenameIndex)).toString();
		downLoadCenter.download(apkUrl, path, 3);
	}
	
	public static String getUpdatePath(){
		String path = null;
		path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path != null) {
			path = new StringBuilder(path).append("/data/").append(App.getApp().getPackageName()).append("/update").toString();
			File file = new File(path);
			// Gives null when the folder is missing and cannot be created.
			if (file.exists() || file.mkdirs()) 
				return path;
		}
		return null;
	}
	
	public String getApkPath(){
		String path = null;
		path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (path != null) {
			path = new StringBuilder(path).append("/data/").append(App.getApp().getPackageName()).append("/apk").toString();
			File file = new File(path);
			return file.exists() ? path : (file.mkdirs() ? path : null);
		}
		return path;
	}
	
	public void putJsonArray(JSONArray jsonArray, int packType, String version) throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("packType", packType);
		jObj.put("version", version);
		jsonArray.put(jObj);
	}
	public void putJsonArray(JSONArray jsonArray, int packType, String version, int areaId) throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("packType", packType);
		jObj.put("version", version);
		jObj.put("areaId", areaId);
		jsonArray.put(jObj);
	}
	
	  private String getVersionName() throws Exception {
		  // 获取packagemanager的实例
		  PackageManager packageManager = App.getApp().getPackageManager();
		  // getPackageName()是你当前类的包名，0代表是获取版本信息
		  PackageInfo packInfo = packageManager.getPackageInfo(App.getApp().getPackageName(),0);
		  String version = packInfo.versionName;
		  if(TextUtils.isEmpty(version)){
			  version = "1.0.0";
		  }
		  return version;
	 }  
	
	@SuppressWarnings("deprecation")
	public void downloadBroad(final String url , final int progress) {
		// Posted to mHandler so the notification is built on that handler's looper thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					URL aURL = new URL(url);
					String filename	  = aURL.getPath();
					NotificationManager notificationManager = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
					Notification n = new Notification();
					n.icon = R.drawable.icon;
					RemoteViews contentView	= new RemoteViews(App.getApp().getPackageName(), R.layout.layout_download_notice);
					contentView.setProgressBar(R.id.progress, 100, progress, false);
					contentView.setTextViewText(R.id.progress_tv, progress + "%");
					contentView.setTextViewText(R.id.download_host_tv, aURL.getHost());
					if (!TextUtils.isEmpty(filename)) {
						int index = filename.lastIndexOf("/");
						if (index < 0 || index + 1 >= filename.length()) contentView.setTextViewText(R.id.name_tv, aURL.getHost());
						else contentView.setTextViewText(R.id.name_tv, filename.substring(index + 1));
					}
					n.contentView = contentView;
					Intent intent= new Intent("com.gardavel.phone.download");
					PendingIntent pendingIntent = PendingIntent.getActivity(App.getApp(), 0, intent, 0);
					n.contentIntent = pendingIntent;
					n.flags |= Notification.FLAG_AUTO_CANCEL;
					// Id 1 is shared with downloadFinish, which cancels this notification, and
					// each call replaces the one already shown.
					notificationManager.notify(1, n);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void downloadFinish(final File file) {
		if (file != null && (file.getName().endsWith("apk") || file.getName().endsWith("APK"))) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					NotificationManager notificationManager = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(1);
	
					Intent intent = new Intent();
					// NEW_TASK is needed because the activity is started from the application
					// context, not from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					App.getApp().startActivity(intent);
				}
			});
		}
	}
}
