/*
 * Login-password change form with the old password, the new one and a confirmation. Checks run in
 * a fixed order and the first failure shows its message. Only when every check passes does
 * ResetPassTask start with the stored credentials and the new password. Back returns to
 * SetActivity.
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
import com.pelronex.tasks.ResetPassTask;
import com.pelronex.util.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置-修改登录密码：原密码、新密码、确认新密码
 */
public class ResetPassActivity extends BaseActivity {

	private EditText pass, npass, rnpass;
	private Button submitButton;
	private TextView tv_password_error;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		pass = (EditText) findViewById(R.id.pass);
		npass = (EditText) findViewById(R.id.npass);
		rnpass = (EditText) findViewById(R.id.rnpass);
		submitButton = (Button) findViewById(R.id.submit);
		tv_password_error = (TextView) findViewById(R.id.password_error);

		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				// The lookaheads need at least one digit and one ASCII letter anywhere, and
				// .{8,20} sets the length. With matches() the whole string must fit. "abc12345"
				// passes, "abcdefgh" fails for lacking a digit, and a 21-character string fails.
				Pattern p = Pattern.compile("((?=.*\\d)(?=.*[a-zA-Z]).{8,20})");
				if (isInternetPresent) {
					String old_password = pass.getText().toString();
					String new_password = npass.getText().toString();
					String pw_confirm = rnpass.getText().toString();
					Matcher m = p.matcher(new_password);
					// The old password is compared locally with the stored one, so a wrong old
					// password never reaches the network.
					if (old_password.equals("")) {
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("请输入原密码");
					} else if (!old_password.equals(password)) {
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("原密码错误");
					} else if (new_password.equals("")) {
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("请输入密码");
					} else if (!m.matches()) {
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("输入密码为8-20位,包含字母和数字");
					} else if (pw_confirm.equals("")) {
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("请输入密码确认");
					} else if (!pw_confirm.equals(new_password)) {
						tv_password_error.setVisibility(View.VISIBLE);
						tv_password_error.setText("输入密码不相同");
					} else {
						tv_password_error.setVisibility(View.INVISIBLE);
						try {
							// By this point old_password equals the stored password, so the stored
							// value is what gets sent.
							new ResetPassTask(ResetPassActivity.this, username, password, new_password, v, pd)
									.execute();
						} catch (Exception e) {
							Log.e("ResetPassActivity", e.toString());
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void onBackPressed() {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		finish();
	}
}
