/*
 * Second step of an Alipay withdrawal: it takes amount, account and type from the launching
 * intent, lets the user request a verification code, and then submits the withdrawal with that
 * code. The code request runs QueryVerificationCodeTask on a plain thread with "Pay", and submit
 * executes WithdrawAlipayTask with the stored credentials, person_id, the three forwarded values
 * and the typed code. Both back handlers start WithdrawAlipayOneActivity again with the same three
 * values.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.tasks.QueryVerificationCodeTask;
import com.pelronex.tasks.WithdrawAlipayTask;
import com.pelronex.util.BaseActivity;

public class WithdrawAlipayTwoActivity extends BaseActivity {
	
	private EditText input_code;
	private TextView text;
	private Button get_code;
	
	private Button submit;
	ProgressDialog pd;
	
	/**
	 * These stay null when their extra is missing, and in that case the back handlers put them
	 * back as null extras.
	 */
	private String amount;
	private String account;
	private String type;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_verification_code);
		
		ActionBar actionBar = getActionBar();
        if(actionBar!=null){
        	actionBar.hide();
        }
        
        Intent intent = getIntent();
        if(intent.getStringExtra("amount")!=null){
        	amount = intent.getStringExtra("amount");
        }
        
        if(intent.getStringExtra("account")!=null){
        	account = intent.getStringExtra("account");
        }
        
        if(intent.getStringExtra("type")!=null){
        	type = intent.getStringExtra("type");
        }
		
		input_code = (EditText)findViewById(R.id.input_code);
		text = (TextView)findViewById(R.id.text);
		get_code = (Button)findViewById(R.id.get_code);
		submit = (Button)findViewById(R.id.submit);
		
		// Credentials and person_id are read once here and captured by both listeners; a missing
		// key yields "".
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		final String person_id = sharedPref.getString("person_id", "");
		
		//verification code
		get_code.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
						// Unlike submit, this path makes no network check; the button is disabled
						// and the notice naming the stored username appears as soon as the thread
						// is started, before any reply comes back.
						get_code.setClickable(false);
						text.setText("已发送验证码到"+username+"，请注意查收。");
						text.setVisibility(View.VISIBLE);
						QueryVerificationCodeTask sp = new QueryVerificationCodeTask(WithdrawAlipayTwoActivity.this,username,password,"Pay",get_code,submit);
						Thread t = new Thread(sp);
						t.start();
					}catch(Exception e){
						Log.e("WithdrawVerficationCodeActivity", e.toString());
					}
				}
			});
	
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					String code = input_code.getText().toString();
					
					ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
					Boolean isInternetPresent = cd.isConnectingToInternet();
					
					if(!isInternetPresent){
						Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
					}else{
						// Any non-empty text is accepted here; whether the code is right is left
						// to WithdrawAlipayTask, and only empty input shows the error toast.
						if(!code.equals("")&&code!=null){
							//send the withdrawal request with the entered code
							try{
								new WithdrawAlipayTask(WithdrawAlipayTwoActivity.this,
										username,
										password,
										person_id,
										amount,
										account,
										type,
										code,
										v,
										pd).execute();
							}catch(Exception e){
								Log.e("WithdrawAlipayTwoActivity", e.toString());
							}
						}else{
							Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
						}
					}
			}
			
		});
	}
	
	/**
	 * Same routing as the no-argument onBackPressed below; keep the two in step.
	 */
	public void onBackPressed(View view){
		
		Intent intent = new Intent(this, WithdrawAlipayOneActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("account", account);
		intent.putExtra("type", type);
		
		startActivity(intent);
		finish();
	}
	
	public void onBackPressed() {
		Intent intent = new Intent(this, WithdrawAlipayOneActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("account", account);
		intent.putExtra("type", type);
		
		startActivity(intent);
		finish();
	}
}
