/*
 * Syncs the user's seed data with the server on whatever thread runs it, then fills an invitation
 * list on the UI thread. run posts the credentials, reads the JSON reply from RestClient.feed and
 * turns six arrays into model lists held in instance fields. Only if every step parsed does it
 * replace the matching local database tables. With status "1" it then rebuilds the list from the
 * database, keeping seeds whose bonus stage is still running, so the screen shows stored data even
 * when parsing failed. A missing reply or any other status produces a toast instead.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Seed;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysSeedListInvitationTask implements Runnable{
	private String username;
	private String password;
	private Activity activity;
	private ListView listView;
	/**
	 * Filled by run from the reply; being instance fields, a second run on the same object appends
	 * to what the first run left.
	 */
	private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
	private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
	private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();
	private Seed s;
	private LinearLayout main;
	SelectPicPopupWindow menuWindow;
	private IWXAPI api;
	
	/**
	 * username and password are sent with the sync request; listView receives the adapter built on
	 * the UI thread.
	 */
	public SysSeedListInvitationTask(Activity activity,String username,String password, ListView listView, LinearLayout main) {
		this.activity=activity;
		this.username=username;
		this.password=password;
		this.listView = listView;
		this.main = main;
	}

    @Override
    public void run() {
    	// Set by any network or parse failure; it decides whether the database is overwritten, not
    	// whether the list is rebuilt.
    	boolean exception = false;
    	try {
    		RestClient.connect_sync_seed_list(URL_UTIL.serverUrl()+"sync_seed_list", username,password);
	        }
	        catch(Exception ex) {
	        	Log.i("doInBackground: ", ex.toString());
	        	exception = true;
	        }
    	
    	// The reply is the static RestClient.feed, filled as a side effect of the call above, so
    	// this read must follow it; null leads to the connection-error toast.
    	String result = RestClient.feed;
    	if(result!=null){
            Log.i("PostExecute: ",result);
            JSONObject json=null;
            // code starts empty so a body that is not valid JSON, or lacks status, falls to the
            // failure toast below.
            String code="";
            try {
            	json = new JSONObject(result);
				code=json.getString("status");
				
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}
            if(code.equals("1")){
            	Log.e("Submit Code", "Result: "+code);
            	try {
            		// getJSONArray throws when a key is missing or not an array, which jumps to
            		// the catch, sets exception and may leave the lists partly filled; the
            		// database is then left untouched.
            		JSONArray seeds_not_support= json.getJSONArray("not_supporting_seeds");
            		JSONArray seeds_support= json.getJSONArray("supporting_seeds");
            		JSONArray published_seed= json.getJSONArray("published_seeds");
            		JSONArray stages_j = json.getJSONArray("stage_list");
            		JSONArray favorites_j = json.getJSONArray("favorite_list");
            		JSONArray discovery_j = json.getJSONArray("discovery_list");
            		if (seeds_not_support!=null) { 
            			Log.e("Test Json", "seeds_j is not null");
            			int len = seeds_not_support.length();
            			for (int i=0;i<len;i++){ 
            				// Each element is re-parsed from its string form into a fresh
            				// JSONObject before the model converter reads it.
            				JSONObject obj = new JSONObject(seeds_not_support.get(i).toString());
            	            Log.e("Test Json", "Json String: "+seeds_not_support.get(i).toString());
            			    seedlist_not_support.add(Seed.convertFromJSONSeed(obj));
            			} 
            		}
            		if (seeds_support!=null) { 
            			Log.e("Test Json", "seeds_j is not null");
            			int len = seeds_support.length();
            			for (int i=0;i<len;i++){ 
            				JSONObject obj = new JSONObject(seeds_support.get(i).toString());
            	            Log.e("Test Json", "Json String: "+seeds_support.get(i).toString());
            			    seedlist_support.add(Seed.convertFromJSONSeed(obj));
            			} 
            		}
            		if (published_seed!=null) { 
            			Log.e("Test Json", "seeds_j is not null");
            			int len = published_seed.length();
            			for (int i=0;i<len;i++){ 
            				JSONObject obj = new JSONObject(published_seed.get(i).toString());
            	            Log.e("Test Json", "Json String: "+published_seed.get(i).toString());
            			    published_seeds.add(Seed.convertFromJSONSeed(obj));
            			} 
            		}
            		if (stages_j!=null) { 
            			Log.e("Test Json", "stages_j is not null");
            			int len = stages_j.length();
            			for (int i=0;i<len;i++){ 
            				JSONObject obj = new JSONObject(stages_j.get(i).toString());
            	            Log.e("Test Json", "Json String: "+stages_j.get(i).toString());
            			    stage_list.add(Bonus_Stage.convertFromJSONStage(obj));
            			} 
            		}
            		if (favorites_j!=null) { 
            			Log.e("Test Json", "favorites_j is not null");
            			int len = favorites_j.length();
            			for (int i=0;i<len;i++){ 
            				JSONObject obj = new JSONObject(favorites_j.get(i).toString());
            	            Log.e("Test Json", "Json String: "+favorites_j.get(i).toString());
            			    favorite_list.add(Favorite.convertFromJSONFavorite(obj));
            			} 
            		}
            		if (discovery_j!=null) { 
            			Log.e("Test Json", "discovery_j is not null");
            			int len = discovery_j.length();
            			for (int i=0;i<len;i++){ 
            				JSONObject obj = new JSONObject(discovery_j.get(i).toString());
            	            Log.e("Test Json", "Json String: "+discovery_j.get(i).toString());
            			    discovery_list.add(Discovery.convertFromJSONDiscovery(obj));
            			} 
            		}
            		
    			} catch (JSONException e) {
    				e.printStackTrace();
    				exception = true;
    			}            	
            	// The database is opened here on the worker thread and closed only at the end of
            	// the UI runnable, after the list has read from it.
            	final DatabaseImp db = new DatabaseImp(activity);
            	db.open();
            	if(exception==true){
            		Log.i("SyncSeedListTask","Exception true");
            		
            	}
            	else{
            		// Writes happen only when every array parsed, so a half-read reply never
            		// reaches the tables; each clear call comes right before the save for the same
            		// data.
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
                
                // Views may only be touched on the UI thread, so the list is built inside this
                // runnable from what the database now holds, which after a failed parse is the
                // earlier data.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                		ArrayList<Seed> seeds = db.get_seeds();
        				ArrayList<HashMap<String, String>> seedlist_s = new ArrayList<HashMap<String, String>>();
        				for(Seed s: seeds){
        					Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
        					// a seed with no stage row gets an empty stage and is not listed
        					if (stage.getId() == null)
        						continue;
        					// only seeds whose bonus stage is still running are listed
        					if(stage.getExpired().equals("false") && (s.getSupported()==1
        							|| stage.getRecursive().equals("false") && db.favorite_exist(""+s.getId())
        							|| stage.getRecursive().equals("false"))){
            					// Reaching here needs the stage's expired flag to be "false" and
            					// either the seed supported (1) or the stage's recursive flag
            					// "false"; the map keys match the from-array given to the adapter
            					// below.
            					HashMap<String, String> seedMap = new HashMap<String, String>();
	                			seedMap.put("name", s.getName());
	                			seedMap.put("id", Long.toString(s.getId()));
	                			seedMap.put("amount", Double.toString(stage.getAmount()));
	                			Date d = new Date();
	                			Date e = stage.getExpire_date();
	                			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                			try{
	                			// diff is milliseconds until the stage ends; a null expire date
	                			// throws here, the exception is swallowed and the row is still
	                			// added, without a date entry.
	                			long diff = e.getTime() - d.getTime();			            			
	                			// a past expiry not yet flagged is not running: not listed
	                			if(diff<0)
	                				continue;
	                			// Worked case: diff 93,780,000 ms gives days 1, remainder
	                			// 7,380,000 so hours 2, remainder 180,000 so minutes 3; the text
	                			// then shows 1 day 2 hours.
	                			long days = diff / (1000 * 60 * 60 * 24); 
	                			long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60); 
	                			long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
	                			// With no whole day and under one hour left, for example diff
	                			// 1,800,000 ms giving days 0 and hours 0, a fixed message replaces
	                			// the day and hour count.
	                			if(days==0&&hours<1){
	                				seedMap.put("date", "还有不到1小时结束分红");
	                			}
	                			else{
	                				seedMap.put("date", "还有"+days+"天"+hours+"小时结束分红");
	                			}
	                			} catch(Exception ex) {
	                				
	                			}
	                			seedlist_s.add(seedMap);
            				}
	            		}
	            		// With no qualifying seeds the adapter is left unchanged, so whatever the
	            		// list showed before stays on screen.
	            		if(seedlist_s.size()!=0){
	            			SimpleSeedAdapter adapter = new SimpleSeedAdapter(activity,
	            	    	    	    	   seedlist_s, 
	            	    	    	    	   R.layout.custom_invitation_list_view, 
	            	    	    	    	   new String[] {"name","id","amount","date"}, 
	            	    	    	    	   new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.tv_date});
	            	    	    	listView.setAdapter(adapter);
	            		}
                		db.close();
                    }
                });

            }
            else{
            	activity.runOnUiThread(new Runnable() {
                    public void run() {
                    	Toast.makeText(activity, "同步失败",
    						   	Toast.LENGTH_SHORT).show();
                    }
        		});
            }
    		// The worker pauses one second after posting its UI work; an interrupt is only
    		// printed.
    		try {
    			Thread.sleep(1000);
    		} catch (InterruptedException e1) {
    			e1.printStackTrace();
    		}
    	}
    	else{
    		activity.runOnUiThread(new Runnable() {
                public void run() {
                	Toast.makeText(activity, "连接异常",
						   	Toast.LENGTH_SHORT).show();
                }
    		});
    	}
    }

}
