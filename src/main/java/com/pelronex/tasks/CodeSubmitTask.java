/*
 * Submits a scanned code for a seed's dividend as an AsyncTask. onPreExecute shows a
 * non-cancelable progress dialog on the clicked view's context. doInBackground sends code_submit
 * with the credentials, seed id, role, code and type. onPostExecute maps the status from
 * RestClient.feed to a toast and, on success, to the home tab of MainActivity. The dialog is
 * closed last, after every branch, including the case with no reply.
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
import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Claims a seed's dividend with the one-time code of a scanned type 01/02 QR code. On success the
 * home tab offers to share: an invitation link (01), or the news to the inviter (02).
 */
public class CodeSubmitTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String seed_id;
	private String role;
	private String code;
	private String type;
	private String activity_from;
	private View v;
	private ProgressDialog pd;

	public CodeSubmitTask(Activity activity, String username, String password, String seed_id,
			String role, String code, String type, String activity_from, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.role = role;
		this.code = code;
		this.type = type;
		this.activity_from = activity_from;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// Looks up the framework's title divider by name and tints it with the theme colour; the
		// null check covers dialogs that have no such divider.
		int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_code_submit(URL_UTIL.serverUrl() + "code_submit",
					username, password, seed_id, role, code, type);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Stays empty when the JSON has no status, which ends in the 网络异常 branch.
			String status = "";
			try {
				JSONObject json = new JSONObject(result);
				status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (status.equals("1")) {
				Toast.makeText(activity, "分红成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(activity, MainActivity.class);
				// Opens tab "0" with the seed id. invitation is "false" only for type 02, so 01
				// and any other type give "true"; type must not be null here.
				intent.putExtra("CURRENT_TAB", "0");
				intent.putExtra("seedId", seed_id);
				intent.putExtra("invitation", type.equals("02") ? "false" : "true");
				activity.startActivity(intent);
				activity.finish();
			} else if (status.equals("0")) {
				Toast.makeText(activity, "分红失败", Toast.LENGTH_SHORT).show();
			} else if (status.equals("2")) {
				Toast.makeText(activity, "没有接受过邀请", Toast.LENGTH_SHORT).show();
			} else if (status.equals("3")) {
				Toast.makeText(activity, "商品已过期", Toast.LENGTH_SHORT).show();
			} else if (status.equals("4")) {
				Toast.makeText(activity, "二维码错误", Toast.LENGTH_SHORT).show();
			} else if (status.equals("5")) {
				Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		// Dismissed after the toast and the activity switch, so the spinner stays up until the
		// outcome is shown.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
