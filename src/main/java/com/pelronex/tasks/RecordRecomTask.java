/*
 * Submits a confirmation for one record to the server's "father_confirm" endpoint in the
 * background, then reports the reply to the user. onPreExecute shows a blocking progress dialog.
 * doInBackground sends the credentials, seed id, receiver account and record id. onPostExecute
 * reads the JSON status and dismisses the dialog on every path. On status 1 it may mark the local
 * record, then always restarts MainActivity on tab "2" and finishes the calling activity.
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
import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordRecomTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String seed_id;
	private String receiver_account;
	private String record_id;
	private View v;
	private ProgressDialog pd;
	
	public RecordRecomTask(Activity a,String un, String pd_text, String sid,
			String r_a, String r_id, View myv, ProgressDialog mypd) {
		activity = a;
		username = un;
		password = pd_text;
		seed_id = sid;
		receiver_account = r_a;
		record_id = r_id;
		v = myv;
		pd = mypd;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created fresh here, so the ProgressDialog passed to the constructor is
		// replaced. It is built on the parent activity's context rather than on activity itself.
		pd = new ProgressDialog(activity.getParent(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// The platform title divider is looked up by resource name. If the theme has no such
		// divider, findViewById finds nothing and the recoloring is skipped.
		int divierId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(
					R.color.theme));
		}
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		
		try {
			RestClient.connect_record(URL_UTIL.serverUrl()+"father_confirm", username, password, seed_id,
					receiver_account, record_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		
		// A failed connect is only logged, so the result always comes from
		// RestClient.feedAfterAPause(), whatever state the connect left.
		return RestClient.feedAfterAPause();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result != null){
			Log.i("PostExecute: ", result);
			
			String code = "";
			String reply_status = "";
			JSONObject json;
			// If parsing fails before "status" is read, code stays empty and the chain below falls
			// to the generic error toast. If only "reply_status" is missing, code is already set,
			// so status 1 still toasts and navigates but skips the database update.
			try {
				json = new JSONObject(result);
				code = json.getString("status");
				reply_status = json.getString("reply_status");
				Log.i("status", "code:"+code);
			} catch (JSONException e2) {
				
				e2.printStackTrace();
			}
			
			if(code.equals("1")){
				Toast.makeText(activity, "分红成功", Toast.LENGTH_SHORT).show();
				
				if(reply_status.equals("Replied")){
					DatabaseImp db = new DatabaseImp(v.getContext());
					db.open();
					db.updateRecordStatus(Long.parseLong(record_id));
					db.close();
				}
				Intent intent_start = new Intent(activity,MainActivity.class);
				intent_start.putExtra("CURRENT_TAB", "2");
				activity.startActivity(intent_start);
				activity.finish();
				
				
			}else if(code.equals("0")){
				Toast.makeText(activity, "分红失败", Toast.LENGTH_SHORT).show();
				
			}else if(code.equals("2")){
			
				Toast.makeText(activity, "分红已被抢", Toast.LENGTH_SHORT).show();
				
			
			}else if(code.equals("3")){
				//商品过期
				Toast.makeText(activity, "商品已过期，不能再收钱", Toast.LENGTH_SHORT).show();
			}
			else{
				//网络异常
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			//网络异常
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
	
}
