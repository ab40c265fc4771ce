/*
 * Downloads the user's seed data from the server and replaces the matching local tables when every
 * step succeeded. The data is unsupported, supported and published seeds plus bonus stages,
 * favorites and discovery entries. It then fills a ListView with the recommended or popular
 * discovery seeds. run() sends the request through RestClient and reads the reply from
 * RestClient.feed. It parses six arrays into the list fields, writes them in one block, and posts
 * a UI runnable that reads back from the same DatabaseImp instance and closes it. The flag given
 * at construction selects which discovery list is shown.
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

/**
 * run() blocks on the network call and a sleep, so it belongs on a worker thread; only the posted
 * runnables touch views.
 */
public class SysSeedListForRecommendedTask implements Runnable {
	
    private Activity activity;
    private String username;
    private String password;
    /**
     * Only "recommended" and "popular" select a list; any other value leaves the seed list empty,
     * so the adapter gets no rows.
     */
    private String flag;
    private ListView listView;
    /**
     * Each of the six lists below is filled by run() from one array of the reply.
     */
    private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
    private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
    private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
    private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
    private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
    private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();
    
    public SysSeedListForRecommendedTask(Activity _activity, String _username, String _password, ListView _listView, String _flag) {
    	activity = _activity;
       	username = _username;
       	password = _password;
       	listView = _listView;
       	flag = _flag;
    }

