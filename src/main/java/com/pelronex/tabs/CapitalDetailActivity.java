/*
 * Shows the details of one money record (a bonus, a withdrawal to a bank card, to Alipay or to
 * WeChat, or a payment) and lets the user act on it. onCreate reads the record's type and id from
 * the launching intent, looks the record up in the local database, and fills a shared set of
 * labels, icons and rows according to the type. Depending on the type, it also wires one of three
 * actions: opening the related seed in SeedActivity, cancelling a pending withdrawal through a
 * background task, or sharing a seed invitation to WeChat through a popup menu. Both back handlers
 * use the ACTIVITY_FROM value kept from the intent to choose which screen to reopen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Payment;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.PayCancelTask;
import com.pelronex.tasks.WithdrawCancelTask;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.PaymentTypeEnum;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Each screen it opens is started with finish() on this one, so navigating away never leaves this
 * detail screen on the back stack.
 */
public class CapitalDetailActivity extends BaseActivity {
	/**
	 * Edge length in pixels of the square WeChat share thumbnail. The source image is stretched to
	 * 150 x 150 whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private TextView amount;
	private TextView seed_name;
	private TextView bank_name;
	private TextView bank_account;
	private ImageView iv_seed;
	/**
	 * Copied from the ACTIVITY_FROM extra. onCreate and both back handlers call equals on it
	 * without a null check, so every launching intent must supply it.
	 */
	private String activity_from;
	/**
	 * Looked up in onCreate from the id extra, replaced in the payment branch, and read later by
	 * the seed-row click handlers and by the share menu.
	 */
	private Seed seed = null;
	/**
	 * Read from the intent only when the screen was opened from "bonus_pelronex" or "records".
	 * Otherwise it stays null and is not forwarded to SeedActivity.
	 */
	private String tab;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;
	private LinearLayout linearLayout7;
	private LinearLayout linearLayout2;
	private LinearLayout linearLayout10;
	private Button cancel_withdraw;
	private IWXAPI api;
	/**
	 * A new popup is created on every tap of linearLayout10, and itemsOnClick dismisses it before
	 * acting on the tapped item.
	 */
	SelectPicPopupWindow menuWindow;
	ProgressDialog pd;

	/**
	 * Handler for a layout click. Unlike the hardware back key below, it also forwards
	 * ACTIVITY_FROM in the bonus_pelronex and default branches.
	 */
	public void onBackPressed(View view) {
		// The "home" source reopens MainActivity on CURRENT_TAB "0", "records" reopens it on "2"
		// with the saved tab, and "bonus_pelronex" and any other source go to
		// MoneyRecordMainActivity.
		if (activity_from.equals("home")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
		} else if (activity_from.equals("bonus_pelronex")) {
			Intent intent = new Intent(this, MoneyRecordMainActivity.class);
			intent.putExtra("tab", tab);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			startActivity(intent);
			finish();
		} else if (activity_from.equals("records")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", tab);
			intent.putExtra("CURRENT_TAB", "2");
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MoneyRecordMainActivity.class);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same source-to-screen mapping as the click handler above.
		if (activity_from.equals("home")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
		} else if (activity_from.equals("bonus_pelronex")) {
			Intent intent = new Intent(this, MoneyRecordMainActivity.class);
			intent.putExtra("tab", tab);
			startActivity(intent);
			finish();
		} else if (activity_from.equals("records")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", tab);
			intent.putExtra("CURRENT_TAB", "2");
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MoneyRecordMainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capital_detail);
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		amount = (TextView) findViewById(R.id.amount);
		iv_seed = (ImageView) findViewById(R.id.iv_seed);
		seed_name = (TextView) findViewById(R.id.seed_name);
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_account = (TextView) findViewById(R.id.bank_account);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);
		linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
		cancel_withdraw = (Button) findViewById(R.id.cancel_withdraw);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout10 = (LinearLayout) findViewById(R.id.linearLayout10);
		// The WeChat API must be created and registered here, before itemsOnClick can send a share
		// request through it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		final String id = intent.getStringExtra("id");
		final String money = intent.getStringExtra("amount");
		// Keeps only the text before the last double space, so "A  B" is shown as "A". If the date
		// extra contains no double space, lastIndexOf returns -1 and substring throws.
		String date = intent.getStringExtra("date").substring(0, intent.getStringExtra("date").lastIndexOf("  "));
		activity_from = intent.getStringExtra("ACTIVITY_FROM");
		// The full, untrimmed date is kept so it can be handed to SeedActivity and passed back to
		// this screen unchanged.
		final String captial_date = intent.getStringExtra("date");
		if (activity_from.equals("bonus_pelronex") || (activity_from.equals("records"))) {
			tab = intent.getStringExtra("tab");
		}

