/*
 * Asks the server to send a verification code and drives a retry countdown on the request button.
 * run() makes the request on whatever thread executes it, reads the shared RestClient.feed field,
 * and posts every UI change through activity.runOnUiThread, so it is meant to run off the UI
 * thread. On status 1, a 300-second timer keeps button unclickable and shows the seconds left;
 * other outcomes make it clickable again.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryVerificationCodeTask implements Runnable{
	private String username;
	private String password;
	private String type;
	private Activity activity;
	private Button button;
	private Button submit;

	public QueryVerificationCodeTask(Activity activity, String username, String password, String type, Button button, Button submit) {
		this.activity=activity;
		this.username=username;
		this.password=password;
		this.type=type;
		this.button=button;
		this.submit = submit;
	}

	@Override
	public void run(){
		try {
			RestClient.connect_query_verification_code(URL_UTIL.serverUrl() + "query_verification_code",username,password,type);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		
		// The static RestClient.feed is read right after the request returns or fails, with no
		// pause in between.
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ",result);
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			if (code.equals("1")) {
				Log.e("Submit Code","Result: " + code);
				activity.runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(activity,  "已发送验证码到" +username+"，请注意查收。", Toast.LENGTH_SHORT).show();
						
						// 300000 ms total with 1000 ms ticks; a tick with 299400 ms left shows 299
						// because of integer division. Each tick also makes submit visible.
						CountDownTimer timer = new CountDownTimer(300000,1000){

							@SuppressLint("ResourceAsColor")
							@Override
							public void onTick(long millisUntilFinished) {
								submit.setVisibility(View.VISIBLE);
								button.setClickable(false);
								button.setText((millisUntilFinished/1000)+"秒重新获取");
								button.setBackgroundResource(R.drawable.set_dis_button_style);
								button.setTextColor(activity.getResources().getColor(R.color.text_color));
							}
							
							@SuppressLint("ResourceAsColor")
							@Override
							public void onFinish() {
								// onFinish is the only place setEnabled(true) is called; the text
								// and background return to the request state.
								button.setEnabled(true);
								button.setClickable(true);
							    button.setTextColor(activity.getResources().getColor(R.color.text_color));
								button.setText("获取短信验证");
								
								button.setBackgroundResource(R.drawable.set_button_style);
							}
							
						};
						
						timer.start();
						
					}
				});
			} else if (code.equals("0")) {
				activity.runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(activity,  "获取验证码失败", Toast.LENGTH_SHORT).show();
						button.setClickable(true);
					}
				});
			} else {
				activity.runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(activity,  "获取验证码失败", Toast.LENGTH_SHORT).show();
						button.setClickable(true);
					}
				});
			}
			// The worker thread sleeps one second after posting the result on the status branches,
			// but not when the result is null.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			activity.runOnUiThread(new Runnable(){
				public void run(){
					Toast.makeText(activity,  "连接异常", Toast.LENGTH_SHORT).show();
					button.setClickable(true);
				}
			});
		}
	}
}
