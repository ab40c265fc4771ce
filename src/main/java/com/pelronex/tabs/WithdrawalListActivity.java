/*
 * Shows the user's withdrawal bank accounts from the local database and sends a tapped account to
 * the screen that matches its status. On each resume, onResume opens DatabaseImp and builds one
 * row map per account not marked "Deleted", then binds those rows through
 * SimpleWithdrawAccountAdapter. If the table is missing or empty, it instead starts
 * SyncWithdrawAccountListTask on a new thread, handing it the list view and the empty-state layout
 * to update. A further sync thread starts whenever Networking reports the device online, and both
 * back paths open ChangeWithdrawActivity and finish this activity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.AlertDialog;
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
import com.pelronex.layout.SimpleWithdrawAccountAdapter;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.SyncWithdrawAccountListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawalListActivity extends BaseActivity{

	private ListView listView;
	/**
	 * Filled from the database in onResume and null until then; it still holds accounts with
	 * status "Deleted", which the display code skips.
	 */
	ArrayList<WithdrawAccount> withdraw_account_list=null;
	private TextView add_account;
	/**
	 * Empty-state container shown when no account rows remain; tapping it opens
	 * AddWithdrawBankActivity and finishes this screen.
	 */
	private LinearLayout linearLayout2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_list);
		listView=(ListView) findViewById(android.R.id.list);
		add_account=(TextView) findViewById(R.id.add_account);
		linearLayout2= (LinearLayout) findViewById(R.id.linearLayout2);
		add_account.setText("管理银行卡");
		// Opens WithdrawBankActivity and finishes, so this list is not left underneath it on the
		// back stack.
		add_account.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent =new Intent(WithdrawalListActivity.this,WithdrawBankActivity.class);
				startActivity(intent);
				finish(); 
			}
		});
        
		linearLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent=new Intent(WithdrawalListActivity.this,AddWithdrawBankActivity.class);
				startActivity(intent);
				finish();
			}
		});
		ActionBar actionBar=getActionBar();
        actionBar.hide();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The list is rebuilt here rather than in onCreate, so accounts changed on other screens
		// appear each time this activity comes back to the foreground.
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		if(db.isTableExists("WithdrawAccountTable")){
			withdraw_account_list = db.get_widthdraw_account_list();	
			// With no local rows, the credentials stored in "mypref" go to the sync task, which
			// runs on its own thread and is given the list view and empty layout to fill.
			if(withdraw_account_list==null||withdraw_account_list.size()==0){
				SharedPreferences sharedPref = getSharedPreferences("mypref",	Context.MODE_PRIVATE);
				String username=sharedPref.getString("username", "");
				String password=sharedPref.getString("password", "");
				try {
					SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(WithdrawalListActivity.this,username,password,listView,linearLayout2);
					Thread t = new Thread(task);
					t.start();
				} catch (Exception e) {
					Log.e("WithdrawalListActivity", e.toString());
				}			
			} else {
        
		        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		        for (final WithdrawAccount account : withdraw_account_list){
		        	// Deleted accounts produce no row, so adapter positions count only the
		        	// accounts that are not deleted.
		        	if(account.getStatus().equals("Deleted")){
		        		continue;
		        	}
		        	HashMap<String, String> seedMap = new HashMap<String, String>();
		        	String account_bank_name = account.getBank();
		        	String bank_name;
		        	// Maps the stored bank code to a display name; any code other than these five,
		        	// e.g. "xyz", gets the generic other-bank label.
		        	if (account_bank_name.equals("abc")){
		        		bank_name="中国农业银行" ;
		        	}else if(account_bank_name.equals("boc")){
		        		bank_name="中国银行" ;
		        	}else if(account_bank_name.equals("icbc")){
		        		bank_name="中国工商银行" ;
		        	}else if(account_bank_name.equals("ccb")){
		        		bank_name="中国建设银行" ;
		        	}else if(account_bank_name.equals("cmb")){
		        		bank_name="招商银行" ;
		        	}else {
		        		bank_name="其他银行" ;
		        	}
		        	seedMap.put("bank_name", bank_name);
		        	// The three keys pair in order with the three view ids passed to the adapter
		        	// below, so every value is stored as a String.
		        	seedMap.put("account_id", Long.toString(account.getId()));
		        	// Keeps only the last four characters of the account number, e.g. "6222021234"
		        	// gives a label ending in "1234".
		        	seedMap.put("account_lastnum", "尾号："+account.getAccount_no().substring(account.getAccount_no().length()-4));
		        	list.add(seedMap);
		        }
		        
		        // If every stored account was deleted, the empty-state layout replaces the list.
		        if (list.size() == 0){
		        	listView.setVisibility(View.GONE);
		        	linearLayout2.setVisibility(View.VISIBLE);
		        } else {
		        	listView.setVisibility(View.VISIBLE);
		        	linearLayout2.setVisibility(View.GONE);
		        	SimpleWithdrawAccountAdapter adapter = new SimpleWithdrawAccountAdapter(this, list, R.layout.custom_account_view,
		        	new String[] {"bank_name", "account_id","account_lastnum"},
		        	new int[] {R.id.bank_name,R.id.account_id,R.id.account_lastnum});
		        	listView.setAdapter(adapter);
		        	// same accounts and order as the adapter rows
		        	final ArrayList<WithdrawAccount> accounts = new ArrayList<WithdrawAccount>(); 
		        	for (WithdrawAccount account : withdraw_account_list){
		        		if(!account.getStatus().equals("Deleted")){
		        			accounts.add(account);
		        		}
		        	}
		        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
		        		@Override
		        		public void onItemClick(AdapterView<?> parent, View view, int position,
		        		long id) {
		        			
		        			// Each tap also starts a background sync, while the tapped account is
		        			// handled below on the UI thread.
		        			SharedPreferences	sharedPref = getSharedPreferences("mypref",	Context.MODE_PRIVATE);
		        			String	username = sharedPref.getString("username", "");
		        			String	password	= sharedPref.getString("password",	"");
		        			try {
		        				SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(WithdrawalListActivity.this,username,password,listView,linearLayout2);
		        				Thread t = new Thread(task);
		        				t.start();
		        			} catch (Exception e) {
		        				Log.e("WithdrawalListActivity",  e.toString()	);
		        			}
					
						// position indexes accounts, which is valid only because it filters out
						// "Deleted" in the same order as the adapter rows.
						WithdrawAccount withdrawAccount = accounts.get(position);
						DatabaseImp db = new DatabaseImp(WithdrawalListActivity.this);
						db.open();
						// Re-reads the account by id, so the status checked below is the latest
						// stored one and not the one captured when the rows were built.
						withdrawAccount = db.get_widthdraw_account_with_id(withdrawAccount.getId());
						db.close();
						// A sync refilling the table may have no row for it yet: the row as listed is used.
						if(withdrawAccount == null){
							withdrawAccount = accounts.get(position);
						}
						// Status picks the destination: "Valid" opens WithdrawActivity and
						// "Pending" opens WithdrawCheckActivity, each with the account id and an
						// origin tag. Any other status only shows a notice that a small amount
						// will be transferred to the card to verify it.
						if(withdrawAccount.getStatus().equals("Valid")){
							Intent i = new Intent(getApplicationContext(),	WithdrawActivity.class	);
							i.putExtra("id", withdrawAccount.getId());
							i.putExtra("activity_from", "WithdrawList");
							startActivity(i);
							finish();				
						}else if(withdrawAccount.getStatus().equals("Pending")){
							Intent i = new Intent(getApplicationContext(),	WithdrawCheckActivity.class);
							i.putExtra("id", withdrawAccount.getId());
							i.putExtra("activity_from", "WithdrawList");
							startActivity(i);
							finish();	
						}else{
							String title="提示";
							String message="系统将会向您的账户中转入一定的金额，该金额将用于银行卡验证，请耐心等待系统处理。";
							AlertDialog ad= new AlertDialog.Builder(WithdrawalListActivity.this,R.style.PDTheme)
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(R.string.positive,  null)
							.show();
							ad.setCancelable(false);
							// Looks up the platform title divider by name, and skips the
							// recolouring when no such view is found in this dialog.
							int dividerId = ad.getContext().getResources()
									.getIdentifier("android:id/titleDivider", null, null);
							View divider = ad.findViewById(dividerId);
							if (divider != null) {
								divider.setBackgroundColor(getResources().getColor(R.color.theme));
							}
							}
						}
					});
		        	}
			}
				
		} else{
			// Table missing: the same background sync is started as for an empty table.
			SharedPreferences sharedPref = getSharedPreferences("mypref",	Context.MODE_PRIVATE);
			String username=sharedPref.getString("username", "");
			String password=sharedPref.getString("password", "");
			try {
				SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(WithdrawalListActivity.this,username,password,listView,linearLayout2);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				Log.e("WithdrawalListActivity", e.toString());
			}
		}		        
		// Closed once the reads above are done; the item click opens its own DatabaseImp instance
		// when tapped.
		db.close();
         
		// Runs after the branches above and does not depend on them, so when online another sync
		// thread starts even if one was already started during this resume.
		if (new Networking(this).isNetworkOnline()){
			SharedPreferences sharedPref = getSharedPreferences("mypref",	Context.MODE_PRIVATE);
			String username=sharedPref.getString("username", "");
			String password=sharedPref.getString("password", "");
			try {
				SyncWithdrawAccountListTask task = new SyncWithdrawAccountListTask(WithdrawalListActivity.this,username,password,listView,linearLayout2);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				Log.e("WithdrawalListActivity", e.toString());
			}
		}
	
	}
	
	/**
	 * Has the View parameter that a layout onClick attribute requires, and behaves like the
	 * hardware back override below.
	 */
	public void onBackPressed(View view) {
		
		Intent	intent = new	Intent(this,	ChangeWithdrawActivity.class	);
		startActivity(intent);
		finish();	
	}
	
	@Override
	public void onBackPressed() {
			Intent	intent = new	Intent(this,	ChangeWithdrawActivity.class	);
			startActivity(intent);;
			finish();
	}
}
