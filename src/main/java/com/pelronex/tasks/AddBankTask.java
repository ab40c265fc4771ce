/*
 * Submits a new withdrawal bank account to the server and, on success, stores it locally and
 * returns to WithdrawBankActivity. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground then posts the bank name, account number, holder name and credentials to the
 * withdraw_account_save endpoint through RestClient. onPostExecute reads the JSON "status" to
 * choose a toast, and it dismisses the dialog whatever the outcome.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tabs.WithdrawBankActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankTask extends AsyncTask<String, Void, String>{

	private Activity activity;
	private String bank_name;
	private String account_no;
	private String account_name;
	private String username;
	private String password;
	private View v;
	private ProgressDialog pd = null;
	
	public AddBankTask(Activity activity, String bank_name, String account_no,
			String account_name, String username, String password, View view, ProgressDialog pd){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.bank_name = bank_name;
		this.account_no = account_no;
		this.account_name = account_name;
		this.v = view;
		this.pd = pd;
	}
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Replaces the dialog the constructor received, so the dialog shown here is the one
        // dismissed in onPostExecute.
        pd = new ProgressDialog(v.getContext(),R.style.PDTheme);	
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		int dividerId = pd.getContext().getResources()
		.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
		}
    }
	@Override
	protected String doInBackground(String... arg0) {
		
		try {
			
			RestClient.connect_add_bank(URL_UTIL.serverUrl()+"withdraw_account_save",username,password,bank_name,account_no,account_name);
		
		} catch (Exception e) {
			
			Log.i("doInBackground: ", e.toString());
		}
		// The result comes from RestClient.feedAfterAPause rather than from the connect call, and
		// the catch above lets this line run even when the request threw.
		return RestClient.feedAfterAPause();
	
	}
	
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
		if (result != null){
			Log.i("PostExecute: ", result);
			
			// If the reply is not valid JSON or lacks "status", the code stays empty and falls
			// through to the network-error toast.
			String code = "";
			Long withdraw_account_id = null;
			
			try {
				JSONObject json = new JSONObject(result);				
				code = json.getString("status");
				withdraw_account_id = Long.parseLong(json.getString("withdraw_account_id"));
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(code.equals("1")){															//success
				
				Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
				SharedPreferences sharedPref = activity.getSharedPreferences("mypref",
						Context.MODE_PRIVATE);
				// Falls back to 0 when no userid is stored.
				Long user_id = sharedPref.getLong("userid", 0);
		        // Saved with status "Invalid" and the current time. WithdrawalListActivity treats
		        // that status as neither "Valid" nor "Pending", so tapping the account there shows
		        // the verification notice.
		        WithdrawAccount account = new WithdrawAccount(withdraw_account_id,bank_name,
		        		account_no,account_name,user_id,"Invalid",new Date(),"false");
		          
		        DatabaseImp db = new DatabaseImp(activity);
		        db.open();
				db.create_withdraw_account(account);
				db.close();   
				
				Intent	intent_start = new	Intent(	activity,	WithdrawBankActivity.class	);
				activity.startActivity(intent_start);		
				activity.finish();
				
			}else if(code.equals("0")){														//fail
				
				Toast.makeText(activity, "添加失败", Toast.LENGTH_SHORT).show();
				
			}else if(code.equals("2")){														//bank already exists
				
				Toast.makeText(activity, "该银行已存在", Toast.LENGTH_SHORT).show();
				
			}else{
				
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();				
			}			
			
		} else {
			
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();				
		}
		// Reached on every path, including a null result, so the dialog never stays on screen
		// after the task ends.
		if(pd!=null){
			pd.dismiss();
		}
	}

}
