/*
 * Tests of paying for seeds and of cancelling a withdrawal to WeChat. Seeds are opened the way the
 * scanner opens them: a SeedActivity with a SEED_ID and a type. WeChat's side goes through
 * WXAPIFactory: setNextPayResult chooses the next answer and sentRequests keeps the PayReq objects
 * sent. Each answer arrives as a new start of the pay screen, which answer() hands over with
 * newIntent. Balance payments go through the passcode dialog's own keyboard.
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.WXPayEntryActivity;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.models.Payment;
import com.pelronex.participate.SeedActivity;
import com.pelronex.stubserver.StubServer;
import com.pelronex.tabs.BonusPaymentActivity;
import com.pelronex.tabs.CapitalDetailActivity;
import com.pelronex.tabs.ResetAddressActivity;
import com.pelronex.tabs.UpdatePasscodeActivity;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs: pay for a seed with WeChat Pay or from the balance; cancel a pending withdrawal to Alipay/WeChat. */
public class PayJobsTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// The given class is built directly, so intents with no component, such as those
		// scannedSeed makes, still work. AppTestBase.open would need the component to find the
		// class.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The stand-in's answer to the last pay request, delivered as WeChat does to the pay screen on top. */
	private static String answer(ActivityController<WXPayEntryActivity> pay) {
		Intent back = nextStarted(pay.get());
		assertEquals(WXPayEntryActivity.class.getName(), back.getComponent().getClassName());
		// newIntent hands the answer to the activity already running instead of building a new
		// one.
		pay.newIntent(back);
		List<BaseReq> sent = WXAPIFactory.sentRequests();
		// The last PayReq sent carries the prepay id of the order just made.
		return ((PayReq) sent.get(sent.size() - 1)).prepayId;
	}

	/** What the scanner opens for a pay code (type 04) of a seed. */
	private static SeedActivity scannedSeed(String seedId) {
		return open(SeedActivity.class, new Intent().putExtra("SEED_ID", seedId).putExtra("type", "04")
				.putExtra("ACTIVITY_FROM", "MipcaActivityCapture"));
	}

	/** Types digits on the pay passcode dialog's own keyboard. */
	private static void type(Dialog d, String digits) {
		// Index i holds the key for digit i, so c − '0' picks it. For example, "123450" presses
		// one, two, three, four, five, zero.
		int[] keys = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
				R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
				R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };
		for (char c : digits.toCharArray())
			d.findViewById(keys[c - '0']).performClick();
	}

	@Test
	public void payForAScannedSeedWithWeChat() throws Exception {
		logIn();
		// a new user sets an address first, then comes back to the seed
		SeedActivity seed = scannedSeed("1");
		seed.findViewById(R.id.introduce).performClick();
		// The positive button of the dialog that the first tap brings up leads to
		// ResetAddressActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ResetAddressActivity address = open(ResetAddressActivity.class, nextStarted(seed));
		((EditText) address.findViewById(R.id.address)).setText("北京市朝阳区建国路2号");
		address.findViewById(R.id.submit).performClick();
		seed = open(SeedActivity.class, nextStarted(address));
		seed.findViewById(R.id.introduce).performClick();
		ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class,
				nextStarted(seed)).setup();
		assertEquals("有机大米礼盒", ((TextView) pay.get().findViewById(R.id.textView1)).getText().toString());
		assertEquals("¥99.0", ((TextView) pay.get().findViewById(R.id.amount1)).getText().toString());

		// WeChat answers "not paid" unless told otherwise: the screen stays, the order stays unpaid
		pay.get().findViewById(R.id.wechatPay).performClick();
		String order = answer(pay);
		// With no result set, the answer is "not paid": the toast shows and the pay screen starts
		// nothing.
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay.get()).getNextStartedActivity());

		// paid: WeChat tells the server and the app, which shows the pay result
		WXAPIFactory.setNextPayResult(0);
		pay.get().findViewById(R.id.wechatPay).performClick();
		String paid = answer(pay);
		// Each tap makes a new order, so the second prepay id differs from the first, and
		// StubServer.paid confirms the second was paid.
		assertTrue(!paid.equals(order) && StubServer.paid(paid));
		Intent result = nextStarted(pay.get());
		assertEquals("pay", result.getStringExtra("type"));
		WithdrawResultActivity done = open(WithdrawResultActivity.class, result);
		assertEquals("支付并分红成功", ((TextView) done.findViewById(R.id.textView7)).getText().toString());
		assertEquals("¥99.0", ((TextView) done.findViewById(R.id.textView4)).getText().toString());
	}

	@Test
	public void payForASeedOneIsInvitedTo() throws Exception {
		String url = URL_UTIL.serverUrl(), friend = "13900000001";
		registerUser(USER, PASSWORD);
		registerUser(friend, PASSWORD);
		RestClient.connect_update_address(url + "update_address", USER, PASSWORD, "北京市朝阳区建国路2号");
		RestClient.connect_invitation(url + "send_invitation", friend, PASSWORD, "1", USER);
		logIn();
		SeedActivity seed = open(SeedActivity.class, new Intent().putExtra("SEED_ID", "1").putExtra("type", "05")
				.putExtra("ACTIVITY_FROM", "MipcaActivityCapture"));
		seed.findViewById(R.id.introduce).performClick();
		ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class,
				nextStarted(seed)).setup();
		WXAPIFactory.setNextPayResult(0);
		pay.get().findViewById(R.id.wechatPay).performClick();
		assertTrue(StubServer.paid(answer(pay)));
		// Paying answers the invitation, which gives the inviter exactly one Reply_invitation
		// record.
		assertEquals(1, records(friend, "Reply_invitation").size());
		// the invitation is answered: it serves no second invited payment
		assertEquals("没有接受过邀请", toastAfter(() -> pay.get().findViewById(R.id.wechatPay).performClick()));
	}

	@Test
	public void aPayPasscodeIsSetFromThePayScreenThenAskedFor() throws Exception {
		registerUser(USER, PASSWORD);
		RestClient.connect_update_address(URL_UTIL.serverUrl() + "update_address", USER, PASSWORD, "北京市朝阳区建国路2号");
		logIn();
		SeedActivity seed = scannedSeed("1");
		seed.findViewById(R.id.introduce).performClick();
		WXPayEntryActivity pay = open(WXPayEntryActivity.class, nextStarted(seed));
		// With no pay passcode set, balance pay opens UpdatePasscodeActivity instead of the
		// passcode dialog.
		pay.findViewById(R.id.pelronexPay).performClick();
		final UpdatePasscodeActivity set = open(UpdatePasscodeActivity.class, nextStarted(pay));
		((EditText) set.findViewById(R.id.pay_pass)).setText("123456");
		((EditText) set.findViewById(R.id.rpay_pass)).setText("123456");
		set.findViewById(R.id.get_code).performClick();
		// String.valueOf turns a missing toast into "null", so the wait simply goes on until the
		// code toast appears.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已发送验证码"));
		((EditText) set.findViewById(R.id.et_code)).setText(StubServer.lastCode(USER));
		set.findViewById(R.id.submit).performClick();

		// back on the pay screen of the same seed, balance pay asks for the passcode
		pay = open(WXPayEntryActivity.class, nextStarted(set));
		assertEquals("¥99.0", ((TextView) pay.findViewById(R.id.amount1)).getText().toString());
		pay.findViewById(R.id.pelronexPay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, "123450");
		d.findViewById(R.id.pay_sure).performClick();
		assertEquals("支付密码错误", ((TextView) d.findViewById(R.id.pay_content)).getText().toString());
		// Delete removes the last digit, so "12345" followed by "6" gives the passcode 123456.
		d.findViewById(R.id.pay_keyboard_del).performClick();
		type(d, "6");
		d.findViewById(R.id.pay_sure).performClick();
		// The right passcode closes the dialog. The balance is 0, so the payment fails afterwards.
		assertTrue(!d.isShowing());
		// the payment's answer arrives within this test: nothing was credited
		waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Pays for a seed (type 04) from the balance with the pay passcode 123456, from the seed's page. */
	private static WXPayEntryActivity payFromBalance(String seedId) {
		SeedActivity seed = scannedSeed(seedId);
		seed.findViewById(R.id.introduce).performClick();
		WXPayEntryActivity pay = open(WXPayEntryActivity.class, nextStarted(seed));
		pay.findViewById(R.id.pelronexPay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, "123456");
		d.findViewById(R.id.pay_sure).performClick();
		return pay;
	}

	@Test
	public void payForSeedsFromTheBalance() throws Exception {
		String url = URL_UTIL.serverUrl();
		registerUser(USER, PASSWORD);
		RestClient.connect_update_address(url + "update_address", USER, PASSWORD, "北京市朝阳区建国路2号");
		RestClient.connect_query_verification_code(url + "query_verification_code", USER, PASSWORD, "Passcode");
		RestClient.connect_passcode(url + "update_passcode", USER, PASSWORD, "123456", StubServer.lastCode(USER));
		StubServer.credit(USER, 200);
		logIn();
		Activity home = null;
		// Each pair is a seed and the balance after paying for it: 200 − 99 = 101.00 for seed 1,
		// then 101 − 35 = 66.00 for seed 2.
		for (String[] paid : new String[][] { { "1", "¥101.00" }, { "2", "¥66.00" } }) {
			WithdrawResultActivity done = open(WithdrawResultActivity.class, nextStarted(payFromBalance(paid[0])));
			assertEquals(paid[1], ((TextView) done.findViewById(R.id.textView6)).getText().toString());
			done.findViewById(R.id.finish).performClick();
			home = tab(open(nextStarted(done)), 0);
			tasksDone(); // 首页's sync keeps the server's balance
			assertEquals(paid[1], ((TextView) home.findViewById(R.id.account)).getText().toString());
		}
		WXPayEntryActivity pay = payFromBalance("3"); // 299.0
		// Seed 3 costs more than the 66 left, so the payment is refused and no result screen
		// starts.
		waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		tasksDone();
		assertNull(shadowOf(pay).getNextStartedActivity());

		home.findViewById(R.id.account).performClick();
		BonusPaymentActivity payments = (BonusPaymentActivity) tab(open(MoneyRecordMainActivity.class, nextStarted(home)), 2);
		payments.onRefresh(); // the pull
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tasksDone();
		ListView rows = payments.findViewById(R.id.xListView);
		// Only the two paid seeds have rows. Each row's textView3 ends in "余额".
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		for (int i = 0; i < 2; i++)
			assertTrue(((TextView) rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows)
					.findViewById(R.id.textView3)).getText().toString().endsWith("余额"));
	}

	/** Runs the main looper until the condition holds, failing when one turn of it holds the UI thread a second. */
	private static void waitResponsive(BooleanSupplier condition) {
		long[] last = { System.nanoTime() };
		waitUntil(() -> {
			long now = System.nanoTime();
			// More than a second between two checks means one turn, the looper's idle plus the 20
			// ms sleep, held the UI thread that long.
			assertTrue("UI thread held", now - last[0] < 1_000_000_000L);
			last[0] = now;
			return condition.getAsBoolean();
		});
	}

	@Test
	public void pullingUpShowsTheNextPageOfPayments() throws Exception {
		logIn();
		tasksDone();
		DatabaseImp db = new DatabaseImp(RuntimeEnvironment.getApplication());
		db.open();
		for (long id = 1; id <= 11; id++)
			db.create_payment(new Payment(id, 1L, "balance", new Date()));
		db.close();
		BonusPaymentActivity payments = Robolectric.buildActivity(BonusPaymentActivity.class).setup().get();
		payments.onLoadMore(); // the pull up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView rows = payments.findViewById(R.id.xListView);
		// All eleven rows are expected once the load-more has run. getCount includes the header
		// and footer, hence the subtraction.
		assertEquals(11, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	@Test
	public void cancelAPendingWithdrawalToWeChat() throws Exception {
		registerUser(USER, PASSWORD);
		StubServer.credit(USER, 50);
		String url = URL_UTIL.serverUrl();
		RestClient.connect_query_verification_code(url + "query_verification_code", USER, PASSWORD, "Pay");
		RestClient.withdraw_submit_alipay(url + "withdraw_submit_pay", "20", USER, PASSWORD, "wx_xiaoming", "wechat",
				StubServer.lastCode(USER));
		Activity home = tab(logIn(), 0);
		home.findViewById(R.id.account).performClick();
		TabActivity records = (TabActivity) open(MoneyRecordMainActivity.class, nextStarted(home));
		ListView withdrawals = ((ListActivity) tab(records, 1)).getListView();
		shadowOf(withdrawals).performItemClick(0);
		// The list's context is the withdrawals tab activity, which is the one that started the
		// detail screen.
		CapitalDetailActivity detail = open(CapitalDetailActivity.class, nextStarted((Activity) withdrawals.getContext()));
		assertEquals("提现中", ((TextView) detail.findViewById(R.id.textView4)).getText().toString());
		// The screen's own tasks finish first, so the cancel does not run alongside them on the
		// shared feed.
		tasksDone();
		detail.findViewById(R.id.cancel_withdraw).performClick();
		// peekNextStartedActivity leaves the intent queued, so nextStarted below still gets it.
		waitResponsive(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		DatabaseImp db = new DatabaseImp(detail);
		db.open();
		// The local copy of the withdrawal is marked "Canceled" as well.
		assertEquals("Canceled", db.get_alipay_list().get(0).getDeposit_status());
		db.close();
		// the server has let the pending amount go: a second cancel is refused
		detail.findViewById(R.id.cancel_withdraw).performClick();
		waitUntil(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
