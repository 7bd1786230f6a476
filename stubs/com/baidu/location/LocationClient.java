/*
 * Stand-in for the Baidu location SDK (com.baidu.location): hands on to Android's LocationManager
 * (GPS provider: with GPS and location notify both set, a fix every 1000 ms as the SDK does; otherwise
 * one fix when the scan span is 0, else a fix every span ms) and Geocoder (the city is the fix's
 * locality).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Every fix is typed TypeGpsLocation here because only the GPS provider is used,
			// whereas the Baidu SDK also delivers network-based fixes with other location types.
			BDLocation fix = new BDLocation(BDLocation.TypeGpsLocation, location.getLatitude(), location.getLongitude(),
					location.getSpeed() * 3.6f, option.isNeedAddress ? cityOf(location) : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(fix);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context, Locale.CHINA);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		int span = option.openGps && option.locationNotify ? 1000 : option.scanSpan;
		if (span == 0) {
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, Looper.getMainLooper());
		} else {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, span, 0, gpsListener,
					Looper.getMainLooper());
		}
	}

	public void stop() {
		locationManager.removeUpdates(gpsListener);
	}

	private String cityOf(Location location) {
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
