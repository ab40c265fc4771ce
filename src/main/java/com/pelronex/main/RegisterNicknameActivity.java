/*
 * Second registration step, which takes the nickname and passes it on to RegisterPasswordActivity
 * with type Register. The username and verification code received from step one go along with it.
 * The previous-step button returns the username and code so that step one can refill its fields.
 * Back and the login button go to LoginActivity instead. This page sends nothing to the server.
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
import com.pelronex.util.BaseActivity;

/**
 * 注册第二步: 昵称
 */
public class RegisterNicknameActivity extends BaseActivity
{
	private TextView tv_nickname_error;
	private String username;
	private String code;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_nickname);

		ActionBar actionbar = getActionBar();
		actionbar.hide();

		Intent intent = getIntent();
		// Both values arrive from RegisterUsernameActivity and are held only to pass forward or
		// back.
		username = intent.getStringExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME);
		code = intent.getStringExtra("code");

		final EditText etNickname = (EditText)findViewById(R.id.et_new_nickname);
		tv_nickname_error = (TextView)findViewById(R.id.tv_nickname_error);
		// A nickname extra, when present, refills the field.
		if (intent.getStringExtra(RegisterPasswordActivity.EXTRAS_REGISTER_NICKNAME) != null)
		{
			etNickname.setText(intent.getStringExtra(RegisterPasswordActivity.EXTRAS_REGISTER_NICKNAME));
		}

		Button bt_register_nickname = (Button)findViewById(R.id.bt_register_nickname);
		bt_register_nickname.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String nickname = etNickname.getText().toString();
				// An empty nickname shows the error and stops; no other check is made on it.
				if (nickname.equals(""))
				{
					tv_nickname_error.setVisibility(View.VISIBLE);
					return;
				}
				tv_nickname_error.setVisibility(View.INVISIBLE);
				// The connectivity check only gates moving on; this page makes no request itself.
				if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
				{
					Intent intent = new Intent(RegisterNicknameActivity.this, RegisterPasswordActivity.class);
					intent.putExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME, username);
					intent.putExtra(RegisterPasswordActivity.EXTRAS_REGISTER_NICKNAME, nickname);
					intent.putExtra("code", code);
					// type is fixed to Register here, while step one forwards its own codeType.
					intent.putExtra("type", "Register");
					startActivity(intent);
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button bt_register_nickname_previous = (Button)findViewById(R.id.bt_register_nickname_previous);
		bt_register_nickname_previous.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RegisterNicknameActivity.this, RegisterUsernameActivity.class);
				// The username and code go back so that step one refills both fields and shows its
				// next button. The nickname is not sent back, so it must be typed again.
				intent.putExtra(RegisterPasswordActivity.EXTRAS_REGISTER_USERNAME, username);
				intent.putExtra("code", code);
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.bt_login_view).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	/**
	 * Back leaves registration altogether for the login page, rather than returning to step one.
	 */
	public void onBackPressed()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Same as onBackPressed(), but taking a View so it can serve as a click handler.
	 */
	public void onBackPressed(View view)
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
