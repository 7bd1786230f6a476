/*
 * Stand-in for the Baidu location SDK (com.baidu.location): one fix, built from an Android Location.
 */
package com.baidu.location;

public class BDLocation {

	/** the SDK's type for a GPS fix */
	public static final int TypeGpsLocation = 61;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float speed;
	private final String city;

	/** speed in km/h, as the SDK gives it */
	public BDLocation(int locType, double latitude, double longitude, float speed, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public String getCity() {
		return city;
	}
}
