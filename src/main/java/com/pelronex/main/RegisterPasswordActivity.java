/*
 * Collects and validates a new password as the last step of either registration or password reset,
 * chosen by the "type" extra. onCreate reads username, nickname, the "code" extra and type from
 * the starting intent. After a connectivity check, the complete button validates both password
 * fields and starts RegisterTask for "Register" or ResetPasswordTask for "Reset". The previous
 * button returns to the step that comes before this one for the same type. The system back, home
 * item and View-taking back handler all go to LoginActivity instead.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.RegisterTask;
import com.pelronex.tasks.ResetPasswordTask;
import com.pelronex.util.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterPasswordActivity extends BaseActivity 
{
	/**
	 * Extra keys read in onCreate and reused when building the intent that returns to the previous
	 * step.
	 */
	public static final String EXTRAS_REGISTER_USERNAME = "REGISTER_USERNAME";
	public static final String EXTRAS_REGISTER_NICKNAME = "REGISTER_NICKNAME";
	private TextView tv_password_error;
	private Button bt_login_view;
	private String username;
	private String password;
	private String nickname;
	private String code;
	private String pw_confirm;
	/**
	 * Expected to be "Register" or "Reset"; any other value makes both the complete button (after
	 * validation) and the previous button do nothing further.
	 */
	private String type;
	ProgressDialog pd;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		
		ActionBar actionbar = getActionBar();
        actionbar.hide();
        Intent intent = getIntent();
        username = intent.getStringExtra(EXTRAS_REGISTER_USERNAME);
        nickname = intent.getStringExtra(EXTRAS_REGISTER_NICKNAME);
        code = intent.getStringExtra("code");
        type = intent.getStringExtra("type");
        
        tv_password_error = (TextView)findViewById(R.id.tv_password_error);
		bt_login_view = (Button)findViewById(R.id.bt_login_view);
		final EditText etPassword = (EditText)findViewById(R.id.et_new_pw);
		final EditText etPassword_confirm = (EditText)findViewById(R.id.et_new_pw_confirm);

    	Button btRegisterComplete = (Button) findViewById(R.id.btRegisterComplete);
    	// type is dereferenced without a null check, so the starting intent must carry the "type"
    	// extra. Reset mode relabels the button.
    	if(type.equals("Reset"))
    			btRegisterComplete.setText("确定");
    	btRegisterComplete.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v)
    		{
    			// Connectivity is checked first. When offline, the fields are not even read, the
    			// user only gets a toast, and any earlier error text stays as it was.
    			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
    	        Boolean isInternetPresent = cd.isConnectingToInternet();
    	        
				// Whole-string match: the lookaheads demand at least one digit and one ASCII
				// letter, and .{8,20} limits the length to 8–20 characters. "abc12345" passes,
				// "abcdefgh" fails for lack of a digit, and "ab12" is too short.
				Pattern p = Pattern.compile("((?=.*\\d)(?=.*[a-zA-Z]).{8,20})");
    	        
    	        // check for Internet status
    	        if (isInternetPresent) 
    	        {
    	        	password = etPassword.getText().toString();
    				pw_confirm = etPassword_confirm.getText().toString();
					Matcher m = p.matcher(password);

    				// Checks run in this order and only the first failure is shown, so an empty
    				// confirmation is reported only once the password itself is valid.
    				if(password.equals(""))
    				{
    					tv_password_error.setVisibility(View.VISIBLE);
    					tv_password_error.setText("请输入密码");
    				}
    				else if(!m.matches())
    				{
    					tv_password_error.setVisibility(View.VISIBLE);
    					tv_password_error.setText("输入密码为8-20位,包含字母和数字");
    				}
    				else if(pw_confirm.equals(""))
    				{
    					tv_password_error.setVisibility(View.VISIBLE);
    					tv_password_error.setText("请输入密码确认");
    				}
    				else if(!pw_confirm.equals(password))
    				{
    					tv_password_error.setVisibility(View.VISIBLE);
    					tv_password_error.setText("输入密码不相同");
    				}
    				else
    				{
    					// Validation passed, so the error line is hidden before handing off. The
    					// tasks receive the clicked view and the progress dialog field.
    					tv_password_error.setVisibility(View.INVISIBLE);
    					
    					try
    					{
    						// Registration also sends the nickname and reset does not; both tasks
    						// are started asynchronously via execute().
    						if(type.equals("Register"))
    						{
    							new RegisterTask(RegisterPasswordActivity.this, username, password, nickname, code, v, pd).execute();
    						}
    						else if(type.equals("Reset"))
    						{
    							new ResetPasswordTask(RegisterPasswordActivity.this, username, password, code, v, pd).execute();
    						}
    					}
    					catch(Exception ex)
    					{
    						// Any exception from constructing or starting a task is logged and
    						// swallowed, leaving the user on this screen.
    						Log.e("RegisterActivity", ex.toString());
    					}
    				}
    	        }
    	        else
    	        {
    	            // Internet connection is not present
    	            // Ask user to connect to Internet
    	        	Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
    	        }
    		}
    	});
		
    	Button bt_register_password_previous = (Button) findViewById(R.id.bt_register_password_previous);
		bt_register_password_previous
				.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The previous button also requires connectivity; offline it shows the
						// same toast and stays put.
						ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	    		        Boolean isInternetPresent = cd.isConnectingToInternet();
	    		        // check for Internet status
	    		        if (isInternetPresent) 
	    		        {
	    		        	// Registration returns to the nickname step carrying username,
	    		        	// nickname and code. Reset returns to ForgotPassActivity with username
	    		        	// and code only.
	    		        	if(type.equals("Register"))
	    		        	{
			    		        Intent intent = new Intent(RegisterPasswordActivity.this,RegisterNicknameActivity.class);
								intent.putExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME, username);
								intent.putExtra(RegisterPasswordActivity.EXTRAS_REGISTER_NICKNAME, nickname);
								intent.putExtra("code", code);
								startActivity(intent);
								finish();
	    		        	}
	    		        	else if(type.equals("Reset"))
	    		        	{
			    		        Intent intent = new Intent(RegisterPasswordActivity.this,ForgotPassActivity.class);
								intent.putExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME, username);
								intent.putExtra("code", code);
								startActivity(intent);
								finish();
	    		        	}
						}
						else
						{
							// Internet connection is not present
				            // Ask user to connect to Internet
				        	Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        // The home item leaves the flow for LoginActivity, and this screen is finished.
        switch (item.getItemId()) 
        {
            case android.R.id.home:
            	Intent intent = new Intent(this, LoginActivity.class);
    			startActivity(intent);
    			finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Overrides Activity.onBackPressed even without the annotation; system back abandons the flow
     * and returns to login.
     */
    public void onBackPressed()
    {
    	Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
    	finish();
    }
    
    /**
     * View-taking variant usable as a layout click handler, with the same result as the system
     * back.
     */
    public void onBackPressed(View view)
    {
    	Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
    	finish();
    }
	
}
