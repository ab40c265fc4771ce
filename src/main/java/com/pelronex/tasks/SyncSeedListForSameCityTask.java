/*
 * Fetches the user's seed, bonus stage, favorite and discovery data from the server. It replaces
 * the local database copies with that data, then fills a ListView with the seeds whose address
 * city matches a given city. run() blocks on the network, the database and a one-second sleep, so
 * calling it on the UI thread would freeze the screen; it posts every view and toast change
 * through runOnUiThread. The response is read from the static RestClient.feed after the connect
 * call, not from a return value. When the status is "1" but an array fails to parse, the stored
 * rows are left alone, yet the list is still rebuilt from them.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Seed;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSeedListForSameCityTask implements Runnable{
	
	private Activity activity;
	private ListView listView;
	private String username;
	private String password;
	/**
	 * Filled by appending in run(), one list per response array, and never cleared, so a second
	 * run() on the same object would add to the first run's items and save both sets.
	 */
	private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
	private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
	private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();
	/**
	 * Compared with the part of each seed's address before its first 市, so it must hold the city
	 * name without that character.
	 */
	private String cityString;
	
	public SyncSeedListForSameCityTask(Activity activity,String username,String password,String cityString,ListView listView){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.cityString = cityString;
	}
	
	@Override
	public void run() {
		boolean exception = false;
		try {
			// Fills RestClient.feed as a side effect; a thrown exception is only logged, and the
			// flag it sets later stops the database rewrite.
			RestClient.connect_sync_seed_list(URL_UTIL.serverUrl() + "sync_seed_list", username,password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		// Read from shared static state; when it is null, the connection toast is shown in the
		// final else branch and nothing else happens.
		String result = RestClient.feed;
		
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Starts empty so that an unparsable response or a missing status shows the failure
			// toast.
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}

			// Only status "1" goes on to parse and store; json is non-null here, because code
			// changes from empty only after the parse succeeded.
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);
				
				try {
					// If any of the six keys is missing or is not an array, getJSONArray throws
					// before any loop runs; a bad element throws partway through a loop. Either
					// way the flag is set and nothing is saved.
					JSONArray seeds_not_support = json.getJSONArray("not_supporting_seeds");
					JSONArray seeds_support = json.getJSONArray("supporting_seeds");
					JSONArray published_seed = json.getJSONArray("published_seeds");
					JSONArray stages_j = json.getJSONArray("stage_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray discovery_j = json.getJSONArray("discovery_list");
					
					if (seeds_not_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_not_support.length();
						for (int i = 0; i < len; i++) {
							// Each element is turned back into text and parsed again into its own
							// JSONObject for the converter.
							JSONObject obj = new JSONObject(seeds_not_support.get(i).toString());
							Log.e("Test Json", "Json String: "+ seeds_not_support.get(i).toString());
							seedlist_not_support.add(Seed.convertFromJSONSeed(obj));
						}
					}
					
					if (seeds_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_support.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = new JSONObject(seeds_support.get(i).toString());
							Log.e("Test Json", "Json String: "	+ seeds_support.get(i).toString());
							seedlist_support.add(Seed.convertFromJSONSeed(obj));
						}
					}
					
					if (published_seed != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = published_seed.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = new JSONObject(published_seed.get(i).toString());
							Log.e("Test Json", "Json String: "+ published_seed.get(i).toString());
							published_seeds.add(Seed.convertFromJSONSeed(obj));
						}
					}
					
					if (stages_j != null) {
						Log.e("Test Json", "stages_j is not null");
						int len = stages_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = new JSONObject(stages_j.get(i).toString());
							Log.e("Test Json", "Json String: "+ stages_j.get(i).toString());
							stage_list.add(Bonus_Stage.convertFromJSONStage(obj));
						}
					}
					if (favorites_j != null) {
						Log.e("Test Json", "favorites_j is not null");
						int len = favorites_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = new JSONObject(favorites_j.get(i).toString());
							Log.e("Test Json", "Json String: "	+ favorites_j.get(i).toString());
							favorite_list.add(Favorite.convertFromJSONFavorite(obj));
						}
					}
					if (discovery_j != null) {
						Log.e("Test Json", "discovery_j is not null");
						int len = discovery_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = new JSONObject(discovery_j.get(i).toString());
							Log.e("Test Json", "Json String: "	+ discovery_j.get(i).toString());
							discovery_list.add(Discovery.convertFromJSONDiscovery(obj));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
				
				// Opened here on the worker thread and closed by the UI runnable after the adapter
				// is set, so it stays open across the hand-off; it is final so the anonymous class
				// can use it.
				final DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// Each clear call comes right before the save for the same kind of data; published
				// seeds are saved after the two seed lists without a clear of their own.
				if(exception==false){
					db.clear_seed_list();
					db.save_seeds_server_to_db(seedlist_not_support,seedlist_support);
					db.save_seeds_publish(published_seeds);
					db.clear_bonus_stage_list();
					db.save_stages_server_to_db(stage_list);
					db.clear_favorite();
					db.save_favorites(favorite_list);
					db.clear_discovery();
					db.save_discovery_list(discovery_list);
				}
				else
				{
					Log.i("SyncSeedListTask","Exception true");
				}
				
				
				// Reads back from the database rather than from the parsed lists, so the screen
				// still shows stored seeds when parsing failed.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						/**
						 * 加载数据到listview
						 */
						ArrayList<Seed> seeds = db.get_not_online_seeds();
						Log.i("SameCitySeedActivity", "seed num: "+seeds.size());
						ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
						for(Seed seed:seeds){
							String cString = seed.getAddress();
							// Keeps a seed only if its address contains 市 and the text before the
							// first 市 equals cityString; for example, cityString "AB" keeps
							// "AB市CD" but not "ABC市CD" or an address with no 市.
							if(cString.indexOf("市")!=-1&&cString.substring(0, cString.indexOf("市")).equals(cityString)){
								
								Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
								
								
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", seed.getName());
								map.put("id", Long.toString(seed.getId()));
								// A seed with no stage row gets an empty stage: it is not
								// listed, as the screen leaves it out.
								if (stage.getId() == null) {
									continue;
								}
								map.put("amount", Double.toString(stage.getAmount()));
								// The expired flag is a string: only the exact text "true" counts
								// as expired, and anything else goes to the time computation.
								if(stage.getExpired().equals("true")){
									map.put("date", "已过期");
								}else{
									// 获得当前时间 
									Date nowdate = new Date();
									Date expireDate = stage.getExpire_date();
									// 按照yyyy-MM-dd HH:mm:ss 格式  
									SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
									// Exceptions are swallowed; if one is thrown, for example by a
									// null expire date, the row is still added without a "date"
									// entry.
									try{
										// Whole days plus leftover whole hours until expiry; for
										// example, a diff of 90,000,000 ms gives day 1, hour 1. A
										// past expiry not yet flagged reads as expired.
										long diff = expireDate.getTime()-nowdate.getTime();
										long day = diff/(24*60*60*1000);
										long hour = (diff)/(60*60*1000)-day*24;
										long min = ((diff)/(60*1000)-day*24*60-hour*60);
										
										// Tested first because a small negative diff, such as
										// minus 30 minutes, gives day 0 and hour 0 and would
										// otherwise read as under one hour left.
										if(diff<0){
											map.put("date", "已过期");
										}else if(day==0&&hour<1){
											map.put("date", "还有不到1小时结束分红");
										}else{
											map.put("date", "还有"+day+"天"+hour+"小时结束分红");
										}
										
									}catch (Exception e) {
									}
									
								}
								mylist.add(map);
							}
						}
										// Keys match row views by position: name to textView1, id
										// to textView2, amount to textView3 and date to tv_date.
										SimpleSeedAdapter adapter = new SimpleSeedAdapter(
												activity, mylist,
												R.layout.custom_row_view, new String[] {
														"name", "id", "amount", "date" }, new int[] {
														R.id.textView1,
														R.id.textView2,
														R.id.textView3,R.id.tv_date });
										listView.setAdapter(adapter);
										// Closed only after all rows are built, since each row
										// queried the stage table.
										db.close();
										
									}
								});
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity,"同步失败",Toast.LENGTH_SHORT).show();
					}
				});
			}

			try {
				// Runs after the UI work is posted; runOnUiThread does not wait, so the list may
				// be built during or after this one-second pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,"连接异常",Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
