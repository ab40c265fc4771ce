/*
 * Sends a new nickname to the update_nickname endpoint. UpdateSettingTask drives the dialog and,
 * on status 1, stores it in mypref under "nickname" and returns to the settings screen.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

public class ResetNicknameTask extends UpdateSettingTask {

	public ResetNicknameTask(Activity activity, String username, String password, String nickname, View v,
			ProgressDialog pd) {
		super(activity, username, password, "nickname", nickname, v, pd);
	}

	@Override
	protected void call() throws Exception {
		RestClient.connect_update_nickname(URL_UTIL.serverUrl() + "update_nickname", username, password, value);
	}
}
