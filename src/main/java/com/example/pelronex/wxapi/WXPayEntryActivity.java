/*
 * Pays for one seed, either through WeChat or from the account balance, and also receives WeChat's
 * pay result. onCreate copies the launch extras into fields, loads the seed from the local
 * database, and shows its name, its price and the balance derived from preferences. WeChat pay
 * starts WechatPayTask, and the outcome returns through handleIntent into onResp. Balance pay
 * first requires a stored pay passcode, entered in showPasscodeDialog, before BalancePayTask runs.
 * Most extras are kept only so that the passcode setup, scanner or seed screen can be reopened
 * with the same state.
 */
package com.example.pelronex.wxapi;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.UpdatePasscodeActivity;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.tasks.BalancePayTask;
import com.pelronex.tasks.WechatPayTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Pays for a seed (types 04/05). Shows the seed, its price and the balance; WeChat pay runs
 * WechatPayTask, balance pay asks for the pay passcode (or has it set first) and then runs
 * BalancePayTask. It is also WeChat's pay callback: the answer comes back through handleIntent to onResp.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * The WeChat app id that createWXAPI binds the api handle to in onCreate.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	/**
	 * These launch extras each default to "", so the equals checks in onBackPressed never meet
	 * null. Apart from seed_id and type, they are only forwarded to the next screen.
	 */
	private String seed_id = "";
	private String type = "";
	private String flag = "";
	private String activity_from = "";
	private String pay_activity_from = "";
	private String captial_id = "";
	private String captial_type = "";
	private String captial_money = "";
	private String captial_date = "";
	private String code = "";
	private String favorite_activity_from = "";
	private String tab = "";
	private String log = "";
	private String role = "";
	private Seed seed;
	private TextView textView1;
	private TextView amount1;
	private TextView amount2;
	private LinearLayout wechatPay;
	private LinearLayout pelronexPay;
	/**
	 * Holds the digits typed so far in the passcode dialog, from 0 to 6 characters.
	 * showPasscodeDialog resets it on every opening.
	 */
	private String passcode_input = "";
	/**
	 * Handed to WechatPayTask; this activity only passes it on.
	 */
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_seed);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		// Created before the handleIntent call at the end of onCreate, which needs it, and kept
		// for onNewIntent.
		api = WXAPIFactory.createWXAPI(this, APP_ID);

		// An extra replaces the "" default only when present, so a missing extra stays empty
		// rather than null.
		Intent intent = getIntent();
		if (intent.getStringExtra("SEED_ID") != null)
			seed_id = intent.getStringExtra("SEED_ID");
		if (intent.getStringExtra("type") != null)
			type = intent.getStringExtra("type");
		if (intent.getStringExtra("flag") != null)
			flag = intent.getStringExtra("flag");
		if (intent.getStringExtra("ACTIVITY_FROM") != null)
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
		if (intent.getStringExtra("pay_activity_from") != null)
			pay_activity_from = intent.getStringExtra("pay_activity_from");
		if (intent.getStringExtra("captial_id") != null)
			captial_id = intent.getStringExtra("captial_id");
		if (intent.getStringExtra("captial_type") != null)
			captial_type = intent.getStringExtra("captial_type");
		if (intent.getStringExtra("captial_money") != null)
			captial_money = intent.getStringExtra("captial_money");
		if (intent.getStringExtra("captial_date") != null)
			captial_date = intent.getStringExtra("captial_date");
		if (intent.getStringExtra("code") != null)
			code = intent.getStringExtra("code");
		if (intent.getStringExtra("favorite_activity_from") != null)
			favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		if (intent.getStringExtra("tab") != null)
			tab = intent.getStringExtra("tab");
		if (intent.getStringExtra("log") != null)
			log = intent.getStringExtra("log");
		if (intent.getStringExtra("role") != null)
			role = intent.getStringExtra("role");

		textView1 = (TextView) findViewById(R.id.textView1);
		amount1 = (TextView) findViewById(R.id.amount1);
		amount2 = (TextView) findViewById(R.id.amount2);
		wechatPay = (LinearLayout) findViewById(R.id.wechatPay);
		pelronexPay = (LinearLayout) findViewById(R.id.pelronexPay);

		// The seed is read once, with the database opened and closed around that single lookup.
		// seed_id must hold a numeric SEED_ID for Long.parseLong, and the row must exist because
		// seed.getName() follows.
		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		seed = db.get_seed_with_id(Long.parseLong(seed_id));
		db.close();

		final SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Read once here and captured for the WeChat button. The balance path re-reads the
		// credentials from preferences when the passcode is confirmed.
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		// The balance line is computed by Arith from the shared preferences.
		String money = Arith.money(Arith.available(sharedPref));

		textView1.setText(seed.getName());
		amount1.setText("¥" + seed.getPrice());
		amount2.setText("账户余额 ¥" + money);

		wechatPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, a tap only shows a toast and no task starts.
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				if (!cd.isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				} else {
					// The task gets the stored credentials, the seed id and its type, and the
					// device's IPv4 address from deviceIp(). WeChat's answer to the payment
					// arrives later through handleIntent and onResp.
					new WechatPayTask(WXPayEntryActivity.this, username, password, type, seed_id,
							deviceIp(), pd, v).execute();
				}
			}
		});

		pelronexPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored passcode means none has been set, so balance pay is sent to
				// UpdatePasscodeActivity instead.
				if (sharedPref.getString("passcode", "").equals("")) {
					// no pay passcode yet: set it first, UpdatePasscodeActivity comes back here
					Intent intent = new Intent(WXPayEntryActivity.this, UpdatePasscodeActivity.class);
					// Every extra is forwarded, along with from=paySeed, so the passcode screen
					// can reopen this page with the same state. finish() keeps this instance from
					// staying beneath it.
					intent.putExtra("from", "paySeed");
					intent.putExtra("SEED_ID", seed_id);
					intent.putExtra("type", type);
					intent.putExtra("flag", flag);
					intent.putExtra("ACTIVITY_FROM", activity_from);
					intent.putExtra("pay_activity_from", pay_activity_from);
					intent.putExtra("captial_id", captial_id);
					intent.putExtra("captial_type", captial_type);
					intent.putExtra("captial_money", captial_money);
					intent.putExtra("captial_date", captial_date);
					intent.putExtra("code", code);
					intent.putExtra("favorite_activity_from", favorite_activity_from);
					intent.putExtra("tab", tab);
					intent.putExtra("log", log);
					intent.putExtra("role", role);
					startActivity(intent);
					finish();
				} else {
					// The stored passcode is read here and passed in, so the dialog compares
					// against the value as it was when opened.
					showPasscodeDialog(sharedPref.getString("passcode", ""));
				}
			}
		});

		// This runs on every creation. A normal launch carries no WeChat payload; when WeChat
		// starts this activity with a pay result, the call reaches onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current when an existing instance receives WeChat's result
		// instead of a new instance being created.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests sent from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are handled; other response types fall through with no effect.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// On success, this opens WithdrawResultActivity with type pay, pay_type wechat and
				// the seed id, then closes. Cancel and failure only show a toast and leave the
				// page open for another try.
				Intent intent = new Intent(this, WithdrawResultActivity.class);
				intent.putExtra("type", "pay");
				intent.putExtra("pay_type", "wechat");
				intent.putExtra("seed_id", seed_id);
				startActivity(intent);
				finish();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// The 6-digit pay passcode, typed on the dialog's own keyboard and checked against the one set.
	private void showPasscodeDialog(final String passcode) {
		// The dialog is built fresh on each call, so listeners and box contents never carry over
		// from an earlier opening.
		final Dialog dialog = new Dialog(this, R.style.DTheme);
		dialog.setContentView(R.layout.item_paypassword);
		final TextView pay_content = (TextView) dialog.findViewById(R.id.pay_content);
		// Box k shows digit k+1 of the entry. The current length of passcode_input is always the
		// index of the next empty box.
		final int[] boxes = { R.id.pay_box1, R.id.pay_box2, R.id.pay_box3, R.id.pay_box4, R.id.pay_box5, R.id.pay_box6 };
		// The keys are ordered by digit value: keys[i] must be the key for digit i, because the
		// loop below turns the index into the digit it types.
		int[] keys = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
				R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
				R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };
		passcode_input = "";
		for (int i = 0; i < keys.length; i++) {
			// A new final String is made per iteration, so each listener types its own digit.
			final String digit = "" + i;
			dialog.findViewById(keys[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps past six digits are ignored. With "123" typed, the next digit goes into
					// boxes[3], the fourth box, and the entry becomes four digits long.
					if (passcode_input.length() < 6) {
						((TextView) dialog.findViewById(boxes[passcode_input.length()])).setText(digit);
						passcode_input += digit;
					}
				}
			});
		}
		dialog.findViewById(R.id.pay_keyboard_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passcode_input.length() > 0) {
					// Shortening first makes the new length the index of the removed digit's box:
					// "1234" becomes "123" and boxes[3] is cleared. An empty entry is left alone.
					passcode_input = passcode_input.substring(0, passcode_input.length() - 1);
					((TextView) dialog.findViewById(boxes[passcode_input.length()])).setText("");
				}
			}
		});
		dialog.findViewById(R.id.pay_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.pay_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A mismatch, including a short entry, keeps the dialog open with the typed digits
				// in place and only shows the error text.
				if (!passcode_input.equals(passcode)) {
					pay_content.setText("支付密码错误");
				} else {
					// The dialog closes before the connectivity check, so an offline attempt needs
					// the dialog reopened, which clears the entry.
					dialog.dismiss();
					// The credentials are read again at confirm time rather than taken from
					// onCreate.
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
					if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
						Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
					} else {
						new BalancePayTask(WXPayEntryActivity.this, sharedPref.getString("username", ""),
								sharedPref.getString("password", ""), type, seed_id).execute();
					}
				}
			}
		});
		dialog.show();
	}

	// The device's IPv4 address, which WeChat's order wants from the client.
	private String deviceIp() {
		// Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
		// addresses are skipped. With no match, or on any exception, including a null interface
		// list reaching Collections.list, the result is "".
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A View-taking overload, so a click handler can run the same back navigation.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Coming from the scanner ("saoma") goes back to MipcaActivityCapture; any other origin
		// goes back to SeedActivity.
		if (pay_activity_from.equals("saoma")) {
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			// log and role are always passed here, even when empty, while code and flag are added
			// only when set.
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			intent.putExtra("log", log);
			intent.putExtra("role", role);
			if (!code.equals(""))
				intent.putExtra("code", code);
			if (!flag.equals(""))
				intent.putExtra("flag", flag);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			// Optional extras are added only when non-empty, so the seed screen gets null rather
			// than "" for extras that were never supplied.
			if (!captial_id.equals(""))
				intent.putExtra("captial_id", captial_id);
			if (!captial_type.equals(""))
				intent.putExtra("captial_type", captial_type);
			if (!captial_money.equals(""))
				intent.putExtra("captial_money", captial_money);
			if (!captial_date.equals(""))
				intent.putExtra("captial_date", captial_date);
			if (!code.equals(""))
				intent.putExtra("code", code);
			if (!favorite_activity_from.equals(""))
				intent.putExtra("favorite_activity_from", favorite_activity_from);
			if (!flag.equals(""))
				intent.putExtra("flag", flag);
			if (!tab.equals(""))
				intent.putExtra("tab", tab);
			startActivity(intent);
			finish();
		}
	}
}
