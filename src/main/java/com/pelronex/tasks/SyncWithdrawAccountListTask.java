/*
 * Fetches the user's withdrawal accounts and their account utility records from the server,
 * replaces the local copies in DatabaseImp, and, when a ListView was given, rebuilds that list on
 * the UI thread. run() calls RestClient and reads the reply from the static RestClient.feed. It
 * parses two JSON arrays into the list fields and writes them to the database only if no step
 * failed. It then posts all view work through activity.runOnUiThread. The two constructors differ
 * only in whether listView and linearLayout are set; without them the task only syncs storage, and
 * failures show as Toasts rather than exceptions.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleWithdrawAccountAdapter;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.models.WithdrawAccountUtils;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Belongs on a worker thread, since run() blocks on the network call and a one-second sleep and
 * touches views only through runOnUiThread.
 */
public class SyncWithdrawAccountListTask implements Runnable {
	
    private Activity activity;
    private String username;
    private String password;
    /**
     * The account list shown when at least one account is listed; linearLayout is the placeholder
     * shown instead when none are, so the two must be given together.
     */
    private ListView listView;
    private LinearLayout linearLayout;
    /**
     * Filled by run() from the reply's withdraw_account_list array and later read by the posted UI
     * runnable; run() only appends to it, never clears it.
     */
    private ArrayList<WithdrawAccount> withdraw_account_list = new ArrayList<WithdrawAccount>();
    /**
     * Filled from the withdraw_account_utils array, with JSON null entries dropped.
     */
    private ArrayList<WithdrawAccountUtils> withdraw_account_util_list = new ArrayList<WithdrawAccountUtils>();
    
    public SyncWithdrawAccountListTask(Activity _activity, String _username, String _password) {
    	activity = _activity;
       	username = _username;
       	password = _password;
    }
    
    public SyncWithdrawAccountListTask(Activity _activity, String _username, String _password, ListView _listView, LinearLayout _linearLayout) {
    	activity = _activity;
       	username = _username;
       	password = _password;
    	listView = _listView;
    	linearLayout = _linearLayout;
    }

