/*
 * Covers the 动态 record lists, collecting a dividend, sent and received invitations, inviting a
 * friend, the own-dividends list and push messages. Each test sets up server data through
 * RestClient and StubServer first, then logs in and opens screens. Tab screens nested in
 * MainActivity are built by sub, which reads a TabHost's current tab intent and attaches the built
 * child to its host. Lists fill from background syncs, so rows polls for an exact adapter count.
 * Tests that edit the local DatabaseImp store run tasksDone first, then remove the active network
 * before reopening a screen, so what it shows comes from the edited local rows.
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.main.RecordMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Record;
import com.pelronex.models.Withdraw;
import com.pelronex.participate.InvitationReceiverActivity;
import com.pelronex.stubserver.StubServer;
import com.pelronex.tabs.CapitalDetailActivity;
import com.pelronex.tabs.ComparatorDate;
import com.pelronex.tabs.ComparatorRecordDate;
import com.pelronex.tabs.InvitationActivity;
import com.pelronex.tabs.OwnPelronexActivity;
import com.pelronex.tabs.ReceiveInvitationActivity;
import com.pelronex.tabs.SettingActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Jobs: 动态 records, collecting a dividend, invitations sent/received, inviting, own dividends, push. */
public class RecordJobsTest extends AppTestBase {
	/**
	 * The second account, given as a phone number; register signs it up with the "phone"
	 * registration type.
	 */
	private static final String FRIEND = "13900000001";

	private static SharedPreferences prefs() {
		// The same mypref file the app keeps account, userid, num_record_to_read and logout in,
		// which the tests read back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	private static void register(String account, String nickname) throws Exception {
		String url = URL_UTIL.serverUrl();
		// Asks for a Register code first, so StubServer.lastCode has a code to pass to
		// user_register; the nickname later shows on the record rows.
		RestClient.connect_query_verification_code(url + "query_verification_code", account, "", "Register");
		RestClient.connect_register(url + "user_register", account, PASSWORD, nickname, StubServer.lastCode(account), "phone");
	}

	private static void invite(String from, String to, String seedId) throws Exception {
		RestClient.connect_invitation(URL_UTIL.serverUrl() + "send_invitation", from, PASSWORD, seedId, to);
	}

	/** The account buys the seed with WeChat (type 04), and WeChat tells the server it was paid. */
	private static void buy(String account, String seedId) throws Exception {
		// Fails the setup at once if StubServer.paid rejects the prepayid, rather than letting
		// later list counts fail for an unclear reason.
		assertTrue(StubServer.paid(server(() -> RestClient.connect_wechat_pay(URL_UTIL.serverUrl() + "wechat_pay", account, PASSWORD, "04", seedId, "127.0.0.1")).getString("prepayid")));
	}

	/** The friend (with a 7x5 head photo) was invited by the user to seed 1 and bought it. */
	private static void friendInvitedAndBought() throws Exception {
		registerUser(USER, PASSWORD);
		register(FRIEND, "小红");
		// Uploads a blank 7x5 PNG, Base64 encoded, as the friend's photo;
		// activityRecordsWithProfilePictures waits for an avatar bitmap 7 pixels wide.
		BufferedImage img = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		RestClient.connect_update_profile_img(URL_UTIL.serverUrl() + "update_profile_img", FRIEND, PASSWORD,
				Base64.getEncoder().encodeToString(png.toByteArray()));
		// The invite comes before the purchase, so buying seed 1 answers the user's invitation and
		// gives the user a Reply_invitation record.
		invite(USER, FRIEND, "1");
		buy(FRIEND, "1");
	}

