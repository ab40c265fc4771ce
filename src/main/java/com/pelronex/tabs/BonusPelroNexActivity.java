/*
 * Lists the stored user's bonus records from the local database, ten at a time, in an XListView.
 * Each bonus whose seed still exists adds a paying row when the user is its sender and a receiving
 * row when the user is its receiver, so one bonus can yield two rows. Rows are string maps kept in
 * the shared list, which the adapter, the item click handler and SyncBonusListTask all use.
 * Pull-to-refresh waits two seconds, then runs the sync task on a new thread; load-more waits two
 * seconds, then appends the next database page. Tapping a row opens CapitalDetailActivity and
 * finishes this screen.
 */
package com.pelronex.tabs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordAdapter;
import com.pelronex.models.Bonus;
import com.pelronex.models.Seed;
import com.pelronex.tasks.SyncBonusListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BonusPelroNexActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView listView;

	private Handler mHandler;
	/**
	 * Backing data for the adapter; both load paths append to it, and the sync task is given the
	 * same instance.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private LinearLayout linearLayout1;

	/**
	 * Zero-based page index; the database offset is page * num, so page 2 reads rows 20 to 29.
	 */
	private int page = 0;
	private int num = 10;
	Long user_id = 0L;
	
	ProgressDialog pd;

	@Override
	protected void onDestroy() {
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_with_info);

		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		DatabaseImp db = new DatabaseImp(this);
		db.open();
		SharedPreferences sharedPref = getSharedPreferences("mypref",
				MODE_PRIVATE);
		user_id = sharedPref.getLong("userid", 0);

		// Reads the first page, starting at offset 0 with 10 rows.
		ArrayList<Bonus> bonus_list = db.get_limit_bonus(user_id, page * num, num);

		// Walks the page from last to first, so rows show in the reverse of the order the query
		// returns.
		for (int i = bonus_list.size() - 1; i >= 0; i--) {

			Seed t_seed = db.get_seed_with_id(bonus_list.get(i).getSeed_id());
			// Bonuses whose seed is no longer in the database are skipped entirely.
			if(t_seed!=null){
			if (bonus_list.get(i).getSender_id() == user_id) {
				HashMap<String, String> record = new HashMap<String, String>();
				record.put("name", db.get_seedname_with_id(bonus_list.get(i).getSeed_id()));
				SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The date column shows the timestamp followed by two spaces and the row label,
				// for example "yyyy-MM-dd HH:mm:ss  " plus the label.
				record.put("date", smf.format(bonus_list.get(i).getDate()) +"  发分红" );
				record.put("id", "" + bonus_list.get(i).getSeed_id());
				record.put("type", "发分红");
				// Amounts are signed text: rows the user sent get a "-" prefix and rows received
				// get a "+" prefix.
				record.put("amount", "-"+ bonus_list.get(i).getAmount());
				list.add(record);
			}
			
			if (bonus_list.get(i).getReceiver_id() == user_id) {
				HashMap<String, String> record = new HashMap<String, String>();
				record.put("name", db.get_seedname_with_id(bonus_list.get(i).getSeed_id()));
				SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				record.put("date", smf.format(bonus_list.get(i).getDate()) +"  收分红" );
				record.put("id", "" + bonus_list.get(i).getSeed_id());
				record.put("type", "收分红");
				record.put("amount", "+"+ bonus_list.get(i).getAmount());
				list.add(record);
			}
			}
		}
		db.close();

		// With no rows, the placeholder layout replaces the list and no adapter is set.
		if (list.size() == 0) {
			linearLayout1.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			SimpleRecordAdapter adapter = new SimpleRecordAdapter(this,
					list,
					R.layout.custom_record_total_view,
					new String[] { "name", "date", "id", "type", "amount" },
					new int[] { R.id.textView1, R.id.textView3, R.id.id,
							R.id.type, R.id.tv_amount });
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // 打开新界面
				HashMap<String, String> map = list.get(position);
				Intent intent = new Intent(view.getContext(),
				 CapitalDetailActivity.class);
				 intent.putExtra("type", map.get("type"));
				 intent.putExtra("id", map.get("id"));
				 intent.putExtra("amount", map.get("amount"));
				 intent.putExtra("date", map.get("date"));
				 intent.putExtra("tab", "0");
				 intent.putExtra("ACTIVITY_FROM", "bonus_pelronex");
				 startActivity(intent);
				 finish();
			}
		});

		// Refresh and load-more callbacks arrive through this listener and post their work to
		// mHandler.
		listView.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Stop the refresh the listview
	 */
	private void onLoad() {
		// Ends both the pull-down and the pull-up indicators and sets the refresh label.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh resets paging, so a later load-more continues from the second page
				// again.
				page = 0;
				SharedPreferences sharedPref = getSharedPreferences(
						"mypref", MODE_PRIVATE);
				String username = sharedPref.getString(
						"username", "");
				String password = sharedPref.getString(
						"password", "");
				Networking networking = new Networking(
						BonusPelroNexActivity.this.getApplicationContext());
				// When the network check fails, only a toast is shown and no sync starts.
				if (networking.isNetworkOnline() == true) {
					try {
						SyncBonusListTask syncTask = new SyncBonusListTask(BonusPelroNexActivity.this,
								username, password, 1, listView, list);

						// The sync runs off the main thread; onLoad below runs right away, not
						// when the sync ends.
						Thread thread = new Thread(syncTask);
						thread.start();

					} catch (Exception e) {
						Log.e("BonusPelroNexActivity",
								e.toString());
					}
				} else {
					Toast.makeText(
							BonusPelroNexActivity.this
									.getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = page + 1;
				DatabaseImp db = new DatabaseImp(BonusPelroNexActivity.this);
				db.open();
				ArrayList<Bonus> bonus_list = db.get_limit_bonus(user_id, page * num, num);
				// An empty page steps the index back, so the next load-more asks for the same
				// offset again instead of skipping past it.
				if(bonus_list.size() == 0)page = page -1;
				for (int i = bonus_list.size() - 1; i >= 0; i--) {
					Seed t_seed = db.get_seed_with_id(bonus_list.get(i).getSeed_id());
					if(t_seed!=null){
					if (bonus_list.get(i).getSender_id() == user_id) {
						HashMap<String, String> record = new HashMap<String, String>();
						record.put("name", db.get_seedname_with_id(bonus_list.get(i).getSeed_id()));
						SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						record.put("date", smf.format(bonus_list.get(i).getDate()) +"  发分红" );
						record.put("id", "" + bonus_list.get(i).getSeed_id());
						record.put("type", "发分红");
						record.put("amount", "-"+ bonus_list.get(i).getAmount());
						list.add(record);
					}
					
					if (bonus_list.get(i).getReceiver_id() == user_id) {
						HashMap<String, String> record = new HashMap<String, String>();
						record.put("name", db.get_seedname_with_id(bonus_list.get(i).getSeed_id()));
						SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						record.put("date", smf.format(bonus_list.get(i).getDate()) +"  收分红" );
						record.put("id", "" + bonus_list.get(i).getSeed_id());
						record.put("type", "收分红");
						record.put("amount", "+"+ bonus_list.get(i).getAmount());
						list.add(record);
					}
					}
				}
				db.close();
				// The list view shows the added rows once its adapter is told of them.
				((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
}
