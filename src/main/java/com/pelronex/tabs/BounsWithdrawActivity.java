/*
 * Lists the user's withdrawals: bank-card withdrawals and those to Alipay or WeChat, merged from
 * two local tables, newest first. All of the work happens in onResume, so the list is rebuilt from
 * the database each time the screen comes back into view. Each row map carries name, date, id,
 * type and amount strings, and ComparatorDate sorts the rows by the timestamp at the front of the
 * date. After binding, a SyncBonusListTask thread is started with the new list and list view when
 * the network is online. Tapping a row opens the detail screen and finishes this one.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordAdapter;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.SyncBonusListTask;
import com.pelronex.util.BaseListActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BounsWithdrawActivity extends BaseListActivity {
	private LinearLayout linearLayout1;
	ProgressDialog pd;
	private ListView listView;

	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_test);	
		listView = getListView();
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every selection as handled without acting on it.
		return true;
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}	
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onResume() {
		super.onResume();
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		// Both tables are read in full, with no paging, unlike the payment list.
		ArrayList<Withdraw> withdraw_list = db.get_widthdraw_list();
		ArrayList<Alipay_Deposit> alipay_list = db.get_alipay_list();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (Withdraw w : withdraw_list) {
			HashMap<String, String> map = new HashMap<String, String>();
			WithdrawAccount account = db.get_widthdraw_account_with_id(w.getAccount_id());
			// A withdrawal whose account is not found locally is left out.
			if (account != null) {
				String bank;
	        	// Five bank codes map to display names, and any other code gets the generic
	        	// other-bank label.
	        	if (account.getBank().equals("abc")) {
					bank = "中国农业银行";
				}else if (account.getBank().equals("boc")) {
					bank = "中国银行";
				}else if (account.getBank().equals("icbc")) {
					bank = "中国工商银行";
				}else if (account.getBank().equals("ccb")) {
					bank = "中国建设银行";
				}else if (account.getBank().equals("cmb")) {
					bank = "招商银行";
				}else {
					bank = "其他银行";
				}
				// Shows the bank name and the last four characters of the account number, e.g.
				// "6222001234567890" gives "7890".
				map.put("name", bank + "  尾号" + account.getAccount_no().substring(account.getAccount_no().length() - 4));
				// Timestamp, two spaces, then a label; the comparator cuts this date value at the
				// last two-space gap.
				map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(w.getDate()) + "  提现到银行卡");
				map.put("id", w.getId() + "");
				map.put("type", "提现到银行卡");
				// A rejected withdrawal shows its amount without a minus sign; every other status
				// gets a "-" prefix.
				if (w.getWithdraw_status().equals("Rejected")) {
					map.put("amount", w.getAmount());
				}else {
					map.put("amount", "-" + w.getAmount());
				}
				list.add(map);
			}
		}
		for (Alipay_Deposit alipay : alipay_list) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Any type other than "alipay" is labelled as WeChat.
			if (alipay.getType().equals("alipay")) {
				map.put("name", "支付宝  账户" + alipay.getAccount());
				map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(alipay.getDate()) + "  提现到支付宝");
				map.put("type", "提现到支付宝");
			}else {
				map.put("name", "微信  账户" + alipay.getAccount());
				map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(alipay.getDate()) + "  提现到微信");
				map.put("type", "提现到微信");
			}
			map.put("id", alipay.getId() + "");
			// A canceled deposit likewise shows an unsigned amount.
			if (alipay.getDeposit_status().equals("Canceled")) {
				map.put("amount", alipay.getAmount());
			}else {
				map.put("amount", "-" + alipay.getAmount());
			}
			list.add(map);
		}
		db.close();
		
		// Both visibilities are set in each branch, because onResume can run again after the
		// record count has changed.
		if (list.size() == 0) {
			linearLayout1.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			linearLayout1.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// ComparatorDate returns -1 when the first date is later, so the rows end up newest
			// first.
			ComparatorDate c = new ComparatorDate();//会报警告
			Collections.sort(list,c);
			SimpleRecordAdapter adapter = new SimpleRecordAdapter(this, list, R.layout.custom_record_total_view, 
					new String[] {"name", "date", "id", "type","amount"}, new int[] {R.id.textView1, R.id.textView3, R.id.id, R.id.type ,R.id.tv_amount});
			listView.setAdapter(adapter);
			
			//点击ListItem
			final ArrayList<HashMap<String, String>> list1 = list;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	public void onItemClick(AdapterView<?> arg0, View view,int position, long id)
		    	{    		    		
		    		HashMap<String, String> recordMap = list1.get(position);
		    		Intent intent = new Intent(view.getContext(), CapitalDetailActivity.class);
	    			intent.putExtra("type", recordMap.get("type"));
	    			intent.putExtra("id", recordMap.get("id"));
	    			intent.putExtra("amount", recordMap.get("amount"));
	    			intent.putExtra("date", recordMap.get("date"));
	    			// Tab "1" is sent here, while the payment list sends "2".
	    			intent.putExtra("tab", "1");
	    			intent.putExtra("ACTIVITY_FROM", "bonus_pelronex");
    				startActivity(intent);
    				BounsWithdrawActivity.this.finish();
		    	}  	
			});
		}	
		Networking networking = new Networking(getApplicationContext());
		boolean is_network_available= networking.isNetworkOnline();
		if (is_network_available) {
			try {
				// Mode 0 here; the task gets the list built in this onResume call, a new object
				// each time, and is started even when the list is empty.
				SyncBonusListTask th = new SyncBonusListTask(this, username, password, 0, listView, list);
				Thread t = new Thread(th);					
				t.start();
			} catch (Exception e) {					
				Log.e("BounsWithdrawActivity", e.toString());							
			}
		}
	}	
}
