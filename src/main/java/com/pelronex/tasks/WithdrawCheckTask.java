/*
 * Validates a withdrawal account with the server by sending an amount and the account id, then
 * acts on the JSON status on the UI thread. Status 1 updates the local account record, opens
 * WithdrawCheckSuccessActivity and closes this screen. Status 5 updates the local attempt record,
 * reads it back, and shows the attempt count in the given TextView and in a toast. Statuses 0, 2
 * and 4 show their own toast, and anything else shows the network-error toast. A non-cancelable
 * themed progress dialog covers the whole request and is dismissed after any outcome.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.WithdrawAccountUtils;
import com.pelronex.tabs.WithdrawCheckSuccessActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCheckTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String amount;
	private Long account_id;
	private ProgressDialog pd;
	private View v;
	/**
	 * Shows the attempt count after a failed validation; it is written only in the status 5
	 * branch.
	 */
	private TextView textView;

	public WithdrawCheckTask(Activity activity, String username,
			String password, String amount, Long account_id,
			TextView textView, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.amount = amount;
		this.account_id = account_id;
		this.textView = textView;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Replaces the dialog given to the constructor, so this is the instance dismissed at the
		// end of onPostExecute.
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

		try {
			// account_id + "" turns the Long into its decimal string, or "null" if no id was
			// given. Exceptions are only logged, so the result is read either way.
			RestClient.connect_withdraw_check(URL_UTIL.serverUrl()
					+ "withdraw_account_validate", this.amount, this.account_id
					+ "", this.username, this.password);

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
			try {
				JSONObject json = new JSONObject(result);
				// A reply without status leaves code empty, which leads to the network-error
				// toast.
				code = json.getString("status");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) { // 验证成功

				Toast.makeText(this.activity, "验证成功", Toast.LENGTH_SHORT).show();

				// update the account in the account util
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// Updates the local record for this account id before the success screen opens;
				// that screen is started without extras.
				db.updateWithdrawAccountStatus(this.account_id);
				db.close();

				// start activity to show status
				Intent intent_start = new Intent(activity,
						WithdrawCheckSuccessActivity.class);
				activity.startActivity(intent_start);
				activity.finish();

			} else if (code.equals("0")) {
				Toast.makeText(this.activity, "提交失败", Toast.LENGTH_SHORT).show();
			} else if (code.equals("2")) { // 尝试到三次了

				Toast.makeText(this.activity, "该银行卡已经验证超过三次，不能再验证了",
						Toast.LENGTH_SHORT).show();

			} else if (code.equals("4")) { // 服务器还在处理中
				Toast.makeText(this.activity, "帐号信息正在处理中", Toast.LENGTH_SHORT)
						.show();

			} else if (code.equals("5")) { // 验证失败

				// Status 5 means validation failed. The attempt record is updated first and then
				// read back, so both the TextView and the toast show the stored count after the
				// update.
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.update_withdraw_account_util_num(this.account_id);
				WithdrawAccountUtils withdrawAccountUtils = db
						.get_withdraw_account_util_with_id(this.account_id);
				this.textView.setText("您共有3次验证的机会，您已验证"
						+ withdrawAccountUtils.getNum_attempt() + "次");

				// pops the toast
				if (withdrawAccountUtils.getNum_attempt() > 3) {
					Toast.makeText(this.activity, "验证失败，验证次数超过三次，该银行卡不能再验证",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							this.activity,
							"验证失败，"
									+ "该银行卡已验证"
									+ withdrawAccountUtils.getNum_attempt()
									+ "次，" + "剩余"
									+ (3 - withdrawAccountUtils.getNum_attempt())
									+ "次验证机会", Toast.LENGTH_SHORT).show();
				}

				// finally, close the database
				db.close();
			} else {
				Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
		}

		// Runs after every branch, so the progress dialog closes however the request ended.
		if (pd != null) {
			pd.dismiss();
		}
	}

}