		amount.setText(money);
		textView2.setText(date);
		// linearLayout10 is made visible only in the "收分红" branch, which is the only branch where
		// the share menu is offered.
		linearLayout10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(CapitalDetailActivity.this, itemsOnClick);
				menuWindow.showAtLocation(CapitalDetailActivity.this.findViewById(R.id.linearLayout1), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		// One database connection serves every lookup in the branches below and is closed at the
		// end of onCreate.
		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		// A non-numeric id makes parseLong throw. The seed is fetched before branching on type,
		// and the payment branch later replaces it with the payment's own seed.
		seed = db.get_seed_with_id(Long.parseLong(id));
		// Every branch is chosen by exact string match on the type extra. A type that matches none
		// leaves only the amount and the trimmed date filled in.
		if (type.equals("收分红")) {
			linearLayout10.setVisibility(View.VISIBLE);
			textView1.setText("分红时间");
			textView3.setText("分红状态");
			textView4.setText("分红已到账");
			seed_name.setText(seed.getName());
			String img_url = URL_UTIL.imgUrl() + "seed_image/" + seed.getImage_str();
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this.getApplicationContext());
			// The image cache lives in a "pelronex" folder on external storage, and the folder is
			// created if missing. If getCanonicalPath throws, only the stack trace is printed and
			// the download still starts.
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				File file = new File(sdCardDir.getCanonicalPath() + "/pelronex");
				if (!file.exists()) {
					file.mkdirs();
				}
				asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			asyncImageLoader.setCache2File(true);
			asyncImageLoader.downloadImage(img_url, true, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					// A failed download gives a null bitmap, so the image set in the layout stays
					// in place.
					if (bitmap != null) {
						iv_seed.setImageBitmap(bitmap);
					}
				}
			});
			// The id is used here as a seed id, the same one passed to get_seed_with_id above.
			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(id));
			// recursive is stored as the text "true" or "false". Any other value, or none (a seed
			// with no stage row gets an empty stage), leaves textView6 at its layout default.
			if ("true".equals(stage.getRecursive())) {
				textView6.setText("多层分红");
			} else if ("false".equals(stage.getRecursive())) {
				textView6.setText("单层分红");
			}
			textView4.setText("分红已到账");
			textView8.setText("商品名称");
			// Tapping the seed row opens SeedActivity and passes along the original extras under
			// captial_* keys, so that screen has what it needs to reopen this record.
			linearLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CapitalDetailActivity.this, SeedActivity.class);
					intent.putExtra("ACTIVITY_FROM", activity_from);
					intent.putExtra("SEED_ID", "" + seed.getId());
					if (tab != null && !(tab.equals(""))) {
						intent.putExtra("tab", tab);
					}
					intent.putExtra("captial_type", type);
					intent.putExtra("captial_id", id);
					intent.putExtra("captial_money", money);
					intent.putExtra("captial_date", captial_date);
					startActivity(intent);
					finish();
				}
			});
		} else if (type.equals("发分红")) {
			// Identical to the branch above except for two things: it shows linearLayout2 instead
			// of the share row, and it uses a different status text.
			linearLayout2.setVisibility(View.VISIBLE);
			textView1.setText("分红时间");
			textView3.setText("分红状态");
			textView4.setText("分红已发出");
			seed_name.setText(seed.getName());
			String img_url = URL_UTIL.imgUrl() + "seed_image/" + seed.getImage_str();
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this.getApplicationContext());
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				File file = new File(sdCardDir.getCanonicalPath() + "/pelronex");
				if (!file.exists()) {
					file.mkdirs();
				}
				asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			asyncImageLoader.setCache2File(true);
			asyncImageLoader.downloadImage(img_url, true, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						iv_seed.setImageBitmap(bitmap);
					}
				}
			});
			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(id));
			if ("true".equals(stage.getRecursive())) {
				textView6.setText("多层分红");
			} else if ("false".equals(stage.getRecursive())) {
				textView6.setText("单层分红");
			}
			textView4.setText("分红已发出");
			textView8.setText("商品名称");
			linearLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CapitalDetailActivity.this, SeedActivity.class);
					intent.putExtra("ACTIVITY_FROM", activity_from);
					intent.putExtra("SEED_ID", "" + seed.getId());
					if (tab != null && !(tab.equals(""))) {
						intent.putExtra("tab", tab);
					}
					intent.putExtra("captial_type", type);
					intent.putExtra("captial_id", id);
					intent.putExtra("captial_money", money);
					intent.putExtra("captial_date", captial_date);
					startActivity(intent);
					finish();
				}
			});
		} else if (type.equals("提现到银行卡")) {
			// A bank withdrawal hides linearLayout7 and later replaces the seed image with a bank
			// icon.
			linearLayout7.setVisibility(View.GONE);
			textView1.setText("创建时间");
			textView3.setText("到账状态");
			textView7.setText("提现金额");
			textView8.setText("提现账户");
			final Withdraw withdraw = db.get_widthdraw_with_id(Long.parseLong(id));
			// Only "Pending" reveals the cancel button. An unknown status shows the same
			// in-progress text as Pending, but without the button.
			if (withdraw.getWithdraw_status().equals("Pending")) {
				textView4.setText("提现中");
				cancel_withdraw.setVisibility(View.VISIBLE);

			} else if (withdraw.getWithdraw_status().equals("Accepted")) {
				textView4.setText("提现成功");
			} else if (withdraw.getWithdraw_status().equals("Rejected")) {
				textView4.setText("提现失败");
			} else if (withdraw.getWithdraw_status().equals("Canceled")) {
				textView4.setText("提现取消");
			} else {
				textView4.setText("提现中");
			}
			// The stored credentials default to empty strings when absent and are handed to the
			// cancel task as they are.
			SharedPreferences sharedPref = this.getSharedPreferences("mypref", MODE_PRIVATE);
			final String username = sharedPref.getString("username", "");
			final String password = sharedPref.getString("password", "");
			cancel_withdraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Any exception raised while creating or starting the task is logged under
						// the tag "RegisterActivity" and otherwise ignored.
						new WithdrawCancelTask(CapitalDetailActivity.this, username, password, id, v, pd)
								.execute(new String[0]);
					} catch (Exception ex) {
						Log.e("RegisterActivity", ex.toString());
					}
				}
			});
			// The account's bank code picks both the displayed name and the icon. A code outside
			// the five listed falls back to the generic card icon.
			WithdrawAccount account = db.get_widthdraw_account_with_id(withdraw.getAccount_id());
			String bank = null;
			if (account.getBank().equals("abc")) {
				bank = "中国农业银行";
				iv_seed.setImageResource(R.drawable.abc);
			} else if (account.getBank().equals("boc")) {
				bank = "中国银行";
				iv_seed.setImageResource(R.drawable.boc);
			} else if (account.getBank().equals("icbc")) {
				bank = "中国工商银行";
				iv_seed.setImageResource(R.drawable.icbc);
			} else if (account.getBank().equals("ccb")) {
				bank = "中国建设银行";
				iv_seed.setImageResource(R.drawable.ccb);
			} else if (account.getBank().equals("cmb")) {
				bank = "招商银行";
				iv_seed.setImageResource(R.drawable.cmb);
			} else {
				bank = "其他银行";
				iv_seed.setImageResource(R.drawable.own_card);
			}
			bank_name.setVisibility(View.VISIBLE);
			bank_account.setVisibility(View.VISIBLE);
			seed_name.setText(account.getAccount_name());
			bank_name.setText(bank);
			// Mask the middle digits of 16- and 19-digit card numbers
			String str = account.getAccount_no();
			// For example, "1111222233334444" becomes "1111********4444", and a 19-digit number
			// keeps its first and last 4 digits around 11 stars. Numbers of any other length are
			// shown in full.
			if (str.length() == 16) {
				str = account.getAccount_no().substring(0, 4) + "********"
						+ account.getAccount_no().substring((str.length() - 4), (str.length()));
			} else if (str.length() == 19) {
				str = account.getAccount_no().substring(0, 4) + "***********"
						+ account.getAccount_no().substring((str.length() - 4), (str.length()));
			}
			bank_account.setText(str);
		} else if (type.equals("提现到支付宝") || type.equals("提现到微信")) {
			// Alipay and WeChat withdrawals share one record type. The type string chooses only
			// the icon and the label.
			Alipay_Deposit alipay = db.get_alipay_with_id(Long.parseLong(id));
			bank_account.setVisibility(View.VISIBLE);
			linearLayout7.setVisibility(View.GONE);
			textView1.setText("创建时间");
			textView3.setText("到账状态");
			textView7.setText("提现金额");
			textView8.setText("提现账户");
			bank_account.setText(alipay.getAccount());
			if (type.equals("提现到支付宝")) {
				iv_seed.setImageResource(R.drawable.alipay);
				seed_name.setText("支付宝");
			} else {
				iv_seed.setImageResource(R.drawable.wechat_pay);
				seed_name.setText("微信");
			}
			// Status handling matches the bank branch, except that "Rejected" also asks the user
			// to check the account details. Cancellation goes through PayCancelTask instead of
			// WithdrawCancelTask.
			if (alipay.getDeposit_status().equals("Pending")) {
				textView4.setText("提现中");
				cancel_withdraw.setVisibility(View.VISIBLE);
			} else if (alipay.getDeposit_status().equals("Accepted")) {
				textView4.setText("提现成功");
			} else if (alipay.getDeposit_status().equals("Rejected")) {
				textView4.setText("提现失败，请核对提现账号信息");
			} else if (alipay.getDeposit_status().equals("Canceled")) {
				textView4.setText("提现取消");
			} else {
				textView4.setText("提现中");
			}
			SharedPreferences sharedPref = this.getSharedPreferences("mypref", MODE_PRIVATE);
			final String username = sharedPref.getString("username", "");
			final String password = sharedPref.getString("password", "");
			cancel_withdraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						new PayCancelTask(CapitalDetailActivity.this, username, password, id, v, pd)
								.execute(new String[0]);
					} catch (Exception ex) {
						Log.e("RegisterActivity", ex.toString());
					}
				}
			});
		} else if (type.equals("支付")) {
			textView7.setText("支付金额");
			textView1.setText("支付时间");
			textView3.setText("支付状态");
			textView4.setText("支付成功");
			textView5.setText("支付方式");
			Payment payment = db.get_payment_with_id(Long.parseLong(id));
			// The payment-type code is turned into display text by PaymentTypeEnum.
			textView6.setText(PaymentTypeEnum.getName(payment.getPaymentType()));
			// For payments the id names a payment, not a seed, so the seed set above is replaced
			// by the payment's own seed. The click handler below and the share menu read this
			// field later.
			seed = db.get_seed_with_id(payment.getSeed_id());
			seed_name.setText(seed.getName());

			String img_url = URL_UTIL.imgUrl() + "seed_image/" + seed.getImage_str();
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this.getApplicationContext());
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				File file = new File(sdCardDir.getCanonicalPath() + "/pelronex");
				if (!file.exists()) {
					file.mkdirs();
				}
				asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			asyncImageLoader.setCache2File(true);
			asyncImageLoader.downloadImage(img_url, true, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						iv_seed.setImageBitmap(bitmap);
					}
				}
			});
			// Unlike the bonus branches, the seed id sent here comes from the payment's seed, not
			// from the id extra.
			linearLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CapitalDetailActivity.this, SeedActivity.class);
					intent.putExtra("ACTIVITY_FROM", activity_from);
					intent.putExtra("SEED_ID", "" + seed.getId());
					if (tab != null && !(tab.equals(""))) {
						intent.putExtra("tab", tab);
					}
					intent.putExtra("captial_type", type);
					intent.putExtra("captial_id", id);
					intent.putExtra("captial_money", money);
					intent.putExtra("captial_date", captial_date);
					startActivity(intent);
					finish();
				}
			});
		}
		// The database is closed only after every branch's lookups are done. The image callbacks
		// do not use it.
		db.close();
	}

	/**
	 * Handles the share popup's buttons. Only imageButton1 does anything, and every tap first
	 * dismisses the popup.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences sharedPref = CapitalDetailActivity.this.getSharedPreferences("mypref",
					Context.MODE_PRIVATE);
			// A missing user id defaults to 0 and then appears as 0 in the invitation link.
			Long user_id = sharedPref.getLong("userid", 0);
			String nickname = sharedPref.getString("nickname", "");
			String user_account = sharedPref.getString("username", "");
			DatabaseImp db = new DatabaseImp(CapitalDetailActivity.this);
			db.open();
			// A separate short-lived database connection is used here because the one from
			// onCreate is already closed.
			Bonus_Stage bonus_Stage = db.get_stage_with_seedid(seed.getId());
			db.close();
			Double amount;
			// With no stage row for the seed (the lookup gives an empty stage, with no id), the
			// invitation text advertises an amount of 0.
			if (bonus_Stage.getId() == null) {
				amount = (double) 0;
			} else {
				amount = bonus_Stage.getAmount();
			}

			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.imageButton1:
				WXWebpageObject webpage = new WXWebpageObject();
				// The invitation link is the server base URL followed by "wechat_invent/", the
				// user id, a slash and the seed id.
				webpage.webpageUrl = URL_UTIL.serverUrl() + "wechat_invent/" + user_id + "/" + seed.getId();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// The nickname is preferred, and the stored username is the fallback. The Double
				// amount is concatenated as is, so 5 appears as "5.0".
				if (!nickname.equals("")) {
					msg.title = nickname + "邀请您参与商品分红，分红金额为" + amount + "元";
				} else {
					msg.title = user_account + "邀请您参与商品分红，分红金额为" + amount + "元";
				}
				msg.description = seed.getName();
				Bitmap thumb = null;
				File sdCardDir = Environment.getExternalStorageDirectory();
				try {
					// The thumbnail is read from "<seed id>.jpg" in the same /pelronex directory
					// the image loader caches into. If the file is missing or not decodable, the
					// logo fallback below is used.
					FileInputStream is = new FileInputStream(sdCardDir.getCanonicalPath() + "/pelronex/" + seed.getId()
							+ ".jpg");
					// decodeStream returns null for a file that is not a decodable image, which
					// takes the else path below.
					Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					if (bmp != null) {
						// The full-size bitmap is recycled right after scaling, since only the 150
						// x 150 copy is sent.
						thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
					} else {
						thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// thumb is still null when opening or reading the file threw, for example because
				// no cached image exists, so the logo is used instead.
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
				}
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A unique transaction tag lets a WeChat response be matched to this request.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends the message to a chat, not to the timeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Appends the current time in milliseconds to the type, such as "webpage" followed by the
	 * millisecond digits. A null type yields the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
