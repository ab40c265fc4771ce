/*
 * First step of a withdrawal to Alipay or WeChat: it picks the type, fills in the account and
 * checks the amount before handing both to WithdrawAlipayTwoActivity. onCreate loads the signed-in
 * Person through DatabaseImp when the preferences hold a person_id, then restores the type,
 * account and amount from the intent. The type field is shared by the radio group listener,
 * savedAccount and the Next check. Changing the radio button therefore swaps in the account saved
 * for the new type. Back always returns to ChangeWithdrawActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.models.Person;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;


/**
 * 提现到支付宝或微信，第一步：账号和金额（不超过可用余额）；下一步输入短信验证码。
 */
public class WithdrawAlipayOneActivity extends BaseActivity {
	private RadioGroup who_group;
	private EditText account;
	private EditText input_amount;
	private TextView receive_money;
	private TextView amount_error;
	private Button next;
	private String type;
	/**
	 * Null when the preferences hold no person_id; savedAccount then yields empty text.
	 */
	private Person person;
	private double available;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_alipay_one);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		who_group = (RadioGroup) findViewById(R.id.who_group);
		account = (EditText) findViewById(R.id.account);
		input_amount = (EditText) findViewById(R.id.input_amount);
		receive_money = (TextView) findViewById(R.id.receive_money);
		amount_error = (TextView) findViewById(R.id.amount_error);
		next = (Button) findViewById(R.id.next);

		SharedPreferences sharedPref = getSharedPreferences("mypref", 0);
		String person_id = sharedPref.getString("person_id", "");
		if (!person_id.equals("")) {
			DatabaseImp db = new DatabaseImp(this);
			db.open();
			person = db.findPersonById(Long.parseLong(person_id));
			db.close();
		}

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Any value other than "alipay", including an absent extra, falls back to "wechat", so
		// type is never null below.
		if (!"alipay".equals(type)) {
			type = "wechat";
		}
		who_group.check(type.equals("alipay") ? R.id.alipay : R.id.wechatPay);
		// An account carried in the intent takes priority over the saved one, so an intent with
		// account and amount refills the form as given.
		if (intent.getStringExtra("account") != null) {
			account.setText(intent.getStringExtra("account"));
		} else {
			account.setText(savedAccount());
		}
		if (intent.getStringExtra("amount") != null) {
			input_amount.setText(intent.getStringExtra("amount"));
		}
		who_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				type = checkedId == R.id.alipay ? "alipay" : "wechat";
				// Replaces whatever was typed with the saved account for the new type, or with
				// empty text if there is none.
				account.setText(savedAccount());
			}
		});

		available = Arith.available(sharedPref);
		String money = Arith.money(available);
		receive_money.setText("可提现金额：¥" + money);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account_num = account.getText().toString().trim();
				String amount_num = input_amount.getText().toString().trim();
				double amount;
				try {
					amount = Double.parseDouble(amount_num);
				} catch (NumberFormatException e) {
					amount = -1;
				}
				// The account is checked before the amount, and the message names Alipay or WeChat
				// by the current type. Empty amount text also parsed to -1, so it is caught before
				// the <= 0 test.
				if (account_num.equals("")) {
					amount_error.setText(type.equals("alipay") ? "请输入支付宝账号" : "请输入微信账号");
					amount_error.setVisibility(View.VISIBLE);
				} else if (amount_num.equals("")) {
					amount_error.setText("请输入提现金额");
					amount_error.setVisibility(View.VISIBLE);
				} else if (amount <= 0) {
					amount_error.setText("请输入正确的金额");
					amount_error.setVisibility(View.VISIBLE);
				} else if (amount > available) {
					amount_error.setText("余额不足");
					amount_error.setVisibility(View.VISIBLE);
				} else if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				} else {
					amount_error.setVisibility(View.GONE);
					Intent intent = new Intent(WithdrawAlipayOneActivity.this, WithdrawAlipayTwoActivity.class);
					// Amount and account are passed as trimmed text, together with the normalised
					// type.
					intent.putExtra("amount", amount_num);
					intent.putExtra("account", account_num);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/** The account last used for this type, kept on the person. */
	private String savedAccount() {
		if (person == null) {
			return "";
		}
		// A null field gives empty text, the same result as having no person.
		String saved = type.equals("alipay") ? person.getAlipay_account() : person.getWechat_account();
		return saved == null ? "" : saved;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ChangeWithdrawActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}
}
