/*
 * Shows the bonus records the logged-in user has received. On each resume it reads records of type
 * "Bonus" from the local database and keeps those whose receiver is the saved username and whose
 * seed and bonus stage are still stored. Each one becomes a map of seed name, seed id, amount,
 * record date and remaining-time text. A non-empty result is sorted with ComparatorRecordDate and
 * bound through SimpleRecordSeedAdapter; otherwise the empty-state layout is shown with its
 * message set. If the network is online, a SyncRecordListTask then starts on a new thread with the
 * saved credentials and the list view.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.tasks.SyncRecordListTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class RecordPelronexActivity extends BaseTabtabActivity
{

	private ListView listView;
	private LinearLayout linearLayout1;
	private TextView textView1;

	/**
	 * Uses the same record layout as the other record tabs; the list itself is filled in onResume,
	 * so it is rebuilt on every return to the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		
		ActionBar action_bar = this.getActionBar();
		if(action_bar!=null)
		{
			action_bar.hide();
		}
		
		listView = (ListView)findViewById(R.id.listview_record);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		textView1 = (TextView)findViewById(R.id.textview1);
		
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The username filters the records to those received by this user, and both values are
		// handed to the sync task at the end.
		SharedPreferences pref = getSharedPreferences("mypref", 0);
		String username = pref.getString("username", "");
		String password = pref.getString("password", "");

	    DatabaseImp db = new DatabaseImp(this);
	    db.open();
		// Only "Bonus" records are read; other record types are shown by the other record screens.
		ArrayList<Record> records = db.get_records_with_type("Bonus");
		
		ArrayList<HashMap<String, String>> records_show = new ArrayList<HashMap<String, String>>();

		for(int i = 0; i <records.size();i++)
		{
			 HashMap<String, String> map = new HashMap<String, String>();
			 if(records.get(i).getReceiver_account().equals(username))
			 {
				 Seed s = db.get_seed_with_id(records.get(i).getSeed_id());
				 // Records whose seed, or its stage row, is no longer stored are left out.
				 if(s!=null)
				 {
					// The seed fields are put before the stage check. A record with no stage row
					// leaves through continue, so its partly filled map is never added.
					map.put("seedid", records.get(i).getSeed_id()+"");
					map.put("amount", ""+records.get(i).getAmount());
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
					map.put("date1", dateFormat.format(records.get(i).getDate()));
					map.put("seedname", s.getName());	
					Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
					if(stage.getId() == null)
					{
						continue;
					}
					
					// The flag is a string, so only the exact value "true" counts as expired.
					if(stage.getExpired().equals("true"))
					{
						map.put("date2", "已过期");
					}
					else
					{
						Date now = new Date();  
			           	Date t2 = stage.getExpire_date();
			           	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			           	// Same remaining-time split as the invitation list: 90,000,000 ms left
			           	// reads as 1 day 1 hour; under an hour reads as under one hour, and a past
			           	// expire date whose flag is not yet set reads as expired. A null expire
			           	// date leaves date2 unset.
			           	try
			           	{
			           		long diff = t2.getTime()-now.getTime();
			 		        long days = diff / (1000 * 60 * 60 * 24);
			 		        long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
			 		       if(diff < 0)
			 		       {
			 		    	   map.put("date2", "已过期");
			 		       }
			 		       else if(days==0 && hours < 1)
	                   		    {
	                   		    	map.put("date2",  "还有不到1小时结束分红");
	                   		    }
	                   		    else
	                   		    {
	    			 		        map.put("date2",  "还有"+days+"天" +hours +"小时结束分红");
	                   		    }
			 		        
			           	}
			           	catch (Exception e)
			           	{
			           		
			           	}
					}
					records_show.add(map);
				 }
			 }
						
		}
		
		// The database is closed in both branches before the adapter is built, because the maps
		// already hold everything the rows need.
		if(records_show.size()==0)
		{
			db.close();
			listView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			// The empty-state text is set here only; the non-empty branch leaves it as the layout
			// defines it.
			textView1.setText("您还没有参与任何商品分红呦");
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			linearLayout1.setVisibility(View.GONE);
			ComparatorRecordDate c = new ComparatorRecordDate();
			Collections.sort(records_show, c);
			
			db.close();
			// The keys pair with view ids by position. A map may lack date2 when the
			// remaining-time step throws, and that row's view then gets no value for the key.
			SimpleRecordSeedAdapter adapter = new SimpleRecordSeedAdapter
					(
																	this,
																	records_show,
																	R.layout.custom_record_pelronex_view,
																	 new String[] {"seedname", "seedid", "amount", "date1", "date2"},
																	 new int[] {R.id.seedname, R.id.seed_id, R.id.amount, R.id.date1, R.id.date2}
																	 	
						);
					
					listView.setAdapter(adapter);
		}
		
		
		// Sync starts only after the local list is bound, and a failure to start it is only
		// logged.
		if (new Networking(getApplicationContext()).isNetworkOnline())
		{

			try
			{
				SyncRecordListTask task = new SyncRecordListTask(this, username,password, listView);
				Thread t = new Thread(task);
				t.start();

			}
			catch (Exception e)
			{
				Log.e("RecordPelronexActivity", e.toString());
			}
           
        }
		
		
	
	}
	
}
