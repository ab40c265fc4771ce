/*
 * Fetches the user's seed, bonus stage, favorite and discovery data from the server and replaces
 * the local database copies with it. It then shows the stored supported seeds in a ListView under
 * a 已支持 header row. run() blocks on the network, the database and a one-second sleep, so calling
 * it on the UI thread would freeze the screen; every view and toast change is posted through
 * runOnUiThread. The response is taken from the static RestClient.feed after the connect call.
 * When the status is "1" but an array fails to parse, the stored rows are kept and the list is
 * still rebuilt from them.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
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

/**
 * Silences the lint warning about SimpleDateFormat being built without an explicit Locale, as in
 * the row date code.
 */
@SuppressLint("SimpleDateFormat")
public class SyncSeedListTask implements Runnable{
	
	private Activity activity;
	private ListView listView;
	private String username;
	private String password;
	/**
	 * Each list gets one response array appended to it and is never cleared, so reusing the object
	 * for a second run() would save the first run's items again.
	 */
	private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
	private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
	private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();
	/**
	 * Counted on the UI thread from the stored seeds and never reset; it also sizes the row list,
	 * so a second run() on the same object would start from the old count.
	 */
	private int num_supported = 0;
	private int num_not_supported = 0;
 	private String user_id;
	
	public SyncSeedListTask(Activity activity,String username,String password,ListView listView){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
	}
	
	@Override
	public void run() {
		boolean exception = false;
		try {
			// Only fills RestClient.feed; a failure sets the flag that later skips the database
			// rewrite but does not stop the list from loading.
			RestClient.connect_sync_seed_list(URL_UTIL.serverUrl() + "sync_seed_list", username,password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		// A null feed means no response was stored and leads straight to the connection toast.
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

			// json is non-null inside this branch, because code leaves its empty starting value
			// only after the parse succeeded.
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);
				
				try {
					// A missing or non-array key throws here before any loop runs, and a bad
					// element throws mid-loop; in both cases the flag is set and none of the lists
					// are written.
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
				
				// Opened on the worker thread and closed inside the UI runnable once the adapter
				// is set; it is final so the anonymous class can reach it.
				final DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// Each kind of data is cleared just before its own save; published seeds follow
				// the two seed lists without a clear of their own.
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
				
				
				// Builds the rows from the database contents, not the parsed lists, so stored data
				// still appears after a parse failure.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						/**
						 * 加载数据到listview
						 */
						ArrayList<Seed> seeds = db.get_seeds();
									// Only a supported value of exactly 1 is counted; any other
									// value is treated as not supported.
									for(Seed s:seeds){
										if(s.getSupported()==1){
											num_supported++;
										}
									}
									
									// The header is a bare Seed with id 0 placed at index 0, which
									// puts the list's seeds after it; with none supported no
									// header is added and the list stays empty.
									if(num_supported!=0)
									{
										Seed support = new Seed();
										support.setName("已支持");
										support.setId((long) 0);
										seeds.add(0, support);
									}
									
									// The row count is num_supported + 1. For example, seeds A and
									// B supported and C not give the list header, A, B, C and the
									// rows header, A, B, so C is not shown.
									// With none supported there is no row.
									int num = num_supported == 0 ? 0 : num_supported + 1;
									// Only its length is used, as the loop bound.
									String[] list_items = new String[num];
									
									ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
									for(int i=0;i<list_items.length;i++){

										// i runs from 0 to num_supported, so index 0 is always the
										// header whenever the loop runs.
										Bonus_Stage stage = db.get_stage_with_seedid(seeds.get(i).getId());
										
										
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("name", seeds.get(i).getName());
										map.put("id", Long.toString(seeds.get(i).getId()));
										// The 已支持 header, like a seed with no stage row, gets an
										// empty stage: its row shows no amount or date.
										if (stage.getId() == null) {
											mylist.add(map);
											continue;
										}
										map.put("amount", Double.toString(stage.getAmount()));
										// Only the exact string "true" marks a stage as expired;
										// other values go on to the time computation.
										if(stage.getExpired().equals("true")){
											map.put("date", "已过期");
										}else{
											// 获得当前时间 
											Date nowdate = new Date();
											Date expireDate = stage.getExpire_date();
											// 按照yyyy-MM-dd HH:mm:ss 格式  
											SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
											// Exceptions are swallowed; if one is thrown, for
											// example by a null expire date, the row is added
											// without a "date" entry.
											try{
												// Whole days plus leftover whole hours until expiry;
												// for example, a diff of 90,000,000 ms gives day 1,
												// hour 1. A past expiry not yet flagged reads as expired.
												long diff = expireDate.getTime()-nowdate.getTime();
												long day = diff/(24*60*60*1000);
												long hour = (diff)/(60*60*1000)-day*24;
												long min = ((diff)/(60*1000)-day*24*60-hour*60);
												
												// Tested first since a diff of, say, minus 30
												// minutes gives day 0 and hour 0, which the next
												// branch would read as under one hour left.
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
									// Keys match row views by position: name to textView1, id to
									// textView2, amount to textView3 and date to tv_date.
									SimpleSeedAdapter adapter = new SimpleSeedAdapter(
											activity, mylist,
											R.layout.custom_row_view, new String[] {
													"name", "id", "amount", "date" }, new int[] {
													R.id.textView1,
													R.id.textView2,
													R.id.textView3,R.id.tv_date });
									listView.setAdapter(adapter);
									// Closed only after every row has queried the stage table.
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
				// Holds the worker for one second after the UI work is posted; runOnUiThread does
				// not wait, so the list may be built during or after this pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		else {
			// Reached only when RestClient.feed was null after the connect call.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,"连接异常",Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
