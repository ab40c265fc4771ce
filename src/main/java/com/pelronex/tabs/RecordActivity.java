/*
 * Builds the invitation history list each time the screen resumes. It reads every stored record
 * and keeps send and reply invitation records whose seed and bonus stage still exist. Each kept
 * record becomes a string map holding the other party's name, avatar, amount, record date and
 * remaining-bonus text. The maps are sorted with ComparatorRecordDate and bound to the list
 * through SimpleRecordTestAdapter, or an empty-state layout is shown instead. When the network is
 * online, a SyncRecordListTask then runs on a new thread with the saved credentials and the same
 * ListView. Both back paths start MainActivity and finish this activity.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordTestAdapter;
import com.pelronex.main.MainActivity;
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

@SuppressLint("NewApi")
public class RecordActivity extends BaseTabtabActivity
{
	/**
	 * onDestroy dismisses this dialog when it is set, so a dialog shown on this activity does not
	 * outlive it.
	 */
	ProgressDialog pd;
	/**
	 * Key of the intent string extra that onCreate copies into from_activity.
	 */
	public static final String EXTRAS_FROM = "FROM_ACTIVITY";
	private String from_activity;
	private ListView listView;
	private LinearLayout linearLayout1;

	
	@Override
	protected void onDestroy() 
	{
		if(pd!=null)
		{
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Back starts MainActivity and finishes this one, so the user lands on the main screen rather
	 * than on whatever was below in the task.
	 */
	@Override
	public void onBackPressed() 
	{

		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		finish();
	}
	
	/**
	 * Same navigation as the back key; it takes a View so it has the shape of a click handler.
	 */
	public void onBackPressed(View view) 
	{
		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		finish();
	}

	/**
	 * Only inflates the layout and looks up the views; the list content is built in onResume, so
	 * it is rebuilt every time the screen comes back to the front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    Intent from = getIntent();
		from_activity = from.getStringExtra(EXTRAS_FROM);
		
		setContentView(R.layout.record);
		
		// getActionBar can return null, so the bar is hidden only when one exists.
		ActionBar action_bar = this.getActionBar();
		if(action_bar!=null)
		{
			action_bar.hide();
		}
		
		listView = (ListView)findViewById(R.id.listview_record);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		
	}

	/**
	 * Ignores the title passed in and always puts the same fixed text on the action bar.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		getActionBar().setTitle("91分红");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The database stays open for the whole loop, because every lookup inside it needs an open
		// connection; it is closed only after the loop ends.
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		ArrayList<Record> records = db.get_records();
		
		ArrayList<HashMap<String, String>> records_show = new ArrayList<HashMap<String, String>>();
		
		for (Record r : records) 
		{
			if(r.getType().equals("Send_invitation")||r.getType().equals("Reply_invitation"))
			{
				Seed s = db.get_seed_with_id(r.getSeed_id());
				// Records whose seed or bonus stage row is missing are dropped (the lookup gives
				// an empty stage, with no id, for a seed with no stage row), so the stage read
				// further down has its fields set.
				if(s!=null&&db.get_stage_with_seedid(s.getId()).getId()!=null)
				{
					 HashMap<String, String> map = new HashMap<String, String>();
					 String nickname = "";
					 String profile_img = "";
					 String user_id ="";
					 // The saved username decides which side of each record is the other party.
					 SharedPreferences pref = getSharedPreferences("mypref", 0);
			    	 String username = pref.getString("username", "");
					// When this user sent the record, the receiver is shown. If no nickname is
					// stored for that account, the raw account name is shown instead and user_id
					// stays empty.
					if(r.getSender_account().equals(username))
					{
						nickname = db.get_nickname_with_account(r.getReceiver_account());
						if(nickname.equals(""))
						{
							nickname = r.getReceiver_account();
						}
						else
						{
							user_id = db.get_id_with_account(r.getReceiver_account());
						}
						 profile_img = db.get_profile_img_with_account(r.getReceiver_account());
					}
					else if(r.getReceiver_account().equals(username))
					{
						 // When this user received the record, the sender's nickname, id and
						 // avatar are used with no fallback. A record naming neither side keeps
						 // empty strings for all three fields.
						 nickname = db.get_nickname_with_account(r.getSender_account());
						user_id = db.get_id_with_account(r.getSender_account());
						 profile_img = db.get_profile_img_with_account(r.getSender_account());
					}
					// These keys must match the from array handed to the adapter below, because
					// the adapter binds views by these names.
					map.put("profile_img", profile_img);
					map.put("user_id", user_id);
					map.put("record_id",""+r.getId());
					map.put("nickname", nickname);
					map.put("seedid", r.getSeed_id()+"");
					map.put("amount", ""+r.getAmount());
					map.put("type", r.getType()); 
					map.put("receiver_account", r.getReceiver_account());
					
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
					map.put("date1", dateFormat.format(r.getDate())); 
					map.put("status", r.getStatus());
					map.put("seedname", s.getName());
					
					Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
					// The expired flag is stored as a string; any value other than "true" falls
					// through to computing the remaining time.
					if(stage.getExpired().equals("true"))
					{
						map.put("date2",  "已过期");
					}
					else
					{
						// Remaining time until the bonus stage expires
						Date now = new Date();  
			           	Date t2 = stage.getExpire_date();
			           	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			           	try
			           	{
			           		// Example: diff 90,000,000 ms gives days 1 and hours 1. An expire time
			           		// in the past shows as expired, as the expired flag does.
			           		long diff = t2.getTime()-now.getTime();
			 		        long days = diff / (1000 * 60 * 60 * 24);
			 		        long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
			 		        if(diff < 0)
                   		    {
                   		    	map.put("date2",  "已过期");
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
					 // Reply records received by this user are built but never listed.
					 // Send_invitation records show in either direction, and Reply_invitation
					 // records show only when another account received them.
					 if(r.getType().equals("Reply_invitation")&&r.getReceiver_account().equals(username))
					 {
						 continue;
					 }
					 else
					 {
						 records_show.add(map);
					 }
					
				}
			}		
				
		}	
		// Closed before the views are touched; the maps already hold plain strings, so nothing
		// below reads the database.
		db.close();
		// With nothing to show, the list is hidden and the empty-state layout takes its place.
		if(records_show.size()==0)
		{
			listView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			linearLayout1.setVisibility(View.GONE);
			// List order comes from ComparatorRecordDate, not from the order the database
			// returned.
			ComparatorRecordDate c = new ComparatorRecordDate();
			Collections.sort(records_show, c);
			// The from and to arrays pair by position: key i fills view id i, so both arrays must
			// keep the same length and order.
			SimpleRecordTestAdapter adapter = new SimpleRecordTestAdapter
					(
																	this,
																	records_show,
																	R.layout.custom_invitation_view,
																	 new String[] {"amount", "seedname", "nickname", "seedid", "date1", "date2", "profile_img", "receiver_account", "record_id", "type", "status", "user_id"},
																	 new int[] {R.id.amount, R.id.seedname, R.id.nickname, R.id.seedid, R.id.date1, R.id.date2, R.id.profile_img, R.id.receiver_account, R.id.record_id, R.id.type, R.id.status, R.id.user_id}
																	 	
						);		
					listView.setAdapter(adapter);

		}
		
		// The stored list is bound first, so the screen shows local data before the background
		// sync starts.
		if (new Networking(getApplicationContext()).isNetworkOnline())
		{
            SharedPreferences pref = getSharedPreferences("mypref", 0);
  		    String username = pref.getString("username", "");
  		    String password = pref.getString("password", "");
			try
			{
				// Exceptions from creating or starting the task are only logged, and the local
				// list stays as shown.
				SyncRecordListTask task = new SyncRecordListTask(this, username, password, listView);
				Thread t = new Thread(task);
				t.start();

			}
			catch (Exception e)
			{
				Log.e("RecordActivity", e.toString());
			}
           
        }
		
	}

	
	/**
	 * Returns true without adding any items, so the menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	/**
	 * Reports every item selection as handled without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return true;
	}
	
}
