/*
 * Fetches the user's transaction records from the server in run(), replaces the local tables with
 * them, then rebuilds one ListView from the database on the UI thread. run() reads the JSON status
 * and five arrays into the instance lists. It writes them to DatabaseImp only when no step failed,
 * then posts a runnable that clears the caller's shared list and refills it with rows chosen by
 * flag. The database handle opened on the worker thread is closed at the end of that UI runnable.
 * A null feed or a status other than "1" only shows a toast.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimplePelronexAdapter;
import com.pelronex.layout.SimpleRecordAdapter;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Payment;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.PaymentTypeEnum;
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
 * Silences the lint warning for the SimpleDateFormat instances below, which are built without an
 * explicit Locale and so format with the default one.
 */
@SuppressLint("SimpleDateFormat")
public class SyncBonusListTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	private ListView listView;
	private ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
	private ArrayList<Withdraw> withdraw_list = new ArrayList<Withdraw>();
	private ArrayList<WithdrawAccount> withdraw_account_list = new ArrayList<WithdrawAccount>();
	/**
	 * Unlike the other server lists, this one is read directly by the flag 0 branch of the UI
	 * runnable, so those rows come from this response rather than from the database.
	 */
	private ArrayList<Alipay_Deposit> alipay_list = new ArrayList<Alipay_Deposit>();
	private ArrayList<Payment> payment_list = new ArrayList<Payment>();
	/**
	 * Owned by the caller: it is cleared and refilled on the UI thread and handed to the new
	 * adapter, so the caller's reference sees the same rows.
	 */
	private ArrayList<HashMap<String, String>> list = null;
	/**
	 * Chooses the view: 0 withdrawals, 1 sent and received bonuses, 2 payments, 3 the user's
	 * received bonuses; any other value leaves the list cleared with no adapter set.
	 */
	private int flag;
	
	/**
	 * Only stores its arguments; run() does blocking network work and passes its view changes to
	 * runOnUiThread.
	 */
	public SyncBonusListTask(Activity activity, String username,
			String password, int flag, ListView listView,ArrayList<HashMap<String, String>> list) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.flag = flag;
		this.list = list;
	}

	@Override
	public void run() {
		// Set by a failed connect or any JSON error; once true, the local tables are not
		// rewritten, though the list is still rebuilt from what the database already holds.
		boolean exception = false;
		try {
			// A failed connect is only logged; the response is then read from the static
			// RestClient.feed rather than from a return value, so whatever feed holds is used.
			RestClient.connect_sync_record_list(URL_UTIL.serverUrl() + "sync_transaction_list",
					username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}
			// If the response did not parse, code stays "" and the failure toast below is shown: no
			// database write, no UI refresh.
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);
				// Add pelronex record
				try {
					// getJSONArray throws when a key is absent or not an array, so one missing
					// array skips all later parsing, sets exception and leaves every table
					// untouched.
					JSONArray bonus_list_j = json.getJSONArray("bonus_list");
					JSONArray withdraw_j = json.getJSONArray("withdraw_list");
					JSONArray withdraw_account_j = json.getJSONArray("withdraw_account_list");
					JSONArray alipay_j = json.getJSONArray("pay_list");
					JSONArray payment_j = json.getJSONArray("payment_list");
					// add bonus
					if (bonus_list_j != null) {
						Log.e("Test Json", "bonus_list_j is not null");
						int len = bonus_list_j.length();
						for (int i = 0; i < len; i++) {
							// Each element is re-parsed from its string form into a JSONObject
							// before conversion; an element that is not an object throws and stops
							// parsing.
							JSONObject object = new JSONObject(bonus_list_j
									.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ bonus_list_j.get(i).toString());

							Bonus b = Bonus.convertFromJSONBonus(object);
							bonus_list.add(b);
						}
					}
					// add withdraw_account
					if (withdraw_account_list != null) {
						Log.e("Test Json", "withdraw_account_j is not null");
						int len = withdraw_account_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(withdraw_account_j
									.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ withdraw_account_j.get(i).toString());
							WithdrawAccount b = WithdrawAccount
									.convertFromJSONWithdrawAccount(object);
							withdraw_account_list.add(b);
						}
					}
					
					// add withdraw
					if (withdraw_j != null) {
						Log.e("Test Json", "withdraw_j is not null");
						int len = withdraw_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(withdraw_j
									.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ withdraw_j.get(i).toString());
							Withdraw b = Withdraw.convertFromJSONWithdraw(object);
							withdraw_list.add(b);
						}
					}
					// add alipay
					if (alipay_j != null) {
						Log.e("Test Json", "alipay_j is not null");
						int len = alipay_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(alipay_j
									.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ alipay_j.get(i).toString());
							Alipay_Deposit b = Alipay_Deposit
									.convertFromJSONAlipayDeposit(object);
							alipay_list.add(b);
						}
					}
					// add payment
					if (payment_j!=null) {
						Log.e("Test Json", "payment_j is not null");
						int len = payment_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(payment_j
									.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ payment_j.get(i).toString());
							Payment b = Payment.convertFromJSONPayment(object);
							payment_list.add(b);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

				// This handle is captured by the UI runnable and closed at its end, so it has to
				// stay open across the switch to the UI thread.
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				if (!exception) {
					// just recreate all table in bonus,if exception happened
					// then do not modify db
					
					// clear origin database
					db.clear_bonus();
					// Each table is cleared before saving, so the local copy is fully replaced by
					// the response instead of merged; a record absent from the response disappears
					// locally.
					db.save_bonus_server_to_db(bonus_list);
					db.clear_withdraw_list();
					db.save_withdraw_list(withdraw_list);
					db.clear_alipay_list();
					db.save_alipay_list(alipay_list);
					// The account table is cleared only when it exists, but the save below runs
					// either way.
					if(db.isTableExists("WithdrawAccountTable")){
						db.clear_withdraw_account();
					}
					db.save_withdraw_account_to_db(withdraw_account_list);
					db.clear_payment();
					db.save_payment_list(payment_list);
				}
				else{
					Log.i("SyncBonusListTask", "Exception true");
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Cleared first so each sync replaces the rows instead of appending to
						// those from an earlier run.
						list.clear();
						SharedPreferences sharedPref = activity
								.getSharedPreferences("mypref", Context.MODE_PRIVATE);
						// A missing userid reads as 0, so only records with user id 0 would match.
						Long user_id = sharedPref.getLong("userid", 0);
						// These locals shadow the fields of the same names, so the branches below
						// read database copies; get_limit_payment and get_limit_bonus are called
						// with 0 and 10.
						ArrayList<Withdraw> withdraw_list = db
								.get_widthdraw_list();
						ArrayList<Bonus> bonus_in_list = db.get_bonus_in_list(user_id);
						db.get_bonus_out_list(user_id);
						ArrayList<Payment> payment_list = db.get_limit_payment(user_id, 0, 10);
						ArrayList<Bonus> bonus_list = db.get_limit_bonus(user_id, 0, 10);
						if (flag == 0) { // 提现
							for (Withdraw withdraw : withdraw_list) {
								HashMap<String, String> recordMap = new HashMap<String, String>();
								WithdrawAccount account = db
										.get_widthdraw_account_with_id(withdraw
												.getAccount_id());
								// Withdrawals whose account is not in the local table produce no
								// row.
								if(account != null){
									String name;
									// Maps the stored bank code to a display name; any code not
									// listed here gets the generic label.
									if (account.getBank().equals("abc")) {
										name = "中国农业银行";
									} else if (account.getBank().equals("boc")) {
										name = "中国银行";
									} else if (account.getBank().equals("icbc")) {
										name = "中国工商银行";
									} else if (account.getBank().equals("ccb")) {
										name = "中国建设银行";
									} else if (account.getBank().equals("cmb")) {
										name = "招商银行";
									} else {

										name = "其他银行";
									}
									// Shows the last four characters of the account number, e.g.
									// 12345678 gives 5678.
									recordMap
											.put("name", name + "  尾号"
													+ account
															.getAccount_no()
															.substring(
																	account
																			.getAccount_no()
																			.length() - 4));
									recordMap.put("date", new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.format(withdraw.getDate())
											+ "  提现到银行卡");
									recordMap.put("id",
											withdraw.getId() + "");
									recordMap.put("type", "提现到银行卡");
									// A rejected withdrawal keeps its amount unsigned while any
									// other status gets a minus: amount 100 shows 100 when
									// Rejected and -100 otherwise.
									if (withdraw.getWithdraw_status().equals(
											"Rejected")) {
										recordMap.put("amount",
												withdraw.getAmount());
									} else {
										recordMap.put("amount",
												"-" + withdraw.getAmount());
									}
									list.add(recordMap);
								}
							}

							for (Alipay_Deposit alipay : alipay_list) {
								HashMap<String, String> recordMap = new HashMap<String, String>();
								// Only the exact type "alipay" takes the first label; every other
								// type value gets the second.
								if (alipay.getType().equals("alipay")) {
									recordMap.put("name", "支付宝  账户"
											+ alipay.getAccount());
									recordMap
											.put("date",
													new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss")
															.format(alipay
																	.getDate())
															+ "  提现到支付宝");
									recordMap.put("type", "提现到支付宝");
								} else {
									recordMap.put("name", "微信  账户"
											+ alipay.getAccount());
									recordMap
											.put("date",
													new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss")
															.format(alipay
																	.getDate())
															+ "  提现到微信");
									recordMap.put("type", "提现到微信");
								}
								recordMap.put("id",
										alipay.getId() + "");
								// As with withdrawals, a Canceled deposit is shown unsigned and
								// any other status is prefixed with a minus.
								if (alipay.getDeposit_status().equals(
										"Canceled")) {
									recordMap.put("amount", alipay.getAmount());
								} else {
									recordMap.put("amount",
											"-" + alipay.getAmount());
								}
								list.add(recordMap);
							}
							ComparatorDate c = new ComparatorDate();
							// Withdrawal and deposit rows are mixed in one list, so they are
							// sorted together here; the other flags keep the order they were added
							// in.
							Collections.sort(list, c);
							// The key array and view id array pair by position (name to textView1,
							// date to textView3, and so on), so both must keep the same order.
							SimpleAdapter adapter = new SimpleRecordAdapter(
									activity, list,
									R.layout.custom_record_total_view, new String[] {
											"name", "date", "id", "type", "amount" }, new int[] {
											R.id.textView1, R.id.textView3,R.id.id, R.id.type, R.id.tv_amount });
							listView.setAdapter(adapter);
						}
						if (flag == 1) { // 分红
							// Walks the bonuses from last to first; a bonus whose sender and
							// receiver are both the user gives two rows, the sent one first.
							for (int i = bonus_list.size() - 1; i >= 0; i--) {
								// Bonuses whose seed is not stored locally are skipped.
								if (db.get_seed_with_id(bonus_list.get(i)
										.getSeed_id()) != null) {
									if (bonus_list.get(i).getSender_id() == user_id) {
										HashMap<String, String> recordMap = new HashMap<String, String>();
										recordMap.put(
												"name",
												db.get_seedname_with_id(bonus_list
														.get(i).getSeed_id()));
										recordMap.put(
												"date",
												new SimpleDateFormat(
														"yyyy-MM-dd HH:mm:ss")
														.format(bonus_list.get(
																i).getDate())
														+ "  发分红");
										// In this branch the id column holds the seed id, whereas
										// the withdrawal and payment rows use the record's own id.
										recordMap.put("id",bonus_list.get(i).getSeed_id()+"");
										recordMap.put("type", "发分红");
										recordMap.put(
												"amount",
												"-"
														+ bonus_list.get(i)
																.getAmount());
										list.add(recordMap);
									}
									if (bonus_list.get(i).getReceiver_id() == user_id) {
										HashMap<String, String> recordMap = new HashMap<String, String>();
										recordMap.put(
												"name",
												db.get_seedname_with_id(bonus_list
														.get(i).getSeed_id()));
										recordMap.put(
												"date",
												new SimpleDateFormat(
														"yyyy-MM-dd HH:mm:ss")
														.format(bonus_list.get(
																i).getDate())
														+ "  收分红");
										recordMap.put("id",bonus_list.get(i).getSeed_id()+"");
										recordMap.put("type", "收分红");
										recordMap.put(
												"amount",
												"+"
														+ bonus_list.get(i)
																.getAmount());
										list.add(recordMap);
									}
								}
							}
							SimpleAdapter adapter = new SimpleRecordAdapter(
									activity, list,
									R.layout.custom_record_total_view, new String[] {
											"name", "date", "id", "type", "amount" }, new int[] {
											R.id.textView1, R.id.textView3,R.id.id, R.id.type, R.id.tv_amount });
							listView.setAdapter(adapter);
						}
						if (flag == 2) { // 支付
							for (Payment payment : payment_list) {
								HashMap<String, String> recordMap = new HashMap<String, String>();
								Seed seed = db.get_seed_with_id(payment
										.getSeed_id());
								// Payments whose seed is not stored locally are left out, as
								// bonuses are above.
								if (seed == null) {
									continue;
								}
								recordMap.put("name", seed.getName());
								// The date text ends with the payment type's name from
								// PaymentTypeEnum instead of a fixed label.
								recordMap.put(
										"date",
										new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(payment.getDate())
												+ "  "
												+ PaymentTypeEnum
														.getName(payment
																.getPaymentType()));
								// The amount shown is the seed's price with a minus sign, not a
								// value taken from the payment.
								recordMap.put("amount", "-" + seed.getPrice());
								recordMap.put("id",payment.getId()+"");
								recordMap.put("type", "支付");
								list.add(recordMap);
							}
							SimpleAdapter adapter = new SimpleRecordAdapter(
									activity, list,
									R.layout.custom_record_total_view, new String[] {
											"name", "date", "id", "type", "amount" }, new int[] {
											R.id.textView1, R.id.textView3,R.id.id, R.id.type, R.id.tv_amount });
							listView.setAdapter(adapter);
						}
						if (flag == 3) { // 我的分红
							for (Bonus bonus : bonus_in_list) {
								if(db.get_seed_with_id(bonus.getSeed_id()) != null){
									HashMap<String, String> recordMap = new HashMap<String, String>();
									recordMap.put("name",
											db.get_seedname_with_id(bonus.getSeed_id()));
									// seed_id is kept in each row so SimplePelronexAdapter can bind
									// it to R.id.seed_id.
									recordMap.put("seed_id",
											bonus.getSeed_id() + "");
									recordMap.put("amount",
											"+" + bonus.getAmount());
									list.add(recordMap);
								}
							}
							// This view uses a different adapter and layout with only name,
							// seed_id and amount, so no date or type is shown.
							SimpleAdapter adapter = new SimplePelronexAdapter(activity,
									list, R.layout.custom_own_pelronex_view, new String[] {
											"name", "seed_id", "amount" }, new int[] {
											R.id.name, R.id.seed_id, R.id.amount });
							listView.setAdapter(adapter);
						}
						// Closing here, after every flag branch, releases the handle opened on the
						// worker thread.
						db.close();
					}
				});
			}
			else{
				// Reached for any status other than "1", including a response that did not parse,
				// and shows the sync-failure toast.
				activity.runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			try {
				// Blocks this worker thread for one second after the UI work is posted; it does
				// not delay the posted runnable, and an interrupt is only printed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		else{
			// A null feed means there is no response to read, so only the connection-error toast
			// is shown and the database is not opened.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
