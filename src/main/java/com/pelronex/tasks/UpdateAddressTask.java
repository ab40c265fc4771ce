/*
 * Sends a new address to the server off the UI thread and, on success, stores it locally and moves
 * to the next screen. onPreExecute shows a blocking progress dialog, doInBackground posts the
 * request and returns the reply text, and onPostExecute parses its status, updates the person row
 * and routes by pay_activity_from. The remaining string fields are passed on as intent extras.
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
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddressTask extends AsyncTask<String, Void, String> {
	private String username;
	private String password;
	private ProgressDialog pd;
	private View v;
	private Activity activity;
	private String address;
	private String person_id;
	private String pay_activity_from;
	private String seed_id;
	private String activity_from;
	private String t_code;
	private String flag;
	private String type;
	private String favorite_activity_from;
	private String captial_id;
	private String captial_type;
	private String captial_money;
	private String captial_date;
	private String log;
	private String role;
	private String tab;

	/**
	 * The pd argument is replaced in onPreExecute, and v supplies the context for that dialog;
	 * pay_activity_from must be non-null, since onPostExecute calls equals on it.
	 */
	public UpdateAddressTask(Activity activity, String username, String password,String address,
			String person_id,String pay_activity_from, String seed_id, String activity_from, String tab,String flag, String type,
			String t_code, String favorite_activity_from, String captial_id,String captial_type, String captial_money, String captial_date,
			String log, String role, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.address = address;
		this.person_id = person_id;
        this.pay_activity_from = pay_activity_from;
        this.seed_id = seed_id;
        this.activity_from = activity_from;
        this.tab = tab;
		this.flag = flag;
		this.type = type;
		this.t_code = t_code;
		this.favorite_activity_from = favorite_activity_from;
		this.captial_id = captial_id;
		this.captial_type = captial_type;
		this.captial_money = captial_money;
		this.captial_date = captial_date;
		this.log = log;
		this.role = role;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// Looks up the platform title divider by name and tints it with the theme colour; when no
		// such view is found the dialog is left as is.
		int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = pd.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(activity.getResources().getColor((R.color.theme)));
        }
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_update_address(URL_UTIL.serverUrl()
					+ "update_address", username, password,address);
		} catch (Exception ex) {
			Log.i("doInBackground: ", ex.toString());
		}
		// Returns whatever RestClient.feedAfterAPause yields, even after the request threw, so
		// onPostExecute decides the outcome from the text alone.
		return RestClient.feedAfterAPause();
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json = null;
			// Starts empty so an unparsable body falls through to the network-error toast, same as
			// a status other than 0 or 1.
			String code = "";
			try {
				json = new JSONObject(result);
				code = json.getString("status");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")){
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// person_id must be a decimal long; Long.parseLong throws NumberFormatException
				// otherwise, here on the UI thread.
				db.updatePersonAddress(address,Long.parseLong(person_id));
				db.close();
				Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
				// "saoma" opens the scanner, "seed" opens SeedActivity and any other value opens
				// SetActivity; each branch finishes this activity.
				if (pay_activity_from.equals("saoma")){
					Intent intent = new Intent(activity, MipcaActivityCapture.class);
            		intent.putExtra("SEED_ID", seed_id);
            		intent.putExtra("type", type);
            		intent.putExtra("ACTIVITY_FROM", activity_from);
            		intent.putExtra("log", log);
            		intent.putExtra("role", role);
            		// Optional extras are added only when non-null and non-empty, so empty values
            		// never appear as keys.
            		if(t_code!=null&&!t_code.equals(""))
            			intent.putExtra("code", t_code);
            		if(flag!=null&&!flag.equals(""))
            			intent.putExtra("flag", flag);
            		activity.startActivity(intent);
					activity.finish();
				}
				else if(pay_activity_from.equals("seed")){
					Intent intent = new Intent(activity, SeedActivity.class);
            		intent.putExtra("SEED_ID", seed_id);
            		intent.putExtra("type", type);
            		intent.putExtra("ACTIVITY_FROM", activity_from);
            		if(captial_id!=null&&!captial_id.equals(""))
            			intent.putExtra("captial_id", captial_id);
            		if(captial_type!=null&&!captial_type.equals(""))
            			intent.putExtra("captial_type", captial_type);
            		if(captial_money!=null&&!captial_money.equals(""))
            			intent.putExtra("captial_money", captial_money);
            		if(captial_date!=null&&!captial_date.equals(""))
            			intent.putExtra("captial_date", captial_date);
            		if(t_code!=null&&!t_code.equals(""))
            			intent.putExtra("code", t_code);
            		if(favorite_activity_from!=null&&!favorite_activity_from.equals(""))
            			intent.putExtra("favorite_activity_from", favorite_activity_from);
            		if(flag!=null&&!flag.equals(""))
            			intent.putExtra("flag", flag);
            		activity.startActivity(intent);
					activity.finish();
				}
				else{
					Intent intent_start = new Intent(activity, SetActivity.class);
            		activity.startActivity(intent_start);
					activity.finish();
				}
			} else if (code.equals("0")) {
				Toast.makeText(activity, "修改失败",
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "网络异常",
					Toast.LENGTH_SHORT).show();
		}
		// Dismissed on every path, including after finish() above.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
