/*
 * Nickname editor. It fills in the stored nickname, and on submit checks the network and that the
 * field is not empty. It then starts ResetNicknameTask with the stored username and password. Back
 * returns to SetActivity.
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
import com.pelronex.tasks.ResetNicknameTask;
import com.pelronex.util.BaseActivity;

/**
 * 设置-修改昵称
 */
public class ResetNicknameActivity extends BaseActivity {

	private EditText et_new_nickname;
	private Button submitButton;
	private TextView tv_nickname_error;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_nickname);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		et_new_nickname = (EditText) findViewById(R.id.et_new_nickname);
		submitButton = (Button) findViewById(R.id.submit);
		tv_nickname_error = (TextView) findViewById(R.id.nickname_error);

		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Pre-filling means submitting without editing resends the current nickname.
		et_new_nickname.setText(sharedPref.getString("nickname", ""));
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				// The boxed Boolean is unboxed by the if below.
				Boolean isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					String nickname = et_new_nickname.getText().toString();
					// Only an empty field is rejected. Spaces alone pass.
					if (nickname.equals("")) {
						tv_nickname_error.setVisibility(View.VISIBLE);
						tv_nickname_error.setText("请输入昵称");
					} else {
						// INVISIBLE keeps the layout space of the error line.
						tv_nickname_error.setVisibility(View.INVISIBLE);
						try {
							// The stored credentials identify the account. The task receives the
							// clicked view and pd as well.
							new ResetNicknameTask(ResetNicknameActivity.this, username, password, nickname, v, pd)
									.execute();
						} catch (Exception e) {
							Log.e("ResetNicknameActivity", e.toString());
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
