/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the request options. The stand-in acts on
 * the scan span, the address flag, GPS and location notify; the other settings are accepted and have no
 * effect here.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean isNeedAddress;
	boolean openGps;
	boolean locationNotify;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	/** 0: one fix; otherwise a fix every span ms */
	public void setScanSpan(int span) {
		this.scanSpan = span;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** with GPS open: while GPS is valid, a GPS result every second whatever the scan span */
	public void setLocationNotify(boolean notify) {
		this.locationNotify = notify;
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}
}
