/*
 * Requests a WeChat Pay order from the server in the background. When the reply has status 1, it
 * passes the returned prepay fields to the WeChat SDK as a PayReq. onPreExecute shows a spinner,
 * and doInBackground posts the user's credentials, type, seed id and IP on a worker thread.
 * onPostExecute then parses the JSON reply on the UI thread, maps the other status codes to toasts
 * and closes the spinner.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	// Task Parameters
	private String username;
	private String password;
	private String type;
	private String seed_id;
	private String ip;
	// params to wechat sdk
	String prepay_id = "";
	String nonce_str = "";
	String sign = "";
	String out_trade_no = "";
	String timeStamp = "";
	String packageValue = "";
	IWXAPI msgApi;
	private static final String TAG = "MicroMsg.SDKSample.PayActivity";

	private ProgressDialog pd;
	private View v;

	public WechatPayTask(Activity activity, String username, String password,
			String type, String seed_id, String ip, ProgressDialog pd, View v) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.type = type;
		this.seed_id = seed_id;
		this.ip = ip;
		this.pd = pd;
		this.v = v;
	}

	@Override
	protected String doInBackground(String... params) {

		// An exception from the request is only logged, so the result comes from
		// RestClient.feedAfterAPause() whether or not the call succeeded.
		try {
			RestClient.connect_wechat_pay(URL_UTIL.serverUrl() + "wechat_pay",
					username, password, type, seed_id, ip);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feedAfterAPause();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The dialog is built on the passed view's context and replaces the one given to the
		// constructor; the final true makes it an indeterminate spinner.
		pd = ProgressDialog.show(this.v.getContext(), "", "正在连接微信请稍候...", true);

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			// Keys are read in order, and the first missing one throws and leaves the later fields
			// at their defaults. For example, a reply with status 1 but no prepayid keeps code as
			// "1" while prepay_id, nonce_str, sign, timeStamp and packageValue stay empty.
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				prepay_id = json.getString("prepayid");
				nonce_str = json.getString("noncestr");
				sign = json.getString("sign");
				timeStamp = json.getString("timestamp");
				packageValue = json.getString("package");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// code starts as an empty string and is never null. A reply that fails to parse or has
			// no status therefore falls through to the network-error toast.
			if (code.equals("1")) {

				Log.e("Submit Code", "Result: " + code);
				// The same app ID string is used to create the SDK handle and as the request's
				// appId.
				msgApi = WXAPIFactory.createWXAPI(activity,
						"YOUR_WECHAT_APP_ID");

				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.partnerId = "YOUR_PARTNER_ID";
				req.prepayId = prepay_id;
				req.nonceStr = nonce_str;
				req.timeStamp = timeStamp;
				req.packageValue = packageValue;
				req.sign = sign;
				req.extData = "app data";

				msgApi.sendReq(req);

				pd.dismiss();
			} else if (code.equals("2")) {
				Toast.makeText(this.activity, "没有接受过邀请", Toast.LENGTH_SHORT)
						.show();
			} else if (code.equals("3")) {
				Toast.makeText(this.activity, "商品已过期", Toast.LENGTH_SHORT)
						.show();
			} else if (code.equals("4")) {
				Toast.makeText(this.activity, "二维码错误", Toast.LENGTH_SHORT)
						.show();
			} else if (code.equals("5")) {
				Toast.makeText(this.activity, "商品不存在", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
		}

		// Runs for every outcome, so the spinner from onPreExecute is closed even when only a
		// toast is shown.
		if (pd != null) {
			pd.dismiss();
		}
	}

}
