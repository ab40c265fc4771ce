/*
 * First step of registration, and of password reset when ForgotPassActivity overrides layout,
 * codeType and nextStep. Get-code checks the username and connectivity, disables its button, and
 * runs QueryVerificationCodeTask on a new thread. Next checks the username and code, then opens
 * nextStep with both of them plus codeType. A username extra means the page was reopened from the
 * following step, and its fields are refilled. Back goes to LoginActivity.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.QueryVerificationCodeTask;
import com.pelronex.util.BaseActivity;

/**
 * 注册第一步: 账号和短信验证码
 */
public class RegisterUsernameActivity extends BaseActivity
{
	private TextView tv_username_error;
	private EditText etUsername;
	private EditText etCode;
	private Button get_code;
	private Button register_next;
	// 找回密码 (ForgotPassActivity) 用同一页面: 它改这三处
	protected int layout = R.layout.activity_register_username;
	protected String codeType = "Register";
	protected Class<?> nextStep = RegisterNicknameActivity.class;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(layout);

		ActionBar actionbar = getActionBar();
		actionbar.hide();

		etUsername = (EditText)findViewById(R.id.et_username);
		etCode = (EditText)findViewById(R.id.et_code);
		tv_username_error = (TextView)findViewById(R.id.tv_username_error);
		get_code = (Button)findViewById(R.id.get_code);
		register_next = (Button)findViewById(R.id.register_next);

		// 从下一步返回时带回账号和验证码
		Intent intent = getIntent();
		// A username extra means step two sent the user back. The code comes with it, and the next
		// button is shown at once.
		if (intent.getStringExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME) != null)
		{
			etUsername.setText(intent.getStringExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME));
			etCode.setText(intent.getStringExtra("code"));
			register_next.setVisibility(View.VISIBLE);
		}

		get_code.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String username = etUsername.getText().toString();
				// An empty username stops before any request is made.
				if (username.equals(""))
				{
					tv_username_error.setText("请输入用户名");
					tv_username_error.setVisibility(View.VISIBLE);
					return;
				}
				tv_username_error.setVisibility(View.INVISIBLE);
				if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
				{
					// The button is made unclickable while the code is requested, so repeated taps
					// send no further requests. The task receives get_code and register_next, and
					// nothing in this class makes the button clickable again.
					get_code.setClickable(false);
					// A plain Thread runs the task, with "" as its third argument and codeType as
					// its fourth, so the same page can request either kind of code.
					new Thread(new QueryVerificationCodeTask(RegisterUsernameActivity.this, username, "", codeType, get_code, register_next)).start();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

		register_next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String username = etUsername.getText().toString();
				String code = etCode.getText().toString();
				if (username.equals("") || code.equals(""))
				{
					// One label serves both fields; when both are empty it shows the username
					// message.
					tv_username_error.setText(username.equals("") ? "请输入用户名" : "请输入验证码");
					tv_username_error.setVisibility(View.VISIBLE);
					return;
				}
				tv_username_error.setVisibility(View.INVISIBLE);
				if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
				{
					// nextStep is RegisterNicknameActivity by default and RegisterPasswordActivity
					// for password reset; codeType goes along as the type extra.
					Intent intent = new Intent(RegisterUsernameActivity.this, nextStep);
					intent.putExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME, username);
					intent.putExtra("code", code);
					intent.putExtra("type", codeType);
					startActivity(intent);
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.bt_go_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	/**
	 * Back always starts LoginActivity anew, because the login page finished itself when it opened
	 * this one.
	 */
	public void onBackPressed()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The View-taking twin of onBackPressed(), for use as a click handler.
	 */
	public void onBackPressed(View view)
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
