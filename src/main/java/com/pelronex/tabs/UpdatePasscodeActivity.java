/*
 * Lets the user set a payment passcode, entered twice, and confirm it with a verification code,
 * checking the input on the UI thread before handing it to background tasks. onCreate copies the
 * launching intent's extras into fields and builds two click listeners that share the credentials
 * read from "mypref". The get-code button runs the passcode checks and then requests a code
 * through QueryVerificationCodeTask on a new thread. Submit repeats the same checks, also requires
 * a typed code, and passes everything, including the copied extras, to UpdatePasscodeTask. Both
 * back handlers go to WXPayEntryActivity with those extras when "from" is "paySeed", and to
 * SetActivity otherwise.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.Dialog;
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
import com.example.pelronex.wxapi.WXPayEntryActivity;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.models.Seed;
import com.pelronex.tasks.QueryVerificationCodeTask;
import com.pelronex.tasks.UpdatePasscodeTask;
import com.pelronex.util.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePasscodeActivity extends BaseActivity{

	private Button submit;
	private EditText pay_pass;
	private EditText rpay_pass;
	private TextView password_error;
	private EditText et_code;
	private Button get_code;
	ProgressDialog  pd;
	
	/**
	 * Each extra-backed field starts as "" and onCreate overwrites it only when its extra is
	 * non-null, so the equals calls in the back handlers never meet null for these fields.
	 */
	private String seed_id = "";
	private String type = "";
	private String captial_id = "";
	private String captial_type = "";
	private String captial_money ="";
	private String captial_date = "";
	private String activity_from = "";
	private String tab = "";
	private String flag = "";
	private String code = "";
	private String favorite_activity_from = "";
	private Seed seed = null;
	private String pay_activity_from = "";
	private String log = "";
	private String role = "";
	private String from = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_passcode);
		
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		Intent intent = getIntent();
		if(intent.getStringExtra("ACTIVITY_FROM")!=null){
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
			if(activity_from.equals("bonus_pelronex")){
				// tab is assigned without a null check, and only when ACTIVITY_FROM is
				// "bonus_pelronex", so it can end up null; the back handlers test for null before
				// calling equals.
				tab = intent.getStringExtra("tab");
			}
		}
		
		if(intent.getStringExtra("from")!=null){
			from = intent.getStringExtra("from");
		}
		
		if(intent.getStringExtra("SEED_ID")!=null){
			seed_id = intent.getStringExtra("SEED_ID");
		}
		
		if(intent.getStringExtra("pay_activity_from")!=null){
			pay_activity_from = intent.getStringExtra("pay_activity_from");
		}
		
		if(intent.getStringExtra("flag")!=null){
			flag = intent.getStringExtra("flag");
		}
		
		if(intent.getStringExtra("type")!=null){
			type = intent.getStringExtra("type");			
		}
		
		if(intent.getStringExtra("code")!=null){
			code = intent.getStringExtra("code");
		}
		
		if(intent.getStringExtra("favorite_activity_from")!=null){
			favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		}
		
		if(intent.getStringExtra("captial_id")!=null){
			captial_id = intent.getStringExtra("captial_id");
		}
		
		if(intent.getStringExtra("captial_type")!=null){
			captial_type = intent.getStringExtra("captial_type");			
		}
		
		if(intent.getStringExtra("captial_money")!=null){
			captial_money = intent.getStringExtra("captial_money");
		}
		
		if(intent.getStringExtra("captial_date")!=null){
			captial_date = intent.getStringExtra("captial_date");
		}
		
		if(intent.getStringExtra("log")!=null){
			log = intent.getStringExtra("log");
		}
		
		if(intent.getStringExtra("role")!=null){
			role = intent.getStringExtra("role");
		}
		
		
		pay_pass = (EditText)findViewById(R.id.pay_pass);
		rpay_pass = (EditText)findViewById(R.id.rpay_pass);
		et_code = (EditText)findViewById(R.id.et_code);
		submit = (Button)findViewById(R.id.submit);
		get_code = (Button)findViewById(R.id.get_code);
		password_error = (TextView)findViewById(R.id.password_error);
		
		// The stored username and password are read once here and captured as finals by both
		// listeners; a missing key yields "", which is still sent to the tasks.
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		final String usernameString = sharedPref.getString("username", "");
		final String passwordString = sharedPref.getString("password", "");
				
		//verification code
		get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				
				Dialog dialog = new Dialog(UpdatePasscodeActivity.this,R.style.DTheme);
				
				// With matches() the whole text must be exactly six digits from 0 to 9: "123456"
				// passes, while "12345" and "123456a" fail.
				String pay_password_patternString = "[0-9]{6}";
				Pattern pay_p = Pattern.compile(pay_password_patternString);
				
				if(!isInternetPresent){
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}else{
					String pay_passString = pay_pass.getText().toString();
					String rpay_passString = rpay_pass.getText().toString();
					
					//支付密码格式
					Matcher pay_m = pay_p.matcher(pay_passString);	
					// The checks stop at the first failure and each writes its own message into
					// password_error, in this order: empty passcode, wrong format, empty
					// confirmation, confirmation different from the passcode.
					if(pay_passString!=null&&!pay_passString.equals("")){
						if(pay_m.matches()){
							//two input into the pay_pass are the same
							if(rpay_passString!=null&&!rpay_passString.equals("")){
								if(pay_passString.equals(rpay_passString)){
									try{
										// The button is made unclickable before the request starts
										// so repeated taps do not start several requests; here it
										// is re-enabled only if creating or starting the thread
										// throws, and any later change is left to the task, which
										// receives both buttons.
										get_code.setClickable(false);
										// The literal "Passcode" is what sets this request apart
										// from the withdraw screen's call to the same task, which
										// passes "Pay".
										QueryVerificationCodeTask sp = new QueryVerificationCodeTask(UpdatePasscodeActivity.this,usernameString,passwordString,"Passcode",get_code,submit);
										Thread t = new Thread(sp);
										t.start();
									}catch(Exception e){
										get_code.setClickable(true);
										Log.e("WithdrawVerficationCodeActivity", e.toString());
									}
									
								}else{
	  								password_error.setVisibility(View.VISIBLE);
	  								password_error.setText("确认密码和支付密码不一致");
								}
							}else{
								password_error.setVisibility(View.VISIBLE);
		    					password_error.setText("请输入确认密码");
							}
						}else{
							password_error.setVisibility(View.VISIBLE);
	  						password_error.setText("支付密码格式不正确");
						}
					}else{
						password_error.setVisibility(View.VISIBLE);
						password_error.setText("请输入支付密码");
					}
					
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				
				Dialog dialog = new Dialog(UpdatePasscodeActivity.this,R.style.DTheme);
				
				String pay_password_patternString = "[0-9]{6}";
				
				Pattern pay_p = Pattern.compile(pay_password_patternString);
				
				if(!isInternetPresent){
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}else{
					String pay_passString = pay_pass.getText().toString();
					String rpay_passString = rpay_pass.getText().toString();
					String codeString = et_code.getText().toString();
					
					Matcher pay_m = pay_p.matcher(pay_passString);
					
					if(pay_passString!=null&&!pay_passString.equals("")){
						if(pay_m.matches()){
							//two input into the pay_pass are the same
							if(rpay_passString!=null&&!rpay_passString.equals("")){
								if(pay_passString.equals(rpay_passString)){
									// Only submit requires a verification code; the get-code path
									// never reads et_code.
									if(codeString.equals("")){
										password_error.setVisibility(View.VISIBLE);
			  							password_error.setText("请输入验证码");
									}else{
										try{
											// The arguments are positional and must stay in the
											// order of UpdatePasscodeTask's constructor; the typed
											// code appears in two of the positions, and the extras
											// copied in onCreate ride along so the task has them
											// after the update.
											new UpdatePasscodeTask(UpdatePasscodeActivity.this,
													usernameString,
													passwordString,
													pay_passString,
													codeString,
													seed_id,
													activity_from,
													pay_activity_from,
													from,
													tab,
													flag,
													type,
													codeString,
													favorite_activity_from,
													captial_id,
													captial_type,
													captial_money,
													captial_date,
													log,
													role,
													v,
													pd,
													dialog).execute();
										}catch(Exception e){
											Log.e("UpdatePasscodeActivity", e.toString());
										}
									}
								}else{
	  								password_error.setVisibility(View.VISIBLE);
	  								password_error.setText("确认密码和支付密码不一致");
									}
							}else{
								password_error.setVisibility(View.VISIBLE);
		    					password_error.setText("请输入确认密码");
							}
						}else{
							password_error.setVisibility(View.VISIBLE);
	  						password_error.setText("支付密码格式不正确");
							}
					}else{
						password_error.setVisibility(View.VISIBLE);
						password_error.setText("请输入支付密码");
					}
				}
			}
		});
	}

	/**
	 * This View overload and the no-argument override below do the same routing, so a change to
	 * one must be made in the other.
	 */
	public void onBackPressed(View view){
		if(from.equals("paySeed")){
			Intent intent = new Intent(this, WXPayEntryActivity.class);
			
			// Only non-empty values are copied, so an extra that arrived absent or empty stays
			// absent in the new intent instead of arriving as "".
			if(seed_id!=null&&!seed_id.equals("")){
				intent.putExtra("SEED_ID", seed_id);
			}
			
			if(pay_activity_from!=null&&!pay_activity_from.equals("")){
				intent.putExtra("pay_activity_from", pay_activity_from);
			}
			
			if(activity_from!=null&&!activity_from.equals("")){
				intent.putExtra("ACTIVITY_FROM", activity_from);
			}
			
			if(tab!=null&&!tab.equals("")){
				intent.putExtra("tab", tab);
			}
			
			if(flag!=null&&!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			
			if(type!=null&&!type.equals("")){
				intent.putExtra("type", type);
			}
			
			if(captial_id!=null&&!captial_id.equals("")){
				intent.putExtra("captial_id", captial_id);
			}
			
			if(captial_type!=null&&!captial_type.equals("")){
				intent.putExtra("captial_type", captial_type);
			}
			
			if(captial_money!=null&&!captial_money.equals("")){
				intent.putExtra("captial_money", captial_money);
			}
			
			if(captial_date!=null&&!captial_date.equals("")){
				intent.putExtra("captial_date", captial_date);
			}
			
			// This is the incoming "code" extra saved in onCreate, not the verification code typed
			// into et_code.
			if(code!=null&&!code.equals("")){
				intent.putExtra("code", code);
			}
			
			if(favorite_activity_from!=null&&!favorite_activity_from.equals("")){
				intent.putExtra("favorite_activity_from", favorite_activity_from);
			}
			
			if(flag!=null&&!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			
			if(log!=null&&!log.equals("")){
				intent.putExtra("log", log);
			}
			
			if(role!=null&&!role.equals("")){
				intent.putExtra("role", role);
			}
			
			// finish() follows startActivity so this screen leaves the back stack and pressing
			// back on the next screen does not return here.
			startActivity(intent);
			finish();	
		}else{
			Intent intent = new Intent(this,SetActivity.class);
			
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Handles the system back key, mirroring onBackPressed(View) step for step.
	 */
	public void onBackPressed() {
		if(from.equals("paySeed")){
			Intent intent = new Intent(this, WXPayEntryActivity.class);
			
			if(seed_id!=null&&!seed_id.equals("")){
				intent.putExtra("SEED_ID", seed_id);
			}
			
			if(pay_activity_from!=null&&!pay_activity_from.equals("")){
				intent.putExtra("pay_activity_from", pay_activity_from);
			}
			
			if(activity_from!=null&&!activity_from.equals("")){
				intent.putExtra("ACTIVITY_FROM", activity_from);
			}
			
			if(tab!=null&&!tab.equals("")){
				intent.putExtra("tab", tab);
			}
			
			if(flag!=null&&!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			
			if(type!=null&&!type.equals("")){
				intent.putExtra("type", type);
			}
			
			if(captial_id!=null&&!captial_id.equals("")){
				intent.putExtra("captial_id", captial_id);
			}
			
			if(captial_type!=null&&!captial_type.equals("")){
				intent.putExtra("captial_type", captial_type);
			}
			
			if(captial_money!=null&&!captial_money.equals("")){
				intent.putExtra("captial_money", captial_money);
			}
			
			if(captial_date!=null&&!captial_date.equals("")){
				intent.putExtra("captial_date", captial_date);
			}
			
			if(code!=null&&!code.equals("")){
				intent.putExtra("code", code);
			}
			
			if(favorite_activity_from!=null&&!favorite_activity_from.equals("")){
				intent.putExtra("favorite_activity_from", favorite_activity_from);
			}
			
			if(flag!=null&&!flag.equals("")){
				intent.putExtra("flag", flag);
			}
			
			if(log!=null&&!log.equals("")){
				intent.putExtra("log", log);
			}
			
			if(role!=null&&!role.equals("")){
				intent.putExtra("role", role);
			}
			
			startActivity(intent);
			finish();	
		}else{
			Intent intent = new Intent(this,SetActivity.class);
			
			startActivity(intent);
			finish();
		}
	}
}
