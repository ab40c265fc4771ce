// Stand-in for the AMap search SDK (com.amap.api.services), which can't be had: only the members the app
// uses. It reaches no server: a reverse geocode answers from the small city table in cities.txt beside
// this file (the nearest city within CityTable.RADIUS_KM gives "<province><city><district>", a point
// farther from every city gives no address), and a geocode gives the centre of the first city of the
// table the address names (no address when it names none), on the main looper after the call returns,
// with rCode 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		final String address = CityTable.address(query.getPoint().getLatitude(),
				query.getPoint().getLongitude());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address)), 0);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		final List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		double[] point = CityTable.locate(query.getLocationName());
		if (point != null) {
			// The hit keeps the query's own text as its formatted address, where the SDK gives the
			// address it resolved.
			addresses.add(new GeocodeAddress(query.getLocationName(), new LatLonPoint(point[0], point[1])));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onGeocodeSearched(new GeocodeResult(query, addresses), 0);
				}
			}
		});
	}
}
