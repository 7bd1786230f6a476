/*
 * Runs one download per URL on a background thread. load sends a HEAD request, sizes the file,
 * splits it into byte ranges when the server gives a length and range support, then starts one
 * thread per part and joins them all. The failed, stopped and running flags on the entity link the
 * threads. The end is posted once through EventBus as failure or finish, or not at all when
 * stopped.
 */
package com.gardavel.multidownload.download;

import com.gardavel.multidownload.aidl.FileResultEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 多线程下载：服务器给出长度并支持 Range 时分段并行下载，否则一次普通请求。
 * 状态通过 EventBus 发出 FileResultEntity。
 */
public class FileLoaderManager {

	public static void download(String url, String path, int threads) {
		FileEntity old = FileEntity.getEntityByUrl(url);
		// A repeat call during a run is dropped; an entry whose run has ended is deleted so its
		// parts cannot mix into the new progress.
		if (old != null) {
			if (old.running) {
				return;
			}
			FileEntity.delete(old);
		}
		final FileEntity entity = new FileEntity(url, path, Math.max(1, threads));
		new Thread() {
			@Override
			public void run() {
				load(entity);
			}
		}.start();
	}

	private static void load(final FileEntity entity) {
		File file = new File(entity.getPath());
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection head = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
			head.setRequestMethod("HEAD");
			// Any status but 200, or an unknown length of -1, gives -1 and turns off ranged mode.
			long length = head.getResponseCode() == HttpURLConnection.HTTP_OK ? head.getContentLengthLong() : -1;
			boolean ranged = length > 0 && "bytes".equals(head.getHeaderField("Accept-Ranges"));
			head.disconnect();
			entity.length = Math.max(length, 0);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Pre-sizing lets each part seek to its own offset; with unknown length the file is
			// cut to 0 bytes and grows as data arrives.
			raf.setLength(entity.length);
			raf.close();
			List<ThreadEntity> parts = new ArrayList<ThreadEntity>();
			if (ranged) {
				// Ceiling division: 10 bytes over 3 threads gives size 4 and parts 0-3, 4-7, 8-9,
				// while 2 bytes over 3 threads gives only 0-0 and 1-1.
				long size = (length + entity.getThreads() - 1) / entity.getThreads();
				for (long start = 0; start < length; start += size) {
					parts.add(new ThreadEntity(entity.getId(), start, Math.min(start + size, length) - 1));
				}
			} else {
				parts.add(new ThreadEntity(entity.getId(), 0, -1));
			}
			List<Thread> workers = new ArrayList<Thread>();
			for (final ThreadEntity part : parts) {
				Thread worker = new Thread() {
					@Override
					public void run() {
						try {
							fetch(entity, part);
						} catch (IOException e) {
							e.printStackTrace();
							// One failed part sets failed, which ends the other parts' read loops
							// at their next check.
							entity.failed = true;
						}
					}
				};
				workers.add(worker);
				worker.start();
			}
			for (Thread worker : workers) {
				worker.join();
			}
		} catch (IOException e) {
			e.printStackTrace();
			entity.failed = true;
		} catch (InterruptedException e) {
			entity.failed = true;
		}
		entity.running = false;
		// Failure wins over stop; a stopped run that did not fail posts nothing.
		if (entity.failed) {
			post(entity, FileResultEntity.STATUS_FAILURE, entity.lastProgress);
		} else if (!entity.stopped) {
			// Re-read from the file because a plain download started with length 0.
			entity.length = file.length();
			entity.isSucess = true;
			post(entity, FileResultEntity.STATUS_FINISH, 100);
		}
	}

	private static void fetch(FileEntity entity, ThreadEntity part) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
		if (part.end >= 0) {
			conn.setRequestProperty("Range", "bytes=" + part.start + "-" + part.end);
		}
		int code = conn.getResponseCode();
		// Ranged parts must get 206 and plain ones 200, so a server that ignores Range and answers
		// 200 fails instead of writing the whole body at a part offset.
		if (code != (part.end >= 0 ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) {
			throw new IOException("HTTP " + code + " for " + entity.getUrl());
		}
		InputStream in = conn.getInputStream();
		RandomAccessFile raf = new RandomAccessFile(entity.getPath(), "rw");
		try {
			raf.seek(part.start);
			byte[] buffer = new byte[8192];
			int n;
			// Checked before each read, so stop or failure takes effect within one 8192-byte
			// buffer.
			while (!entity.stopped && !entity.failed && (n = in.read(buffer)) != -1) {
				raf.write(buffer, 0, n);
				part.load += n;
				progress(entity);
			}
		} finally {
			raf.close();
			in.close();
			conn.disconnect();
		}
	}

	private static void progress(FileEntity entity) {
		if (entity.length <= 0) {
			return;
		}
		// The lock keeps lastProgress consistent across part threads; it only rises and stops
		// below 100, e.g. 4096 of 10000 bytes gives 40.
		synchronized (entity) {
			long load = 0;
			for (ThreadEntity e : entity.getThreadsEntities()) {
				load += e.load;
			}
			int progress = (int) (100 * load / entity.length);
			if (progress > entity.lastProgress && progress < 100) {
				entity.lastProgress = progress;
				post(entity, FileResultEntity.STATUS_LOADING, progress);
			}
		}
	}

	private static void post(FileEntity entity, int status, int progress) {
		EventBus.getDefault().post(new FileResultEntity(entity.getUrl(), status, progress, new File(entity.getPath())));
	}

	/**
	 * Only sets the flag; the loops end and load posts nothing.
	 */
	public static void stop(String url) {
		FileEntity entity = FileEntity.getEntityByUrl(url);
		if (entity != null) {
			entity.stopped = true;
		}
	}

	public static void stopAll() {
		for (FileEntity entity : FileEntity.getAll()) {
			entity.stopped = true;
		}
	}

	public static boolean isDownloading(String url) {
		FileEntity entity = FileEntity.getEntityByUrl(url);
		return entity != null && entity.running;
	}

	public static void clearHistory() {
		for (FileEntity entity : FileEntity.getAll()) {
			if (!entity.running) {
				FileEntity.delete(entity);
			}
		}
	}

	public static void clearByUrl(String url) {
		FileEntity entity = FileEntity.getEntityByUrl(url);
		if (entity != null) {
			FileEntity.delete(entity);
		}
	}

	public static List<FileEntity> getAllDownload() {
		return FileEntity.getAll();
	}

	public static List<FileEntity> getAllFinishDownload() {
		List<FileEntity> list = new ArrayList<FileEntity>();
		for (FileEntity entity : FileEntity.getAll()) {
			if (entity.isSucess) {
				list.add(entity);
			}
		}
		return list;
	}

	public static List<FileEntity> getAllFailureDownload() {
		List<FileEntity> list = new ArrayList<FileEntity>();
		for (FileEntity entity : FileEntity.getAll()) {
			if (entity.failed) {
				list.add(entity);
			}
		}
		return list;
	}
}
