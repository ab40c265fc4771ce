/*
 * Runs the settings page's update check as an AsyncTask. onPreExecute shows a cancelable progress
 * dialog, and doInBackground sends the installed version to android_version and takes the reply
 * from RestClient.feed under the class lock. onPostExecute closes the dialog and turns the reply
 * into a download prompt or a toast. The pd passed to the constructor is replaced by the dialog
 * made in onPreExecute.
 */
package com.pelronex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页的"应用更新": 检查新版本, 有则提示下载, 无则提示已是最新
 */
public class AndroidVersionTask extends AsyncTask<String, Void, String> {
	private SetActivity activity;
	private int version;
	private ProgressDialog pd;

	public AndroidVersionTask(SetActivity activity, int version, ProgressDialog pd) {
		this.activity = activity;
		this.version = version;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(activity, R.style.PDTheme);
		pd.setTitle("正在检查更新...");
		pd.setMessage("请稍候.");
		// Cancelable, so back can close the spinner; the request still runs and onPostExecute
		// still reports its outcome.
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
	}

	@Override
	protected String doInBackground(String... url) {
		String result = null;
		// 登录后首页的其他同步也在用 RestClient.feed: 请求和读取结果放在同一把锁里
		synchronized (RestClient.class) {
			try {
				RestClient.connect_android_version(URL_UTIL.serverUrl() + "android_version", version);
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
		if (pd != null) {
			pd.dismiss();
		}
		// Null means no reply was read, and it is shown as 连接异常 rather than as a failed check.
		if (result == null) {
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// For example, with 12 installed: status 1 with version 13 prompts, status 1 with 12
			// or lower says the app is up to date, and any other status or unparsable JSON says
			// 检查更新失败.
			if (json.getString("status").equals("1") && json.getInt("version") > version) {
				final String url = json.getString("url");
				new AlertDialog.Builder(activity, R.style.PDTheme).setTitle("发现新版本")
						.setMessage("新版本 " + json.getString("version_name") + " 已发布，是否现在下载？")
						.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}).setNegativeButton(R.string.negative, null).show();
			} else if (json.getString("status").equals("1")) {
				Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
		}
	}
}
