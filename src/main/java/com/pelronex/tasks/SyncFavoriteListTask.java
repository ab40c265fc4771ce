/*
 * Downloads the user's seed, bonus stage, favorite and discovery lists from the server in one
 * request, replaces the local database copies with them, then fills a ListView with the favorite
 * seeds and their bonus countdowns. run() does the network call and parsing on the calling thread
 * and reaches the screen only through runOnUiThread, so it is meant to run on a worker thread. The
 * response is read from the static RestClient.feed after the connect call, so the two steps share
 * that field. A DatabaseImp is opened on the worker thread and handed to the UI runnable, which
 * reads the saved rows and closes it.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Seed;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SyncFavoriteListTask implements Runnable {

	/**
	 * Filled by run() from the matching response arrays and then written to the database; nothing
	 * clears them, so one instance holds one sync's results.
	 */
	private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
	private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
	private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();

	private Activity activity;
	private String username;
	private String password;
	private ListView listView;
	private String flag;

	/**
	 * Keeps the screen, credentials and target list for run(); the argument order differs from
	 * SyncReceiveInvitationTask, where flag comes before listView.
	 */
	public SyncFavoriteListTask(Activity activity, String username,
			String password, ListView listView, String flag) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.flag = flag;
	}

	@Override
	public void run() {

		// Set by a failed connect or any parse error; when true the database keeps its old rows,
		// but the list is still rebuilt from them.
		boolean exception = false;
		try {
			RestClient.connect_sync_seed_list(URL_UTIL.serverUrl()
					+ "sync_seed_list", username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}

		// The connect call leaves the response body in this static field; a null value takes the
		// last branch and shows the connection-error toast.
		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json = null;
			// Starts as empty, so if the body is not valid JSON, the failure branch below runs.
			String code = "";
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}

			// Only status "1" leads to saving and showing data; any other value shows the
			// sync-failed toast and the database is not opened.
			if (code.equals("1")) { // 成功
				Log.e("Submit Code", "Result: " + code);
				try {
					// getJSONArray throws if a key is missing, so one absent array stops parsing,
					// leaves the later lists unfilled and marks the sync as failed.
					JSONArray seeds_not_support = json
							.getJSONArray("not_supporting_seeds");
					JSONArray seeds_support = json
							.getJSONArray("supporting_seeds");
					JSONArray published_seed = json
							.getJSONArray("published_seeds");
					JSONArray stages_j = json.getJSONArray("stage_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray discovery_j = json.getJSONArray("discovery_list");
					if (seeds_not_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_not_support.length();
						for (int index = 0; index < len; index++) {
							// Each element is re-parsed from its string form into a JSONObject
							// before being passed to the model's converter.
							JSONObject object = new JSONObject(
									seeds_not_support.get(index).toString());
							Log.e("Test Json", "Json String: "
									+ seeds_not_support.get(index).toString());
							// parse seeds:
							seedlist_not_support.add(Seed
									.convertFromJSONSeed(object));
						}
					}
					if (seeds_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_support.length();
						for (int index = 0; index < len; index++) {
							JSONObject object = new JSONObject(
									seeds_support.get(index).toString());
							Log.e("Test Json", "Json String: "
									+ seeds_support.get(index).toString());
							// parse seeds:
							seedlist_support.add(Seed
									.convertFromJSONSeed(object));
						}
					}

					if (published_seed != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = published_seed.length();
						for (int index = 0; index < len; index++) {
							JSONObject object = new JSONObject(
									published_seed.get(index).toString());
							Log.e("Test Json", "Json String: "
									+ published_seed.get(index).toString());
							// parse seeds:
							published_seeds.add(Seed
									.convertFromJSONSeed(object));
						}
					}

					if (stages_j != null) {
						Log.e("Test Json", "stages_j is not null");
						int len = stages_j.length();
						for (int index = 0; index < len; index++) {
							JSONObject object = new JSONObject(stages_j.get(
									index).toString());
							Log.e("Test Json",
									"Json String: " + stages_j.get(index).toString());
							// parse stages:
							stage_list.add(Bonus_Stage
									.convertFromJSONStage(object));
						}
					}

					if (favorites_j != null) {
						Log.e("Test Json", "favorites_j is not null");
						int len = favorites_j.length();
						for (int index = 0; index < len; index++) {
							JSONObject object = new JSONObject(favorites_j.get(
									index).toString());
							Log.e("Test Json",
									"Json String: "
											+ favorites_j.get(index).toString());
							// parse favorites:
							favorite_list.add(Favorite
									.convertFromJSONFavorite(object));
						}
					}
					if (discovery_j != null) {
						Log.e("Test Json", "discovery_j is not null");
						int len = discovery_j.length();
						for (int index = 0; index < len; index++) {
							JSONObject object = new JSONObject(discovery_j.get(
									index).toString());
							Log.e("Test Json",
									"Json String: "
											+ discovery_j.get(index).toString());
							// parse discoveries:
							discovery_list.add(Discovery
									.convertFromJSONDiscovery(object));
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					exception = true;
				}
				// Opened here on the worker thread; the UI runnable below reads from it and closes
				// it, so it must stay open until that runnable runs.
				final DatabaseImp db = new DatabaseImp(activity);
				db.open();
				if (!exception) {
					// Each table is cleared right before its new rows are saved, so a successful
					// sync replaces rather than merges; both seed lists go in through one call.
					db.clear_seed_list();
					db.save_seeds_server_to_db(seedlist_not_support, seedlist_support);
					db.save_seeds_publish(published_seeds);
					db.clear_bonus_stage_list();
					db.save_stages_server_to_db(stage_list);
					db.clear_favorite();
					db.save_favorites(favorite_list);
					db.clear_discovery();
					db.save_discovery_list(discovery_list);
				} else {
					Log.i("SyncFavoriteListTask", "Exception true");
				}

				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Reads favorites back from the database rather than from favorite_list,
						// so the screen shows the stored state whether or not this sync saved
						// anything.
						ArrayList<Seed> seeds = db.get_favorite_seed_list();
						String[] name = new String[seeds.size()];
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < name.length; i++) {
							Bonus_Stage s = db.get_stage_with_seedid(seeds
									.get(i).getId());
							// add names to the list
							HashMap<String, String> item = new HashMap<String, String>();
							item.put("name", seeds.get(i).getName());
							item.put("id", Long.toString(seeds.get(i).getId()));
							// A seed with no stage row gets an empty stage: it is not listed,
							// as the screen leaves it out.
							if (s.getId() == null) {
								continue;
							}
							item.put("amount",
									Double.toString(s.getAmount()));

							if (s.getExpired().equals("true"))
								item.put("date", "已过期");
							else {
								Date date = new Date();
								Date d = s.getExpire_date();
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");

								// If the expiry date is null, getTime throws and the empty catch
								// leaves the row without a date, but the row is still added below.
								try {
									long diff = d.getTime() - date.getTime();

									// The gap in milliseconds is split into whole days and
									// leftover whole hours; for example a diff of 90,000,000 ms
									// gives 1 day (86,400,000 ms) and 1 hour from the remaining
									// 3,600,000 ms.
									long daysdiff = diff / (1000 * 60 * 60 * 24);
									long hourdiff = (diff - daysdiff
											* (1000 * 60 * 60 * 24))
											/ (1000 * 60 * 60);
									long minutediff = (diff - daysdiff
											* (1000 * 60 * 60 * 24) - hourdiff
											* (1000 * 60 * 60))
											/ (1000 * 60);

									// Under an hour shows a fixed text instead of "0 days 0
									// hours". A date already passed but not marked expired
									// reads as expired.
									if (diff < 0)
										item.put("date", "已过期");
									else if (daysdiff == 0 && hourdiff < 1)
										item.put("date", "还有不到1小时结束分红");
									else
										item.put("date", "还有" + daysdiff + "天"
												+ hourdiff + "小时结束分红");
								} catch (Exception e) {
								}
							}
							list.add(item);
						}

						// The key array and view-id array pair by position: name, id, amount and
						// date fill textView1, textView2, textView3 and tv_date.
						SimpleSeedAdapter adapter = new SimpleSeedAdapter(activity,
								list, R.layout.custom_row_view, new String[] {
										"name", "id", "amount", "date" },
								new int[] { R.id.textView1, R.id.textView2,
										R.id.textView3, R.id.tv_date });

						listView.setAdapter(adapter);
						// Closes the database opened on the worker thread, after the adapter has
						// been built from it.
						db.close();
					}

				});

			} else { // 失败
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();

					}

				});
			}

			try {
				// Holds the worker thread for one second after either status branch; the
				// connection-error branch returns without waiting.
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
