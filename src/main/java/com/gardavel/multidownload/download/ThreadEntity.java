/*
 * Records the byte range each download thread handles and its progress: every new entity adds
 * itself to one shared copy-on-write list, getByFileId copies out the entities of one file, and
 * delete removes all of them from the list at once.
 */
package com.gardavel.multidownload.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个下载线程负责的区间 [start, end]（end 为 -1 时不分段）及已下载的字节数
 */
public class ThreadEntity {

	private static final List<ThreadEntity> entities = new CopyOnWriteArrayList<ThreadEntity>();

	final int fileId;
	final long start;
	final long end;
	/**
	 * Volatile, so a thread reading progress sees the latest count written by another thread
	 * without locking.
	 */
	volatile long load;

	ThreadEntity(int fileId, long start, long end) {
		this.fileId = fileId;
		this.start = start;
		this.end = end;
		entities.add(this);
	}

	public long getLoad() {
		return load;
	}

	static List<ThreadEntity> getByFileId(int fileId) {
		List<ThreadEntity> list = new ArrayList<ThreadEntity>();
		for (ThreadEntity e : entities) {
			if (e.fileId == fileId) {
				list.add(e);
			}
		}
		return list;
	}

	public static void delete(int fileId) {
		entities.removeAll(getByFileId(fileId));
	}
}
