/*
 * Uploads a new profile image through the shared setting-update flow. The base class stores the
 * value under "profile_img" in mypref on status 1, and saved() also writes the image into the
 * local database row of the logged-in user.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

public class HeadPhotoTask extends UpdateSettingTask {

	public HeadPhotoTask(Activity activity, String username, String password, String profile_img, View v,
			ProgressDialog pd) {
		super(activity, username, password, "profile_img", profile_img, v, pd);
		title = "正在上传头像...";
	}

	@Override
	protected void call() throws Exception {
		RestClient.connect_update_profile_img(URL_UTIL.serverUrl() + "update_profile_img", username, password, value);
	}

	@Override
	protected void saved(SharedPreferences sharedPref) {
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		// The row id comes from mypref "userid", read as a long and turned into text, with 0 when
		// the key is absent.
		db.update_profile_img_by_id(String.valueOf(sharedPref.getLong("userid", 0)), value);
		db.close();
	}
}
