/*
 * Plain record of one download's id, result flag, length, path, thread count and URL.
 */
package com.gardavel.multidownload.aidl;

/**
 * 下载记录
 */
public class DlEntity {
	public int id;
	public boolean isSucess;
	public long length;
	public String path;
	public int threads;
	public String url;
}
