/*
 * Immutable status for one URL, built by FileLoaderManager and posted through EventBus; failures
 * carry the last progress sent and finishes carry 100.
 */
package com.gardavel.multidownload.aidl;

import java.io.File;

/**
 * 下载状态：1 下载中（带进度 0-100），2 失败，3 完成
 */
public class FileResultEntity {

	public static final int STATUS_LOADING = 1;
	public static final int STATUS_FAILURE = 2;
	public static final int STATUS_FINISH = 3;

	private String url;
	private int status;
	private int progress;
	private File file;

	public FileResultEntity(String url, int status, int progress, File file) {
		this.url = url;
		this.status = status;
		this.progress = progress;
		this.file = file;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	public File getFile() {
		return file;
	}
}