	/** Opens tab index of a tab screen inside MainActivity, as the tab's child (its parent is the host). */
	private static Activity sub(TabActivity host, int index) throws Exception {
		TabHost th = host.getTabHost();
		th.setCurrentTab(index);
		// Selecting the tab only picks the spec; the child is built by class name from the spec's
		// content intent, and its parent is set before setup so that getParent returns the host
		// while the child is created.
		Intent content = shadowOf(shadowOf(th).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	/** Waits until the list holds n rows (the task's sync has run), and returns it. */
	private static ListView rows(Activity a, int listId, int n) {
		ListView list = (ListView) a.findViewById(listId);
		// Waits for an exact count, not a minimum: polling ends only once the adapter exists and
		// holds exactly n rows.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** The 动态/邀请 row of the given record type. */
	private static View row(ListView list, String type) {
		// Each item is a map keyed by "type". The first matching row's view is built fresh through
		// the adapter, and a missing type fails with the type as the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Map<?, ?>) list.getAdapter().getItem(i)).get("type").equals(type))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError(type);
	}

	private static Button receiveMoney(View row) {
		// The second child of the row's rootLL9 group is the button that collects the dividend.
		return (Button) ((ViewGroup) row.findViewWithTag("rootLL9")).getChildAt(1);
	}


	private static String replyRecordId(String account) throws Exception {
		// Uses the first Reply_invitation record of the account; the numeric id is turned into a
		// string for connect_record.
		List<JSONObject> replies = records(account, "Reply_invitation");
		if (replies.isEmpty())
			throw new AssertionError("no reply");
		return "" + replies.get(0).getLong("id");
	}

	/** The dividend is collected on another device of the user. */
	private static void collectElsewhere() throws Exception {
		// Confirms the reply for seed 1 as the user directly on the server, and the response
		// status must be "1". Nothing on this device changes, so a row already built still shows
		// the dividend as open.
		assertEquals("1", server(() -> RestClient.connect_record(URL_UTIL.serverUrl() + "father_confirm", USER, PASSWORD, "1", FRIEND, replyRecordId(USER))).getString("status"));
	}

	@Test
	public void activityRecordsWithProfilePictures() throws Exception {
		MainActivity main = logIn();
		// after the login: the friend buys, the user withdraws; only the records' sync brings them
		friendInvitedAndBought();
		String url = URL_UTIL.serverUrl();
		StubServer.credit(USER, 10);
		RestClient.connect_query_verification_code(url + "query_verification_code", USER, PASSWORD, "Pay");
		// Withdraws 5 of the 10 credited, using a fresh Pay code; this gives tab 2 its one record.
		RestClient.withdraw_submit_alipay(url + "withdraw_submit_pay", "5", USER, PASSWORD, "a@b.cn", "alipay", StubServer.lastCode(USER));
		RecordMainActivity records = (RecordMainActivity) tab(main, 2);

		// Tab 0 holds two records here, one of them the friend's reply carrying the friend's
		// nickname 小红.
		ListView invitations = rows(sub(records, 0), R.id.listview_record, 2);
		View reply = row(invitations, "Reply_invitation");
		assertEquals("小红", ((TextView) reply.findViewById(R.id.nickname)).getText().toString());
		// The collect group rootLL9 is visible because the dividend is still open, and the 收藏
		// button must use the plain text_color.
		assertEquals(View.VISIBLE, reply.findViewWithTag("rootLL9").getVisibility());
		Button collect = (Button) ((ViewGroup) reply.findViewWithTag("rootLL8")).getChildAt(1); // 收藏
		assertEquals(records.getResources().getColor(R.color.text_color), collect.getCurrentTextColor());
		ImageView avatar = (ImageView) ((ViewGroup) reply.findViewWithTag("rootLL10")).getChildAt(0);
		// The avatar loads in the background; the wait ends only when a bitmap 7 wide, the
		// uploaded photo, is set.
		waitUntil(() -> {
			Drawable d = avatar.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
		});
		rows(sub(records, 2), R.id.listview_record, 1);
	}

	@Test
	public void recordsOfAStagePastItsExpireDateShowExpired() throws Exception {
		friendInvitedAndBought();
		MainActivity main = logIn();
		RecordMainActivity records = (RecordMainActivity) tab(main, 2);
		rows(sub(records, 0), R.id.listview_record, 2);
		// Lets the first sync and all tasks finish, so the stage rows edited next are not
		// overwritten by that sync.
		tasksDone();
		// the stage ended two days ago, after the last sync: not yet flagged expired
		DatabaseImp db = new DatabaseImp(main);
		db.open();
		ArrayList<Bonus_Stage> stages = db.get_stage_list();
		for (Bonus_Stage stage : stages)
			stage.setExpire_date(new Date(System.currentTimeMillis() - 2 * 86400000L));
		// Clearing before saving replaces the stage rows instead of adding a second copy.
		db.clear_bonus_stage_list();
		db.save_stages_server_to_db(stages);
		db.close();
		// With no network the reopened tab lists the local rows, and both must carry 已过期 in date2,
		// since their stage date has passed.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView list = rows(sub(records, 0), R.id.listview_record, 2);
		for (int i = 0; i < 2; i++)
			assertEquals("已过期", ((Map<?, ?>) list.getAdapter().getItem(i)).get("date2"));
	}

	@Test
	public void recordsOfASeedWithNoStageRowOrOfACardNotStoredAreLeftOut() throws Exception {
		friendInvitedAndBought();
		buy(USER, "3");
		// The user also buys seed 3 and StubServer changes its bonus to 25, which adds more
		// records to the lists.
		assertTrue(StubServer.changeBonus(3, 25));
		MainActivity main = logIn();
		RecordMainActivity records = (RecordMainActivity) tab(main, 2);
		rows(sub(records, 0), R.id.listview_record, 2);
		rows(sub(records, 2), R.id.listview_record, 1);
		tasksDone();
		// no stage row is stored, and a withdrawal went to a card this device does not hold
		DatabaseImp db = new DatabaseImp(main);
		db.open();
		// Removes every stage row, then adds a withdraw row 900 and a Withdraw_approve record that
		// refers to it by 900.
		db.clear_bonus_stage_list();
		db.create_withdraw(new Withdraw(900L, 901L, "5", new Date(), "Accepted"));
		db.create_record(new Record(902L, "Withdraw_approve", USER, USER, 5.0, 900L, new Date(), "Withdraw"));
		db.close();
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With the network off, both tab 0 and tab 2 must show linearLayout1, since none of their
		// records are kept.
		for (int i : new int[] { 0, 2 })
			assertEquals(View.VISIBLE, sub(records, i).findViewById(R.id.linearLayout1).getVisibility());
	}

	@Test
	public void recordsOfTheSameTimeCompareEqual() {
		HashMap<String, String> a = new HashMap<String, String>(), b = new HashMap<String, String>();
		// The two date strings differ only after the timestamp, and date1 is identical. So both
		// comparators must return 0, and they are called in opposite argument order.
		a.put("date", "2024-05-01 10:00:00  收分红");
		b.put("date", "2024-05-01 10:00:00  发分红");
		a.put("date1", "2024-05-01  10:00:00");
		b.put("date1", "2024-05-01  10:00:00");
		assertEquals(0, new ComparatorDate().compare(a, b));
		assertEquals(0, new ComparatorRecordDate().compare(b, a));
	}

	@Test
	public void collectDividendFromInvitee() throws Exception {
		friendInvitedAndBought();
		MainActivity main = logIn();
		RecordMainActivity records = (RecordMainActivity) tab(main, 2);
		Activity invitations = sub(records, 0);
		View reply = row(rows(invitations, R.id.listview_record, 2), "Reply_invitation");
		// Collecting toasts 分红成功, then returns to MainActivity with CURRENT_TAB "2".
		assertEquals("分红成功", toastAfter(() -> receiveMoney(reply).performClick()));
		Intent back = nextStarted(invitations);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("2", back.getStringExtra("CURRENT_TAB"));

		// MainActivity is rebuilt from that intent, and tab 1 of its records host lists one
		// dividend with amount 5.0.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		ListView bonus = rows(sub((RecordMainActivity) tab(again, 2), 1), R.id.listview_record, 1);
		assertEquals("5.0", ((Map<?, ?>) bonus.getAdapter().getItem(0)).get("amount"));
	}

	@Test
	public void dividendAlreadyTakenIsNotPaidTwice() throws Exception {
		friendInvitedAndBought();
		MainActivity main = logIn();
		Activity invitations = sub((RecordMainActivity) tab(main, 2), 0);
		View reply = row(rows(invitations, R.id.listview_record, 2), "Reply_invitation");
		// The row was built while the dividend was open. Collecting it on the server afterwards
		// makes this click toast 分红已被抢 and start no activity.
		collectElsewhere();
		assertEquals("分红已被抢", toastAfter(() -> receiveMoney(reply).performClick()));
		assertNull(shadowOf(invitations).getNextStartedActivity());
	}

	@Test
	public void invitationsSentAndReceivedByTab() throws Exception {
		registerUser(USER, PASSWORD);
		register(FRIEND, "小红");
		// Each account invites the other to seeds 1 and 3; the friend then buys 1 and the user
		// buys 3. Each direction therefore has two invitations, one answered by a purchase and one
		// not.
		for (String seed : new String[] { "1", "3" }) {
			invite(USER, FRIEND, seed);
			invite(FRIEND, USER, seed);
		}
		buy(FRIEND, "1");
		buy(USER, "3");
		MainActivity main = logIn();
		SettingActivity setting = (SettingActivity) tab(main, 3);
		for (int id : new int[] { R.id.own_share, R.id.own_receive }) {
			setting.findViewById(id).performClick();
			// Both own_share and own_receive open a tab host built from the started intent, and
			// its three tabs must list 2, 1 and 1 rows.
			TabActivity host = open(nextStarted(setting));
			int[] expected = { 2, 1, 1 }; // 全部, answered (bought), not answered
			for (int t = 0; t < 3; t++)
				rows(sub(host, t), R.id.sharelistview, expected[t]);
		}
	}

	@Test
	public void unansweredInvitationsShowOnceTheyArrive() throws Exception {
		registerUser(USER, PASSWORD);
		register(FRIEND, "小红");
		buy(USER, "3");
		logIn();
		ActivityController<ReceiveInvitationActivity> unanswered = Robolectric.buildActivity(ReceiveInvitationActivity.class,
				new Intent().putExtra("flag", "2")).setup();
		tasksDone(); // none yet: the placeholder shows
		// The user already bought seed 3, so only the seed 1 invitation should appear as
		// unanswered.
		invite(FRIEND, USER, "3"); // a seed the user supports already: handled
		invite(FRIEND, USER, "1");
		// Takes two resumes: the first lets the sync store the new invitations, and the second
		// lets the screen list them.
		unanswered.pause().resume();
		tasksDone(); // the sync has stored them
		unanswered.pause().resume();
		tasksDone(); // and lists them itself
		assertEquals(1, ((ListView) unanswered.get().findViewById(R.id.sharelistview)).getAdapter().getCount());
		// After the network is removed, a resume must still show the list with the one stored
		// invitation.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		unanswered.pause().resume();
		ListView list = unanswered.get().findViewById(R.id.sharelistview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void inviteAFriendByPhoneOrWeChat() throws Exception {
		MainActivity main = logIn();
		Activity home = tab(main, 0);
		home.findViewById(R.id.invitation).performClick();
		// The home tab's invitation button opens a seed list of two rows; clicking row 0 passes
		// its SEED_ID on, with ACTIVITY_FROM set to invitation.
		InvitationActivity list = Robolectric.buildActivity(InvitationActivity.class, nextStarted(home)).setup().get();
		ListView seeds = rows(list, R.id.listview_invitation, 2);
		seeds.performItemClick(null, 0, 0);
		Intent next = nextStarted(list);
		assertEquals("invitation", next.getStringExtra("ACTIVITY_FROM"));
		String seedId = next.getStringExtra("SEED_ID");
		InvitationReceiverActivity invite = Robolectric.buildActivity(InvitationReceiverActivity.class, next).setup().get();

		((EditText) invite.findViewById(R.id.et_contact)).setText(FRIEND);
		assertEquals("邀请已发送", toastAfter(() -> invite.findViewById(R.id.bt_invitation_receiver).performClick()));
		// The server's first sent invitation must name FRIEND as receiver and carry the chosen
		// seed id.
		JSONObject sent = server(() -> RestClient.connect_sync_invitation_list(URL_UTIL.serverUrl() + "sync_invitation_list", USER, PASSWORD)).getJSONArray("invitation_list").getJSONObject(0);
		assertEquals(FRIEND, sent.getString("receiver_account"));
		assertEquals(seedId, "" + sent.getLong("seed_id"));
		// one's own account is no contact to invite
		((EditText) invite.findViewById(R.id.et_contact)).setText(USER);
		assertEquals("邀请失败", toastAfter(() -> invite.findViewById(R.id.bt_invitation_receiver).performClick()));

		// Resets the request log so that sentRequests().get(0) is the share made here. The share
		// button opens a popup, and its imageButton1 sends the WeChat request.
		WXAPIFactory.reset();
		invite.findViewById(R.id.bt_invitation_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.imageButton1).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(0);
		// The shared URL is the server URL, then wechat_invent, then the userid stored in mypref,
		// then the seed id.
		assertEquals(URL_UTIL.serverUrl() + "wechat_invent/" + prefs().getLong("userid", 0) + "/" + seedId,
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void seedsWithoutARunningStageAreNotOffered() throws Exception {
		logIn();
		// Lets the login's sync finish so it cannot rewrite the stage rows set next.
		tasksDone();
		DatabaseImp db = new DatabaseImp(RuntimeEnvironment.getApplication());
		db.open();
		db.clear_bonus_stage_list();
		// seed 1's stage is past its date, not yet marked expired; the others have none
		db.create_stage(new Bonus_Stage(1L, "false", 5.0, 5, new Date(System.currentTimeMillis() - 3 * 86400000L), 1L, "false"));
		db.close();
		InvitationActivity list = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		// InvitationActivity must show linearLayout2 in place of seeds; the final tasksDone lets
		// its background work finish inside the test.
		assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayout2).getVisibility());
		tasksDone();
	}

	/** A withdrawal of the user's to Alipay, whose pay id it returns. */
	private static long withdrawToAlipay(String amount) throws Exception {
		String url = URL_UTIL.serverUrl();
		// Asks for a fresh Pay code for each withdrawal, so lastCode returns the code for this
		// submit.
		RestClient.connect_query_verification_code(url + "query_verification_code", USER, PASSWORD, "Pay");
		return server(() -> RestClient.withdraw_submit_alipay(url + "withdraw_submit_pay", amount, USER, PASSWORD,
				"a@b.cn", "alipay", StubServer.lastCode(USER))).getLong("pay_id");
	}

	@Test
	public void messagesShowReviewedWithdrawalsAndChangedDividends() throws Exception {
		registerUser(USER, PASSWORD);
		StubServer.credit(USER, 10);
		// Of the 10 credited, the withdrawal of 5 is approved and the one of 3 is rejected.
		assertTrue(StubServer.reviewWithdrawal(withdrawToAlipay("5"), true));
		assertTrue(StubServer.reviewWithdrawal(withdrawToAlipay("3"), false));
		buy(USER, "3");
		assertTrue(StubServer.changeBonus(3, 25));
		MainActivity main = logIn();
		// Five records are expected on tab 2, among them the two reviewed withdrawals and seed 3's
		// bonus change to 25.
		ListView messages = rows(sub((RecordMainActivity) tab(main, 2), 2), R.id.listview_record, 5);
		String shown = "";
		for (int i = 0; i < 5; i++)
			shown += messages.getAdapter().getItem(i);
		assertTrue(shown, shown.contains("提现申请审核通过") && shown.contains("提现申请被拒绝"));
		assertTrue(shown, shown.contains("seedname=健身月卡") && shown.contains("amount=25.0"));

		// the approved 5 is paid out, the rejected 3 is free again
		Activity home = tab(main, 0);
		// The balance shows ¥5.00: the approved 5 left the 10, and the rejected 3 came back.
		assertEquals("¥5.00", ((TextView) home.findViewById(R.id.account)).getText().toString());
		home.findViewById(R.id.account).performClick();
		ListView withdrawals = ((ListActivity) tab(Robolectric.buildActivity(MoneyRecordMainActivity.class, nextStarted(home)).setup().get(), 1)).getListView();
		// The order of the two withdrawals is not fixed, so the approved one is found by its "-5"
		// amount before it is opened.
		int approved = "-5".equals(((Map<?, ?>) withdrawals.getAdapter().getItem(0)).get("amount")) ? 0 : 1;
		shadowOf(withdrawals).performItemClick(approved);
		Activity detail = Robolectric.buildActivity(CapitalDetailActivity.class, nextStarted((Activity) withdrawals.getContext())).setup().get();
		assertEquals("提现成功", ((TextView) detail.findViewById(R.id.textView4)).getText().toString());
	}

	@Test
	public void ownDividendsPerSeed() throws Exception {
		friendInvitedAndBought();
		// Collecting on the server gives the user a dividend from seed 1, so own_pelronex lists
		// one seed row containing 有机大米礼盒.
		collectElsewhere();
		MainActivity main = logIn();
		SettingActivity setting = (SettingActivity) tab(main, 3);
		setting.findViewById(R.id.own_pelronex).performClick();
		OwnPelronexActivity own = Robolectric.buildActivity(OwnPelronexActivity.class, nextStarted(setting)).setup().get();
		Map<?, ?> seed = (Map<?, ?>) rows(own, R.id.listview_invitation, 1).getAdapter().getItem(0);
		assertTrue(seed.toString(), seed.containsValue("有机大米礼盒"));
	}

	@Test
	public void pushMessagesSetBadgeTabAndForcedLogout() throws Exception {
		logIn();
		// Waits until mypref holds the account before delivering a push addressed to it.
		waitUntil(() -> USER.equals(prefs().getString("account", "")));
		MiPushMessage m = new MiPushMessage();
		m.setUserAccount(USER);
		m.setContent("{\"record_type\":\"Message\",\"num_record_to_read\":\"2\"}");
		assertTrue(MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), m));
		waitUntil(() -> "2".equals(prefs().getString("num_record_to_read", "")));
		// After a Message push sets num_record_to_read to 2, MainActivity is opened on tab 0, and
		// its records host must select its own tab 2.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("CURRENT_TAB", "0")).setup().get();
		RecordMainActivity records = (RecordMainActivity) tab(main, 2);
		assertEquals(2, records.getTabHost().getCurrentTab());

		// A logout push sets logout to true in mypref, and the next SettingActivity shows a dialog
		// about a login on another device.
		m.setContent("{\"logout\":\"true\"}");
		MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), m);
		waitUntil(() -> "true".equals(prefs().getString("logout", "")));
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("在其他设备登录"));
	}

	@Test
	public void checkRecordsMergesStatusAndOpensRecords() throws Exception {
		friendInvitedAndBought();
		MainActivity main = logIn();
		// Collecting after the login changes the local reply record only through a sync. The wait
		// reopens the database each round until a Reply_invitation record has status Replied.
		collectElsewhere();
		SettingActivity setting = (SettingActivity) tab(main, 3);
		DatabaseImp db = new DatabaseImp(setting);
		waitUntil(() -> {
			db.open();
			boolean merged = false;
			for (Record r : db.get_records())
				merged |= r.getType().equals("Reply_invitation") && r.getStatus().equals("Replied");
			db.close();
			return merged;
		});
		// The button then reads 查看消息 and opens MainActivity with CURRENT_TAB "2".
		assertEquals("查看消息", ((Button) setting.findViewById(R.id.bt_check_record)).getText().toString());
		setting.findViewById(R.id.bt_check_record).performClick();
		assertEquals("2", nextStarted(setting).getStringExtra("CURRENT_TAB"));
	}
}
