/*
 * Builds the activity feed for a user's seeds and withdrawals. On each resume it gathers stored
 * records of types Seed_bonus, Withdraw_request, Withdraw_approve and Withdraw_reject, and keeps
 * those received by the saved username with a nonzero seed id. Seed bonus records are mapped from
 * their seed and bonus stage. Records whose status is "Withdraw" or "Pay_Deposit" use the same id
 * field to look up a withdrawal or a deposit, and show a status text and an account. The maps are
 * sorted with ComparatorRecordDate and bound through SimpleRecordSeedAdapter, or an empty message
 * is shown, and an online device then starts a SyncRecordListTask thread.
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
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.SyncRecordListTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class RecordSeedActivity extends BaseTabtabActivity 
{


	private ListView listView;
	private LinearLayout linearLayout1;
	private TextView textView1;
	
	/**
	 * Only sets up the views; the feed is built in onResume so it reflects the database each time
	 * the screen returns.
	 */
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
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
		// The username filters records to those this user received, and both values go to the sync
		// task at the end.
		SharedPreferences pref = getSharedPreferences("mypref", 0);
	    String username = pref.getString("username", "");
	    String password = pref.getString("password", "");
	   
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		// The four per-type lists are merged into one, and a null list is skipped. Merge order
		// does not affect what is displayed, because the result is sorted later.
		ArrayList<Record> records = new ArrayList<Record>();
		ArrayList<Record> records_bonus = db.get_records_with_type("Seed_bonus");
		ArrayList<Record> record_withdraw_request = db.get_records_with_type("Withdraw_request");
		ArrayList<Record> record_withdraw_approve = db.get_records_with_type("Withdraw_approve");
		ArrayList<Record> record_withdraw_reject = db.get_records_with_type("Withdraw_reject");
		
		if(records_bonus!=null)
		{
			records.addAll(records_bonus);
		}
		if(record_withdraw_request!=null)
		{
			records.addAll(record_withdraw_request);
		}
		if(record_withdraw_approve!=null)
		{
			records.addAll(record_withdraw_approve);
		}
		if(record_withdraw_reject!=null)
		{
			records.addAll(record_withdraw_reject);
		}

		
		ArrayList<HashMap<String, String>> records_show = new ArrayList<HashMap<String, String>>();

		for(int i = 0; i <records.size();i++)
		{
			// Only records received by this user that point to a seed, withdraw or deposit
			 if(records.get(i).getReceiver_account().equals(username)&&records.get(i).getSeed_id()!=0)
			 {
				 // The type is checked first, for seed bonuses; otherwise the status picks the
				 // withdrawal or deposit branch. A record matching none of the three branches is
				 // dropped.
				 if(records.get(i).getType().equals("Seed_bonus"))
				 {
					 Seed s = db.get_seed_with_id(records.get(i).getSeed_id());
					 if(s!=null)
					 {
						 HashMap<String, String> map = new HashMap<String, String>();
						// seedid comes from the seed row's own id rather than from the record.
						map.put("seedid", s.getId()+"");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
						map.put("date1", dateFormat.format(records.get(i).getDate()));
						map.put("seedname", s.getName());
						map.put("type", records.get(i).getType());	
						// Seed rows get an empty withdraw_type, so this key is present in every
						// map the loop adds.
						map.put("withdraw_type", "");
						Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
						// A seed with no stage row gets an empty stage: the record is left out.
						if(stage.getId() == null)
						{
							continue;
						}
						
						// For an expired stage the record's own amount is shown, and no remaining
						// time is computed.
						if(stage.getExpired().equals("true"))
						{
							map.put("date2", "已过期");
							map.put("amount", ""+records.get(i).getAmount());
						}
						else
						{
							if(records.get(i).getType().equals("Seed_expire"))
							{
							   map.put("amount", ""+stage.getAmount());
							}
							else
							{
								map.put("amount", ""+records.get(i).getAmount());
							}
							Date now = new Date();  
				           	Date t2 = stage.getExpire_date();
				           	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				           	// Example: 90,000,000 ms left gives 1 day 1 hour; under an hour gives the
				           	// under-one-hour text, and a past expire date shows as expired. A null
				           	// expire date leaves date2 unset.
				           	try
				           	{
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
						records_show.add(map);
					 }					 
				 }
				 else if(records.get(i).getStatus().equals("Withdraw"))
				 {
					 	 // For withdrawal records the seed id field holds the withdrawal's id,
					 	 // which is why it is passed to the withdrawal lookup.
					 	 Withdraw withdraw = db.get_widthdraw_with_id(records.get(i).getSeed_id());
						 if(withdraw!=null)
						 {
							 HashMap<String, String> map = new HashMap<String, String>();
								map.put("withdraw_type",records.get(i).getStatus());
								map.put("type",records.get(i).getType());
								map.put("amount", ""+records.get(i).getAmount());
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
								map.put("date1", dateFormat.format(records.get(i).getDate()));
								// The status text follows the record type: request gives the
								// submitted text, approve gives the approved text, and any other
								// type, including reject, gives the rejected text.
								if(records.get(i).getType().equals("Withdraw_request"))
								{
									map.put("date2","提现申请已提交");
								}
								else if(records.get(i).getType().equals("Withdraw_approve"))
								{
									map.put("date2","提现申请审核通过");
								}
								else
								{
									map.put("date2","提现申请被拒绝");
								}

							    // The seed-shaped columns are reused: seedid carries the
							    // withdrawal id and seedname carries the account number.
							    map.put("seedid", withdraw.getId()+"");
						
								WithdrawAccount account = db.get_widthdraw_account_with_id(withdraw.getAccount_id());
								// A withdraw whose account is not stored here is left out.
								if(account == null)
								{
									continue;
								}
								// Example: a 16-character number 1234567890123456 becomes
								// 1234********3456, and a 19-character one keeps 4 digits at each
								// end with 11 stars between. Both keep their original length, and
								// numbers of any other length are shown whole.
								String account_no = account.getAccount_no();
								// Mask the middle digits of 16- and 19-digit card numbers
								if(account_no.length()==16)
								{
									account_no = account.getAccount_no().substring(0,4)+"********"+account.getAccount_no().substring(account_no.length()-4, account_no.length());

								}
								else if(account_no.length()==19)
								{
									account_no = account.getAccount_no().substring(0,4)+"***********"+account.getAccount_no().substring(account_no.length()-4, account_no.length());

								}
								map.put("seedname", account_no);								
								records_show.add(map);
						 }	 
				 }
				 else if(records.get(i).getStatus().equals("Pay_Deposit"))
				 {
					 // The deposit is looked up by the same id field. Its status text is chosen by
					 // record type in the same way as for withdrawals, and its account is shown as
					 // seedname.
					 Alipay_Deposit deposit = db.get_alipay_with_id(records.get(i).getSeed_id());
					 if(deposit!=null)
					 {
						 HashMap<String, String> map = new HashMap<String, String>();
							map.put("withdraw_type",records.get(i).getStatus());
							map.put("type",records.get(i).getType());
							map.put("amount", ""+records.get(i).getAmount());
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
							map.put("date1", dateFormat.format(records.get(i).getDate()));
							if(records.get(i).getType().equals("Withdraw_request"))
							{
								map.put("date2","提现申请已提交");
							}
							else if(records.get(i).getType().equals("Withdraw_approve"))
							{
								map.put("date2","提现申请审核通过");
							}
							else
							{
								map.put("date2","提现申请被拒绝");
							}

						    map.put("seedid", deposit.getId()+"");
							map.put("seedname", deposit.getAccount());								
							records_show.add(map);
					 }	 
				 }
			 }
						
		}
		
		// Closed once, after the loop, because every branch above still reads from it.
		db.close();
		if(records_show.size()==0)
		{
			listView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			// The empty-state message is set only when no record survives the filters.
			textView1.setText("您参与的商品还没有新动态呦");
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			linearLayout1.setVisibility(View.GONE);
			ComparatorRecordDate c = new ComparatorRecordDate();
			Collections.sort(records_show, c);
			
			// Keys pair with view ids by position, so type and withdraw_type reach the row views
			// alongside the display fields.
			SimpleRecordSeedAdapter adapter = new SimpleRecordSeedAdapter
					(
																	this,
																	records_show,
																	R.layout.custom_record_seed_view,
																	 new String[] {"seedname", "seedid", "amount", "date1", "date2", "type", "withdraw_type"},
																	 new int[] {R.id.seedname, R.id.seed_id, R.id.amount, R.id.date1, R.id.date2, R.id.type, R.id.withdraw_type}
																	 	
						);
					
					listView.setAdapter(adapter);
		}
		
		
		// Sync starts only after the stored feed is bound, and an exception while starting it is
		// only logged.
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
				Log.e("RecordActivity", e.toString());
			}
           
        }
	}
}
