/*
 * Loads one user's head photo for a list row. run requests get_profile_img for the user id under
 * the RestClient class lock, then stores the Base64 text through DatabaseImp and decodes it into a
 * Bitmap. Finally it sets the Bitmap on the given ImageView from the UI thread. A reply without a
 * usable photo changes nothing.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches another user's head photo by user id and shows it on the row's ImageView; the photo is
 * kept in the local user table.
 */
public class GetProfileImgTask implements Runnable {
	private Activity activity;
	private String user_id;
	private ImageView imageView;

	public GetProfileImgTask(Activity activity, String user_id, ImageView imageView) {
		this.activity = activity;
		this.user_id = user_id;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		String result;
		// every row starts its own thread: the call and its feed are read together
		synchronized (RestClient.class) {
			try {
				RestClient.connect_get_profile_img(URL_UTIL.serverUrl() + "get_profile_img", user_id);
			} catch (Exception e) {
				Log.i("doInBackground: ", e.toString());
			}
			result = RestClient.feed;
		}
		if (result != null) {
			String code = "";
			String profile_img = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				profile_img = json.getString("profile_img");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Needs status 1 and a photo that is neither empty nor the text "null". If the
			// profile_img key is absent, the value stays empty, so a bad reply changes neither the
			// database nor the view.
			if (code.equals("1") && !profile_img.equals("") && !profile_img.equals("null")) {
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.update_profile_img_by_id(user_id, profile_img);
				db.close();
				byte[] bitmapArray = Base64.decode(profile_img, Base64.DEFAULT);
				final Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				// Only the setImageBitmap call is posted to the UI thread; the database write and
				// the decoding stay on the thread that runs this task.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						imageView.setImageBitmap(b);
					}
				});
			}
		}
	}
}
