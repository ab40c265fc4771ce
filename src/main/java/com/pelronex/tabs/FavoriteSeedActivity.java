/*
 * Lists the user's favorite seeds from the local database and keeps that list in step with a
 * server sync. onResume rebuilds everything on each visit. It reads the favorites and looks up
 * each seed's stage, then builds one map per listed seed for SimpleSeedAdapter and switches
 * between the list and an empty-state layout. Tapping a row opens SeedActivity for that seed. When
 * the device is online, a SyncFavoriteListTask is started on a new thread with the stored
 * credentials and the same ListView. Back navigation returns to MainActivity on a tab chosen from
 * the "flag" extra.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.SyncFavoriteListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({"SimpleDateFormat", "NewApi"})
public class FavoriteSeedActivity extends BaseActivity {
	private ListView 			listview;
	// Copy of the "flag" extra. It stays null when the extra is absent, which both back handlers
	// treat like "home". It is also passed on to SeedActivity and to the sync task.
	private String 				activity_from;
	private LinearLayout 		linearLayout1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
	
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		listview 		= 	(ListView) 		findViewById(R.id.listview); 
		linearLayout1   = 	(LinearLayout)  findViewById(R.id.linearLayout1);
		Intent intent   = 	getIntent();
		
		if(intent.getStringExtra("flag") != null){
			activity_from = intent.getStringExtra("flag");
		}
		
	}
	
	
	// Gives the same result as the no-argument onBackPressed, with the View parameter that Android
	// click handlers take. "setting" opens tab "3"; "home", any other value and null open tab "0".
	public void onBackPressed(View v){
		Intent intent = new Intent(this, MainActivity.class);
		
		if(activity_from != null && activity_from.equals("home")){
			intent.putExtra("CURRENT_TAB", "0");
		}else if(activity_from != null && activity_from.equals("setting")){
			intent.putExtra("CURRENT_TAB", "3");
		}else{
			intent.putExtra("CURRENT_TAB", "0");
		}
		
		// Calling finish() after startActivity keeps this screen from staying under the new
		// MainActivity.
		startActivity(intent);
		finish();
	}
	  
	
	@Override
	public void onBackPressed(){
		Intent intent = new Intent(this, MainActivity.class);
		
		if(activity_from != null && activity_from.equals("home")){
			intent.putExtra("CURRENT_TAB", "0");
		}else if(activity_from != null && activity_from.equals("setting")){
			intent.putExtra("CURRENT_TAB", "3");
		}else{
			intent.putExtra("CURRENT_TAB", "0");
		}
		
		startActivity(intent);
		finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new database helper is opened on every resume and closed once the rows are built,
		// before any row click or sync runs.
		final DatabaseImp db  = new DatabaseImp(this);
		db.open();
		
		/* populate with favorite seed only */
		final ArrayList<Seed> seeds = db.get_favorite_seed_list();
		
		// main_string is used only for its length, the number of favorites, so the loop walks
		// seeds by index before any are removed.
		int size_of_list = seeds.size();
		String[] main_string = new String[size_of_list];
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		ArrayList<Seed> removelist = new ArrayList<Seed>();
		
		for(int i = 0; i < main_string.length; i++){
			Bonus_Stage mStage = db.get_stage_with_seedid(seeds.get(i).getId());
			// A seed with no stage row gets an empty stage and is not listed.
			if(mStage.getId() == null){
				removelist.add(seeds.get(i));
				continue;
			}
			
			HashMap<String, String> seedMap = new HashMap<String, String>();
			seedMap.put("name", seeds.get(i).getName()); 
			seedMap.put("id", Long.toString(seeds.get(i).getId()));
			seedMap.put("amount", Double.toString(mStage.getAmount()));
			
			/* check if it has been expired */
			if(mStage.getExpired().equals("true")){
				seedMap.put("date", "已过期");
			}else{
				Date cur_date = new Date();
				Date exp_date = mStage.getExpire_date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				// A null expiry date throws inside this block and is swallowed, so that row gets
				// no "date" entry.
				try {
					// For example, 192,600,000 ms left gives days 2, hours (192,600,000 −
					// 172,800,000) / 3,600,000 = 5 and minutes 30. The row shows 2 days and 5
					// hours, and integer division drops the half hour.
					long timeDiff 		  = exp_date.getTime() - cur_date.getTime();
					long days			  = timeDiff / (24 * 60 * 60 * 1000);
					long hours			  = (timeDiff - (days * 24 * 60 *60 * 1000)) / (60 * 60 * 1000);
					long minutes		  = (timeDiff - (days * 24 * 60 *60 * 1000) - (hours * 60 * 60 * 1000)) / (60 * 1000);
					
					// Negative differences are checked first, so a past expiry counts as expired
					// even when days and hours truncate to 0 and would otherwise match the
					// under-one-hour case.
					if(timeDiff < 0){
						seedMap.put("date", "已过期");
					}else if(days == 0 && hours < 1){
						seedMap.put("date", "还有不到1小时结束分红");
					}else{
						seedMap.put("date", "还有"+days+"天"+hours+"小时结束分红");
					}
				}catch (Exception e) {}
			}
			
			list.add(seedMap);
		}
		// keep seeds aligned with the rows shown in the list
		seeds.removeAll(removelist);
		
		db.close();
		
		// With no favorites, or none that has a stage, the ListView is hidden and linearLayout1 is
		// shown; no adapter or click listener is set in that case.
		if(list.size() == 0){
			listview.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			linearLayout1.setVisibility(View.GONE);
			SimpleSeedAdapter adapter = new SimpleSeedAdapter(this, list, R.layout.custom_row_view, 
					new String[] { "name", "id", "amount", "date"}, 
					new int[] { R.id.textView1, R.id.textView2, R.id.textView3, R.id.tv_date});
			
			listview.setAdapter(adapter);
			
			listview.setOnItemClickListener(new OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position matches seeds because list holds one map per seed left in seeds,
					// added in the same order.
					Seed seed = seeds.get(position);
					
					// A seed id of 0 makes the row do nothing. Otherwise this list closes, and
					// activity_from is passed along as favorite_activity_from.
					if(seed.getId() != 0){
				   
						Intent intent = new Intent(view.getContext(), SeedActivity.class);
						intent.putExtra("SEED_ID", Long.toString(seed.getId()));
						intent.putExtra("ACTIVITY_FROM", "favoriteSeedActivity");
						intent.putExtra("favorite_activity_from", activity_from);
						startActivity(intent);
						finish();
				   
					}
				}
			});
		}
	
		/* check network, try to sync from server only if there's a network link */
		Networking netCheck = new Networking(this);
		
		// The sync starts only after the local list is already shown, and missing credentials
		// arrive as empty strings. Only exceptions thrown while building or starting the task are
		// caught here.
		if(netCheck.isNetworkOnline()){
			
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
		    String password = sharedPref.getString("password", "");
		    
		    try{
		    	SyncFavoriteListTask syncFavoriteListTask = new SyncFavoriteListTask(this, username, password, listview, activity_from);
		    	new Thread(syncFavoriteListTask).start();
		    }catch(Exception ex){
		    	Log.e("ParticipateActivity", ex.toString());
		    }
			
		}
	}
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
}
