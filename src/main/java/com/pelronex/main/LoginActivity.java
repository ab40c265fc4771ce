/*
 * Entry screen that goes straight to MainActivity when both a username and a password are stored,
 * and otherwise shows the login form. Empty fields show their error labels and stop. Filled fields
 * start LoginTask, but only when the network is up. The register and forgot-password buttons
 * replace this screen with those flows, which come back by starting a fresh LoginActivity.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.LoginTask;
import com.pelronex.util.BaseActivity;

/**
 * 启动页: 已保存用户名和密码时进入主页, 否则显示登录表单
 */
public class LoginActivity extends BaseActivity
{
	private TextView tv_username_error;
	private TextView tv_password_error;
	/**
	 * Passed on to LoginTask.
	 */
	ProgressDialog pd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Both stored values are required. Returning right after finish() keeps the form from
		// being built for an activity that is closing.
		if (!sharedPref.getString("username", "").equals("") && !sharedPref.getString("password", "").equals(""))
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);

		ActionBar actionbar = getActionBar();
		actionbar.hide();

		final EditText etUsername = (EditText)findViewById(R.id.et_username);
		final EditText etPassword = (EditText)findViewById(R.id.et_password);
		tv_username_error = (TextView)findViewById(R.id.tv_username_error);
		tv_password_error = (TextView)findViewById(R.id.tv_password_error);
		// Prefilled with the push account that DemoMessageReceiver saved after a successful
		// set-account command, or left empty.
		etUsername.setText(sharedPref.getString("account", ""));

		Button btLogin = (Button)findViewById(R.id.bt_login);
		btLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String username = etUsername.getText().toString();
				String password = etPassword.getText().toString();
				// Both labels are updated before the check, so a second tap hides an error that
				// has since been fixed.
				tv_username_error.setVisibility(username.equals("") ? View.VISIBLE : View.INVISIBLE);
				tv_password_error.setVisibility(password.equals("") ? View.VISIBLE : View.INVISIBLE);
				if (username.equals("") || password.equals(""))
					return;
				if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
				{
					new LoginTask(LoginActivity.this, username, password, v, pd).execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.bt_register).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(LoginActivity.this, RegisterUsernameActivity.class));
				// finish() removes the login screen; the registration pages go back by starting a
				// new LoginActivity.
				finish();
			}
		});

		findViewById(R.id.forgot_pass).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(LoginActivity.this, ForgotPassActivity.class));
				finish();
			}
		});
	}
}
