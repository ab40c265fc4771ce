/*
 * Lists the user's withdrawal bank accounts from the local database and keeps them in sync with
 * the server. onCreate binds the views and makes both layouts open AddWithdrawBankActivity.
 * onResume runs on every return to the screen: it reads WithdrawAccountTable, builds the list
 * rows, and starts SyncWithdrawAccountListTask threads with the stored credentials when local data
 * is missing or the device is online. Tapping a row re-reads that account by id and routes by its
 * status. Back, whether the key or the view handler, opens WithdrawalListActivity and finishes
 * this activity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.AlertDialog;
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
import com.pelronex.layout.SimpleWithdrawAccountAdapter;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.SyncWithdrawAccountListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawBankActivity extends BaseActivity{
	private TextView add_account;
	private TextView activity_device_manage_title;
	private ListView listView;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	/**
	 * Last list read from the database in onResume; it stays null until then, and also stays null
	 * while the table does not exist.
	 */
	ArrayList<WithdrawAccount> withdraw_account_list = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.withdrawal_list);
		listView = (ListView)findViewById(android.R.id.list);
		
		add_account = (TextView)findViewById(R.id.add_account);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout)findViewById(R.id.linearLayout2);
		activity_device_manage_title = (TextView)findViewById(R.id.activity_device_manage_title);
		
		add_account.setText("添加银行卡");
		activity_device_manage_title.setText("管理银行卡");
		
		// finish() takes this activity off the back stack, so the list is not left behind the
		// add-account screen.
		linearLayout1.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View arg0) {
                Intent intent = new Intent(WithdrawBankActivity.this, AddWithdrawBankActivity.class);
                startActivity(intent); 
                finish();
	        }
	    });
		
		// linearLayout2 is also the empty-state panel shown in onResume when no account is listed,
		// so tapping it offers to add one.
		linearLayout2.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View arg0) {
                Intent intent = new Intent(WithdrawBankActivity.this, AddWithdrawBankActivity.class);
                startActivity(intent);   
                finish();
	        }
	    });
		// Hides the action bar; the layout carries its own title view, set above.
		ActionBar actionBar = this.getActionBar();
		actionBar.hide();		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();	
		// One connection serves every branch and is closed before the network check; the
		// item-click handler opens its own, because it runs later.
		DatabaseImp db=new DatabaseImp(this);
		db.open();
		// When the table is absent, only a sync is started and nothing is listed from the
		// database.
		if(db.isTableExists("WithdrawAccountTable") == true) {
			withdraw_account_list = db.get_widthdraw_account_list();
			// A null or empty result also starts a background download rather than showing the
			// empty panel; the task is handed listView and linearLayout2.
			if (withdraw_account_list == null || withdraw_account_list.size() == 0) {				
				//download data to local db
				SharedPreferences sharedPref = getSharedPreferences("mypref", 0);	
				String username = sharedPref.getString("username","");
				String password = sharedPref.getString("password","");
				// Only exceptions from building or starting the thread land here; anything thrown
				// inside the running task is not caught by this block.
				try {  
					SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(this, username, password, listView, linearLayout2);
					Thread t = new Thread(task);
					t.start();
				}
				catch (Exception e) {
					Log.e("WithdrawBankActivity", e.toString());
				}                            				
			} else {
			    // One map per account whose status is not "Deleted", keyed by the names the
			    // adapter binds.
			    ArrayList<HashMap<String, String>> seedMapList = new ArrayList<HashMap<String, String>>();
			    for(WithdrawAccount account:withdraw_account_list) {
			    	if (!account.getStatus().equals("Deleted")) {
			    		HashMap<String, String> seedMap = new HashMap<String, String>(); 
	
			            String bank_name = "";
			            // Bank codes abc, boc, icbc, ccb and cmb each get their own display name;
			            // any other code gets the catch-all name.
			            if (account.getBank().equals("abc")) {
			            	bank_name = "中国农业银行";
			            } else if (account.getBank().equals("boc")) {
			            	bank_name = "中国银行";
			            } else if (account.getBank().equals("icbc")) {
			            	bank_name = "中国工商银行";
			            } else if (account.getBank().equals("ccb")) {
			            	bank_name = "中国建设银行";
			            } else if (account.getBank().equals("cmb")) {
			            	bank_name = "招商银行";
			            } else {
			            	bank_name = "其他银行";
			            }
			            seedMap.put("bank_name", bank_name);
			            seedMap.put("account_id", Long.toString(account.getId()));
			            // Keeps only the last four characters of the account number after a fixed
			            // prefix, so a number ending in 5678 shows the prefix plus "5678".
			            seedMap.put("account_lastnum", "尾号：" + account.getAccount_no().substring(account.getAccount_no().length() - 4));
				        seedMapList.add(seedMap);
			    	}		    	
			    }
			    // When every account is deleted, no rows remain, so the list is hidden and the
			    // empty-state panel is shown.
			    if (seedMapList.size() == 0) {
			    	listView.setVisibility(View.GONE);
			    	linearLayout2.setVisibility(View.VISIBLE); 
			    } else {
			    	listView.setVisibility(View.VISIBLE);
			    	linearLayout2.setVisibility(View.GONE);
				    // The from and to arrays pair by index: bank_name fills R.id.bank_name,
				    // account_id fills R.id.account_id, and account_lastnum fills
				    // R.id.account_lastnum.
				    final SimpleWithdrawAccountAdapter adapter = new SimpleWithdrawAccountAdapter(this, seedMapList, 
				    		  R.layout.custom_account_view,
				              new String[] {"bank_name", "account_id", "account_lastnum"}, 
				              new int[] {R.id.bank_name, R.id.account_id, R.id.account_lastnum});
				    listView.setAdapter(adapter);
				    final ArrayList<WithdrawAccount> accounts = new ArrayList<WithdrawAccount>();	
				    // only the accounts shown in the list, so that positions match
				    for (WithdrawAccount account : withdraw_account_list) {
				    	if (!account.getStatus().equals("Deleted")) {
				    		accounts.add(account);
				    	}
				    }
				    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			            	
			            	//download data to local db
							SharedPreferences sharedPref = getSharedPreferences("mypref", 0);	
							String username = sharedPref.getString("username","");
					        String password = sharedPref.getString("password","");	
							try {  
								// Each tap also starts a background resync with the same stored
								// credentials, before the tapped account is resolved.
								SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(WithdrawBankActivity.this, username, password, listView, linearLayout2);
								Thread t = new Thread(task);
								t.start();
							}
							catch (Exception e) {
								Log.e("WithdrawBankActivity", e.toString());
							} 	
							
					    	// position indexes accounts, which uses the same "Deleted" filter as
					    	// the rows, so the tapped row and the account match.
					    	WithdrawAccount withdrawAccount= accounts.get(position);  
					    	DatabaseImp db=new DatabaseImp(WithdrawBankActivity.this);
							db.open();
							// Re-reading by id picks up the row as currently stored, including a
							// status written since the list was built.
							withdrawAccount = db.get_widthdraw_account_with_id(withdrawAccount.getId());
							db.close();
							// A sync refilling the table may have no row for it yet: the row as listed is used.
							if (withdrawAccount == null) {
								withdrawAccount = accounts.get(position);
							}

			            	// Valid opens WithdrawActivity and Pending opens
			            	// WithdrawCheckActivity, each passing the account id and this
			            	// activity's name as activity_from. Any other status only shows a
			            	// notice and keeps this screen open.
			            	if (withdrawAccount.getStatus().equals("Valid") == true) {	                    
			                    Intent i = new Intent(getApplicationContext(), WithdrawActivity.class);
			                    i.putExtra("id", withdrawAccount.getId());
			                    i.putExtra("activity_from", "WithdrawBankActivity");
			                    startActivity(i);
			                    finish();
			            	} else if (withdrawAccount.getStatus().equals("Pending") == true) {
			            		Intent i = new Intent(getApplicationContext(), WithdrawCheckActivity.class);
			                    i.putExtra("id", withdrawAccount.getId());
			                    i.putExtra("activity_from", "WithdrawBankActivity");
			                    startActivity(i);
			                    finish();
			            	} else {
			            		String title = "提示";
					            String message = "系统将会向您的账户中转入一定的金额，该金额将用于银行卡验证，请耐心等待系统处理。";
					   	        
					            AlertDialog ad = new AlertDialog.Builder(WithdrawBankActivity.this, R.style.PDTheme)
					            		.setTitle(title)
					                    .setMessage(message)
					                    .setPositiveButton(R.string.positive, null)                                
					                    .show();
					            // Not cancelable, so the back key and outside touches leave it
					            // open; the positive button, which has no listener, still
					            // dismisses it.
					            ad.setCancelable(false);
					            // getIdentifier returns 0 when the platform has no such divider;
					            // the lookup then finds no view, hence the null check before
					            // recolouring.
					            int dividerId = ad.getContext().getResources().
					            		getIdentifier("android:id/titleDivider", null, null);
					            View divider = ad.findViewById(dividerId);
					            if (divider != null) {
					            	divider.setBackgroundColor(getResources().getColor(R.color.theme));
					            }
			            	}		              
			            }
				    });
			    }	    
			}								
		} else {
			// download data to local db
			SharedPreferences sharedPref = getSharedPreferences("mypref", 0);
			String username = sharedPref.getString("username","");
	        String password = sharedPref.getString("password","");
			try { 
				SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(this, username, password, listView, linearLayout2);
				Thread t = new Thread(task);
				t.start();
			}
			catch (Exception e) {
				Log.e("WithdrawBankActivity", e.toString());
			}
		}
		// Closed before the network check, which does not use the database.
		db.close();
		Networking network = new Networking(this);
		// When online, a sync starts whichever branch ran above, so each resume refreshes from the
		// server.
		if (network.isNetworkOnline()){
			SharedPreferences sharedPref = getSharedPreferences("mypref", 0);	
			String username = sharedPref.getString("username","");
	        String password = sharedPref.getString("password","");
			try {
			    SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(this, username, password, listView, linearLayout2);
				Thread t = new Thread(task);
				t.start();
			}catch (Exception e) {
				Log.e("WithdrawBankActivity", e.toString());
			}				
		}	
	}
		
	/**
	 * Has the public void (View) shape that a layout click handler needs, and acts like the back
	 * key handler below.
	 */
	public void onBackPressed(View view)
	{
		Intent intent = new Intent(this, WithdrawalListActivity.class);
		startActivity(intent);	  
		finish();	
	}
	
	/**
	 * Back does not pop the stack; it starts WithdrawalListActivity and finishes this activity.
	 */
	@Override
	public void onBackPressed() 
	{
	    Intent intent = new Intent(this, WithdrawalListActivity.class);
	    startActivity(intent);	  
	    finish();	     
	}
}
