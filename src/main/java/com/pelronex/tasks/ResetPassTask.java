/*
 * Changes the password of a logged-in user: the current credentials authenticate the request, and
 * value carries the new password. On success the new password is saved under "password" in mypref,
 * with password-specific toast texts.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

public class ResetPassTask extends UpdateSettingTask {

	public ResetPassTask(Activity activity, String username, String password, String new_password, View v,
			ProgressDialog pd) {
		super(activity, username, password, "password", new_password, v, pd);
		done = "修改密码成功";
		failed = "修改密码失败";
	}

	@Override
	protected void call() throws Exception {
		RestClient.connect_update_password(URL_UTIL.serverUrl() + "update_password", username, password, value);
	}
}
