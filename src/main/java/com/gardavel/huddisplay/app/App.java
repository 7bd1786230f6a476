/*
 * Holds the process-wide Application instance. At startup it initialises the speech SDK with the
 * app id string resource and the download utility. It also keeps a list of OnMapPackageChange
 * listeners that other code registers, unregisters and reads back.
 */
package com.gardavel.huddisplay.app;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;
import com.gardavel.huddisplay.OnMapPackageChange;
import com.gardavel.huddisplay.R;
import com.gardavel.multidownload.util.DownloadUtils;

import java.util.ArrayList;

public class App extends Application
{
	private static App mApp;
	ArrayList<OnMapPackageChange> mOnMapPackageChanges = new ArrayList<OnMapPackageChange>();
	

	public static App getApp()
	{
		return mApp;
	}

	@Override
	public void onCreate()
	{
		SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
		super.onCreate();
		// mApp is set only here, so getApp returns null until onCreate has run.
		mApp = this;
		//初始化下载工具类
		DownloadUtils.getInstance().init(this);
	}

	public void regeistOnMapPackageChange(OnMapPackageChange onMapPackage)
	{
		mOnMapPackageChanges.add(onMapPackage);
	}

	public void unRegeistOnMapPackageChange(OnMapPackageChange onMapPackage)
	{
		// remove drops only the first matching entry, so a listener registered twice stays in the
		// list once.
		mOnMapPackageChanges.remove(onMapPackage);
	}

	public ArrayList<OnMapPackageChange> getOnMapPackageChanges()
	{
		// Returns the live list itself, so callers see later registrations and can modify it.
		return mOnMapPackageChanges;
	}
}
