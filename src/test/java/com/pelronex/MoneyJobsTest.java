/*
 * Tests of the money screens. Each test first sets up the stub server directly: registration,
 * credits, saved cards, micro-deposits and submitted withdrawals. It then walks the screens from
 * the login through the 个人 or 首页 tab and checks toasts, views and the server's state. The
 * navigation helpers chain click, nextStarted and open. tasksDone follows any screen whose
 * background sync fills the list about to be read.
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.stubserver.StubServer;
import com.pelronex.tabs.BonusPaymentActivity;
import com.pelronex.tabs.CapitalDetailActivity;
import com.pelronex.tabs.WithdrawAlipayTwoActivity;
import com.pelronex.tabs.WithdrawCheckActivity;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.tabs.WithdrawSuccessActivity;
import com.pelronex.tabs.WithdrawalListActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TimeZone;


/** Jobs: money records, bank cards (add, delete, check), withdrawals (bank, Alipay/WeChat), cancel. */
public class MoneyJobsTest extends AppTestBase {
	private static final String CARD = "6222020200112230"; // passes the Luhn check

	/** The screen the given one opens next. */
	private static <T extends Activity> T go(Activity from) throws Exception {
		return open(nextStarted(from));
	}

	private static <T extends Activity> T click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return go(a);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}




	/** Launcher → 个人 → 提现. */
	private <T extends Activity> T changeWithdraw() throws Exception {
		// logIn also registers USER. Tab index 3 is 个人.
		return click(tab(logIn(), 3), R.id.own_withdraw);
	}

	/** Launcher → 个人 → 提现 → 提现到银行卡: the valid cards, once their syncs are done. */
	private Activity cards() throws Exception {
		Activity cards = click(changeWithdraw(), R.id.withdraw_bank);
		// The card list is loaded by a task. Without this wait, later reads could see an empty or
		// half-filled list.
		tasksDone();
		return cards;
	}

	/** … → 管理银行卡: the cards with their delete buttons. */
	private Activity manageCards() throws Exception {
		Activity manage = click(cards(), R.id.add_account);
		tasksDone();
		return manage;
	}

	/** Asks for the SMS code on a code screen and types what the server sent (plus a prefix, to make it wrong). */
	private static void askCode(Activity a, String prefix) {
		// The code current before the click is remembered, so the wait ends only on a newly issued
		// code and not on one left from an earlier request.
		String before = StubServer.lastCode(USER);
		a.findViewById(R.id.get_code).performClick();
		waitUntil(() -> StubServer.lastCode(USER) != null && !StubServer.lastCode(USER).equals(before));
		tasksDone();
		// A prefix such as "x" makes the typed code wrong while keeping the issued digits.
		type(a, R.id.input_code, prefix + StubServer.lastCode(USER));
	}

	/** Launcher → 首页's balance → 资金记录. */
	private TabActivity records() throws Exception {
		return click(tab(logIn(), 0), R.id.account);
	}

	/** A request of the test's own (outside the app). */
	private static JSONObject post(String path, String... args) throws Exception {
		String url = URL_UTIL.serverUrl() + path;
		return server(() -> {
			// Only the listed paths send a request. Any other path sends nothing and returns
			// whatever RestClient.feed already held.
			switch (path) {
			case "withdraw_account_save": RestClient.connect_add_bank(url, USER, PASSWORD, args[0], args[1], "张三"); break;
			case "withdraw_account_validate": RestClient.connect_withdraw_check(url, args[0], args[1], USER, PASSWORD); break;
			case "query_verification_code": RestClient.connect_query_verification_code(url, USER, PASSWORD, args[0]); break;
			// This sends the last code issued for USER, so a "query_verification_code" post has to
			// come before it.
			case "withdraw_submit": RestClient.withdraw_submit(url, args[0], args[1], USER, PASSWORD, StubServer.lastCode(USER)); break;
			case "wechat_pay": RestClient.connect_wechat_pay(url, USER, PASSWORD, "04", args[0], "127.0.0.1"); break;
			case "sync_user": RestClient.connect_sync_user(url, USER, PASSWORD); break;
			case "sync_withdraw_account_list": RestClient.connect_sync_withdraw_account(url, USER, PASSWORD); break;
			}
		});
	}

	/**
	 * The micro-deposit of the card userWithCard saved last. Tests type this value, or the value
	 * plus 0.01, as the check amount.
	 */
	private double deposit;

	/** A registered user with 100 in, and a bank card Pending (the bank's small transfer made) or Valid. */
	private long userWithCard(boolean valid) throws Exception {
		registerUser(USER, PASSWORD);
		StubServer.credit(USER, 100);
		long card = post("withdraw_account_save", "boc", CARD).getLong("withdraw_account_id");
		deposit = StubServer.microDeposit(card);
		if (valid)
			post("withdraw_account_validate", "" + deposit, "" + card);
		return card;
	}

	/** The card list's first row, once a sync has filled it; a tap on it opens the next screen. */
	private static <T extends Activity> T tapFirstCard(Activity cards) throws Exception {
		ListView list = cards.findViewById(android.R.id.list);
		// The list may have no adapter until its sync ends, hence the null check before the count.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		tasksDone();
		// The row view is built by the adapter with no view to reuse, and passed with position 0
		// and id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		T next = go(cards);
		tasksDone();
		return next;
	}

	private static JSONArray serverCards() throws Exception {
		return post("sync_withdraw_account_list").getJSONArray("withdraw_account_list");
	}

	private static double pending() throws Exception {
		return post("sync_user").getDouble("total_pending_withdraw");
	}

	@Test
	public void recordsListAndOpenOne() throws Exception {
		registerUser(USER, PASSWORD);
		// A WeChat order for seed "1" is made and then marked paid on the server, which gives the
		// user one payment.
		StubServer.paid(post("wechat_pay", "1").getString("prepayid"));
		TabActivity records = records();
		tab(records, 1); // 提现: its sync stores the payments too
		tasksDone();
		Activity payments = tab(records, 2);
		XListView list = payments.findViewById(R.id.xListView);
		// The adapter counts the pull-down header and the footer, so both are subtracted to leave
		// the payment rows: exactly one here.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.performItemClick(list, list.getHeaderViewsCount(), 0); // the first row below the pull-down header
		Intent detail = nextStarted(payments);
		assertEquals("支付", detail.getStringExtra("type"));
		CapitalDetailActivity shown = open(detail);
		assertEquals("有机大米礼盒", ((TextView) shown.findViewById(R.id.seed_name)).getText().toString());
	}

	@Test
	public void aPaymentWhoseSeedIsNotStoredIsLeftOut() throws Exception {
		registerUser(USER, PASSWORD);
		StubServer.paid(post("wechat_pay", "1").getString("prepayid"));
		BonusPaymentActivity payments = (BonusPaymentActivity) tab(records(), 2);
		tasksDone();
		DatabaseImp db = new DatabaseImp(payments);
		db.open();
		db.clear_seed_list(); // this device no longer holds the seed
		db.close();
		payments.onRefresh(); // the pull
		// idleFor advances the main looper's clock by two seconds, which runs work the refresh
		// posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		XListView list = payments.findViewById(R.id.xListView);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void addBankCard() throws Exception {
		registerUser(USER, PASSWORD);
		Activity add = click(manageCards(), R.id.linearLayout1);
		type(add, R.id.input_name, "张三");
		// This number differs from CARD only in its last digit, so it fails the Luhn check that
		// CARD passes. The empty server list below shows that no card was saved.
		type(add, R.id.input_amount, "6222020200112234");
		assertEquals("请输入正确的银行账户", toastAfter(() -> add.findViewById(R.id.submit).performClick()));
		assertEquals(0, serverCards().length());

		type(add, R.id.input_amount, CARD);
		assertEquals("添加成功", toastAfter(() -> add.findViewById(R.id.submit).performClick()));
		assertEquals("com.pelronex.tabs.WithdrawBankActivity", nextStarted(add).getComponent().getClassName());
		tasksDone();
		assertEquals("Invalid", serverCards().getJSONObject(0).getString("status"));
		// the same bank again: status 2
		assertEquals("该银行已存在", toastAfter(() -> add.findViewById(R.id.submit).performClick()));
	}

	@Test
	public void cardListShowsAgainWhenACardComes() throws Exception {
		registerUser(USER, PASSWORD);
		Activity withdraw = changeWithdraw();
		withdraw.findViewById(R.id.withdraw_bank).performClick();
		// The activity is built through a controller rather than open(), so the same activity can
		// be paused and resumed below.
		ActivityController<WithdrawalListActivity> cards = Robolectric.buildActivity(WithdrawalListActivity.class, nextStarted(withdraw)).setup();
		tasksDone();
		// With no card, linearLayout2 is shown in place of the list.
		assertEquals(View.VISIBLE, cards.get().findViewById(R.id.linearLayout2).getVisibility());
		post("withdraw_account_save", "boc", CARD); // added on another device
		// The resume has to make the screen sync again and pick up the card added outside the app.
		cards.pause().resume();
		tasksDone();
		assertEquals(View.VISIBLE, cards.get().findViewById(android.R.id.list).getVisibility());
		assertEquals(View.GONE, cards.get().findViewById(R.id.linearLayout2).getVisibility());
	}

	@Test
	public void deleteBankCard() throws Exception {
		userWithCard(true);
		Activity cards = manageCards();
		ListView list = cards.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		((ViewGroup) row.findViewWithTag("rootLL3")).getChildAt(1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除成功", toastAfter(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		// A deleted card stays in the server's list, with status "Deleted".
		assertEquals("Deleted", serverCards().getJSONObject(0).getString("status"));
		// After the delete the screen starts its own class again.
		assertEquals(cards.getClass().getName(), nextStarted(cards).getComponent().getClassName());
	}

	@Test
	public void aCardRowReusedForAnUncheckedCardShowsItUnchecked() throws Exception {
		userWithCard(true);
		post("withdraw_account_save", "icbc", CARD); // a second card, not checked yet
		ListView list = manageCards().findViewById(android.R.id.list);
		// Row 1 is built by reusing row 0's view, which belongs to the validated card. The next
		// asserts check that the unchecked "icbc" card still gets its own bank name and a visible
		// marker.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("中国工商银行", ((TextView) row.findViewById(R.id.bank_name)).getText().toString());
		assertEquals(View.VISIBLE, ((ViewGroup) row.findViewWithTag("rootLL3")).getChildAt(0).getVisibility()); // 未验证
	}

	@Test
	public void checkPendingCard() throws Exception {
		userWithCard(false);
		WithdrawCheckActivity check = tapFirstCard(cards());
		// This amount is 0.01 off the micro-deposit, so the first of three attempts fails and the
		// screen's counter text changes.
		type(check, R.id.input_amount, "" + (deposit + 0.01));
		assertEquals("验证失败，该银行卡已验证1次，剩余2次验证机会", toastAfter(() -> check.findViewById(R.id.check).performClick()));
		assertEquals("您共有3次验证的机会，您已验证1次", ((TextView) check.findViewById(R.id.text)).getText().toString());

		type(check, R.id.input_amount, "" + deposit);
		check.findViewById(R.id.check).performClick();
		assertEquals("com.pelronex.tabs.WithdrawCheckSuccessActivity", nextStarted(check).getComponent().getClassName());
		assertEquals("Valid", serverCards().getJSONObject(0).getString("status"));
	}

	@Test
	public void checkStopsAfterThreeWrongAmounts() throws Exception {
		long card = userWithCard(false);
		for (int i = 0; i < 3; i++)
			post("withdraw_account_validate", "" + (deposit + 0.01), "" + card);
		WithdrawCheckActivity check = tapFirstCard(cards());
		type(check, R.id.input_amount, "" + deposit);
		assertEquals("该银行卡已经验证超过三次，不能再验证了", toastAfter(() -> check.findViewById(R.id.check).performClick()));
		assertEquals("Pending", serverCards().getJSONObject(0).getString("status"));
	}

	@Test
	public void withdrawToBankCard() throws Exception {
		userWithCard(true);
		Activity form = tapFirstCard(cards());
		// The balance is 100, so 100.01 shows an error on the form and no screen is started.
		type(form, R.id.input_amount, "100.01");
		form.findViewById(R.id.next).performClick();
		assertEquals("余额不足", ((TextView) form.findViewById(R.id.amount_error)).getText().toString());
		assertNull(shadowOf(form).getNextStartedActivity());

		type(form, R.id.input_amount, "30");
		Activity code = click(form, R.id.next);
		// The "x" prefix makes the first submit fail with the wrong-code toast. The code as issued
		// is then typed and goes through.
		askCode(code, "x");
		assertEquals("验证码错误", toastAfter(() -> code.findViewById(R.id.submit).performClick()));
		type(code, R.id.input_code, StubServer.lastCode(USER));
		code.findViewById(R.id.submit).performClick();
		assertEquals("com.pelronex.tabs.WithdrawSuccessActivity", nextStarted(code).getComponent().getClassName());
		// The 30 is now held on the server as the user's pending withdrawal.
		assertEquals(30, pending(), 0.001);
	}

	@Test
	public void withdrawalTimesShownOnTheDayClock() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is 15:xx now
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12)));
		try {
			Activity done = open(new Intent(RuntimeEnvironment.getApplication(), WithdrawSuccessActivity.class));
			for (int id : new int[] { R.id.start_date, R.id.end_date })
				assertTrue(((TextView) done.findViewById(id)).getText().toString().matches(".*  1[56]:\\d\\d"));
		} finally {
			// The default time zone is JVM-wide, so it is restored even when an assert fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void balanceOfTenMillionShownInFull() throws Exception {
		registerUser(USER, PASSWORD);
		StubServer.credit(USER, 10000020);
		MainActivity main = logIn();
		Activity home = tab(main, 0);
		tasksDone(); // 首页's sync shows the server's balance
		// The balance of 10000020 is shown with every digit and two decimals.
		assertEquals("¥10000020.00", ((TextView) home.findViewById(R.id.account)).getText().toString());
		Activity one = click(click(tab(main, 3), R.id.own_withdraw), R.id.withdraw_alipay);
		tasksDone();
		assertEquals("可提现金额：¥10000020.00", ((TextView) one.findViewById(R.id.receive_money)).getText().toString());
		// The result screen is opened directly with a 20 Alipay withdrawal. It shows 10000020 − 20
		// = 10000000.00.
		Activity result = open(new Intent(RuntimeEnvironment.getApplication(), WithdrawResultActivity.class).putExtra("type", "withdraw")
				.putExtra("withdraw_type", "alipay").putExtra("account_id", "zhang@example.com").putExtra("withdraw_amount", "20"));
		assertEquals("¥10000000.00", ((TextView) result.findViewById(R.id.textView6)).getText().toString());
	}

	@Test
	public void withdrawToAlipayOrWechat() throws Exception {
		registerUser(USER, PASSWORD);
		StubServer.credit(USER, 100);
		Activity one = click(changeWithdraw(), R.id.withdraw_alipay);
		tasksDone();
		one.findViewById(R.id.wechatPay).performClick();
		type(one, R.id.account, "wx_zhang");
		type(one, R.id.input_amount, "20");
		Activity two = click(one, R.id.next);
		askCode(two, "");
		two.findViewById(R.id.submit).performClick();
		Intent result = nextStarted(two);
		assertEquals("wechat", result.getStringExtra("withdraw_type"));
		assertEquals(20, pending(), 0.001);
		assertEquals("微信", ((TextView) open(result).findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void alipayRefusesWrongCodeAndTooLargeAmount() throws Exception {
		// A fresh login credits nothing, so the balance is 0 and any amount is too large.
		logIn(); // nothing available
		tasksDone();
		// Step two is opened directly without step one, so the test requests the "Pay" code
		// itself.
		post("query_verification_code", "Pay");
		WithdrawAlipayTwoActivity two = open(new Intent(RuntimeEnvironment.getApplication(), WithdrawAlipayTwoActivity.class)
				.putExtra("amount", "10").putExtra("account", "zhang@example.com").putExtra("type", "alipay"));
		type(two, R.id.input_code, "x");
		// With both the code and the balance wrong, the code error is the one reported. Only the
		// right code gets as far as the balance toast.
		assertEquals("验证码错误", toastAfter(() -> two.findViewById(R.id.submit).performClick()));
		type(two, R.id.input_code, StubServer.lastCode(USER));
		assertEquals("余额不足", toastAfter(() -> two.findViewById(R.id.submit).performClick()));
	}

	@Test
	public void cancelPendingWithdrawal() throws Exception {
		long card = userWithCard(true);
		post("query_verification_code", "Withdraw");
		// A 30 withdrawal to the card is submitted outside the app and left pending.
		post("withdraw_submit", "30", "" + card);
		Activity withdrawals = tab(records(), 1);
		ListView list = withdrawals.findViewById(android.R.id.list);
		tasksDone();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = go(withdrawals);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_withdraw).getVisibility());
		assertEquals("取消成功", toastAfter(() -> detail.findViewById(R.id.cancel_withdraw).performClick()));
		// The cancel releases the 30, so nothing is pending afterwards.
		assertEquals(0, pending(), 0.001);
	}

	@Test
	public void rejectedBankWithdrawalIsShownFailed() throws Exception {
		long card = userWithCard(true);
		post("query_verification_code", "Withdraw");
		// The withdrawal is rejected on the server before the screens open, and reviewWithdrawal
		// has to return true.
		assertTrue(StubServer.reviewWithdrawal(post("withdraw_submit", "30", "" + card).getLong("withdraw_id"), false));
		Activity withdrawals = tab(records(), 1);
		ListView list = withdrawals.findViewById(android.R.id.list);
		tasksDone();
		// List items are maps, and their "amount" holds the text "30".
		assertEquals("30", ((Map<?, ?>) list.getAdapter().getItem(0)).get("amount"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = go(withdrawals);
		assertEquals("提现失败", ((TextView) detail.findViewById(R.id.textView4)).getText().toString());
		assertEquals(0, pending(), 0.001);
	}
}