	@Override
	public void run() {
		// Set by a failed connect as well as a failed parse, so a reply left in feed can still be
		// listed on screen while nothing is saved.
		boolean exception = false;
    	
    	// 访问服务器，获取提现账户列表
        try {
        	// The reply is not returned; RestClient leaves it in its static feed field, which is
        	// read next.
        	RestClient.connect_sync_withdraw_account(URL_UTIL.serverUrl() + "sync_withdraw_account_list", username, password );
        } catch (Exception e) {
        	Log.i("doInBackground: ", e.toString());
        	exception = true;
        }

        // A null feed means no reply, which leads to the connection-error Toast at the end.
        final String response = RestClient.feed;
        
        if ( response != null ) {
          
        	Log.i("PostExecute: ", response);
        	
        	// This stays "" if parsing fails, so the failure Toast is shown.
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
        		
        		// 当提交成功时，接收服务器下发的提现账户列表并保存到数据库
                try {
                	// Both arrays are fetched before either loop runs, so a missing or non-array
                	// key skips both loops and sets the flag.
                	JSONArray withdraw_account_j = jObject.getJSONArray("withdraw_account_list");
                	JSONArray withdraw_account_util_j = jObject.getJSONArray("withdraw_account_utils");
                	
            		if ( withdraw_account_list != null ) { 
            			Log.e("Test Json", "withdraw_account_j is not null");
            			int len = withdraw_account_j.length();
            			for ( int i = 0; i < len; i++) {
            				// Each element is re-parsed from its string form before conversion.
            				JSONObject j = new JSONObject(withdraw_account_j.get(i).toString());
            				Log.e("Test Json", "Json String: " + withdraw_account_j.get(i).toString());
            				withdraw_account_list.add( WithdrawAccount.convertFromJSONWithdrawAccount(j) );
            			}
            		}
            		
            		if ( withdraw_account_util_list != null ) { 
            			Log.e("Test Json", "withdraw_account_util_j is not null");
            			int len = withdraw_account_util_j.length();
            			for ( int i = 0; i < len; i++) {
            				// A JSON null element prints as "null", so such entries are skipped
            				// instead of being parsed.
            				if ( !(withdraw_account_util_j.get(i).toString()).equals("null") ) {
	            				JSONObject j = new JSONObject(withdraw_account_util_j.get(i).toString());
	            				Log.e("Test Json", "Json String: " + withdraw_account_util_j.get(i).toString());
	            				withdraw_account_util_list.add( WithdrawAccountUtils.convertFromJSONWithdrawAccountUtils(j) );
            				}
            			}
            		}
            		            		
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
                
                // Opened and closed here before any UI work, so the UI runnable reads only the
                // in-memory lists.
                DatabaseImp db = new DatabaseImp(activity);
                db.open();
                
                // Both tables are cleared and refilled only when nothing failed, so a failed
                // request or parse keeps the previous accounts.
                if (!exception && db.isTableExists("WithdrawAccountTable")) {
                	// The existence checks guard only the clears; the saves below run whether or
                	// not the tables existed.
                	db.clear_withdraw_account();
                }   
                if (!exception && db.isTableExists("WithdrawAccountUtils")) {
                	db.clear_withdraw_account_util();
                }
                if (!exception) {
                	// Saved even when the arrays were empty, so a successful reply with no
                	// accounts empties both tables.
                	db.save_withdraw_account_to_db(withdraw_account_list);
                	db.save_withdraw_account_util_to_db(withdraw_account_util_list);
                } else {
                	Log.i("SyncSeedListTask", "Exception true");
                }
                
                db.close();                    
                // 只有传入了listView时才刷新列表界面
                if (listView != null) {
                	
            		activity.runOnUiThread(new Runnable() {
    					public void run() {
    						// One map per shown account, keyed by the same names passed as the
    						// from-array to the adapter.
    						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    	                    
    	                    for ( int i = 0; i < withdraw_account_list.size(); ++i) {
    	                    	
    	                    	WithdrawAccount account = withdraw_account_list.get(i);
    	                    	
    	                    	// 跳过已删除的账户
    	                    	if (!account.getStatus().equals("Deleted")) {
    	                    	
	                    			HashMap<String, String> accountMap = new HashMap<String, String>();
	                    			String bankName = "";
	                    			// Maps the stored bank code to a display name; any code
	                    			// outside the five listed gets the generic other-bank label.
	                    			if (account.getBank().equals("abc")) {
	                    				bankName = "中国农业银行";
	                    			} else if (account.getBank().equals("boc")) {
	                    				bankName = "中国银行";
	                    			} else if (account.getBank().equals("icbc")) {
	                    				bankName = "中国工商银行";
	                    			} else if (account.getBank().equals("ccb")) {
	                    				bankName = "中国建设银行";
	                    			} else if (account.getBank().equals("cmb")) {
	                    				bankName = "招商银行";
	                    			} else {
	                    				bankName = "其他银行";
	                    			}
	                    			accountMap.put("bank_name", bankName);
	                    			// The id goes in as a string so the adapter can bind it to the
	                    			// account_id view.
	                    			accountMap.put("account_id", Long.toString(account.getId()));
	                    			// Keeps the last four characters of the account number, e.g.
	                    			// "6222021234567890" gives a label ending in 7890.
	                    			accountMap.put("account_lastnum", "尾号："+account.getAccount_no().substring(account.getAccount_no().length()-4));
	                    			list.add(accountMap);
    	                    	}
    	                    }
    	                    
    	                    // What happens next depends on the activity's runtime class name; for
    	                    // any other activity the rows are built but no view changes.
    	                    String class_name = activity.getClass().getName();
    	        			if (class_name.equals("com.pelronex.tabs.WithdrawalListActivity")) {
    	        				// When no account is returned or every one is deleted, the
    	        				// placeholder replaces the list.
    	        				if (list.size() == 0) {
    	        					listView.setVisibility(View.GONE);
    	        					linearLayout.setVisibility(View.VISIBLE);
    	        				} else {
    	        					listView.setVisibility(View.VISIBLE);
    	        					linearLayout.setVisibility(View.GONE);
    	        					SimpleWithdrawAccountAdapter adapter = new SimpleWithdrawAccountAdapter(activity, list, R.layout.custom_account_view, 
    			                                new String[] {"bank_name", "account_id", "account_lastnum"},
    			                                new int[] {R.id.bank_name, R.id.account_id, R.id.account_lastnum});
        	                        listView.setAdapter(adapter);
        	        				
        	        				ArrayList<WithdrawAccount> useful_withdraw_account_list = new ArrayList<WithdrawAccount>();
        	        				useful_withdraw_account_list.addAll(withdraw_account_list);
        	        			}
    	        			} else if (class_name.equals("com.pelronex.tabs.WithdrawBankActivity")) {
    	        				// Same list-or-placeholder switch as above, for the bank-choice
    	        				// screen.
    	        				if (list.size() == 0) {
    	        					listView.setVisibility(View.GONE);
    	        					linearLayout.setVisibility(View.VISIBLE);
    	        				} else {
    	        					listView.setVisibility(View.VISIBLE);
    	        					linearLayout.setVisibility(View.GONE);
    	        					SimpleWithdrawAccountAdapter adapter = new SimpleWithdrawAccountAdapter(activity, list, R.layout.custom_account_view, 
        			                                new String[] {"bank_name", "account_id", "account_lastnum"},
        			                                new int[] {R.id.bank_name, R.id.account_id, R.id.account_lastnum});
        	                        listView.setAdapter(adapter); 
    	        				}
    	        			}

                        }
                    });
                 }
                	 
        		
        	} else {	        		
        		// Reached whenever status is not "1", including when the reply could not be
        		// parsed.
        		activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
                    }
                });
        	}

        	try {
				// Holds the worker thread for one second after either status outcome; the no-reply
				// branch skips it.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

        	
        } else {
        	activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
	}

}