	@Override
	public void run() {
		// Set by a failed connect or parse; it blocks every clear-and-save below, but the list is
		// still rebuilt from whatever the database already holds.
		boolean exception = false;
    	
    	// 访问服务器，获取种子列表
        try {
        	// The reply is left in RestClient.feed rather than returned.
        	RestClient.connect_sync_seed_list(URL_UTIL.serverUrl() + "sync_seed_list", username, password );
        } catch (Exception e) {
        	Log.i("doInBackground: ", e.toString());
        	exception = true;
        }

        final String response = RestClient.feed;
        
        if ( response != null ) {
          
        	Log.i("PostExecute: ", response);
        	
        	// Stays "" when the reply is not JSON or lacks status, which routes to the failure
        	// Toast.
        	String submitCode = "";
        	JSONObject jObject = null;
        	try {
				jObject = new JSONObject(response);
				submitCode = jObject.getString("status");
				
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			} 
        	
        	if ( submitCode.equals("1") ) {
        		Log.e("Submit Code", "Result: " + submitCode);
        		
        		// 当提交成功时，接收服务器下发的种子列表并保存到数据库
                try {
                	// All six arrays are fetched before any loop runs, so one missing key skips
                	// every loop and sets the flag.
                	JSONArray seeds_j_not_support = jObject.getJSONArray("not_supporting_seeds");
                	JSONArray seeds_j_support = jObject.getJSONArray("supporting_seeds");
                	JSONArray published_seed_j = jObject.getJSONArray("published_seeds");
                	JSONArray stages_j = jObject.getJSONArray("stage_list");
                	JSONArray favorites_j = jObject.getJSONArray("favorite_list");
                	JSONArray discovery_j = jObject.getJSONArray("discovery_list");
                	
            		if ( seeds_j_not_support != null ) { 
            			Log.e("Test Json", "seeds_j is not null");
            			int len = seeds_j_not_support.length();
            			for ( int i = 0; i < len; i++) {
            				// Each element is re-parsed from its string form; a JSON null element
            				// makes this constructor throw JSONException, which skips the
            				// remaining elements and arrays and blocks the save.
            				JSONObject j = new JSONObject(seeds_j_not_support.get(i).toString());
            				Log.e("Test Json", "Json String: " + seeds_j_not_support.get(i).toString());
            				seedlist_not_support.add( Seed.convertFromJSONSeed(j) );
            			}
            		}
            		
            		if ( seeds_j_support != null ) { 
            			Log.e("Test Json", "seeds_j is not null");
            			int len = seeds_j_support.length();
            			for ( int i = 0; i < len; i++) {
            				JSONObject j = new JSONObject(seeds_j_support.get(i).toString());
            				Log.e("Test Json", "Json String: " + seeds_j_support.get(i).toString());
            				seedlist_support.add( Seed.convertFromJSONSeed(j) );
            			}
            		}
            		
            		if ( published_seed_j != null ) { 
            			Log.e("Test Json", "seeds_j is not null");
            			int len = published_seed_j.length();
            			for ( int i = 0; i < len; i++) {
            				JSONObject j = new JSONObject(published_seed_j.get(i).toString());
            				Log.e("Test Json", "Json String: " + published_seed_j.get(i).toString());
            				published_seeds.add( Seed.convertFromJSONSeed(j) );
            			}
            		}
            			
            		if ( stages_j != null ) { 
            			Log.e("Test Json", "stages_j is not null");
            			int len = stages_j.length();
            			for ( int i = 0; i < len; i++) {
            				JSONObject j = new JSONObject(stages_j.get(i).toString());
            				Log.e("Test Json", "Json String: " + stages_j.get(i).toString());
            				stage_list.add( Bonus_Stage.convertFromJSONStage(j) );
            			}
            		}

            		if ( favorites_j != null ) { 
            			Log.e("Test Json", "favorites_j is not null");
            			int len = favorites_j.length();
            			for ( int i = 0; i < len; i++) {
            				JSONObject j = new JSONObject(favorites_j.get(i).toString());
            				Log.e("Test Json", "Json String: " + favorites_j.get(i).toString());
            				favorite_list.add( Favorite.convertFromJSONFavorite(j) );
            			}
            		}
            		
            		if ( discovery_j != null ) { 
            			Log.e("Test Json", "discovery_j is not null");
            			int len = discovery_j.length();
            			for ( int i = 0; i < len; i++) {
            				JSONObject j = new JSONObject(discovery_j.get(i).toString());
            				Log.e("Test Json", "Json String: " + discovery_j.get(i).toString());
            				discovery_list.add( Discovery.convertFromJSONDiscovery(j) );
            			}
            		}
                    
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
                
                // Final so the UI runnable can use it; it stays open after run() moves on and is
                // closed inside that runnable, after every read.
                final DatabaseImp db = new DatabaseImp(activity);
                db.open();
                
                // The seed, stage, favorite and discovery data are refreshed together in this one
                // branch, each table cleared just before its refill, or none is touched.
                if (!exception) {
                	db.clear_seed_list();
                	db.save_seeds_server_to_db(seedlist_not_support, seedlist_support);
                	db.save_seeds_publish(published_seeds);
                	db.clear_bonus_stage_list();
                	db.save_stages_server_to_db(stage_list);
                	db.clear_favorite();
                	db.save_favorites(favorite_list);
                	db.clear_discovery();
                	db.save_discovery_list(discovery_list);
                } else {
                	Log.i("SyncSeedListTask", "Exception true");
                }
                
        		// Posted even after a failed parse, so the screen then shows the discovery seeds
        		// stored by an earlier sync.
        		activity.runOnUiThread(new Runnable() {
					public void run() {
						ArrayList<Seed> seeds = new ArrayList<Seed>();
                		// The flag picks which stored discovery list is read back.
                		if (flag.equals("recommended")) {
                			seeds = db.get_discovery_seed_list("recommended");
                		} else if (flag.equals("popular")) {
                			seeds = db.get_discovery_seed_list("popular");
                		}
                	
            			ArrayList<Seed> s = new ArrayList<Seed>();
            			s.addAll(seeds);
            			Log.i("ParticipateActivity", "seed num: " + seeds.size());
            			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            			
            			for ( Seed seed : seeds ) {
            				
            				// A stored stage supplies the seed's amount and expiry.
            				Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
            				
                			HashMap<String, String> seedMap = new HashMap<String, String>();
                			seedMap.put("name", seed.getName());
                			seedMap.put("id", Long.toString(seed.getId()));
                			// A seed with no stage row gets an empty stage: it is not listed,
                			// as the screen leaves it out.
                			if (stage.getId() == null) {
                				continue;
                			}
                			seedMap.put("amount", Double.toString(stage.getAmount()));
                			
                			// A server-side expired flag wins over the date arithmetic below.
                			if ( stage.getExpired().equals("true") ) {
                				seedMap.put("date", "已过期");
                			}
                			else {
                				Date date = new Date();
                    			Date d = stage.getExpire_date();
                    			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								try {
	                                long diff = d.getTime() - date.getTime();
	                    			
	                    			// Whole days, then the leftover whole hours. For example, a
	                    			// diff of 95,400,000 ms gives days 1 and a remainder of
	                    			// 9,000,000 ms, so hours 2 and the label shows 1 day 2 hours.
	                    			long days = diff / (1000 * 60 * 60 * 24);
	                    			long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
	                    			long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000 * 60);
	                    			
	                    			// A past expiry not flagged as expired reads as expired.
	                    			if ( diff<0 ) {
	                    				seedMap.put("date", "已过期");
	                    			} else if ( days==0 && hours<1 ) {
	                    				seedMap.put("date", "还有不到1小时结束分红");
	                    			} else {
	                    				seedMap.put("date", "还有" + days+"天"+hours+"小时结束分红");
	                    			}
								} catch (Exception e) {
								}
                			}
                			
                			list.add(seedMap);
                		}
            			
            			// Closed only after the loop, because every stage lookup needs the open
            			// database.
            			db.close();
            			
            			 // The four keys pair in order with the four view ids, matching the keys
            			 // put into each seedMap.
            			 SimpleSeedAdapter adapter = new SimpleSeedAdapter(activity, list, R.layout.custom_row_view, 
                                 new String[] {"name", "id", "amount", "date"},
                                 new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.tv_date});
            			 
            			 listView.setAdapter(adapter);
            			 db.close();
                    }
                });
        			
        		
        	} else {	        		
        		// Any status other than "1", or none, gives the failure Toast.
        		activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
                    }
                });
        	}

        	try {
				// One-second pause on the worker thread after either status outcome; not reached
				// when there was no reply.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

        	
        } else {
        	// No reply at all gives the connection-error Toast instead of the sync-failure one.
        	activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
	}

}
