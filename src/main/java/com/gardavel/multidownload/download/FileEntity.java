/*
 * In-memory download record for one URL, kept in a static thread-safe list shared by all
 * instances. Each constructor call takes the next id and adds itself to that list, so
 * getEntityByUrl returns the earliest listed entry for a URL. delete removes the entry and its
 * ThreadEntity parts. The package-private volatile flags are written by download threads and read
 * by other threads.
 */
package com.gardavel.multidownload.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个文件的下载记录，保存在内存中
 */
public class FileEntity {

	private static final List<FileEntity> entities = new CopyOnWriteArrayList<FileEntity>();
	private static int nextId;

	private final int id;
	private final String url;
	private final String path;
	private final int threads;
	volatile long length;
	volatile boolean isSucess;
	volatile boolean running = true;
	volatile boolean stopped;
	volatile boolean failed;
	int lastProgress;

	FileEntity(String url, String path, int threads) {
		synchronized (entities) {
			// Ids start at 0 and only grow, so a deleted id is never reused.
			this.id = nextId++;
		}
		this.url = url;
		this.path = path;
		this.threads = threads;
		entities.add(this);
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public long getLength() {
		return length;
	}

	public int getThreads() {
		return threads;
	}

	public boolean isSucess() {
		return isSucess;
	}

	public List<ThreadEntity> getThreadsEntities() {
		return ThreadEntity.getByFileId(id);
	}

	public static FileEntity getEntityByUrl(String url) {
		for (FileEntity e : entities) {
			if (e.url.equals(url)) {
				return e;
			}
		}
		return null;
	}

	static List<FileEntity> getAll() {
		return new ArrayList<FileEntity>(entities);
	}

	static void delete(FileEntity entity) {
		entities.remove(entity);
		ThreadEntity.delete(entity.id);
	}
}
