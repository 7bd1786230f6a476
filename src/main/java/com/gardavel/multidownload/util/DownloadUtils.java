/*
 * Holds a lazily created, process-wide instance that keeps the application context rather than the
 * context passed to init.
 */
package com.gardavel.multidownload.util;

import android.content.Context;

/**
 * 下载工具入口，保存应用的 Context
 */
public class DownloadUtils {

	private static DownloadUtils instance;
	private Context context;

	public static synchronized DownloadUtils getInstance() {
		if (instance == null) {
			instance = new DownloadUtils();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}
}
