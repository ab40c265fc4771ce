/*
 * Submits the user's promoter application with name, id card, phone and address. The dialog is
 * created in onPreExecute, the request runs in doInBackground, and its reply is taken from
 * RestClient.feed. On status 1 onPostExecute updates the local person record for person_id, opens
 * InvitationRegisterActivity and finishes this screen. Status 0 shows a failure toast, and
 * anything else shows a network error.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.tabs.InvitationRegisterActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the promoter application; on success the stored person is marked "Pending".
 */
public class PersonCommercialRegisterTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String name;
	private String id_card;
	private String phone;
	private String address;
	private String person_id;
	private View v;
	private ProgressDialog pd;

	public PersonCommercialRegisterTask(Activity activity, String username, String password,
			String name, String id_card, String phone, String address, String person_id,
			View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.name = name;
		this.id_card = id_card;
		this.phone = phone;
		this.address = address;
		this.person_id = person_id;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Replaces any dialog passed to the constructor; it cannot be cancelled, so the user waits
		// until onPostExecute dismisses it.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_person_register(URL_UTIL.serverUrl()
					+ "person_register", username, password, name, id_card, phone, address);
		} catch (Exception ex) {
			Log.i("doInBackground: ", ex.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		// Dismissed before the result is examined, so the dialog is gone even on the branch that
		// finishes the activity.
		if (pd != null) {
			pd.dismiss();
		}
		// Declared outside the null check, so a null result and an unparsable body both reach the
		// final else with an empty code.
		String code = "";
		if (result != null) {
			Log.i("PostExecute: ", result);
			try {
				code = new JSONObject(result).getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (code.equals("1")) {
			DatabaseImp db = new DatabaseImp(activity);
			db.open();
			// person_id must parse as a long, otherwise parseLong throws NumberFormatException
			// here on the UI thread.
			db.updatePersonStatus(Long.parseLong(person_id));
			db.close();
			Toast.makeText(activity, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(activity, InvitationRegisterActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} else if (code.equals("0")) {
			Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
