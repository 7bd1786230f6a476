package com.gardavel.huddisplay.update;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFileInfo implements Parcelable{

	public int type;
	public String url;
	public String locPath;
	public String versionName;
	public String versionDesc;
	
	public DownloadFileInfo(int type, String url, String locPath, String versionName, String versionDesc) {
		this.type = type;
		this.url = url;
		this.locPath = locPath;
		this.versionName = versionName;
		this.versionDesc = versionDesc;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeString(url);
		out.writeString(locPath);
		out.writeString(versionName);
		out.writeString(versionDesc);
	}
	
	 /**
     * Interface that must be implemented and provided as a public CREATOR field
     * that generates instances of your Parcelable class from a Parcel.
     *
     * This define how to rebuild an object from a Parcel.
     */
    public static final Parcelable.Creator<DownloadFileInfo> CREATOR = new Parcelable.Creator<DownloadFileInfo>() {
        @Override
        public DownloadFileInfo createFromParcel(Parcel in) {
            return new DownloadFileInfo(in);
        }

        @Override
        public DownloadFileInfo[] newArray(int size) {
            return new DownloadFileInfo[size];
        }
    };

	/**
     * Constructo which take a Parcel
     *
     * Recreate an object from a Parcel.
     */
    private DownloadFileInfo(Parcel in) {
    	type = in.readInt();
    	url = in.readString();
		locPath = in.readString();
		versionName = in.readString();
		versionDesc = in.readString();
    }
	
	public static class FileType {
		public static final int TYPE_APP = 0;
		public static final int TYPE_MCU = 1;
	}
}
