package com.pelronex.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordAdapter;
import com.pelronex.models.Bonus;
import com.pelronex.models.Person;
import com.pelronex.util.Arith;
import com.pelronex.util.URL_UTIL;
import com.pelronex.tabs.ComparatorDate;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs account totals, the person record and bonus history, and saves them to SharedPreferences
 * and the database. For the "home" screen it also refreshes the balance text and the record list.
 */
public class SyncUserTask implements Runnable {
	private String total_in;
	private String total_out;
	private String balance;
	private String total_pending_withdraw;
	private String passcode;
	private String num_record_to_read;
	private String money;
	private boolean exception = false;
	private Person person;
	private ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
	// activity called this task
	private Activity activity;

	// name of the calling activity, e.g. "home"
	private String activity_from;
	private TextView account;
	private ListView listView;
	// credentials sent to the server
	private String username;
	private String password;

	public SyncUserTask(Activity activity, String username, String password,
			TextView account, String activity_from, ListView listView) {

		this.activity = activity;
		this.username = username;
		this.password = password;
		this.account = account;
		this.listView = listView;
		this.activity_from = activity_from;
		// TODO provide initialization for new Person instance
		person = new Person();

		// retrieve relevant items from SharedPreferences
		SharedPreferences sharedPref = activity.getSharedPreferences("mypref",
				activity.MODE_PRIVATE);
		// Stored values act as fallbacks. Fields the response does not reach are written back
		// unchanged.
		total_in = sharedPref.getString("total_in", "");
		total_out = sharedPref.getString("total_out", "");
		balance = sharedPref.getString("balance", "");
		total_pending_withdraw = sharedPref.getString("total_pending_withdraw",
				"");
		passcode = sharedPref.getString("passcode", "");
		num_record_to_read = sharedPref.getString("num_record_to_read", "");

		
	}

	public SyncUserTask(Activity activity, String username, String password,
			String activity_from) {

		this.activity = activity;
		this.username = username;
		this.password = password;
		this.activity_from = activity_from;

		// With account null, run leaves the balance text untouched.
		this.account = null;
		// TODO provide initialization for new Person instance
		person = new Person();

		// retrieve relevant items from SharedPreferences
		SharedPreferences sharedPref = activity.getSharedPreferences("mypref",
				activity.MODE_PRIVATE);
		total_in = sharedPref.getString("total_in", "");
		total_out = sharedPref.getString("total_out", "");
		balance = sharedPref.getString("balance", "");
		total_pending_withdraw = sharedPref.getString("total_pending_withdraw",
				"");
		passcode = sharedPref.getString("passcode", "");
		num_record_to_read = sharedPref.getString("num_record_to_read", "");

	}

