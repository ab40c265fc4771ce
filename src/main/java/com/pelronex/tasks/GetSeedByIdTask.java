/*
 * Fetches an unknown scanned seed and opens it. run calls get_seed_by_id with the credentials and,
 * on status 1, parses the seed and its bonus stage and writes both through DatabaseImp. Then, on
 * the UI thread, it starts SeedActivity and finishes the caller. Every UI step goes through
 * runOnUiThread, so run can be called off the main thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a scanned seed that is not in the local database, with its bonus stage, stores both and
 * opens the seed as the scanning screen does for a stored one. Types 01 and 02 pass the code on.
 * A seed the server refuses sends the scanner back to the home tab; other callers show a toast.
 */
public class GetSeedByIdTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	private String seedId;
	private String type;
	private String code;

	public GetSeedByIdTask(Activity activity, String username, String password,
			String seedId, String type, String code) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seedId = seedId;
		this.type = type;
		this.code = code;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_get_seed_by_id(URL_UTIL.serverUrl()
					+ "get_seed_by_id", username, password, seedId);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			String status = "";
			Seed seed = null;
			Bonus_Stage stage = null;
			try {
				JSONObject json = new JSONObject(result);
				status = json.getString("status");
				if (status.equals("1")) {
					seed = Seed.convertFromJSONSeed(json.getJSONObject("seed"));
					stage = Bonus_Stage.convertFromJSONStage(json.getJSONObject("stage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure after status 1 was read resets the status, so a reply with a bad
				// seed or stage goes to the refusal branch and nothing is stored.
				status = "";
			}

			if (status.equals("1")) {
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.create_seed_not_supported(seed);
				db.create_stage(stage);
				db.close();

				activity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(activity, SeedActivity.class);
						intent.putExtra("SEED_ID", seedId);
						// Only types 01 and 02 carry the one-time code; type must not be null
						// here.
						if (type.equals("01") || type.equals("02")) {
							intent.putExtra("code", code);
						}
						// Passes the caller's simple class name, for example
						// "MipcaActivityCapture", as ACTIVITY_FROM.
						intent.putExtra("ACTIVITY_FROM", activity.getClass().getSimpleName());
						intent.putExtra("type", type);
						activity.startActivity(intent);
						activity.finish();
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A scanner caller handles the refusal itself through refuse() and gets no
						// toast.
						if (activity instanceof MipcaActivityCapture) {
							((MipcaActivityCapture) activity).refuse();
							return;
						}
						Toast.makeText(activity, "这个二维码用不了，换一个试试？", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			// No reply at all gives 连接异常, a different message from the refusal above.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
