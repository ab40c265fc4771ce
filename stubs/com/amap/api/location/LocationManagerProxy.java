// Stand-in for the AMap location SDK (com.amap.api.location), which can't be had: only the members the app
// uses. requestLocationData answers with one fix, on the main looper after the call returns. The fix
// comes from the system properties amap.lat and amap.lng, or else from amap.city, a city of the
// geocoder stand-in's table (stubs/com/amap/api/services/geocoder/cities.txt); by default the first city
// of that table. amap.lat=0 and amap.lng=0 give a failed fix (0,0).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.CityTable;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean gpsEnable = true;

	public static LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/**
	 * minTime and minDistance go unused here, where the SDK spaces its repeated location updates
	 * by that interval in milliseconds and that distance in metres.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final AMapLocation location = new AMapLocation(provider);
		String lat = System.getProperty("amap.lat");
		String lng = System.getProperty("amap.lng");
		if (lat != null && lng != null) {
			location.setLatitude(Double.parseDouble(lat));
			location.setLongitude(Double.parseDouble(lng));
		} else {
			double[] point = CityTable.centre(System.getProperty("amap.city"));
			location.setLatitude(point[0]);
			location.setLongitude(point[1]);
		}
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(location);
			}
		}, listener, android.os.SystemClock.uptimeMillis());
	}

	/**
	 * Only stores the flag, which nothing in this stub reads, so it changes no fix; in the SDK it
	 * decides whether GPS is used for locating.
	 */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(listener);
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
	}
}
