/*
 * Changes the payment password on the server off the UI thread. onPreExecute shows a cancelable
 * progress dialog, doInBackground sends the new pay password with the verification code and
 * returns the reply text, and onPostExecute reads an integer status. Status 1 saves the password
 * in preferences, closes dialog d and moves on; 2 reports an invalid code; anything else reports
 * failure.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.WXPayEntryActivity;
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasscodeTask extends AsyncTask<String, Void, String> {
	private String username;
	private String password;
	private String pay_password;
	private String et_code;
	private ProgressDialog pd;
	private View v;
	private Activity activity;
	private Dialog d;
	private String pay_activity_from;
	private String seed_id;
	private String from;
	private String activity_from;
	private String flag;
	private String type;
	private String captial_id;
	private String captial_type;
	private String captial_money;
	private String captial_date;
	private String t_code;
	private String tab;
	private String favorite_activity_from;
	private String log;
	private String role;

	/**
	 * Every string used in the paySeed branch must be non-null there, because onPostExecute calls
	 * equals on it without a null check; d is the dialog closed on success.
	 */
	public UpdatePasscodeTask(Activity activity, String username, String password,
			String pay_password, String et_code, String seed_id, String activity_from,
			String pay_activity_from, String from, String tab, String flag,
			String type, String t_code, String favorite_activity_from, String captial_id,
			String captial_type, String captial_money, String captial_date, String log,
			String role, View v, ProgressDialog pd,
			Dialog d) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.pay_password = pay_password;
		this.et_code = et_code;
		this.activity_from = activity_from;
		this.pay_activity_from = pay_activity_from;
		this.from = from;
		this.tab = tab;
		this.flag = flag;
		this.type = type;
		this.t_code = t_code;
		this.favorite_activity_from = favorite_activity_from;
		this.captial_id = captial_id;
		this.captial_type = captial_type;
		this.captial_money = captial_money;
		this.captial_date = captial_date;
		this.seed_id = seed_id;
		this.log = log;
		this.role = role;
		this.v = v;
		this.pd = pd;
		this.d = d;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在更新密码...");
		pd.setMessage("请稍候.");
		// Cancelable, so the user may dismiss the dialog; the request keeps running and
		// onPostExecute still acts on its reply.
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(
					(R.color.theme)));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_passcode(URL_UTIL.serverUrl()
					+ "update_passcode", username, password, pay_password,
					et_code);
		} catch (Exception ex) {
			Log.i("doInBackground: ", ex.toString());
		}
		return RestClient.feedAfterAPause();
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json = null;
			// -1 stays when the body is not JSON or lacks an integer status, which lands in the
			// generic failure toast.
			int code = -1;
			try {
				json = new JSONObject(result);
				code = json.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code == 1) {
				SharedPreferences sharedPref = activity.getSharedPreferences(
						"mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				// Stored under key passcode in the private preference file mypref; commit writes
				// synchronously before navigation starts.
				editor.putString("passcode", pay_password);
				editor.commit();
				d.dismiss();
				Toast.makeText(activity, "修改支付密码成功", Toast.LENGTH_SHORT).show();
				// "paySeed" opens WXPayEntryActivity with the pending payment's extras; any other
				// value opens SetActivity, and both finish this activity.
				if (from.equals("paySeed")) {
					Intent intent = new Intent(activity, WXPayEntryActivity.class);
					intent.putExtra("SEED_ID", seed_id);
					intent.putExtra("pay_activity_from", pay_activity_from);
					intent.putExtra("ACTIVITY_FROM", activity_from);
					// Each extra is skipped only when empty, not when null.
					if(!tab.equals(""))
						intent.putExtra("tab", tab);
					if(!flag.equals(""))
    					intent.putExtra("flag", flag);
    				if(!type.equals(""))
    					intent.putExtra("type", type);
    				if(!captial_id.equals(""))
    					intent.putExtra("captial_id", captial_id);
    				if(!captial_type.equals(""))
    					intent.putExtra("captial_type", captial_type);
    				if(!captial_money.equals(""))
    					intent.putExtra("captial_money", captial_money);
    				if(!captial_date.equals(""))
    					intent.putExtra("captial_date", captial_date);
    				if(!t_code.equals(""))
    					intent.putExtra("code", t_code);
    				if(!favorite_activity_from.equals(""))
    					intent.putExtra("favorite_activity_from", favorite_activity_from);
    				// flag is put a second time under the same key with the same value, which
    				// leaves the intent unchanged.
    				if(!flag.equals(""))
    					intent.putExtra("flag", flag);
    				if(!log.equals(""))
    					intent.putExtra("log", log);
    				if(!role.equals(""))
    					intent.putExtra("role", role);
					activity.startActivity(intent);
					activity.finish();
				} else{
					Intent intent_start = new Intent(activity, SetActivity.class);
            		activity.startActivity(intent_start);
					activity.finish();
				}
			} else if (code == 2) {
				Toast.makeText(activity, "验证码无效", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "支付密码更新失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}
		// Dismissed on every path, including after finish() above.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