	@Override
	public void run() {
		try {
			// send request
			RestClient.connect_sync_user(URL_UTIL.serverUrl() + "sync_user",
					username, password);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}

		// get the response from server
		String ret = RestClient.feed;

		// process the response
		if (ret != null) {
			Log.i("PostExecute: ", ret);
			String submit_status = "";

			// try to parse json response
			JSONObject data_feed = null;
			try {
				data_feed = new JSONObject(ret);
				submit_status = data_feed.getString("status");
			} catch (JSONException e) {
				// an exception happen. no need to process the data anymore
				e.printStackTrace();
				exception = true;
			}

			if (submit_status.equals("1")) {
				// success to get a response from the server
				Log.e("Submit Code", "Result: " + submit_status);
				try {
					// The displayed total is balance + total_in − total_pending_withdraw −
					// total_out, cut to two decimals (truncated, not rounded). For example,
					// 10.0 + 5.5 − 2.0 − 3.0 = 10.5 becomes "10.50", 3.456 becomes "3.45" and
					// 1.0E7 becomes "10000000.00".
					total_in = Double.toString(data_feed.getDouble("total_in"));
					total_out = Double.toString(data_feed
							.getDouble("total_out"));
					total_pending_withdraw = Double.toString(data_feed
							.getDouble("total_pending_withdraw"));
					// suppose that value returned is always double
					balance = data_feed.getDouble("balance") + "";
					// calculate total balance in
					money = Arith.money(Arith.sub(
							Arith.sub(
									Arith
											.add(
													Double.parseDouble(balance),
													Double
															.parseDouble(total_in)),
									Double.parseDouble(total_pending_withdraw)),
							Double.parseDouble(total_out)));

					passcode = data_feed.getString("passcode");
					num_record_to_read = data_feed
							.getString("num_record_to_read");

					JSONObject person_j = data_feed.getJSONObject("person");
					JSONArray bonus_list_j = data_feed
							.getJSONArray("bonus_list");
					int size, i;
					if (person_j != null) {

						Log.e("Test Json", "person_j is not null");

						person = Person.convertFromJSONPerson(person_j);
						Log.e("Test Json",
								"Json String:" + person.toString());

					}

					if (bonus_list_j != null) {

						Log.e("Test Json", "bonus_list_j is not null");
						size = bonus_list_j.length();
						for (i = 0; i < size; i++) {
							JSONObject bonus_list_js = new JSONObject(
									bonus_list_j.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ bonus_list_j.get(i).toString());

							bonus_list.add(Bonus
									.convertFromJSONBonus(bonus_list_js));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

				// store the received data into SharedPreference
				SharedPreferences sharedPref = activity.getSharedPreferences(
						"mypref", activity.MODE_PRIVATE);
				// Written only when the whole reply parsed: a failed request or parse keeps what
				// is stored.
				if (!exception) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("total_in", total_in);
					editor.putString("total_out", total_out);
					editor.putString("balance", balance);
					editor.putString("total_pending_withdraw",
							total_pending_withdraw);
					editor.putString("person_id", person.getId() + "");
					editor.putString("passcode", passcode);
					editor.putString("num_record_to_read", num_record_to_read);
					editor.commit();
				}

				// store the received data into database
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// The old row is removed first so that save_person leaves one record per id.
				if (!exception) {
					if (db.findPersonById(person.getId()) != null) {
						db.removePerson(person.getId());
					}
					// save to db
					db.save_person(person);
				}
				// Bonus history is fully replaced by what was received, and kept as it is when
				// the request or parsing failed.
				if (!exception) {
					// save to db
					db.clear_bonus();
					db.save_bonus_server_to_db(bonus_list);
				}

				// update some of UI widget if necessary
				if (activity_from.equals("home")) {
					// Falls back to 0 when no user id is stored.
					Long user_id = sharedPref.getLong("userid", 0);
					final ArrayList<Bonus> bonus_in_list = db
							.get_bonus_in_list(user_id);
					final ArrayList<Bonus> bonus_out_list = db
							.get_bonus_out_list(user_id);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// exception covers both the request and the parsing, so a failed sync
							// leaves the previous balance and list on screen.
							if (!exception) {

								if (account != null) {
									// update total balance in home page
									account.setText("\u00a5" + money);
								}

								// update the total balance log in home page
								ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
								for (final Bonus bonus : bonus_in_list) {
									// Bonuses whose seed is not stored locally are skipped.
									if (db.get_seed_with_id(bonus.getSeed_id()) == null) {
										continue;
									}
									HashMap<String, String> temp = new HashMap<String, String>();

									temp.put("name", db
											.get_seedname_with_id(bonus
													.getSeed_id()));
									temp.put("date", new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.format(bonus.getDate())
											+ "  收分红");
									temp.put("id", "" + bonus.getSeed_id());
									temp.put("type", "收分红");
									// Incoming bonuses get "+" and outgoing ones "-". Both lists
									// are merged into one and sorted together below.
									temp.put("amount", "+" + bonus.getAmount());
									list.add(temp);

								}
								// The list of USER-OUT bonus
								for (final Bonus bonus : bonus_out_list) {
									if (db.get_seed_with_id(bonus.getSeed_id()) == null) {
										continue;
									}
									HashMap<String, String> temp = new HashMap<String, String>();

									temp.put("name", db
											.get_seedname_with_id(bonus
													.getSeed_id()));
									temp.put("date", new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.format(bonus.getDate())
											+ "  发分红");
									temp.put("id", "" + bonus.getSeed_id());
									temp.put("type", "发分红");
									temp.put("amount", "-" + bonus.getAmount());
									list.add(temp);

								}

								db.close();

								// sort records by date
								ComparatorDate c = new ComparatorDate();
								Collections.sort(list, c);

								// customize list layout
								SimpleAdapter adapter = new SimpleRecordAdapter(
										activity,
										list,
										R.layout.custom_record_total_view,
										new String[] { "name", "date", "id",
												"type", "amount" },
										new int[] { R.id.textView1,
												R.id.textView3, R.id.id,
												R.id.type, R.id.tv_amount });

								// The four-argument constructor gives no list to fill.
								if (listView != null) {
									listView.setAdapter(adapter);
								}

							} else {
								Log.i("SyncUserTask", "Exception true");
								db.close();

							}

						}
					});
				} else {
					db.close();
				}

			} else {
				// something is wrong of submit the data to server
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

}
