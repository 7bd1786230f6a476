/*
 * Callback for download status; the abstract Stub is a Binder returning itself from asBinder and
 * leaves downloadCallback to subclasses.
 */
package com.gardavel.multidownload.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载状态回调
 */
public interface IDownloadCallback extends IInterface {

	void downloadCallback(FileResultEntity fileResultEntity) throws RemoteException;

	abstract class Stub extends Binder implements IDownloadCallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
