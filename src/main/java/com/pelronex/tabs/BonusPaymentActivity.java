/*
 * Shows the signed-in user's payment records as a pull-to-refresh list, read from the local
 * database ten at a time. onCreate loads page 0 into the shared list of row maps and binds it to
 * an adapter. Each row map holds name, date, amount, id and type strings. onLoadMore appends the
 * next page to that same list and notifies the adapter. onRefresh resets the page counter and
 * hands the list and list view to a background sync task. Tapping a row opens the detail screen
 * with that row's fields and closes this one.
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
import com.pelronex.models.Payment;
import com.pelronex.models.Seed;
import com.pelronex.tasks.SyncBonusListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.PaymentTypeEnum;
import com.pelronex.util.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BonusPaymentActivity extends BaseActivity implements XListView.IXListViewListener{
	private LinearLayout linearLayout1;
	private XListView listView;
	private Handler mHandler;
	ProgressDialog pd;
	/**
	 * Zero-based page index; the database offset is page * num, so page 2 with num 10 starts at
	 * row 20.
	 */
	private int page = 0;
	Long user_id = Long.valueOf(0);
	/**
	 * Page size, passed as the row limit to get_limit_payment.
	 */
	private int num = 10;
	
	/**
	 * The adapter, the click handler, load-more and the sync task all share this one list object,
	 * so new rows must be added to it rather than to a replacement list.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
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
		setContentView(R.layout.bonus_with_info);
		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		
		SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		// Falls back to user id 0 when no id has been stored.
		user_id = sharedPref.getLong("userid", 0);
		// First page: offset 0 * 10 = 0, at most 10 payments.
		ArrayList<Payment> payment_list = db.get_limit_payment(user_id, page * num, num);
		for (Payment payment : payment_list) {
			HashMap<String, String> map = new HashMap<String, String>();
			Seed seed = db.get_seed_with_id(payment.getSeed_id());
			// A payment whose seed is not stored locally is left out.
			if (seed == null) {
				continue;
			}
			map.put("name", seed.getName());
			//时间  支付类型
			map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(payment.getDate()) + "  " + PaymentTypeEnum.getName(payment.getPaymentType()));
			// The amount is the seed's price prefixed with a minus sign.
			map.put("amount", "-" + seed.getPrice());
			map.put("id", payment.getId() + "");
			// Every row built here gets the same payment type label, which the detail screen
			// receives as its "type" extra.
			map.put("type", "支付");
			list.add(map);
		}
		db.close();
		
		// With no rows the empty-state layout is shown instead of the list, and no adapter is set.
		if (list.size() == 0) {
			linearLayout1.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			SimpleRecordAdapter adapter = new SimpleRecordAdapter(this, list, R.layout.custom_record_total_view,
					new String[] {"name", "date", "id", "type","amount"}, new int[] {R.id.textView1, R.id.textView3, R.id.id,R.id.type, R.id.tv_amount});
			listView.setAdapter(adapter);
		}
		
		// 设置监听器
		listView.setXListViewListener(this);
		mHandler = new Handler();
		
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
    			intent.putExtra("tab", "2");
    			intent.putExtra("ACTIVITY_FROM", "bonus_pelronex");
    	    	startActivity(intent);
    	    	// This screen is finished once the detail screen has been started.
    	    	BonusPaymentActivity.this.finish();
	    	}  	
		});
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
	 * 停止刷新，回卷，刷新日期
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Posted to the main-thread handler with a 2000 ms delay; onLoad runs at the end of the
		// runnable.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting the page makes the next load-more start again at offset 10.
				page = 0;
				SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				Networking networking = new Networking(getApplicationContext());
				boolean is_network_available= networking.isNetworkOnline();
				if (is_network_available) {
					try {
						// This screen passes mode 2 and the withdraw screen passes 0; the task
						// runs on its own thread and receives the shared list and the list view.
						SyncBonusListTask th = new SyncBonusListTask(BonusPaymentActivity.this, username, password, 2, listView, list);
						Thread t = new Thread(th);					
						t.start();
					} catch (Exception e) {					
						Log.e("BonusPaymentActivity", e.toString());							
					}
				}else{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				// onLoad runs right after the thread is started, without waiting for the sync to
				// finish.
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances the page, e.g. from 0 to 1, which gives offset 10.
				page ++;
				Log.i("list size before:", list.size() + "");
				DatabaseImp db = new DatabaseImp(BonusPaymentActivity.this);
				db.open();
				SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
				user_id = sharedPref.getLong("userid", 0);
				ArrayList<Payment> payment_list = db.get_limit_payment(user_id, page * num, num);
				// An empty page rolls the counter back, so the next pull asks for the same offset
				// again instead of moving past the end.
				if (payment_list.size() == 0) {
					page --;
				}
				for (Payment payment : payment_list) {					
					HashMap<String, String> map = new HashMap<String, String>();
					Seed seed = db.get_seed_with_id(payment.getSeed_id());
					if (seed == null) {
						continue;
					}
					map.put("name", seed.getName());
					map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(payment.getDate()) + "  " + PaymentTypeEnum.getName(payment.getPaymentType()));
					map.put("amount", "-"+seed.getPrice());
					map.put("id", payment.getId() + "");
					map.put("type", "支付");
					list.add(map);
				}
				Log.i("list size after:", list.size() + "");
				db.close();
				// The list view shows the added rows once its adapter is told of them.
				((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

}
