/*
 * Shows the bonuses credited to the signed-in user. It reuses the invitation layout with its
 * header row and divider hidden and a different title. On every resume, onResume reads the user's
 * bonus records from the local database, keeps those whose seed still exists, and fills one row
 * per bonus or shows an empty message. It then starts SyncBonusListTask on a new thread with the
 * credentials, the list view and the row list.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimplePelronexAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus;
import com.pelronex.tasks.SyncBonusListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

public class OwnPelronexActivity extends BaseActivity{
	
	private ListView listView;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private TextView textView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared invitation layout is adapted here: the divider and linearLayout1 are hidden
		// and the title is replaced with R.string.own_money.
		setContentView(R.layout.invitation);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		View line = findViewById(R.id.line);
		line.setVisibility(View.GONE);
		
		TextView title = (TextView) findViewById(R.id.activity_device_manage_title_invitation);
		title.setText(R.string.own_money);

		listView = (ListView) findViewById(R.id.listview_invitation);
		
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout1.setVisibility(View.GONE);
		
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		
		textView1 = (TextView) findViewById(R.id.textview1);
	}

	
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}
	
	public void onBackPressed(View view){
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		finish();
	}


	/**
	 * Only defers to the superclass, so nothing is saved or stopped when the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 查找数据库中的seed
		DatabaseImp db = new DatabaseImp(this);
		db.open();

		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		// The user id defaults to 0 when none is saved, and it is passed as-is to the bonus query.
		Long user_id = sharedPref.getLong("userid", 0);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");

		ArrayList<Bonus> bonus_in_list = db.get_bonus_in_list(user_id);

		// 显示数据
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (Bonus bonus : bonus_in_list) {
			// Bonuses whose seed lookup returns null are left out. The name comes from a separate
			// lookup by the same seed id.
			if (db.get_seed_with_id(bonus.getSeed_id()) != null) {
				HashMap<String, String> recordMap = new HashMap<String, String>();
				recordMap.put("name",
						db.get_seedname_with_id(bonus.getSeed_id()));
				recordMap.put("seed_id", "" + bonus.getSeed_id());
				// The amount is shown with a leading plus sign, so an amount of 12.5 displays as
				// "+12.5".
				recordMap.put("amount", "+" + bonus.getAmount());
				list.add(recordMap);
			}
		}

		// The database is closed before the list is shown and before the background sync starts.
		db.close();

		// No records found
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.VISIBLE);		
			textView1.setText("您还没有参与任何商品的分红呦");
		} else {
			listView.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.GONE);
			SimplePelronexAdapter adapter = new SimplePelronexAdapter(this, list,
					R.layout.custom_own_pelronex_view, 
					new String[] { "name", "seed_id",
							"amount" }, new int[] { R.id.name, R.id.seed_id,
							R.id.amount });
			listView.setAdapter(adapter);

		}

		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			try {
				// The task receives the row list built above along with listView, and runs on its
				// own thread so onResume returns at once.
				SyncBonusListTask task = new SyncBonusListTask(this, username,
						password, 3, listView, list);
				new Thread(task).start();
			} catch (Exception e) {
				Log.e("OwnPelronexActivity", e.toString());
			}
		}
	}
}
