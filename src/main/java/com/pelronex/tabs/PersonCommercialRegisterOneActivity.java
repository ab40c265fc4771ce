/*
 * Promoter application form. On submit, if the device is online and all four fields are filled, it
 * starts PersonCommercialRegisterTask. The task gets the fields, the stored username, password and
 * person_id, the clicked view and pd. Back returns to InvitationRegisterActivity.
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
import com.pelronex.tasks.PersonCommercialRegisterTask;
import com.pelronex.util.BaseActivity;

/**
 * Promoter application: name, ID card number, phone and address, sent for review.
 */
public class PersonCommercialRegisterOneActivity extends BaseActivity {

	private EditText input_name;
	private EditText idCard;
	private EditText phone;
	private EditText address;
	private TextView register_error;
	private Button register_submit;
	ProgressDialog pd;

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_one);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		input_name = (EditText) findViewById(R.id.input_name);
		idCard = (EditText) findViewById(R.id.idCard);
		phone = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.address);
		register_error = (TextView) findViewById(R.id.register_error);
		register_submit = (Button) findViewById(R.id.register_submit);

		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		// These values are read once in onCreate and captured by the listener, so later changes to
		// the preferences are not seen on this screen.
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		final String person_id = sharedPref.getString("person_id", "");

		register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked first. When offline, only the toast appears and the
				// fields are not validated.
				if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
					String name_s = input_name.getText().toString();
					String idCard_s = idCard.getText().toString();
					String phone_s = phone.getText().toString();
					String address_s = address.getText().toString();
					// Only exact emptiness is rejected. A field holding just spaces counts as
					// filled.
					if (name_s.equals("") || idCard_s.equals("") || phone_s.equals("")
							|| address_s.equals("")) {
						register_error.setVisibility(View.VISIBLE);
						register_error.setText("请填写完整信息");
					} else {
						// INVISIBLE keeps the error line's space, so the form does not shift when
						// the message hides.
						register_error.setVisibility(View.INVISIBLE);
						try {
							PersonCommercialRegisterTask task = new PersonCommercialRegisterTask(
									PersonCommercialRegisterOneActivity.this, username, password,
									name_s, idCard_s, phone_s, address_s, person_id, v, pd);
							// How the server answer is handled is up to the task; this listener
							// returns right away.
							task.execute();
						} catch (Exception e) {
							Log.e("PersonCommercialRegisterOneActivity", e.toString());
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络连接错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
