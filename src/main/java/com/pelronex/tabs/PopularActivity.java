/*
 * Lists the seeds stored locally under the "popular" discovery key, each with its stage amount and
 * a countdown to the stage end, and lets a tap open that seed's detail screen. onCreate binds the
 * list, the empty-state layout and its text view once. onResume rebuilds everything each time the
 * activity comes back to the foreground: it reads the local database, builds one row map per
 * listed seed and then, when online, starts a background sync task with the saved credentials and
 * the list view. The seeds list and the row list must stay index-aligned, because click positions
 * are looked up in seeds.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.SysSeedListForRecommendedTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This is the popular activity.
 * In onResume() it lists the popular seeds from the local database in the list view and,
 * when the network is online, starts SysSeedListForRecommendedTask on a background thread.
 */
public class PopularActivity extends BaseTabtabActivity {


	/**
	 * Shows one row per seed that has a stage row, and is hidden when no row was built.
	 */
	private ListView listView;
	/**
	 * Empty-state container that takes the list's place when there are no rows.
	 */
	private LinearLayout linearLayout1;
	private TextView textView1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.participate);
		listView = (ListView) findViewById(R.id.listview);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textview1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The database stays open through the whole row-building loop, since each seed needs its
		// own stage lookup, and is closed before the views are touched.
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		

		final ArrayList<Seed> seeds = db.get_discovery_seed_list("popular");

		Log.i("ParticipateActivity","seed num: " + seeds.size());

        ArrayList<HashMap<String, String>> lst1 = new ArrayList<HashMap<String, String>>();
        // Seeds to drop are collected here and removed after the loop, because removing from seeds
        // while the for-each iterates over it would throw ConcurrentModificationException.
        ArrayList<Seed> removelist = new ArrayList<Seed>();
        for(Seed seed:seeds){
        	
        	Bonus_Stage target_plantage = db.get_stage_with_seedid(seed.getId());
        	// A seed with no stage row gets an empty stage and is not listed.
        	if (target_plantage.getId() == null) {
        		removelist.add(seed);
        		continue;
        	}
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("name", seed.getName());
            hashmap.put("id", Long.toString(seed.getId()));
            hashmap.put("amount", Double.toString(target_plantage.getAmount()));
            if (target_plantage.getExpired().equals("true")){
            	hashmap.put("date", "已过期");
            } else {
	            Date date = new Date(); 
	            Date d = target_plantage.getExpire_date();
		  		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  		// If the expire date is null, d.getTime() throws, the exception is swallowed and
		  		// the row has no "date" key.
		  		try {
		            // Integer division truncates. For example, diff = 90,000,000 ms gives 1 day
		            // and 1 hour, and the minutes value is not used. A past expire date shows as
		            // expired, as the expired flag does.
		            long diff = d.getTime() - date.getTime();
		            long days = diff / (1000 * 60 * 60 * 24);
		            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); 
		            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
		            if (diff < 0){
		            	hashmap.put("date", "已过期");
		            }
		            else if (days == 0 && hours < 1 ){
		            	hashmap.put("date", "还有不到1小时结束分红");
		            }
		            else {
		            	hashmap.put("date", "还有" + days + "天" + hours + "小时结束分红");
		            }
		  		} catch (Exception e) {
		  		}	
            }
            lst1.add(hashmap);
        }
        // keep seeds aligned with the rows shown in the list
        seeds.removeAll(removelist);
        
        db.close();
                
        // With no rows, the list is swapped for the empty-state text, and neither an adapter nor a
        // click listener is set on this pass.
        if (lst1.size() == 0){
        	listView.setVisibility(View.GONE);
        	linearLayout1.setVisibility(View.VISIBLE);
        	textView1.setText("还没有发现任何商品哦");
        } else {
        	listView.setVisibility(View.VISIBLE);
        	linearLayout1.setVisibility(View.GONE);
            final SimpleSeedAdapter adapter = new SimpleSeedAdapter(this, lst1, 
          		  R.layout.custom_row_view,
          		  new String[] {"name", "id", "amount","date"}, 
          		  new int[] {R.id.textView1, R.id.textView2,R.id.textView3,R.id.tv_date});
            listView.setAdapter(adapter);
        
        // Each resume sets a new listener that replaces the earlier one and captures this pass's
        // seeds list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
            	
            	// The position maps straight to seeds because every seed left in it produced
            	// exactly one row.
            	Seed seed = seeds.get(position);
                    
                // A seed whose id is 0 does nothing when tapped.
                if (seed.getId() != 0L) {
                    Intent intent = new Intent(view.getContext(), SeedActivity.class);
                    intent.putExtra("SEED_ID", Long.toString(seed.getId()));
                    intent.putExtra("ACTIVITY_FROM", "popular");
                    startActivity(intent);
                    // finish() ends this activity after the detail screen is started, so it is not
                    // kept behind it.
                    finish();
                }
            }
        	});
        }

		// The sync starts only when the network check passes; the credentials come from "mypref"
		// and default to empty strings. By this point the local rows are already on screen.
		if (new Networking(this).isNetworkOnline()) {
			final SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			String account = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			try {
				SysSeedListForRecommendedTask sync = new SysSeedListForRecommendedTask(this,account,password,listView,"popular");
				Thread thread = new Thread(sync);
				thread.start();
			} catch (Exception e) {
				Log.e("RecommendedActivity", e.toString());
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
