/*
 * Sends an invitation to the seed seed_id for the contact in email_input and reports the server's
 * answer in a toast. onPreExecute builds and shows a non-cancelable progress dialog on the UI
 * thread. doInBackground posts the request and returns whatever RestClient.feed holds afterwards.
 * onPostExecute reads its "status" field and then dismisses the dialog. The constructor's
 * ProgressDialog argument is always replaced by the one created here.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites a contact (phone or e-mail) to a seed.
 */
public class InvitationTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String seed_id;
	private String email_input;
	private View v;
	private ProgressDialog pd;

	public InvitationTask(Activity activity, String username, String password, String seed_id,
			String email_input, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.email_input = email_input;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// The title divider is looked up by its framework name at run time; it is recolored only
		// when a view is actually found, so themes without it are left as they are.
		int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_invitation(URL_UTIL.serverUrl() + "send_invitation", username, password,
					seed_id, email_input);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Read even when the request threw; a null feed is handled as a network error in
		// onPostExecute.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Stays empty when the body is not JSON or lacks "status", which falls through to the
			// network-error toast.
			String code = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				Toast.makeText(activity, "邀请已发送", Toast.LENGTH_SHORT).show();
			} else if (code.equals("0")) {
				Toast.makeText(activity, "邀请失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
