/*
 * Cancels a withdrawal on the server by its id. When the reply status is 1, it updates that
 * withdrawal's local record, returns to MainActivity on tab "0" and finishes the current screen.
 * onPreExecute shows a non-cancelable themed progress dialog, and doInBackground sends the id and
 * credentials on a worker thread. onPostExecute parses the JSON status on the UI thread. Status 0,
 * any other status and unparsable replies only show a toast.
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
import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCancelTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String withdraw_id;
	private ProgressDialog pd;
	private View v;

	public WithdrawCancelTask(Activity activity, String username,
			String password, String withdraw_id, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.withdraw_id = withdraw_id;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Replaces the dialog passed to the constructor; the one shown here is the one
		// onPostExecute dismisses.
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

		// An exception from the cancel call is only logged, and the result is read from
		// RestClient.feedAfterAPause() either way.
		try {
			RestClient.withdraw_cancel(URL_UTIL.serverUrl()
					+ "withdraw_cancel", withdraw_id, username, password);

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
				// If the reply has no status, code stays empty and the network-error toast is
				// shown.
				code = json.getString("status");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				// status == 1 cancel success
				Toast.makeText(this.activity, "取消成功", Toast.LENGTH_SHORT).show();

				// update withdraw in DB
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// withdraw_id must be a numeric string, or Long.parseLong throws
				// NumberFormatException.
				db.updateWithdrawStatus(Long.parseLong(this.withdraw_id));
				db.close();

				// return to the main activity
				Intent intent_start = new Intent(activity, MainActivity.class);
				// The tab is passed as the string "0" under the CURRENT_TAB key, and finish()
				// removes this screen after MainActivity starts.
				intent_start.putExtra("CURRENT_TAB", "0");
				activity.startActivity(intent_start);
				activity.finish();
			} else if (code.equals("0")) {
				Toast.makeText(this.activity, "取消失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
		}

		// Runs for every outcome, so the dialog from onPreExecute always closes.
		if (pd != null) {
			pd.dismiss();
		}
	}

}
