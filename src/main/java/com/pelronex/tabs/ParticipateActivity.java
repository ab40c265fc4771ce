package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.SyncSeedListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This is the participate activity.
 * In onResume() it lists the seeds from the local database in the list view and,
 * when the network is online, starts SyncSeedListTask on a background thread.
 */
@SuppressLint("SimpleDateFormat")
public class ParticipateActivity extends BaseActivity {

	private ListView listView;
	private int num_supported = 0;
	private int num_not_supported = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.participate);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The database is opened on every resume and the list is rebuilt from scratch, so
		// returning from another screen shows the rows the local store holds at that moment.
		DatabaseImp db = new DatabaseImp(this);
		db.open();

		final ArrayList<Seed> seeds = db.get_seeds();
		Log.i("ParticipateActivity","seed num: " + seeds.size());

    	//get the number for the seeds that have been supported
     	num_supported = 0;
    	num_not_supported = 0;
        // The counters are fields that outlive one onResume call, so they are zeroed before
        // counting; otherwise each resume would add to the previous totals.
        for (Seed seed : seeds) {
    		if (seed.getSupported() == 1) {
    			num_supported++;
    		}
    	}
        
        //add a header entry for the supported section
        if (num_supported != 0){
        	// The header is a placeholder Seed with id 0, inserted at index 0 so that seeds and
        	// the row list stay aligned by position. The click handler ignores id 0, so tapping
        	// the header does nothing.
        	Seed supported = new Seed();
        	supported.setName("已支持");
        	supported.setId(0L);
        	seeds.add(0, supported);
        }
        
        // The loop reads num_supported + 1 entries from seeds. For example, with 3 supported seeds
        // it builds 4 rows: the header plus seeds 1 to 3. With none supported it builds no row.
        String[] from = new String[num_supported == 0 ? 0 : num_supported + 1];
        
        //Use a ArrayList to hold the string
        ArrayList<HashMap<String, String>> lst1;
        HashMap<String, String> hashmap;
        lst1 = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < from.length; i++) {
     		Bonus_Stage target_plantage = db.get_stage_with_seedid(seeds.get(i).getId());
            hashmap = new HashMap<String, String>();
            hashmap.put("name", seeds.get(i).getName());
            hashmap.put("id", Long.toString(seeds.get(i).getId()));
            // The header, and a seed with no stage row, get no amount and no date.
            if (target_plantage.getId() == null) {
            	lst1.add(hashmap);
            	continue;
            }
            hashmap.put("amount", Double.toString(target_plantage.getAmount()));
            if (target_plantage.getExpired().equals("true")){
            	hashmap.put("date", "已过期");
            } else {
	            Date date = new Date(); 
	            Date d = target_plantage.getExpire_date();
		  		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  		// If the expire date is null, the exception is caught and the row is added without
		  		// a "date" value.
		  		try {
		            // Integer division truncates. For example, diff = 90,000,000 ms gives days = 1
		            // and a 3,600,000 ms remainder, so hours = 1 and the text reads "1 day 1
		            // hour". The minutes value is computed but not shown.
		            long diff = d.getTime() - date.getTime();
		            long days = diff / (1000 * 60 * 60 * 24);
		            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60); 
		            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
		            // A past expire date whose flag is not yet set reads as expired.
		            if (diff < 0) {
		            	hashmap.put("date", "已过期");
		            } else if (days == 0 && hours < 1 ){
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
        
        db.close();
                
        // The key array and the view id array are matched by index, so their order must stay in
        // step.
        final SimpleSeedAdapter adapter = new SimpleSeedAdapter(this, lst1, 
        		  R.layout.custom_row_view,
        		  new String[] {"name", "id", "amount","date"}, 
        		  new int[] {R.id.textView1, R.id.textView2,R.id.textView3,R.id.tv_date});
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
            	
            	// The position indexes seeds directly. This is only valid because the header was
            	// inserted into seeds at the same index as its row.
            	Seed seed = seeds.get(position);
                    
                if (seed.getId() != 0L) {
                    Intent intent = new Intent(view.getContext(), SeedActivity.class);
                    intent.putExtra("SEED_ID", Long.toString(seed.getId()));
                    intent.putExtra("ACTIVITY_FROM", "participate");
                    startActivity(intent);
                    // This screen is closed after launching SeedActivity, which receives the seed
                    // id as a string.
                    finish();
                }
            }
        });
        
		// The sync runs only when online. Missing credentials default to empty strings and are
		// still passed to the task.
		if (new Networking(this).isNetworkOnline()) {
			final SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			Long user_id = sharedPref.getLong("userid", 0L);
			String account = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			try {
				SyncSeedListTask sync = new SyncSeedListTask(this,account,password,listView);
				Thread thread = new Thread(sync);
				thread.start();
			} catch (Exception e) {
				Log.e("ParticipateActivity", e.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
