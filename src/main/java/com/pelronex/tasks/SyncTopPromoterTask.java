package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleUsedCommercialAdapter;
import com.pelronex.models.Promoter;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the top-promoter ranking, stores it locally and, when a ListView was given, shows it.
 */
public class SyncTopPromoterTask implements Runnable {
	private ArrayList<Promoter> promoter_list = new ArrayList<Promoter>(); // container for temporally saving top promoter list
	private Activity activity;
	private ListView listView;
	private String username;
	private String password;

	public SyncTopPromoterTask(Activity activity, ListView listView,
			String username, String password) {
		this.activity = activity;
		this.listView = listView;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		 
		 
		boolean exception = false;
		try {

			RestClient.connect_sync_top_promoters(URL_UTIL.serverUrl()
					+ "sync_top_promoters", username, password);
 
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			// Exception -- for connection not established on time
			exception = true; // boolean value is true when connection problem occurs
		}
		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			String submit_status = "";
			JSONObject data_feed = null;
			try {
				data_feed = new JSONObject(result);
				submit_status = data_feed.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the response is not JSON, submit_status stays "" and the failure toast appears.
			if (submit_status.equals("1")) {
				Log.e("Submit Code", "Result: " + submit_status);
				try {
					JSONArray promoter_list_j = data_feed
							.getJSONArray("promoter_list");
					int size, i; // size of promoter_list_j; i: loop counter
					if (promoter_list != null) {
						Log.e("Test Json", "promoter_list_j is not null");
						size = promoter_list_j.length(); // size refer to # of jSON elements
						// iterate over all json elements in promoter_list_j
						for (i = 0; i < size; i++) {
							JSONObject promoter_list_js = new JSONObject(
									promoter_list_j.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ promoter_list_j.get(i).toString());
							// add / convert each promoter from promoter_list_j to promoter_list
							promoter_list.add(Promoter
									.convertFromJSONPromoter(promoter_list_js));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// save to db: the stored ranking is replaced only when the reply parsed
				if (!exception && db.isTableExists("PromoterTable")) {
					db.clear_promoter();
				}
				if (!exception) {
					db.save_promoter_server_to_db(promoter_list); // back up promoter list to local side
				} else {
					Log.i("SyncSeedListTask", "Exception true");

				}
				db.close();
				// Saving happens even without a view. The list below is built from the in-memory
				// promoter_list, not read back from the database.
				if (listView != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// list存放数据的容器，键值对
							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							// The first row holds the column captions, so promoter rows start at
							// index 1.
							HashMap<String, String> header = new HashMap<String, String>();

							header.put("account", "账户");
							header.put("amount", " 推广总金额");
							list.add(header);

							for (Promoter promoter : promoter_list) {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put("account", promoter.getAccount());
								temp.put("amount", promoter.getAmount() + "");

								list.add(temp);

							}

							SimpleUsedCommercialAdapter adapter = new SimpleUsedCommercialAdapter(
									activity, list, R.layout.custom_promoter_view,
									new String[] { "account", "amount" },
									new int[] { R.id.account, R.id.amount });

							listView.setAdapter(adapter);

						}
					});

				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {
				// show sync failure
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

		} else {
			// show connection unusual
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();

				}
			});

		}

	}
}
