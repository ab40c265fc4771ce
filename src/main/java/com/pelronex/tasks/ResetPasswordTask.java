/*
 * Resets a password with a verification code. onPreExecute shows the dialog, doInBackground sends
 * the request and returns RestClient.feed, and onPostExecute dismisses the dialog before reading
 * "status". Status 1 opens LoginActivity and closes this screen, 2 reports an expired code, any
 * other value reports a failure, and a null result reports a network error.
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
import com.pelronex.main.LoginActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码: 用短信验证码重设密码, 成功后回到登录页
 */
public class ResetPasswordTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String code;
	private View v;
	private ProgressDialog pd;

	public ResetPasswordTask(Activity activity, String username, String password, String code, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.code = code;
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
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			RestClient.connect_reset_password(URL_UTIL.serverUrl() + "reset_password", username, password, code);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pd != null) {
			pd.dismiss();
		}
		if (result != null) {
			// Empty when the body is not JSON or has no "status"; that case lands in the generic
			// failure branch, not the network-error one.
			String status = "";
			try {
				status = new JSONObject(result).getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status.equals("1")) {
				Toast.makeText(activity, "密码已重置，请重新登录", Toast.LENGTH_SHORT).show();
				// Calling finish() after starting the login screen takes this screen off the back
				// stack.
				activity.startActivity(new Intent(activity, LoginActivity.class));
				activity.finish();
			} else if (status.equals("2")) {
				Toast.makeText(activity, "验证码失效", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "重置密码失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
