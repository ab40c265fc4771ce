/*
 * Meant to run on a worker thread rather than as an AsyncTask, so every UI effect is posted
 * through runOnUiThread. It fetches the list with the user's credentials, reads "status" from
 * RestClient.feed, and converts each element of "invitation_register_list". Only when every
 * element converts does it replace the local table and ask the activity to redraw. A status other
 * than 1 shows a sync-failure toast, and a null feed shows a connection-error toast.
 */
package com.pelronex.tasks;

import android.util.Log;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.InvitationRegister;
import com.pelronex.tabs.OwnCommericalActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the merchant invitation codes of the user, stores them locally and shows them again.
 */
public class SyncInvitationRegisterTask implements Runnable {
	private ArrayList<InvitationRegister> invitation_register_list = new ArrayList<InvitationRegister>();
	private OwnCommericalActivity activity;
	private String username;
	private String password;

	public SyncInvitationRegisterTask(OwnCommericalActivity activity,
			String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		// Set when any element fails to convert; in that case the existing local rows are kept,
		// and no toast or refresh follows.
		boolean exception = false;
		try {
			RestClient.connect_sync_invitation_register_list(URL_UTIL.serverUrl()
					+ "sync_invitation_register_list", username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		String result = RestClient.feed;

		if (result != null) {
			String submit_status = "";
			// Stays null if parsing fails, but then submit_status is empty, so the branch that
			// uses data_feed is never entered.
			JSONObject data_feed = null;
			try {
				data_feed = new JSONObject(result);
				submit_status = data_feed.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (submit_status.equals("1")) {
				try {
					JSONArray list_j = data_feed.getJSONArray("invitation_register_list");
					for (int i = 0; i < list_j.length(); i++) {
						invitation_register_list.add(InvitationRegister
								.convertFromJSONInvitationRegister(list_j.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
				if (!exception) {
					DatabaseImp db = new DatabaseImp(activity);
					db.open();
					// Clearing first makes the saved list an exact replacement of the server's
					// list, not a merge with older rows.
					db.clear_invitation_register();
					db.save_invitation_register_list(invitation_register_list);
					db.close();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.show();
						}
					});
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
