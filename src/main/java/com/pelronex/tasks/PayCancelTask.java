/*
 * Cancels a pending payment on the server and, on success, updates the local record and returns to
 * the main screen. onPreExecute shows a non-cancelable dialog, and doInBackground posts pay_id
 * with the credentials to pay_cancel. onPostExecute then reads the status from the JSON reply on
 * the UI thread, with a null or unparseable reply treated as a network error.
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

public class PayCancelTask extends AsyncTask<String, Void, String> {
	private String username;
	private String password;
	private String pay_id;
	private ProgressDialog pd;
	private Activity activity;
	private View v;

	public PayCancelTask(Activity activity, String username, String password,
			String pay_id, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.pay_id = pay_id;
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
		// 修改progress dialog标题分隔线的颜色
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(
					R.color.theme));
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			RestClient.pay_cancel(URL_UTIL.serverUrl() + "pay_cancel", pay_id,
					username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feedAfterAPause();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {// 当status为1时跳转到主页面
			Log.i("PostExecute: ", result);
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
				Log.i("status", "code:"+code);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// Only status 1 touches the database. updateAlipayStatus takes pay_id parsed as a
			// long, so a non-numeric id throws NumberFormatException here after the server has
			// already reported success.
			if (code.equals("1")) {
				Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.updateAlipayStatus(Long.parseLong(pay_id));// 取消支付宝充值本地数据库按pId修改status
				db.close();
				Intent intent_start = new Intent(activity, MainActivity.class);
				intent_start.putExtra("CURRENT_TAB", "0");
				activity.startActivity(intent_start);
				activity.finish();
			} else if (code.equals("0")) {
				Toast.makeText(activity, "取消失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
