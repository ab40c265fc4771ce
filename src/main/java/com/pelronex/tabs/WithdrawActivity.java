/*
 * Shows the chosen bank card and the amount that can be withdrawn, checks the typed amount and
 * hands it to WithdrawVerficationCodeActivity. onCreate reads the card id and the origin screen
 * from the intent, loads the card through DatabaseImp and reads the limit from the shared
 * preferences. The Next listener checks the input against that limit. The card id and the origin
 * go on with the amount, and back navigation uses the origin to choose between
 * WithdrawBankActivity and WithdrawalListActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.WithdrawAccountEnum;


/**
 * 提现到银行卡：输入金额（不超过可用余额），下一步输入短信验证码。
 */
public class WithdrawActivity extends BaseActivity {
	private ImageView bank_logo;
	private TextView bank_name;
	private TextView account_lastnum;
	private TextView receive_money;
	private EditText input_amount;
	private TextView amount_error;
	private Button next;
	private long account_id;
	private String activity_from;
	/**
	 * Withdrawable limit, read once in onCreate through Arith.available, so it does not change
	 * while the screen is open.
	 */
	private double available;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		ActionBar actionBar = this.getActionBar();
		actionBar.hide();

		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; the same id is used for the database lookup and
		// is passed to the next screen.
		account_id = intent.getLongExtra("id", 0);
		activity_from = intent.getStringExtra("activity_from");

		bank_logo = (ImageView) findViewById(R.id.bank_logo);
		bank_name = (TextView) findViewById(R.id.bank_name);
		account_lastnum = (TextView) findViewById(R.id.account_lastnum);
		receive_money = (TextView) findViewById(R.id.receive_money);
		input_amount = (EditText) findViewById(R.id.input_amount);
		amount_error = (TextView) findViewById(R.id.amount_error);
		next = (Button) findViewById(R.id.next);

		DatabaseImp db = new DatabaseImp(this);
		db.open();
		WithdrawAccount account = db.get_widthdraw_account_with_id(account_id);
		db.close();
		bank_logo.setImageResource(WithdrawAccountEnum.getLogo(account.getBank(), R.drawable.own_card));
		bank_name.setText(WithdrawAccountEnum.getName(account.getBank()));
		// Shows only the last four characters of the account number, so the number needs at least
		// four; a 16-character number gives substring(12).
		account_lastnum.setText("尾号：" + account.getAccount_no().substring(account.getAccount_no().length() - 4));

		SharedPreferences sharedPref = getSharedPreferences("mypref", 0);
		available = Arith.available(sharedPref);
		String money = Arith.money(available);
		receive_money.setText("可提现金额：¥" + money);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount_num = input_amount.getText().toString().trim();
				double amount;
				try {
					amount = Double.parseDouble(amount_num);
				} catch (NumberFormatException e) {
					// Text that isn't a number, including the empty string, becomes -1 so it falls
					// into the <= 0 branch below.
					amount = -1;
				}
				// Empty input is tested first because it also parsed to -1. For example, "" shows
				// 请输入提现金额, "abc" or "0" show 请输入正确的金额, and 50 with 30 available shows 余额不足.
				if (amount_num.equals("")) {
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
					Intent intent = new Intent(WithdrawActivity.this, WithdrawVerficationCodeActivity.class);
					// The trimmed text is passed, not the parsed double, so the next screen gets
					// the amount exactly as it was typed.
					intent.putExtra("amount_num", amount_num);
					intent.putExtra("id", account_id);
					intent.putExtra("activity_from", activity_from);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		if ("WithdrawBankActivity".equals(activity_from)) {
			intent = new Intent(this, WithdrawBankActivity.class);
		} else {
			intent = new Intent(this, WithdrawalListActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Has the public void (View) signature that a layout onClick attribute can bind to, and leads
	 * to the same target as the back key.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}
}
