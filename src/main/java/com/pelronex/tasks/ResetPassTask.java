package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassTask extends AsyncTask<String, Void, String> {
	private String username;
	private String password;
	private String new_password;
	private ProgressDialog pd;
	private View v;
	private Activity activity;

	public ResetPassTask(Activity activity, String username, String password, String new_password, View v,
			ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.new_password = new_password;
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
		int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor((R.color.theme)));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_update_password(URL_UTIL.serverUrl() + "update_password", username, password,
					new_password);
		} catch (Exception ex) {
			Log.i("doInBackground: ", ex.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			try {
				code = new JSONObject(result).getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("password", new_password);
				editor.commit();
				Toast.makeText(activity, "修改密码成功", Toast.LENGTH_SHORT).show();
				Intent intent_start = new Intent(activity, SetActivity.class);
				activity.startActivity(intent_start);
				activity.finish();
			} else {
				Toast.makeText(activity, "修改密码失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
