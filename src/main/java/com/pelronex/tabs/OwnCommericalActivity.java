/*
 * Shows the promoter's invitation codes in two lists from the local database: unused codes, and
 * used codes with the account that registered with each. show() binds both lists from whatever is
 * stored right away. When the network is up, SyncInvitationRegisterTask then runs on a background
 * thread with the stored credentials. Back returns to InvitationRegisterActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleCommercialAdapter;
import com.pelronex.layout.SimpleUsedCommercialAdapter;
import com.pelronex.models.InvitationRegister;
import com.pelronex.tasks.SyncInvitationRegisterTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The approved promoter's merchant invitation codes: unused ones to copy or send, and used ones
 * with the account that registered with each.
 */
public class OwnCommericalActivity extends BaseActivity {

	private ListView not_used;
	private ListView having_used;

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_commerical);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		not_used = (ListView) findViewById(R.id.not_used);
		having_used = (ListView) findViewById(R.id.having_used);
		// Binding before the sync lets cached codes appear without waiting for the network.
		show();

		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			try {
				SyncInvitationRegisterTask task = new SyncInvitationRegisterTask(this, username, password);
				// The task is a Runnable on a plain Thread. Nothing here waits for it or calls
				// show again.
				new Thread(task).start();
			} catch (Exception e) {
				Log.e("OwnCommericalActivity", e.toString());
			}
		}
	}

	/**
	 * Binds both lists from the database.
	 */
	public void show() {
		DatabaseImp db = new DatabaseImp(this);
		// Both lists are read in full before close, so the adapters never touch the open database.
		db.open();
		ArrayList<InvitationRegister> unused_list = db.get_unused_invitation_register_list();
		ArrayList<InvitationRegister> used_list = db.get_used_invitation_register_list();
		db.close();

		// Each row is a map whose key the adapter binds to R.id.invitation_code. No unused codes
		// gives an empty list.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (InvitationRegister iRegister : unused_list) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("invitation_code", iRegister.getInvitation_code());
			list.add(map);
		}
		not_used.setAdapter(new SimpleCommercialAdapter(this, list,
				R.layout.custom_not_used_commercial, new String[] { "invitation_code" },
				new int[] { R.id.invitation_code }));

		// The first row holds the column captions.
		ArrayList<HashMap<String, String>> used = new ArrayList<HashMap<String, String>>();
		// The caption row uses the same keys as the data rows, so the adapter's mapping puts each
		// caption in its column. The used list therefore always has at least one row.
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("invitation_code", "邀请码");
		header.put("receiver_account", "注册账户");
		used.add(header);
		for (InvitationRegister iRegister : used_list) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("invitation_code", iRegister.getInvitation_code());
			map.put("receiver_account", iRegister.getReceiver_account());
			used.add(map);
		}
		// The from and to arrays pair by index: invitation_code goes to R.id.invitation_code and
		// receiver_account goes to R.id.receiver_account.
		having_used.setAdapter(new SimpleUsedCommercialAdapter(this, used,
				R.layout.custom_used_commercial, new String[] { "invitation_code", "receiver_account" },
				new int[] { R.id.invitation_code, R.id.receiver_account }));
	}
}
