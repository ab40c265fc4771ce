/*
 * Lists locally stored seeds that lie in the same city as the device. onCreate starts a
 * network-based location request, and each fix with non-zero coordinates triggers an asynchronous
 * reverse geocode. onRegeocodeSearched cuts the city out of the returned address, filters the
 * seeds from the local database by that city, and fills the list or shows the empty-state layout;
 * tapping a row opens SeedActivity for that seed. When the network is online it also starts
 * SyncSeedListForSameCityTask on a new thread with the city and the list view. The location proxy
 * is released in onPause and again, if still held, in onDestroy.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.SyncSeedListForSameCityTask;
import com.pelronex.util.AMapUtil;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SameCitySeedActivity extends BaseTabtabActivity implements AMapLocationListener,
OnGeocodeSearchListener{

	/**
	 * Created only in the private init, which runs from onCreate, so once onPause releases it no
	 * further fixes arrive for this instance.
	 */
	private LocationManagerProxy locationManager;

	private GeocodeSearch geocoderSearch;

	/**
	 * Formatted reverse-geocode address with a suffix appended; the city is cut from this value.
	 */
	private String address;

	/**
	 * Boxed coordinates of the latest fix; the zero check in onLocationChanged unboxes them.
	 */
	private Double geoLng;

	private Double geoLat;

	private ListView listView;
	/**
	 * Empty-state view, shown instead of listView when no seed row is built.
	 */
	private LinearLayout linearLayout1;

	private TextView textView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.participate);

		listView = (ListView) findViewById(R.id.listview);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textView1);
		init();

	}

	/**
	 * 初始化定位和地理编码
	 */
	private void init() {
		locationManager = LocationManagerProxy.getInstance(this);
		// Uses the "lbs" provider and the next line turns GPS off, so fixes come from network
		// positioning; each fix calls back into onLocationChanged(AMapLocation) on this activity.
		locationManager.requestLocationData("lbs", -1, 15, this);
		locationManager.setGpsEnable(false);

		geocoderSearch = new GeocodeSearch(this);
		// Registering this activity routes reverse-geocode results to onRegeocodeSearched.
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationManager != null) {
			//定位地图页面退出时一定要销毁定位相关请求
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		// Nulling the field lets the check in onDestroy skip a second release after onPause has
		// already run.
		locationManager = null;
	}

	@Override
	protected void onDestroy() {
		if (locationManager != null) {
			//定位地图页面退出时一定要销毁定位相关请求
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
		super.onDestroy();
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {

			geoLat = amapLocation.getLatitude();
			geoLng = amapLocation.getLongitude();
			String str =("定位成功:(" + geoLng + "," + geoLat + ")"
					+ "\n精    度    :" + amapLocation.getAccuracy() + "米"
					+ "\n定位方式:" + amapLocation.getProvider() + "\n定位时间:"
					+ AMapUtil.convertToTime(amapLocation.getTime()));
			Log.i("定位的位置：", str);
			// A zero latitude or longitude is treated as a failed fix. Each accepted fix starts
			// its own reverse geocode, so the list may be rebuilt more than once.
			if(geoLng!=0&&geoLat!=0){
				getAddress(new LatLonPoint(geoLat, geoLng));
			}else{
				Toast.makeText(getApplicationContext(), "定位失败，请打开网络和GPS", Toast.LENGTH_SHORT).show();;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * 响应地理编码
	 */
	public void getLatlon(final String name) {
		GeocodeQuery query = new GeocodeQuery(name, "010");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 is the success code; 27 and 32 show their own string resources, and any other code is
		// appended to a generic error string.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				address = result.getRegeocodeAddress().getFormatAddress()+"附近";

				// The city is the text before the first "市". For example, "A市B区C路" gives "A". Seed
				// addresses are cut the same way and compared for exact equality. An address with no
				// "市" is kept whole, so it matches no seed, as a seed address with no "市" matches none.
				String cityString = address.indexOf("市")==-1 ? address : address.substring(0,address.indexOf("市"));

				DatabaseImp db = new DatabaseImp(this);
				db.open();
				// The click listener below captures this list, so after filtering it must hold the
				// same seeds in the same order as seed_list.
				final ArrayList<Seed> seeds = db.get_not_online_seeds();

				Log.i("SameCitySeedActivity", "seed num: "+seeds.size());

				ArrayList<HashMap<String, String>> seed_list = new ArrayList<HashMap<String, String>>();
				List<Seed> removelist = new ArrayList<Seed>();

				for(Seed seed : seeds)
				{
					String cString = seed.getAddress();
					if(!(cString.indexOf("市")==-1)&&cString.substring(0,cString.indexOf("市")).equals(cityString)){
						// The lookup returns an object even when no stage exists, and that case is
						// detected by its null id.
						Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
						// A seed with no stage row is left out, as one in another city is.
						if(stage.getId() == null){
							removelist.add(seed);
							continue;
						}
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", seed.getName());
						map.put("id", Long.toString(seed.getId()));
						// Double.toString keeps a decimal point, so an amount of 100 shows as
						// "100.0".
						map.put("amount", Double.toString(stage.getAmount()));
						// The expired flag is a string, and only the exact value "true" counts.
						if(stage.getExpired().equals("true")){
							map.put("date", "已过期");
						}else{
							Date new_date = new Date();
							Date expire_date = stage.getExpire_date();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								long diff=expire_date.getTime()-new_date.getTime();
								// Integer division truncates. For example, a diff of 90,000,000 ms
								// gives 1 day, and the remainder of 3,600,000 ms gives 1 hour. A
								// past expire date whose flag is not yet set reads as expired.
								long days = diff / (1000 * 60 * 60 * 24);
								long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);    
								long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000 * 60);
								if(diff<0){
									map.put("date", "已过期");
								}else if(days==0&&hours<1){
									map.put("date", "还有不到1小时结束分红");
								}else{
									map.put("date", "还有"+days+"天"+hours+"小时结束分红");
								}
							} catch (Exception e) {
							}
						}
						seed_list.add(map);
					}else{
						removelist.add(seed);
					}
				}

				// keep seeds aligned with the rows shown in the list
				if(removelist.size()>0){
					seeds.removeAll(removelist);
				}

				// The database stays open through the loop because each matching seed needs a
				// stage lookup.
				db.close();

				if(seed_list.size()==0){
					listView.setVisibility(View.GONE);
					linearLayout1.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					linearLayout1.setVisibility(View.GONE);
					SimpleSeedAdapter adapter = new SimpleSeedAdapter(
							this, seed_list,
							R.layout.custom_row_view, new String[] { "name",
							"id","amount","date" }, new int[] {
							R.id.textView1, R.id.textView2,R.id.textView3,R.id.tv_date });
					listView.setAdapter(adapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
						{
							// Position indexes the pruned seeds list, which matches the shown rows
							// one to one.
							Seed seed = seeds.get(position);
							// A seed with id 0 does nothing on tap.
							if(seed.getId() != 0)
							{
								Intent seedIntent = new Intent(view.getContext(), SeedActivity.class);
								seedIntent.putExtra("SEED_ID", Long.toString(seed.getId()));
								seedIntent.putExtra("ACTIVITY_FROM", "samecity");
								startActivity(seedIntent);
								finish();
							}
						}
					});
				}


				// The local list is already shown by this point; the sync runs only when online
				// and reads the stored credentials.
				if (new Networking(this).isNetworkOnline()) {

					SharedPreferences sharedPref = getSharedPreferences("mypref",
							Context.MODE_PRIVATE);
					String  username  = sharedPref.getString("username", "");
					String  password  = sharedPref.getString("password", "");
					try {
						SyncSeedListForSameCityTask task = new SyncSeedListForSameCityTask(this,username,password,cityString,listView
								);
						// The task runs on a plain new Thread, not an executor, and receives
						// listView directly.
						Thread thread = new Thread(task);
						thread .start();
					} catch (Exception e) {
						Log.e("SameCitySeedActivity", e.toString());
					}
				}
			} else {
				// The success code came back, but with no formatted address.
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
}
