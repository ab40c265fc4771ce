/*
 * Withdrawal chooser screen. Three tappable layouts lead to bank-card withdrawal, to Alipay
 * withdrawal (with type "alipay") or to the money-record screen on tab "2", and each finishes this
 * screen after starting the next. On creation it also starts SyncUserTask on a new thread with the
 * stored credentials and the "changeWithdraw" tag, but only when the network is online. Back, by
 * key or by view, goes to MainActivity on tab "3".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

/**
 * 提现页面切换（提现到支付宝或银行卡，提现记录）
 */
public class ChangeWithdrawActivity extends BaseActivity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_withdraw);
		
		ActionBar actionBar = getActionBar();
		// getActionBar can return null, for example under a theme without an action bar, so it is
		// checked before hiding.
		if (actionBar != null) {
			actionBar.hide();
		}
		withdraw_bank = (LinearLayout) findViewById(R.id.withdraw_bank);
		withdraw_alipay = (LinearLayout) findViewById(R.id.withdraw_alipay);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		withdraw_bank.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				//转到提现页面
				Intent intent = new Intent(ChangeWithdrawActivity.this, WithdrawalListActivity.class);
				startActivity(intent);
				finish();
			}
		});
		withdraw_alipay.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChangeWithdrawActivity.this, WithdrawAlipayOneActivity.class);
				intent.putExtra("type", "alipay");
				startActivity(intent);
				finish();
			}
		});
		linearLayout1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChangeWithdrawActivity.this, MoneyRecordMainActivity.class);
				// The ACTIVITY_FROM tag below identifies this screen to MoneyRecordMainActivity.
				intent.putExtra("tab", "2");
				intent.putExtra("ACTIVITY_FROM", "ChangeWithdrawActivity");
				startActivity(intent);
				finish();
			}
		});
		
		SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		// Both credentials default to empty strings when they are not stored, and the sync is
		// still started with them.
		String password = sharedPref.getString("password", "");
		
		Networking networking = new Networking(getApplicationContext());
		boolean is_network_available= networking.isNetworkOnline();
		if (is_network_available) {
			try {			
				SyncUserTask th = new SyncUserTask(this, username, password, "changeWithdraw");
				Thread t = new Thread(th);					
				t.start();
			} catch (Exception e) {					
				Log.e("HomeActivity", e.toString());							
			}
		}
	}
	/**
	 * Assigned from the layout in onCreate and used only there.
	 */
	private LinearLayout withdraw_bank;
	private LinearLayout withdraw_alipay;
	private LinearLayout linearLayout1;
	
	public void onBackPressed(View view) {
		Intent intent = new Intent(ChangeWithdrawActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ChangeWithdrawActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
}
