/*
 * Runs a balance payment as an AsyncTask. A non-cancelable progress dialog covers the balance_pay
 * request, which sends the stored credentials, type and seed id. onPostExecute turns the status in
 * RestClient.feed into either the result screen or a toast. The execute parameters are not used;
 * every input comes from the constructor.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for a seed from the account balance (余额支付), once the pay passcode is typed right. Status 1
 * opens the pay result (pay_type "balance"); the statuses of wechat_pay and 6 (余额不足) show a toast
 * and the pay screen stays.
 */
public class BalancePayTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String type;
	private String seed_id;
	private ProgressDialog pd;

	public BalancePayTask(Activity activity, String username, String password, String type, String seed_id) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.type = type;
		this.seed_id = seed_id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(activity, R.style.PDTheme);
		pd.setTitle("正在支付...");
		pd.setMessage("请稍候.");
		// Not cancelable, so the user cannot dismiss the dialog while the request runs.
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_balance_pay(URL_UTIL.serverUrl() + "balance_pay", username, password, type, seed_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		pd.dismiss();
		// Stays empty when there is no reply or the JSON has no status, which lands in the final
		// 网络异常 branch.
		String code = "";
		if (result != null) {
			try {
				code = new JSONObject(result).getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// For example, status 1 opens WithdrawResultActivity and finishes the paying screen.
		// Statuses 2 to 6 show their own toast and leave that screen open. Any other value,
		// including "", shows 网络异常.
		if (code.equals("1")) {
			Intent intent = new Intent(activity, WithdrawResultActivity.class);
			// Marks the result as a balance payment for this seed.
			intent.putExtra("type", "pay");
			intent.putExtra("pay_type", "balance");
			intent.putExtra("seed_id", seed_id);
			activity.startActivity(intent);
			activity.finish();
		} else if (code.equals("2")) {
			Toast.makeText(activity, "没有接受过邀请", Toast.LENGTH_SHORT).show();
		} else if (code.equals("3")) {
			Toast.makeText(activity, "商品已过期", Toast.LENGTH_SHORT).show();
		} else if (code.equals("4")) {
			Toast.makeText(activity, "二维码错误", Toast.LENGTH_SHORT).show();
		} else if (code.equals("5")) {
			Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
		} else if (code.equals("6")) {
			Toast.makeText(activity, "余额不足", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
