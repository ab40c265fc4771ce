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
import com.pelronex.db.DatabaseImp;
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadPhotoTask extends AsyncTask<String, Void, String> {
	private String username;
	private String password;
	private String profile_img;
	private ProgressDialog pd;
	private View v;
	private Activity activity;

	public HeadPhotoTask(Activity activity, String username, String password, String profile_img, View v,
			ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.profile_img = profile_img;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在上传头像...");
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
			RestClient.connect_update_profile_img(URL_UTIL.serverUrl() + "update_profile_img", username,
					password, profile_img);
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
				editor.putString("profile_img", profile_img);
				editor.commit();
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.update_profile_img_by_id(String.valueOf(sharedPref.getLong("userid", 0)), profile_img);
				db.close();
				Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
				Intent intent_start = new Intent(activity, SetActivity.class);
				activity.startActivity(intent_start);
				activity.finish();
			} else {
				Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
