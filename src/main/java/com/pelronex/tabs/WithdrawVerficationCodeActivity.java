/*
 * Collects a verification code and submits a withdrawal. The intent supplies the amount and the
 * account id. The get_code button starts a QueryVerificationCodeTask thread for the "Withdraw"
 * purpose. Submit checks connectivity and a non-empty code, then runs WithdrawTask with the stored
 * username and password. Both back paths return to WithdrawActivity with the account id.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.tasks.QueryVerificationCodeTask;
import com.pelronex.tasks.WithdrawTask;
import com.pelronex.util.BaseActivity;

public class WithdrawVerficationCodeActivity extends BaseActivity {
	private TextView input_code;
	private TextView text;
	private Button get_code;
	private Button submit;
	private String amount_num;
	private Long account_id;
	private String activity_from;
	ProgressDialog pd;
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(WithdrawVerficationCodeActivity.this, WithdrawActivity.class);
		intent.putExtra("id", account_id);
		startActivity(intent);
		finish();		
	}
	
	/**
	 * View-argument twin of the back key handler, in the shape a layout click handler needs.
	 */
	public void onBackPressed(View view)
	{
		Intent intent = new Intent(WithdrawVerficationCodeActivity.this, WithdrawActivity.class);
		intent.putExtra("id", account_id);
		startActivity(intent);
		finish();		
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_verification_code);
		ActionBar actionBar = this.getActionBar();
		actionBar.hide(); 
		
		Intent intent = getIntent();
		amount_num = intent.getStringExtra("amount_num");
		// 0 when the extra is missing; kept boxed so it can be passed back as the "id" extra.
		account_id = intent.getLongExtra("id", 0);
		activity_from = intent.getStringExtra("activity_from");
		
		input_code = (TextView)findViewById(R.id.input_code);
		text = (TextView)findViewById(R.id.text);
		get_code = (Button)findViewById(R.id.get_code);
		submit = (Button)findViewById(R.id.submit); 
		
		SharedPreferences sharedPref = getSharedPreferences("mypref", 0);
		// Read once and captured by both listeners, which Java allows because these locals are
		// never reassigned.
		String username = sharedPref.getString("username","");
        String password = sharedPref.getString("password","");
					
		get_code.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View arg0) {
	        	try {
                    // Disabled before the request starts, so repeated taps start no more tasks;
                    // the task is given both buttons.
                    get_code.setClickable(false);
                    // The notice names the stored username as the place the code was sent.
                    text.setText("已发送验证码到" + username + "，请注意查收。");
					text.setVisibility(View.VISIBLE);
	        		QueryVerificationCodeTask task = new QueryVerificationCodeTask(WithdrawVerficationCodeActivity.this, username, password, "Withdraw", get_code, submit);
					Thread t = new Thread(task);
					t.start();
				}
				catch (Exception e) {
					Log.e("WithdrawVerficationCodeActivity", e.toString());
				} 	
	        }
	    }); 

		submit.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {     
	        	String code=input_code.getText().toString();   
	        	ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				// Without a connection only a toast is shown, and the code field is not checked.
				if (isInternetPresent == false) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				} else {
		        	// An empty code gets an error toast; any other code goes to WithdrawTask,
		        	// which runs through execute() rather than a plain Thread.
		        	if(code.equals("") || code==null)
		        	{
		        		Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
		        	}
		        	else
		        	{
						try {  						
					           new WithdrawTask(WithdrawVerficationCodeActivity.this, username, password, amount_num, account_id, code, v, pd).execute();   
							}
						catch (Exception e) {
							Log.e("WithdrawVerficationCodeActivity", e.toString());
						} 			 
		        	}
				}
            }
		});
	}
}
