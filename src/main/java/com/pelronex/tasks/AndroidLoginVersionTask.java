/*
 * Checks for a newer app version after login without interrupting the user. run sends the
 * installed version to android_version, reads the reply from the shared RestClient.feed, and shows
 * a download prompt only when the server reports status 1 and a higher version. No reply, or bad
 * JSON, ends the check quietly.
 */
package com.pelronex.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.example.pelronex.R;
import com.pelronex.tabs.HomeActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后检查新版本: 有更新时提示下载, 否则不打扰用户
 */
public class AndroidLoginVersionTask implements Runnable {
	private HomeActivity activity;
	private int version;

	public AndroidLoginVersionTask(HomeActivity activity, int version) {
		this.activity = activity;
		this.version = version;
	}

	@Override
	public void run() {
		String result = null;
		// 登录后首页的其他同步也在用 RestClient.feed: 请求和读取结果放在同一把锁里
		synchronized (RestClient.class) {
			try {
				RestClient.connect_android_version(URL_UTIL.serverUrl() + "android_version", version);
			} catch (Exception e) {
				Log.i("AndroidLoginVersionTask", e.toString());
			}
			result = RestClient.feed;
		}
		if (result == null) {
			return;
		}
		try {
			final JSONObject json = new JSONObject(result);
			// For example, installed 12 with server 13 prompts; server 12, or any status other
			// than 1, does nothing.
			if (json.getString("status").equals("1") && json.getInt("version") > version) {
				// The dialog is built through runOnUiThread so it appears on the UI thread
				// whatever thread runs this task. The positive button opens the returned url with
				// ACTION_VIEW; the negative button only closes the dialog.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							final String url = json.getString("url");
							new AlertDialog.Builder(activity, R.style.PDTheme).setTitle("发现新版本")
									.setMessage("新版本 " + json.getString("version_name") + " 已发布，是否现在下载？")
									.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
										}
									}).setNegativeButton(R.string.negative, null).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
