/*
 * Downloads the user's record data from the server's sync_record_list endpoint and parses five
 * JSON arrays into model lists. If nothing failed, it replaces the matching local database tables
 * with those lists. On the UI thread it then rebuilds a list from the database and binds it to the
 * given ListView. The hosting activity's simple class name decides which rows are kept and which
 * row layout is used. A null response shows the connection-error toast, and any status other than
 * "1" shows the sync-failed toast.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordSeedAdapter;
import com.pelronex.layout.SimpleRecordTestAdapter;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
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

@SuppressLint("SimpleDateFormat")
public class SyncRecordListTask implements Runnable{
	/**
	 * Used as the database context, as the UI-thread dispatcher, and, through its class name, to
	 * pick which of the three list views is built.
	 */
	private Activity activity;
	/**
	 * Sent with the request and also used on the UI side to keep only records whose receiver is
	 * this account in the seed and bonus views.
	 */
	private String username;
	private String password;
	/**
	 * Filled from the response in run() and saved to the record table; the RecordActivity and
	 * RecordPelronexActivity branches later reassign this same field with rows read back from the
	 * database.
	 */
	private ArrayList<Record> records = new ArrayList<Record>();
	private ArrayList<WithdrawAccount> withdrawAccounts = new ArrayList<WithdrawAccount>();
	private ArrayList<Withdraw> withdraws = new ArrayList<Withdraw>();
	private ArrayList<Alipay_Deposit> payDeposit = new ArrayList<Alipay_Deposit>();
	private ArrayList<Userd> userds = new ArrayList<Userd>();
	/**
	 * Receives its adapter only inside the UI-thread runnable, never from the calling thread.
	 */
	private ListView listView;
	
	/**
	 * Only stores references; all network, parsing and database work happens when run() is called,
	 * on the caller's thread, and view updates are posted through runOnUiThread.
	 */
	public SyncRecordListTask(Activity activity,String username,String password,ListView listView){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
	}
	
	@Override
	public void run() {
		boolean exception = false;
		try {
			// The call's outcome is not returned; the response text is picked up afterwards from
			// the static RestClient.feed field.
			RestClient.connect_sync_record_list(URL_UTIL.serverUrl()+ "sync_record_list",username,password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			// A failed request does not stop processing: if feed is non-null it is still parsed
			// and the list still refreshed, but the flag keeps the database tables from being
			// replaced.
			exception = true;
		}
		// Shared static state, so what is read here is whatever RestClient last stored in feed.
		String result = RestClient.feed;
		// Null means no response text at all, which leads only to the connection-error toast at
		// the end.
		if(result!=null){
			Log.i("PostExecute: ", result);
			JSONObject data_json = null;
			// Starts as "" so that if the response is not JSON, the failure message is shown.
			String status = "";
			try {
				data_json = new JSONObject(result);
				// getString throws if the key is absent, which also leaves status empty and routes
				// to the sync-failed toast.
				status = data_json.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
				exception = true;
			}
			// When parsing failed, status is still "", so data_json, which is then null, is never
			// dereferenced below.
			if(status.equals("1")){
				Log.e("Submit Code", "Result: " + status);
				try {
					// getJSONArray throws JSONException if any of the five keys is missing or not
					// an array, so one bad key aborts the whole parse and blocks every table
					// write.
					JSONArray array_record = data_json.getJSONArray("records");
					JSONArray array_withdraw_account = data_json.getJSONArray("withdraw_account_list");
					JSONArray array_withdraw = data_json.getJSONArray("withdraw_list");
					JSONArray array_pay = data_json.getJSONArray("pay_list");
					JSONArray array_user = data_json.getJSONArray("users");
					int length = 0;
					if (array_record != null) {
						Log.e("Test Json", "records_j is not null");
						length = array_record.length();
						for(int i = 0;i<length;i++){
							// Each element is re-parsed from its string form into a fresh
							// JSONObject; an element that is not an object throws and ends parsing
							// of all remaining arrays.
							JSONObject json_temp = new JSONObject(array_record.get(i).toString());
							Log.e("Test Json", "Json String: " + array_record.get(i).toString());
							Record record = Record.convertFromJSONRecord(json_temp);
							records.add(record);
						}
					}
					
					if(array_withdraw_account != null){
						Log.e("Test Json", "withdraw_account_j is not null");
						length = array_withdraw_account.length();
						for(int i = 0;i<length;i++){
							JSONObject json_temp = new JSONObject(array_withdraw_account.get(i).toString());
							Log.e("Test Json", "Json String: " + array_withdraw_account.get(i).toString());
							WithdrawAccount withdrawAccount = WithdrawAccount.convertFromJSONWithdrawAccount(json_temp);
							withdrawAccounts.add(withdrawAccount);
						}
					}
					
					if(array_withdraw != null){
						Log.e("Test Json", "withdraw_j is not null");
						length = array_withdraw.length();
						for(int i = 0;i<length;i++){
							JSONObject json_temp = new JSONObject(array_withdraw.get(i).toString());
							Log.e("Test Json", "Json String: " + array_withdraw.get(i).toString());
							Withdraw withdraw = Withdraw.convertFromJSONWithdraw(json_temp);
							withdraws.add(withdraw);
						}
					}
					
					if(array_pay != null){
						Log.e("Test Json", "pay_j is not null");
						length = array_pay.length();
						for(int i = 0;i<length;i++){
							JSONObject json_temp = new JSONObject(array_pay.get(i).toString());
							Log.e("Test Json", "Json String: " + array_pay.get(i).toString());
							Alipay_Deposit alipay_Deposit = Alipay_Deposit.convertFromJSONAlipayDeposit(json_temp);
							payDeposit.add(alipay_Deposit);
						}
					}
					
					if(array_user != null){
						Log.e("Test Json", "user_j is not null");
						length = array_user.length();
						for(int i = 0;i<length;i++){
							JSONObject json_temp = new JSONObject(array_user.get(i).toString());
							Log.e("Test Json", "Json String: " + array_user.get(i).toString());
							Userd userd = Userd.convertFromJSONUserd(json_temp);
							userds.add(userd);
						}
					}
					
				} catch (JSONException e) {
					// Lists may be partly filled at this point, but the flag ensures none of them
					// is written to the database.
					e.printStackTrace();
					exception = true;
				}

				activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// Opened on the calling thread for the writes only; it is closed before the UI
				// work, which opens its own instance.
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// Each table is cleared and then refilled, so a successful sync fully replaces the
				// local copy rather than merging into it; on any error all five tables keep their
				// previous rows.
				if(!exception){
					db.clear_record_list();
					db.save_records(records);
					db.clear_withdraw_account();
					db.save_withdraw_account_to_db(withdrawAccounts);
					db.clear_withdraw_list();
					db.save_withdraw_list(withdraws);
					db.clear_alipay_list();
					db.save_alipay_list(payDeposit);
					db.clear_userd();
					db.save_userd_list(userds);
				}
				db.close();
				
				// The displayed rows come from the database, not from the parsed lists, so after a
				// failed save the list shows the previously stored data.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						DatabaseImp db = new DatabaseImp(activity);
						db.open();
						String date1 = "";

						ArrayList<HashMap<String,String>> lists = new ArrayList<HashMap<String,String>>();

						String class_name = activity.getClass().getName();
						// For example "com.app.RecordActivity" becomes "RecordActivity"; a name
						// matching none of the three branches sets no adapter, and the database is
						// only opened and closed.
						String activity_name = class_name.substring(class_name.lastIndexOf(".")+1);
						if (activity_name.equals("RecordSeedActivity")) {
							// Local list that shadows the field; it gathers seed-bonus and
							// withdraw-related records by type, and null query results are
							// skipped.
							ArrayList<Record> records = new ArrayList<Record>();
							ArrayList<Record> seed_bonus_records = db.get_records_with_type("Seed_bonus");
							ArrayList<Record> withdraw_requests = db.get_records_with_type("Withdraw_request");
							ArrayList<Record> withdraw_approvals = db.get_records_with_type("Withdraw_approve");
							ArrayList<Record> withdraw_rejections = db.get_records_with_type("Withdraw_reject");

							if (seed_bonus_records!=null) {
								records.addAll(seed_bonus_records);
							}
							if (withdraw_requests!=null) {
								records.addAll(withdraw_requests);
							}
							if (withdraw_approvals!=null) {
								records.addAll(withdraw_approvals);
							}
							if (withdraw_rejections!=null) {
								records.addAll(withdraw_rejections);
							}


							for (Record r : records) {

								// Only records received by this task's username with a non-zero
								// seed id pass; the seed id field also carries the withdraw or
								// Alipay deposit id in the other two cases.
								if (!r.getReceiver_account().equals(username))
									continue;

								if (r.getSeed_id() == 0)
									continue;

								// Seed_bonus type is checked first; other records are split by
								// status, where "Withdraw" means a bank withdraw and "Pay_Deposit"
								// an Alipay one, and any other status is dropped.
								if(r.getType().equals("Seed_bonus")){
									Seed s = db.get_seed_with_id(r.getSeed_id());
									if(s==null)
										continue;
									HashMap<String,String> item = new HashMap<String,String>();
									item.put("seedid", "" + s.getId());
									// Two spaces separate date and time here, as in every date1
									// value in this file.
									date1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(r.getDate());
									item.put("date1", date1);
									item.put("seedname", s.getName());
									item.put("type", r.getType());
									item.put("withdraw_type", "");
									Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
									// The lookup gives an empty stage when the seed has no stage
									// row; such a record is left out, as one without its seed is.
									if (stage.getId() == null)
										continue;
									//该交易记录的种子阶段
									if (stage.getExpired().equals("true")) {
										// The expired flag is compared as the string "true"; once
										// set, the countdown is not computed.
										item.put("date2", "已过期");
										item.put("amount", "" + r.getAmount());
									}
									else{
										if (r.getType().equals("Seed_expire"))
											item.put("amount", "" + stage.getAmount());
										else
											item.put("amount", "" + r.getAmount());
										Date right_now_date = new Date();
										Date expire_date = stage.getExpire_date();
										SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										try {
											// Worked example: diff 98,400,000 ms gives days 1 and
											// hours (98,400,000 − 86,400,000) / 3,600,000 = 3,
											// shown as 1 day 3 hours; diff 1,800,000 ms gives days
											// 0 and hours 0, shown as under one hour.
											long diff = expire_date.getTime()- right_now_date.getTime();
											long days = diff / (1000 * 60 * 60 * 24);

											long hours = (diff - days * (1000 * 60 * 60 * 24))/ (1000 * 60 * 60);
											// A past expiry not yet flagged reads as expired; any
											// remainder under one hour shows the under-an-hour
											// text. A null expire_date throws inside the try and
											// leaves date2 unset.
											if (diff < 0)
												item.put("date2", "已过期");
											else if (days == 0 && hours < 1)
												item.put("date2", "还有不到1小时结束分红");
											else
												item.put("date2", "还有" + days+ "天" + hours + "小时结束分红");
										} catch (Exception e) {
										}
									}
									// Rows that left the loop through continue after item was
									// created are never added.
									lists.add(item);

								}
								else if(r.getStatus().equals("Withdraw")){
									//显示个人账号提现记录
									Withdraw withdraw = db.get_widthdraw_with_id(r.getSeed_id());
									// The record's seed id is used as the withdraw id here.
									if(withdraw==null)
										continue;

									HashMap<String, String> item = new HashMap<String, String>();
									// For withdraw rows, withdraw_type holds the record status,
									// which the adapter binds to R.id.withdraw_type.
									item.put("withdraw_type", r.getStatus());
									item.put("type", r.getType());
									item.put("amount", ""+r.getAmount());

									date1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(r.getDate());
									item.put("date1", date1);
									// date2 carries the state text: submitted for
									// Withdraw_request, approved for Withdraw_approve, and
									// rejected for every other type.
									if (r.getType().equals("Withdraw_request")) {
										item.put("date2", "提现申请已提交");
									}
									else if (r.getType().equals("Withdraw_approve")) {
										item.put("date2", "提现申请审核通过");
									}
									else{
										item.put("date2", "提现申请被拒绝");
									}
									item.put("seedid", ""+ withdraw.getId());
									// If the withdraw account is missing, the whole row is dropped
									// even though the item is already filled.
									WithdrawAccount withdrawAccount = db.get_widthdraw_account_with_id(withdraw.getAccount_id());
									if(withdrawAccount==null)
										continue;
									String temp_account_no = withdrawAccount.getAccount_no();
									// Masking keeps the first and last four characters: a
									// 16-character number becomes 4 + 8 asterisks + 4, and a
									// 19-character one becomes 4 + 11 + 4, so the length is kept;
									// any other length is shown unchanged.
									if(temp_account_no.length() ==16){
										temp_account_no = withdrawAccount.getAccount_no().substring(0, 4)+"********"+withdrawAccount.getAccount_no().substring(temp_account_no.length()-4,temp_account_no.length());
									}
									else if(temp_account_no.length() ==19){
										temp_account_no = withdrawAccount.getAccount_no().substring(0, 4)+"***********"+withdrawAccount.getAccount_no().substring(temp_account_no.length()-4,temp_account_no.length());
									}
									// The masked account number goes into the seedname slot, so it
									// appears where the seed name does for bonus rows.
									item.put("seedname",temp_account_no );
									lists.add(item);
								}
								else if(r.getStatus().equals("Pay_Deposit")){
									//显示支付宝提现记录
									Alipay_Deposit alipay_Deposit = db.get_alipay_with_id(r.getSeed_id());
									// The record's seed id is used as the Alipay deposit id.
									if(alipay_Deposit==null){
										continue;
									}
									HashMap<String, String> item = new HashMap<String, String>();
									item.put("withdraw_type", r.getStatus());
									item.put("type", r.getType());
									item.put("amount", ""+r.getAmount());
									date1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(r.getDate());
									item.put("date1", date1);
									if (r.getType().equals("Withdraw_request")) {
										item.put("date2", "提现申请已提交");
									}
									else if (r.getType().equals("Withdraw_approve")) {
										item.put("date2", "提现申请审核通过");
									}
									else{
										item.put("date2", "提现申请被拒绝");
									}
									item.put("seedid", ""+alipay_Deposit.getId());
									// The Alipay account is shown as stored, without masking.
									item.put("seedname",alipay_Deposit.getAccount() );
									lists.add(item);
								}
							}

							ComparatorRecordDate jsc = new ComparatorRecordDate();
							// Sorts the row maps with ComparatorRecordDate before binding, so the
							// displayed order is whatever that comparator defines.
							Collections.sort(lists, jsc);

							// The from-keys and view ids are matched by position, so both arrays
							// must stay in the same order and length.
							SimpleRecordSeedAdapter adapter = new SimpleRecordSeedAdapter(
									activity,
									lists,
									R.layout.custom_record_seed_view,
									new String[] { "seedname", "seedid",
										"amount", "date1", "date2" , "type","withdraw_type"},
										new int[] { R.id.seedname,R.id.seed_id,
											R.id.amount, R.id.date1, R.id.date2,R.id.type ,R.id.withdraw_type});


										listView.setAdapter(adapter);
						}
						else if(activity_name.equals("RecordActivity")){
							// Takes every stored record; the loop keeps only invitation types.
							records = db.get_records();

							for (Record r : records) {
								String nickname = "";
								String user_id = "";
								String profile_img = "";
								if (!r.getType().equals("Send_invitation") && !r.getType().equals("Reply_invitation"))
									continue;
								// Rows whose seed or seed stage is no longer stored are skipped.
								Seed s = db.get_seed_with_id(r.getSeed_id());
								if (s == null)
									continue;
								Bonus_Stage b = db.get_stage_with_seedid(s.getId());
								// An empty stage means the seed has no stage row.
								if (b.getId() == null)
									continue;
								HashMap<String, String> item = new HashMap<String, String>();
								// determine the other party's info
								SharedPreferences pref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
								// The other party is worked out from the username saved in
								// preferences, defaulting to "", not from this task's username
								// field.
								String user_account = pref.getString("username", "");
								// If the current user sent the record, the other party is the
								// receiver; a receiver with no stored nickname shows its account
								// and keeps user_id empty. If the user is neither sender nor
								// receiver, all three values stay "".
								if (r.getSender_account().equals(user_account)) {
									nickname = db.get_nickname_with_account(r.getReceiver_account());
									if (nickname.equals("")) {
										nickname = r.getReceiver_account();
									}
									else{
										user_id = db.get_id_with_account(r.getReceiver_account());
									}
									profile_img = db.get_profile_img_with_account(r.getReceiver_account());
								} else if (r.getReceiver_account().equals(user_account)) {
									nickname = db.get_nickname_with_account(r.getSender_account());
									user_id = db.get_id_with_account(r.getSender_account());
									profile_img = db.get_profile_img_with_account(r.getSender_account());
								}

								item.put("profile_img", profile_img);
								item.put("record_id", "" + r.getId());
								item.put("user_id", user_id);
								item.put("nickname", nickname);
								item.put("seedid", "" + r.getSeed_id());
								item.put("amount", "" + r.getAmount());
								item.put("type", r.getType());
								item.put("receiver_account", r.getReceiver_account());

								date1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(r.getDate());
								item.put("date1", date1);

								item.put("status", r.getStatus());

								item.put("seedname", s.getName());

								// Looks up the same stage as b above, which has already been
								// checked for a null id.
								Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
								//该交易记录的种子阶段
								if (stage.getExpired().equals("true")) {
									item.put("date2", "已过期");
								}
								else {
									Date right_now_date = new Date();
									Date expire_date = stage.getExpire_date();
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									try {
										long diff = expire_date.getTime()- right_now_date.getTime();
										long days = diff / (1000 * 60 * 60 * 24);

										long hours = (diff - days * (1000 * 60 * 60 * 24))/ (1000 * 60 * 60);
										if (diff < 0)
											item.put("date2", "已过期");
										else if (days == 0 && hours < 1)
											item.put("date2", "还有不到1小时结束分红");
										else
											item.put("date2", "还有" + days + "天" + hours + "小时结束分红");
									} catch (Exception e) {
									}
								}


								//不显示邀请回复给自己的消息
								if (r.getType().equals("Reply_invitation")) {
									// Replies addressed to the current user are dropped here after
									// the row has been fully built.
									if (r.getReceiver_account().equals(user_account))
										continue;
								}
								lists.add(item);
							}

							ComparatorRecordDate jsc = new ComparatorRecordDate();
							Collections.sort(lists, jsc);
							db.close();

							SimpleRecordTestAdapter adapter = new SimpleRecordTestAdapter(
									activity,
									lists,
									R.layout.custom_invitation_view,
									new String[] { "amount","seedname", "nickname", "seedid",
										"date1", "date2","profile_img","receiver_account", "record_id", "type", "status", "user_id" },
										new int[] { R.id.amount,R.id.seedname,R.id.nickname,R.id.seedid,R.id.date1,
											R.id.date2,R.id.profile_img, R.id.receiver_account, R.id.record_id,
											R.id.type, R.id.status, R.id.user_id });
										// The same key-to-view positional rule applies to this
										// adapter's two arrays.
										listView.setAdapter(adapter);
									
						}
						else if(activity_name.equals("RecordPelronexActivity")){
							// Only Bonus-type records are loaded, again replacing the records
							// field.
							records = db.get_records_with_type("Bonus");
							for (Record r : records){
								HashMap<String, String> item = new HashMap<String, String>();
								// Only bonus records received by this task's username are listed,
								// and only if their seed and its stage are still in the local table.
								if (r.getReceiver_account().equals(username)) {
									Seed s = db.get_seed_with_id(r.getSeed_id());
									if (s != null) {
										item.put("seedid", "" + r.getSeed_id());
										item.put("amount", "" + r.getAmount());
										date1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(r.getDate());
										item.put("date1", date1);
										item.put("seedname", s.getName());
										Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
										// This check runs after several values are already in
										// item; continue discards that partly built row.
										if (stage.getId() == null)
											continue;
										//该交易记录的种子阶段
										if (stage.getExpired().equals("true"))
											item.put("date2", "已过期");
										else{
											Date right_now_date = new Date();
											Date expire_date = stage.getExpire_date();
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											try {
												long diff = expire_date.getTime()- right_now_date.getTime();
												long days = diff / (1000 * 60 * 60 * 24);

												long hours = (diff - days * (1000 * 60 * 60 * 24))/ (1000 * 60 * 60);
												if (diff < 0)
													item.put("date2", "已过期");
												else if (days == 0 && hours < 1)
													item.put("date2", "还有不到1小时结束分红");
												else
													item.put("date2", "还有" + days + "天" + hours + "小时结束分红");
											} catch (Exception e) {
											}
										}
										lists.add(item);
									}
								}
							}
							ComparatorRecordDate jsc = new ComparatorRecordDate();
							// Sorted with the same comparator as the other two views.
							Collections.sort(lists, jsc);

							SimpleRecordSeedAdapter adapter = new SimpleRecordSeedAdapter(
									activity,
									lists,
									R.layout.custom_record_pelronex_view,
									new String[] { "seedname", "seedid",
										"amount", "date1", "date2" },
										new int[] { R.id.seedname,R.id.seed_id,
											R.id.amount, R.id.date1, R.id.date2 });
										listView.setAdapter(adapter);
						}
						// Runs after whichever branch was taken, closing the instance opened at
						// the start of this runnable.
						db.close();
					}
				});
			}
			else{
				// Reached for any status other than "1", including a response that failed to
				// parse.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			try {
				// The worker thread pauses one second after a non-null response, whatever the
				// outcome, before run() returns; the null-response path does not pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			// Only reached when RestClient.feed is null.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
