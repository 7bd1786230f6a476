/*
 * Wraps FileLoaderManager for starting, stopping and listing downloads, and relays download
 * results to IDownloadCallback clients. The first registerDownloadCallback subscribes the center
 * to the default EventBus. Each FileResultEntity posted there is then passed to every registered
 * callback, and the center leaves the bus once its callback list is empty. The query methods copy
 * each FileEntity field by field into a new DlEntity from the aidl package. unZip, with entryFile,
 * extracts an archive into a directory and refuses entries that resolve outside it.
 */
package com.gardavel.huddisplay.update;

import android.os.RemoteException;
import android.text.TextUtils;

import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.multidownload.download.FileEntity;
import com.gardavel.multidownload.download.FileLoaderManager;
import com.gardavel.multidownload.download.ThreadEntity;
import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadCenter {

	/**
	 * Kept in registration order. A callback added twice is notified twice, and ArrayList.remove
	 * drops only its first copy.
	 */
	ArrayList<IDownloadCallback> callBackList = new ArrayList<IDownloadCallback>();
	/**
	 * EventBus calls this on the Android main thread because of the onEventMainThread name. A
	 * RemoteException from one callback is printed, and the loop goes on to the rest.
	 */
	public void onEventMainThread(FileResultEntity t) {
		for (IDownloadCallback cb : callBackList) {
			try {
				cb.downloadCallback(t);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void registerDownloadCallback(IDownloadCallback cb) {
		// EventBus rejects a second registration of the same subscriber, so only the first caller
		// registers the center and later callers just add their callback.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// A null callback still subscribes the center to the bus but adds nothing to the list.
		if (cb != null) {
			callBackList.add(cb);
		}
	}

	public void unregisterDownloadCallback(IDownloadCallback cb) {
		if (cb != null) {
			callBackList.remove(cb);
		}
		// the center leaves the bus only when no client is left
		if (callBackList.isEmpty()) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	public void download(String url, String path, int threads) {
		FileLoaderManager.download(url, path, threads);
	}

	public void pause(String url) {
		FileLoaderManager.stop(url);
	}

	public void stopAll() {
		FileLoaderManager.stopAll();
	}

	public void clearHistory() throws RemoteException {
		FileLoaderManager.clearHistory();
	}

	public List<DlEntity> getAllDownload() throws RemoteException {
		List<FileEntity> list = FileLoaderManager.getAllDownload();
		List<DlEntity> result = new ArrayList<DlEntity>();
		// Builds a new list of new DlEntity objects on each call, so changing the result does not
		// touch the manager's records.
		for (FileEntity e : list) {
			DlEntity en = new DlEntity();
			en.id = e.getId();
			en.isSucess = e.isSucess();
			en.length = e.getLength();
			en.path = e.getPath();
			en.threads = e.getThreads();
			en.url = e.getUrl();
			result.add(en);
		}
		return result;
	}

	public List<DlEntity> getAllFinishDownload() {
		List<FileEntity> list = FileLoaderManager.getAllFinishDownload();
		List<DlEntity> result = new ArrayList<DlEntity>();
		// A null list from the manager gives an empty result here.
		if (list != null) {
			for (FileEntity e : list) {
				DlEntity en = new DlEntity();
				en.id = e.getId();
				en.isSucess = e.isSucess();
				en.length = e.getLength();
				en.path = e.getPath();
				en.threads = e.getThreads();
				en.url = e.getUrl();
				result.add(en);
			}
		}
		return result;
	}
	
	public List<DlEntity> getAllFailureDownload(){
		List<FileEntity> list = FileLoaderManager.getAllFailureDownload();
		List<DlEntity> result = new ArrayList<DlEntity>();
		for (FileEntity e : list) {
			DlEntity en = new DlEntity();
			en.id = e.getId();
			en.isSucess = e.isSucess();
			en.length = e.getLength();
			en.path = e.getPath();
			en.threads = e.getThreads();
			en.url = e.getUrl();
			result.add(en);
		}
		return result;
	}
	
	public void clearByUrl(String url ,int fileId){
		// The two steps are skipped independently: a null or empty url leaves the file record
		// alone, and a negative fileId leaves the thread records alone.
		if (!TextUtils.isEmpty(url)) {
			FileLoaderManager.clearByUrl(url);	
		}
		if (fileId >= 0) {
			ThreadEntity.delete(fileId);
		}
		
	}

	/**
	* @Description: 获取到下载进度
	*/
	public int getProgressForUrl(String url){
		// Progress is the sum of every thread's loaded bytes as a whole percent of the file
		// length, truncated by integer division. For example, loads of 200, 150 and 100 out of
		// 1000 bytes give 45. An url with no entity gives 0.
		FileEntity fileEntity = FileEntity.getEntityByUrl(url);
		if (fileEntity != null) {
			List<ThreadEntity> threads = fileEntity.getThreadsEntities();
			long load = 0;
			for (ThreadEntity e : threads) {
				load += e.getLoad();
			}
			return (int) ((100 * load) / (fileEntity.getLength()));
		}		
		return 0;
	}
	
	/**
	* @Description: 获取到该url的下载状态
	*/
	public boolean getDownloadStatus(String url){
		return FileLoaderManager.isDownloading(url);
	}
	
	
	/**
	 * 解压zip文件到path目录，遇到目录条目时停止
	 * 
	 * @param zipPath
	 * @return 最后解压出的文件，出错时为null
	 */
	public static File unZip(String zipPath, String path) {
		File file = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(zipPath);
			ZipInputStream zipIn = new ZipInputStream(fis);
			BufferedInputStream bis = new BufferedInputStream(zipIn);
			try {
				ZipEntry ze;
				// file keeps the last entry written, and that is what the method returns.
				while ((ze = zipIn.getNextEntry()) != null && !ze.isDirectory()) {
					// An entry whose path escapes the target makes entryFile throw IOException,
					// which the catch below turns into a null result.
					file = entryFile(path, ze.getName());
					if (!file.exists()) {
						// 先得到文件的上级目录，并创建上级目录，在用该目录去创建文件
						new File(file.getParent()).mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);

					int b;

					// Reading through bis gives -1 at the end of the current entry because
					// ZipInputStream ends each entry's data there. getNextEntry then moves on to
					// the next entry.
					while ((b = bis.read()) != -1) {
						bos.write(b);
					}

					bos.close();
					fos.close();
					System.out.println(file + "解压成功");
				}
				bis.close();
				zipIn.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Any read, write or path failure makes the caller see null, although entries
				// already written stay on disk.
				file = null;
			}

		} catch (FileNotFoundException e) {
			// A missing archive also returns null, since file is still unset at this point.
			e.printStackTrace();
		}
		return file;
	}

	private static File entryFile(String path, String name) throws IOException {
		// The trailing separator stops a sibling folder with the same prefix from passing. With
		// base /sd/update/, the entry ../update2/a resolves to /sd/update2/a and is refused, and
		// so is ../x, which resolves to /sd/x.
		String base = new File(path).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		File file = new File(path, name);
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return file;
	}
}
