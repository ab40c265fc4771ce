/*
 * Downloads the invitation and user lists from the server, replaces the local tables with them,
 * then shows this account's invitations in a ListView, narrowed by the flag passed in. It follows
 * the same steps as the favorite sync: a blocking connect, reading the static RestClient.feed,
 * parsing into two lists, saving only when nothing failed, and building rows in a runOnUiThread
 * runnable from what the database then holds. Each row joins an invitation with its sender, seed
 * and bonus stage looked up in the database.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.util.URL_UTIL;
import com.pelronex.tabs.ComparatorRecordDate;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncReceiveInvitationTask implements Runnable {

	/**
	 * Filled from the invitation_list and users arrays; saved only when the request and every
	 * element parsed.
	 */
	private ArrayList<Invitations> invitations_list = new ArrayList<Invitations>();
	private ArrayList<Userd> userd_list = new ArrayList<Userd>();

	private Activity activity;
	private String username;
	private String password;
	private String flag;
	private ListView listView;

	public SyncReceiveInvitationTask(Activity activity, String username,
			String password, String flag, ListView listView) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.flag = flag;
		this.listView = listView;
	}

	@Override
	public void run() {

		// A failed connect or parse sets this and keeps the old tables, but the list is still
		// rebuilt from them.
		boolean exception = false;
		try {
			RestClient.connect_sync_invitation_list(URL_UTIL.serverUrl()
					+ "sync_invitation_list", username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}

		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json = null;
			// Stays empty when parsing fails, so the failure branch runs.
			String code = "";
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}

			// Any status but "1", including the empty default left by bad JSON, goes to the
			// sync-failed toast.
			if (code.equals("1")) { // 成功
				Log.e("Submit Code", "Result: " + code);
				try {
					// A missing key throws here, so either array being absent marks the sync as
					// failed and nothing is saved.
					JSONArray invitations_j = json
							.getJSONArray("invitation_list");
					JSONArray users_j = json.getJSONArray("users");
					// 从服务器同步的邀请函列表

					if (invitations_j != null) {
						Log.e("Test Json", "invitations_j is not null");
						int len = invitations_j.length();
						for (int index = 0; index < len; index++) {
							JSONObject object = new JSONObject(
									invitations_j.get(index).toString());
							Log.e("Test Json", "Json String: "
									+ invitations_j.get(index).toString());
							// parse invitations:
							invitations_list.add(Invitations
									.convertFromJSONInvitations(object));
						}
					}
					if (users_j != null) {
						Log.e("Test Json", "users_j is not null");
						int len = users_j.length();
						for (int index = 0; index < len; index++) {
							JSONObject object = new JSONObject(
									users_j.get(index).toString());
							Log.e("Test Json", "Json String: "
									+ users_j.get(index).toString());
							// parse users:
							userd_list.add(Userd.convertFromJSONUserd(object));
						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
					exception = true;
				}
				final DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// Invitations and users are each cleared right before their new rows are saved, so
				// the tables end up matching the response.
				if (!exception) {
					db.clear_incitation();
					db.save_invitations_list(invitations_list);
					db.clear_userd();
					db.save_userd_list(userd_list);
				} else {
					Log.i("SyncSeedListTask", "Exception true");
				}

				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Reads by username from the database, not from invitations_list, so rows
						// reflect stored data even when saving was skipped.
						ArrayList<Invitations> invitations = db
								.get_invitation_with_account(username);
						for (int i = 0; i < invitations.size(); i++) {
							Log.i("SendInvitation",
									"invitation num"
											+ invitations.get(i).toString());
						}
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (Invitations inv : invitations) {
							Userd user = db.get_nickname_with_id(inv.getSender_id());
							Seed s = db.get_seed_with_id(inv.getSeed_id());
							// An invitation whose sender or seed is not in the database is dropped
							// before its stage is looked up.
							if (s == null || user == null) {
								continue;
							}
							// add names to the list
							HashMap<String, String> item = new HashMap<String, String>();
							
							String nickname = user.getNickname();
							String profile_img= user.getProfile_img();
							String user_id= "" + inv.getSender_id();
							item.put("profile_img", profile_img);
							item.put("user_id", user_id);
							Bonus_Stage stage = db.get_stage_with_seedid(inv
									.getSeed_id());
							// A seed with no stage row gets an empty stage: left out too.
							if (stage.getId() == null) {
								continue;
							}
							item.put("amount", "" + stage.getAmount());
							item.put("flag", flag);
							// date1 is the invitation's own date, formatted with two spaces
							// between date and time; date2 below is the stage countdown.
							item.put("date1",
									new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
											.format(inv.getDate()));
							String seedname = db.get_seedname_with_id(inv
									.getSeed_id());
							// A sender whose nickname is null or empty is shown under the
							// invitation's receiver account instead.
							if (nickname == null || nickname.equals("")) {
								item.put("nickname", inv.getReceiver_account());
							} else {
								item.put("nickname", nickname);
							}

							if (stage.getExpired().equals("true")) {
								item.put("date2", "已过期");
							} else {
								Date date = new Date();
								Date d = stage.getExpire_date();
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// A null expiry date makes getTime throw; the empty catch leaves
								// date2 unset and the row goes on to the filter.
								try {

									long diff = d.getTime() - date.getTime();

									// Same split as the favorite list: 200,000,000 ms is 2 days
									// (172,800,000 ms), and the remaining 27,200,000 ms gives 7
									// whole hours.
									long daysdiff = diff
											/ (1000 * 60 * 60 * 24);
									long hourdiff = (diff - daysdiff
											* (1000 * 60 * 60 * 24))
											/ (1000 * 60 * 60);
									long minutediff = (diff - daysdiff
											* (1000 * 60 * 60 * 24) - hourdiff
											* (1000 * 60 * 60))
											/ (1000 * 60);

									// A past expiry not yet flagged reads as expired.
									if (diff < 0)
										item.put("date2", "已过期");
									else if (daysdiff == 0 && hourdiff < 1)
										item.put("date2", "还有不到1小时结束分红");
									else
										item.put("date2", "还有" + daysdiff + "天"
												+ hourdiff + "小时结束分红");
								} catch (Exception e) {
								}
							}
							item.put("seedname", seedname);
							item.put("seedid", "" + inv.getSeed_id());
							// flag "0" keeps every row. "1" keeps supported seeds or replied
							// invitations, and "2" keeps unreplied ones of unsupported seeds. flag
							// is fixed, so a row is added at most once, and any other flag value
							// shows nothing.
							if (flag.equals("0")) {
								list.add(item);
							}
							if (flag.equals("1")
									&& (s.getSupported() == 1 || inv
											.getReplied().equals("true"))) {
								list.add(item);
							}
							if (flag.equals("2") && s.getSupported() != 1
									&& inv.getReplied().equals("false")) {
								list.add(item);
							}

						}
						// Only rows that passed the flag filter are sorted, with
						// ComparatorRecordDate, before the adapter sees them.
						ComparatorRecordDate c = new ComparatorRecordDate();
						Collections.sort(list, c);
						db.close();
						// The nine keys map by position onto the nine view ids, so a new field
						// needs an entry at the same index in both arrays.
						SimpleInvitationAdapter adapter = new SimpleInvitationAdapter(
								activity, list, R.layout.custom_invitation_view,
								new String[] { "seedname", "nickname",
										"seedid", "amount", "date1", "date2",
										"profile_img","flag","user_id" }, new int[] {
										R.id.seedname, R.id.nickname,
										R.id.seedid, R.id.amount, R.id.date1,
										R.id.date2 ,R.id.profile_img,R.id.flag,R.id.user_id});
						listView.setAdapter(adapter);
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

			// Pauses the worker thread one second after either status branch; the connection-error
			// branch returns at once.
			try {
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
