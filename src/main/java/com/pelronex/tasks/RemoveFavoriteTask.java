/*
 * Removes a seed from the user's favorites on the server, then updates the like button and the
 * local database. run() blocks on the network and then sleeps, so it runs on a worker thread and
 * posts all UI work through runOnUiThread. On status 1, the button is relabeled and rewired so the
 * next click starts an AddFavoriteTask on a new thread. The seed's favorite row is then deleted
 * locally.
 */
package com.pelronex.tasks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class RemoveFavoriteTask implements Runnable {
	private Activity activity;
	private String user_account; 
	private String seed_id;
	private Button ib_like_seed;
	
	public RemoveFavoriteTask(Activity a, String ua, String sid, Button ib) {
		activity = a;
		user_account = ua;
		seed_id = sid;
		ib_like_seed = ib;
		
		
	}
	
	@Override
	public void run() {
		
		
		try {
			RestClient.connect_add_favorite(URL_UTIL.serverUrl()
					+ "remove_favorite", user_account, seed_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		// The reply is read straight from the static RestClient.feed after the connect call, even
		// when that call threw.
		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);

			String code = "";
			JSONObject json;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e2) {

				e2.printStackTrace();
			}

			// A parse failure leaves code empty, so it is treated like any status other than 1 and
			// shows the failure toast.
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Options options = new BitmapFactory.Options();
						options.inMutable = true;
						
						ib_like_seed
						.setText("收  藏");
						
						ib_like_seed.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								SharedPreferences sharedPref = activity
										.getSharedPreferences("mypref",
												Context.MODE_PRIVATE);
								// The account is re-read from preferences at click time rather
								// than reusing the one this task was built with.
								String user_account = sharedPref.getString("username", "");
								try {

									AddFavoriteTask addTask = new AddFavoriteTask(
											activity, user_account, seed_id,
											ib_like_seed, 0);
									Thread t2 = new Thread(addTask);
									t2.start();
								} catch (Exception e) {
									Log.e("SubmitCodeActivity", e.toString());
								}
							}
						});
						
						// The local delete runs on the UI thread after the button is rewired.
						// seed_id must parse as a long.
						DatabaseImp db = new DatabaseImp(activity);
						db.open();
						db.removeFavoriteBySeedId(Long.parseLong(
								seed_id));
						db.close();
						Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "取消失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			try {
				// This sleeps the worker thread for one second after posting the result; it does
				// not delay the posted UI work.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

		} else {
			// 网络异常
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
			
		}

	}
}
