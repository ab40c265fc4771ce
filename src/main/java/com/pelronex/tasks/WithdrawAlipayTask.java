/*
 * Submits a withdrawal with a verification code, where the type field selects Alipay or WeChat. On
 * status 1 it records the withdrawal locally as "Pending", stores the account for the person,
 * opens the result screen and finishes the current activity. onPreExecute shows a non-cancelable
 * themed progress dialog, and doInBackground posts the request on a worker thread. onPostExecute
 * parses the JSON status on the UI thread and maps the other codes to toasts. The local database
 * is opened and closed inside the success branch only.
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
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAlipayTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String withdraw_amount;
	private String withdraw_account;
	private String type;
	private String person_id;
	private ProgressDialog pd;
	private View v;
	/**
	 * Holds the verification code sent with the request. onPostExecute declares its own local code
	 * for the server status, which hides this field there.
	 */
	private String code;

	public WithdrawAlipayTask(Activity activity, String username,
			String password, String person_id, String withdraw_amount,
			String withdraw_account, String type, String code, View v,
			ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.withdraw_amount = withdraw_amount;
		this.withdraw_account = withdraw_account;
		this.type = type;
		this.code = code;
		this.person_id = person_id;
		this.v = v;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is built on the passed view's context with PDTheme. setCancelable(false)
		// stops the user from dismissing it while the request runs.
		pd = new ProgressDialog(this.v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// Get the color of the divider from the theme and apply to the
		// dialog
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

		// An exception from the submit is only logged, so the result is still read from
		// RestClient.feedAfterAPause().
		try {
			RestClient.withdraw_submit_alipay(URL_UTIL.serverUrl()
					+ "withdraw_submit_pay", withdraw_amount, username,
					password, withdraw_account, type, code);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feedAfterAPause();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			// pay_id stays 0 when the pay_id key is missing or unparsable. That skips the database
			// write below but still shows success and opens the result screen. If status itself is
			// missing, code stays empty and the network-error toast appears.
			Long pay_id = (long) 0;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				pay_id = json.getLong("pay_id");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				// status == 1 submit success
				Toast.makeText(this.activity, "提交成功", Toast.LENGTH_SHORT).show();

				// Update DB
				if (pay_id != null && pay_id != 0) {
					// The withdrawal is saved with the current time and the status "Pending".
					DatabaseImp db = new DatabaseImp(activity);
					db.open();
					db.create_alipay(new Alipay_Deposit(pay_id, this.username,
							this.withdraw_amount, this.type,
							this.withdraw_account, new Date(), "Pending"));

					// remember the withdraw account for this person
					if (this.type.equals("alipay")) {
						// Any type other than exactly "alipay" takes the else branch and is saved
						// as the WeChat account. person_id must be numeric, or Long.parseLong
						// throws NumberFormatException.
						db.updatePersonAlipayAccount(this.withdraw_account,
								Long.parseLong(this.person_id));
					} else {
						db.updatePersonWechatAccount(this.withdraw_account,
								Long.parseLong(this.person_id));
					}
					db.close();
				}

				// start activity to show status
				Intent intent = new Intent(activity,
						WithdrawResultActivity.class);
				// Passes the account, amount and withdrawal type to WithdrawResultActivity, with
				// "type" fixed to "withdraw". finish() then takes this screen off the back stack.
				intent.putExtra("account_id", this.withdraw_account);
				intent.putExtra("withdraw_amount", this.withdraw_amount);
				intent.putExtra("withdraw_type", this.type);
				intent.putExtra("type", "withdraw");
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

		// Runs after every outcome, so the dialog shown in onPreExecute is always dismissed.
		if (pd != null) {
			pd.dismiss();
		}
	}

}
