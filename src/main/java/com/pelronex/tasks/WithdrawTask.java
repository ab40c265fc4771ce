/*
 * Requests a withdrawal of amount_num to the account account_id, confirmed with code. The progress
 * dialog shown in onPreExecute is dismissed at the end of onPostExecute on every path. On status 1
 * the server's withdraw_id, when nonzero, is stored as a local Withdraw, and
 * WithdrawSuccessActivity opens with the account id. Statuses 0, 2 and 3 each get their own toast,
 * and any other status or a null result is shown as a network error.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Withdraw;
import com.pelronex.tabs.WithdrawSuccessActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a withdrawal to a bank card with the SMS code. On status 1 it records a Pending withdraw
 * locally and opens the success screen.
 */
public class WithdrawTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String amount_num;
	/**
	 * Sent to the server as text through string concatenation, and also put into the success
	 * screen's intent.
	 */
	private Long account_id;
	private String code;
	private ProgressDialog pd;
	private View v;

	public WithdrawTask(Activity activity, String username, String password,
			String amount_num, Long account_id, String code, View v,
			ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.amount_num = amount_num;
		this.account_id = account_id;
		this.code = code;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pd = new ProgressDialog(this.v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(
					R.color.theme));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// 其他任务的线程也在用 RestClient.feed: 请求和读取结果放在同一把锁里
		synchronized (RestClient.class) {
			try {
				RestClient.withdraw_submit(URL_UTIL.serverUrl() + "withdraw_submit",
						amount_num, account_id + "", username, password, code);
			} catch (Exception e) {
				Log.i("doInBackground: ", e.toString());
			}
			result = RestClient.feed;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			// Zero means no id was read: getLong throws when "withdraw_id" is missing or not a
			// number. For example, {"status":"1"} gives code "1" and id 0, so the success screen
			// still opens but no local record is made.
			Long withdraw_id = (long) 0;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				// Read after "status", so a reply that has a status but no withdraw_id still keeps
				// its code.
				withdraw_id = json.getLong("withdraw_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				Toast.makeText(this.activity, "提交成功", Toast.LENGTH_SHORT).show();

				if (withdraw_id != 0) {
					DatabaseImp db = new DatabaseImp(activity);
					db.open();
					// The local record takes the device's current time and the amount string
					// exactly as the user entered it.
					db.create_withdraw(new Withdraw(withdraw_id, this.account_id,
							this.amount_num, new Date(), "Pending"));
					db.close();
				}

				Intent intent = new Intent(activity, WithdrawSuccessActivity.class);
				intent.putExtra("account_id", this.account_id);
				activity.startActivity(intent);
				activity.finish();
			} else if (code.equals("0")) {
				Toast.makeText(this.activity, "提交失败", Toast.LENGTH_SHORT).show();
			} else if (code.equals("2")) {
				Toast.makeText(this.activity, "验证码错误", Toast.LENGTH_SHORT).show();
			} else if (code.equals("3")) {
				Toast.makeText(this.activity, "余额不足", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
		}

		// Reached on every branch, including after finish() on the success path, so the dialog
		// never stays on screen.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
