/*
 * Deletes a bank card as an AsyncTask. onPreExecute shows a non-cancelable progress dialog, and
 * doInBackground sends withdraw_account_delete with the card id and credentials while holding the
 * RestClient class lock. onPostExecute reads the status: on status 1 it updates the local row and
 * restarts the calling activity. Status 0 and any other reply only show a toast. The dialog is
 * closed after every branch.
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
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a bank card on the server. On status 1 the local card is marked "Deleted" and the card
 * list is opened again.
 */
public class DeleteWithdrawAccountTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private long accountId;
	private ProgressDialog pd;
	private View v;

	public DeleteWithdrawAccountTask(Activity activity, String username,
			String password, long accountId, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.accountId = accountId;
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
		// The framework title divider is found by name and tinted; the null check covers dialogs
		// without one.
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
				// The id is sent as text, so 42 becomes "42".
				RestClient.withdraw_account_delete(URL_UTIL.serverUrl()
						+ "withdraw_account_delete", accountId + "", username, password);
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
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				Toast.makeText(this.activity, "删除成功", Toast.LENGTH_SHORT).show();

				// The local row is changed only after the server confirms, so a failed delete
				// leaves the stored card untouched.
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.update_withdraw_account_with_id(this.accountId);
				db.close();

				// reopen the card list without the deleted card
				Intent intent = new Intent(activity, activity.getClass());
				// Starts a fresh instance of whatever activity launched the task, then finishes
				// the current one so back does not return to the stale list.
				activity.startActivity(intent);
				activity.finish();
			} else if (code.equals("0")) {
				Toast.makeText(this.activity, "删除失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
		}

		if (pd != null) {
			pd.dismiss();
		}
	}
}
