/*
 * Fetches the user's invitations and related users from the server on a worker thread, stores them
 * locally when the reply parses, then rebuilds the invitation list on the UI thread from the
 * database. The server call leaves its reply in the static RestClient.feed, which run reads once
 * the call returns. The database opened in run stays open across the thread hop and is closed
 * inside the UI-thread runnable after every row is built. Failures surface only as toasts posted
 * to the UI thread.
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

public class SyncSendInvitationTask implements Runnable {
	private ArrayList<Invitations> invitations_list = new ArrayList<Invitations>();
	private ArrayList<Userd> userd_list = new ArrayList<Userd>();
	private Activity activity;
	private ListView listView;
	private String username;
	private String password;
	private Long user_id;
	/**
	 * Chooses which invitations are listed: "0" keeps both replied and unreplied ones, "1" only
	 * replied ("true"), "2" only unreplied ("false"); it is also copied into every row under
	 * "flag".
	 */
	private String flag;

	public SyncSendInvitationTask(Activity activity, String username,
			String password, Long user_id, String flag, ListView listView) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.user_id = user_id;
		this.listView = listView;
		this.flag = flag;
	}

	@Override
	public void run() {

		// Once set, by a failed request or a failed parse, the stored invitations and users are
		// left untouched.
		boolean exception = false;
		try {

			RestClient.connect_sync_invitation_list(URL_UTIL.serverUrl()
					+ "sync_invitation_list", username, password);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		// The response is read from RestClient.feed even when the call threw. A null feed shows
		// the connection-error toast. Any status other than "1", including "" after a parse
		// failure, shows the sync-failure toast.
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
				exception = true;
			}

			// data_feed is non-null here, since reading "status" from it succeeded.
			if (submit_status.equals("1")) {
				Log.e("Submit Code", "Result: " + submit_status);
				try {
					// getJSONArray throws when a key is missing, so an absent array lands in the
					// catch below and marks the reply as failed.
					JSONArray invitations_j = data_feed
							.getJSONArray("invitation_list");
					JSONArray users_j = data_feed.getJSONArray("users");
					int size, i;
					if (invitations_j != null) {

						Log.e("Test Json", "invitations_j is not null");
						size = invitations_j.length();
						for (i = 0; i < size; i++) {
							JSONObject invitations_js = new JSONObject(
									invitations_j.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ invitations_j.get(i).toString());
							invitations_list
									.add(Invitations
											.convertFromJSONInvitations(invitations_js));
						}

					}

					if (users_j != null) {

						Log.e("Test Json", "users_j is not null");
						size = users_j.length();
						for (i = 0; i < size; i++) {
							JSONObject users_js = new JSONObject(users_j
									.get(i).toString());
							Log.e("Test Json",
									"Json String: "
											+ users_j.get(i).toString());
							userd_list.add(Userd.convertFromJSONUserd(users_js));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// save to db
				if (!exception) {
					db.clear_incitation();
					db.save_invitations_list(invitations_list);
					db.save_userd_list(userd_list);
				} else {
					Log.i("SyncSeedListTask", "Exception true");

				}

				// Rows are read back from the database filtered by user_id, not taken from the
				// parsed lists, so they reflect everything stored for that user.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ArrayList<Invitations> invitations = db
								.get_invitation_with_id(user_id);

						for (int i = 0; i < invitations.size(); i++) {
							Log.i("SendInvitation",
									"invitation num"
											+ invitations.get(i).toString());
						}
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						// An invitation is skipped when its sender has no stored user, when its
						// seed is missing, or when that seed has no stage.
						for (int i = 0; i < invitations.size(); i++) {
							Userd userd = db.get_nickname_with_id(invitations
									.get(i).getSender_id());
							if (userd == null) {
								continue;
							}
							if (db.get_seed_with_id(invitations.get(i)
									.getSeed_id()) == null) {
								continue;
							}

							HashMap<String, String> temp = new HashMap<String, String>();
							String nickname = db.get_nickname_with_account(invitations
									.get(i).getReceiver_account());
							String photo = userd.getProfile_img();
							temp.put("profile_img", photo);
							Bonus_Stage stage = db
									.get_stage_with_seedid(invitations.get(i)
											.getSeed_id());
							// A seed with no stage row gets an empty stage: left out too.
							if (stage.getId() == null) {
								continue;
							}

							temp.put("amount", "" + stage.getAmount());
							temp.put("flag", flag);
							String seedname = db.get_seedname_with_id(invitations
									.get(i).getSeed_id());

							// The receiver's nickname is looked up by account; without one, the
							// first three characters of the account stand in, so account "abcdef"
							// gives "我邀请abc".
							if (nickname != null && !nickname.equals("")) {

								temp.put("nickname", "我邀请" + nickname);
							} else if (!invitations.get(i).getReceiver_account()
									.equals("")) {
								temp.put("nickname",
										"我邀请"
												+ invitations
														.get(i)
														.getReceiver_account()
														.substring(0, 3));
							}

							if (stage.getExpired().equals("true")) {
								temp.put("date2", "已过期");
							} else {
								Date currentDate = new Date();

								Date endDate = stage.getExpire_date();

								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								try {
									// Worked example: l = 90,061,000 ms gives day = 1 and hour = 1
									// (86,400,000 + 3,600,000 ms, with 61,000 ms left over), so
									// the row reads "还有1天1小时结束分红". If this block throws, for
									// example on a null expire date, date2 is simply not set.
									long l = endDate.getTime()
											- currentDate.getTime();

									long day = l / (24 * 60 * 60 * 1000);
									long hour = (l - day * 24 * 60 * 60 * 1000)
											/ (60 * 60 * 1000);
									long min = ((l - day * 24 * 60 * 60 * 1000 - hour
											* 60 * 60 * 1000) / (60 * 1000));

									// A past expiry not yet flagged reads as expired. With day 0
									// and under one hour left, a fixed message replaces the day
									// and hour count.
									if (l < 0) {
										temp.put("date2", "已过期");
									} else if ((day == 0) && (hour < 1)) {

										temp.put("date2", "还有不到1小时结束分红");
									} else {
										temp.put("date2", "还有" + "" + day
												+ "天" + hour + "小时结束分红");
									}
								} catch (Exception e) {

								}

							}
							temp.put("seedname", seedname);
							temp.put("seedid", "" + invitations.get(i).getSeed_id());

							// Since replied is either "true" or "false", each row is added at most
							// once even when flag is "0". A row is never added if flag has any
							// other value or replied matches neither.
							if (flag.equals("0") || flag.equals("1")) {
								if (invitations.get(i).getReplied().equals("true")) {

									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd  HH:mm:ss");
									temp.put(
											"date1",
											sdf.format(
													invitations.get(i)
															.getDate())
													+ "  已分红");

									list.add(temp);
								}
							}

							if (flag.equals("0") || flag.equals("2")) {
								if (invitations.get(i).getReplied().equals("false")) {

									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd  HH:mm:ss");
									temp.put(
											"date1",
											sdf.format(
													invitations.get(i)
															.getDate())
													+ "  已接受");

									list.add(temp);

								}
							}

						}
						// Closed only after every lookup for the rows has run; the sort and the
						// adapter need no database access.
						db.close();

						 ComparatorRecordDate c = new
						 ComparatorRecordDate();
						 Collections.sort(list, c);

					
						// Each key is bound to the view id at the same position, so both arrays
						// must keep the same order and length.
						SimpleInvitationAdapter adapter = new SimpleInvitationAdapter(
								activity, list, R.layout.custom_invitation_view,
								new String[] { "seedname", "nickname", "seedid", "amount",
										"date1", "date2","profile_img","flag" }, new int[] {
										R.id.seedname, R.id.nickname, R.id.seedid,R.id.amount,
										R.id.date1, R.id.date2,R.id.profile_img ,R.id.flag});

						listView.setAdapter(adapter);

					}
				});

			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// The one-second pause follows both success and a bad status, but not a missing reply.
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
