/*
 * Lets the user confirm a bank card by typing the amount the system sent to it, and shows how many
 * tries have been used. onCreate loads the card and its WithdrawAccountUtils record for the
 * intent's id, shows the attempt count, and reads the stored username and password from
 * preferences. The Check listener requires only non-empty input and a connection. It then starts
 * WithdrawCheckTask with the amount as text, the card id, the attempt label and the clicked view.
 * Back navigation chooses its target from the origin screen, the same way WithdrawActivity does.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.models.WithdrawAccountUtils;
import com.pelronex.tasks.WithdrawCheckTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.WithdrawAccountEnum;

/**
 * 银行卡验证：输入系统转入该卡的金额，共有三次机会。
 */
public class WithdrawCheckActivity extends BaseActivity {
	private ImageView bank_logo;
	private TextView bank_name;
	private TextView account_lastnum;
	private TextView text;
	private EditText input_amount;
	private TextView amount_error;
	private Button check;
	private long account_id;
	private String activity_from;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_check);
		ActionBar actionBar = this.getActionBar();
		actionBar.hide();

		Intent intent = getIntent();
		account_id = intent.getLongExtra("id", 0);
		activity_from = intent.getStringExtra("activity_from");

		bank_logo = (ImageView) findViewById(R.id.bank_logo);
		bank_name = (TextView) findViewById(R.id.bank_name);
		account_lastnum = (TextView) findViewById(R.id.account_lastnum);
		text = (TextView) findViewById(R.id.text);
		input_amount = (EditText) findViewById(R.id.input_amount);
		amount_error = (TextView) findViewById(R.id.amount_error);
		check = (Button) findViewById(R.id.check);

		DatabaseImp db = new DatabaseImp(this);
		db.open();
		WithdrawAccount account = db.get_widthdraw_account_with_id(account_id);
		WithdrawAccountUtils utils = db.get_withdraw_account_util_with_id(account_id);
		db.close();
		bank_logo.setImageResource(WithdrawAccountEnum.getLogo(account.getBank(), R.drawable.own_card));
		bank_name.setText(WithdrawAccountEnum.getName(account.getBank()));
		account_lastnum.setText("尾号：" + account.getAccount_no().substring(account.getAccount_no().length() - 4));
		// A null attempt count is shown as 0; for example, a card never checked reads 已验证0次.
		text.setText("您共有3次验证的机会，您已验证" + (utils.getNum_attempt() == null ? 0 : utils.getNum_attempt()) + "次");

		SharedPreferences sharedPref = getSharedPreferences("mypref", 0);
		// Empty text when nothing is stored; read once here and captured by the click listener.
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");

		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = input_amount.getText().toString().trim();
				// There is no numeric check here: any non-empty text, such as "0.12", is sent as
				// typed.
				if (amount.equals("")) {
					amount_error.setText("请输入收到的金额");
					amount_error.setVisibility(View.VISIBLE);
				} else if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				} else {
					amount_error.setVisibility(View.GONE);
					try {
						// The attempt label and the clicked view are handed to the task. Any
						// exception from building or starting it is only logged, and the screen
						// stays as it was.
						new WithdrawCheckTask(WithdrawCheckActivity.this, username, password, amount, account_id,
								text, v, pd).execute();
					} catch (Exception e) {
						Log.e("WithdrawCheckActivity", e.toString());
					}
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

	public void onBackPressed(View view) {
		onBackPressed();
	}
}
