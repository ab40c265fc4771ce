/*
 * Template for changing one setting at a time. Subclasses supply the request in call(), and may
 * set title, done and failed in their constructors; they must do so before execute, because
 * onPreExecute reads title. They may also add local saving in saved(). On status 1, onPostExecute
 * writes value under key, calls saved(), shows done and restarts SetActivity; another status shows
 * failed, and a null result shows a network error.
 */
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
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页的一项修改 (昵称, 登录密码, 头像): 提交到服务器, 成功后以 key 存入 mypref 并回到设置页.
 */
public abstract class UpdateSettingTask extends AsyncTask<String, Void, String> {
	protected String username;
	protected String password;
	/**
	 * Preference key that value is stored under on success; each subclass fixes it through its
	 * super call.
	 */
	private String key;
	protected String value;
	protected String title = "正在提交...", done = "修改成功", failed = "修改失败";
	private ProgressDialog pd;
	private View v;
	protected Activity activity;

	public UpdateSettingTask(Activity activity, String username, String password, String key, String value, View v,
			ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.key = key;
		this.value = value;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built here rather than taken from the constructor, so the pd argument is always
		// replaced.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle(title);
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
			call();
		} catch (Exception ex) {
			Log.i("doInBackground: ", ex.toString());
		}
		return RestClient.feed;
	}

	/** 向服务器提交, 答复留在 RestClient.feed */
	protected abstract void call() throws Exception;

	/** 存好之后的其他保存 */
	protected void saved(SharedPreferences sharedPref) {
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Empty on malformed JSON, so that case shows the failed text rather than the
			// network-error one.
			String code = "";
			try {
				code = new JSONObject(result).getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(key, value);
				// commit() writes synchronously, so the stored value is in place before saved()
				// gets the same preferences object.
				editor.commit();
				saved(sharedPref);
				Toast.makeText(activity, done, Toast.LENGTH_SHORT).show();
				Intent intent_start = new Intent(activity, SetActivity.class);
				activity.startActivity(intent_start);
				activity.finish();
			} else {
				Toast.makeText(activity, failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
