/*
 * Route screen from the device's location to the address in the "end" extra. AMap location updates
 * fill startPoint and a geocode query fills endPoint. Both callbacks refresh the text through
 * show(). The search button opens AMap's navigation URI for the chosen mode only after both points
 * are known. Back rebuilds SeedActivity's extras.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.pelronex.R;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.ToastUtil;

/**
 * The way from the device's location to an offline seed's address ("end"): the location comes from
 * AMap, the address is geocoded, and the chosen way (bus, car or walk) opens in AMap's route page.
 * Back returns to the seed with every extra it came with.
 */
public class RouteActivity extends BaseActivity implements AMapLocationListener, OnGeocodeSearchListener {

	/**
	 * Null when the "end" extra is absent.
	 */
	private String end;
	/**
	 * Starts as "bus" to match the transit button selected in onCreate.
	 */
	private String mode = "bus";
	/**
	 * Both points stay null until their callbacks arrive, and the search button and show() check
	 * for that.
	 */
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private LocationManagerProxy locationManager;
	private TextView map;
	private ImageButton transit, driving, walk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		end = getIntent().getStringExtra("end");
		map = (TextView) findViewById(R.id.map);
		transit = (ImageButton) findViewById(R.id.imagebtn_roadsearch_tab_transit);
		driving = (ImageButton) findViewById(R.id.imagebtn_roadsearch_tab_driving);
		walk = (ImageButton) findViewById(R.id.imagebtn_roadsearch_tab_walk);
		transit.setOnClickListener(modeClick);
		driving.setOnClickListener(modeClick);
		walk.setOnClickListener(modeClick);
		transit.setSelected(true);

		findViewById(R.id.imagebtn_roadsearch_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (startPoint == null || endPoint == null) {
					ToastUtil.show(RouteActivity.this, "正在定位，请稍候");
					return;
				}
				// Each point is written as longitude, latitude, then a label. The destination
				// label is Uri-encoded.
				String url = "https://uri.amap.com/navigation?from=" + startPoint.getLongitude() + ","
						+ startPoint.getLatitude() + ",我的位置&to=" + endPoint.getLongitude() + ","
						+ endPoint.getLatitude() + "," + Uri.encode(end) + "&mode=" + mode + "&callnative=1";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData("lbs", -1, 15, this);
		// GPS is turned off, so fixes come from the "lbs" provider only.
		locationManager.setGpsEnable(false);
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(end, ""));
		// The first text shows placeholders until the callbacks fill in the points.
		show();
	}

	private View.OnClickListener modeClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Views are compared by identity. Driving gives "car", walk gives "walk", and anything
			// else gives "bus".
			mode = v == driving ? "car" : v == walk ? "walk" : "bus";
			transit.setSelected(v == transit);
			driving.setSelected(v == driving);
			walk.setSelected(v == walk);
		}
	};

	private void show() {
		String text = "起点：" + (startPoint == null ? "正在定位…" : "我的位置") + "\n终点：" + end;
		if (startPoint != null && endPoint != null) {
			float[] meters = new float[1];
			Location.distanceBetween(startPoint.getLatitude(), startPoint.getLongitude(),
					endPoint.getLatitude(), endPoint.getLongitude(), meters);
			// Meters are rounded to tenths of a kilometre: 12345 m / 100 = 123.45, which rounds to
			// 123, and 123 / 10.0 = 12.3 km.
			text += "\n直线距离约" + Math.round(meters[0] / 100) / 10.0 + "公里";
		}
		map.setText(text);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A fix at exactly 0,0 is treated as no fix. Each valid fix replaces startPoint.
		if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
			startPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
			show();
		}
	}

	/**
	 * Required by the listener interface. Fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first geocode match is used.
				endPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();
				show();
			} else {
				ToastUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil.show(this, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}

	@Override
	protected void onDestroy() {
		// Updates are removed before destory so no location callback reaches a destroyed activity.
		locationManager.removeUpdates(this);
		locationManager.destory();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent i = getIntent();
		Intent intent = new Intent(this, SeedActivity.class);
		// Only keys that are present are copied, so SeedActivity gets back exactly the extras it
		// sent.
		for (String key : new String[] { "SEED_ID", "ACTIVITY_FROM", "type", "code", "flag", "tab",
				"captial_id", "captial_type", "captial_money", "captial_date", "favorite_activity_from" }) {
			if (i.getStringExtra(key) != null) {
				intent.putExtra(key, i.getStringExtra(key));
			}
		}
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
}
