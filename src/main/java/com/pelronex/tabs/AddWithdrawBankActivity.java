/*
 * Form that registers a bank account for withdrawals. A radio group keeps bank_name set to a short
 * bank code, which stays "boc" until another button is checked. Submit checks in order that the
 * holder name is filled, that the account number is filled, and that the number passes LuhnUtil.
 * Only then does it start AddBankTask with those values and the stored username and password. Back
 * always returns to WithdrawBankActivity.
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.AddBankTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.LuhnUtil;

public class AddWithdrawBankActivity extends BaseActivity {

	/**
	 * Default code used when the user submits without touching the radio group.
	 */
	private String bank_name = "boc";

	private String account_no = "";

	private String account_name = "";

	ProgressDialog pd;

	/**
	 * Despite its name, this field holds the bank account number; submit reads it into account_no.
	 */
	private EditText input_amount;

	private EditText input_name;

	private Button submit;

	private RadioGroup who_group;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_withdraw_bank);
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		input_amount = (EditText) findViewById(R.id.input_amount);
		input_name = (EditText) findViewById(R.id.input_name);
		submit = (Button) findViewById(R.id.submit);

		who_group 		= (RadioGroup)	findViewById(R.id.who_group);
		who_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each known radio id maps to its code; any other id leaves the previous code
				// unchanged.
				if(checkedId==R.id.boc){
					bank_name = "boc";
				}else if(checkedId==R.id.cmb){
					bank_name = "cmb";
				}else if(checkedId==R.id.ccb){
					bank_name = "ccb";
				}else if(checkedId==R.id.abc){
					bank_name = "abc";
				}else if(checkedId==R.id.icbc){
					bank_name = "icbc";
				}else if(checkedId==R.id.other){
					bank_name = "other";
				}
			}
			
		});

		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				account_name = input_name.getText().toString();
				account_no = input_amount.getText().toString();
				
				// luhn stays null only when the number is empty, and that case is caught by the
				// earlier branch, so check() is reached only on a built instance.
				LuhnUtil luhn = null;
				if(!account_no.equals("")){
					luhn = new LuhnUtil(account_no);
				}

				if (account_name.equals("")) {
					Toast.makeText(getApplicationContext(), "开户人没有填写", Toast.LENGTH_SHORT)
							.show();
				} else if (account_no.equals("")) {
					Toast.makeText(getApplicationContext(), "账户没有填写", Toast.LENGTH_SHORT)
							.show();
				} else if(! luhn.check()){
					Toast.makeText(getApplicationContext(), "请输入正确的银行账户", Toast.LENGTH_SHORT)
					.show();
				} else {
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					
					try {
						// pd is passed as it stands, and failures that throw while building or
						// starting the task are only logged.
						new AddBankTask(AddWithdrawBankActivity.this, bank_name, account_no, account_name,
								username, password, v, pd).execute();
					} catch (Exception e) {
						Log.e("AddWithdrawBankActivity", e.toString());
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onBackPressed(View v) {
		Intent intent = new Intent(this, WithdrawBankActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Starts the bank list screen and finishes this one rather than calling super.
		Intent intent = new Intent(this, WithdrawBankActivity.class);
		startActivity(intent);
		finish();
	}
}
