/*
 * Covers getting into the app and its main screens. That includes the launcher's choice between
 * the login form and going straight on, login, three-step registration and password reset. It also
 * covers the four tabs with the unread badge, the home tab's balance, dividend rows and entries,
 * the personal centre's rows, logging out and the update check. State is prepared through mypref,
 * registerUser and direct RestClient calls, and results are read from started intents, toasts,
 * dialogs, preferences and DatabaseImp. Setting the pelronex.latestVersion system property makes
 * the update check find a newer version; noLatestVersion clears it after every test.
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.ForgotPassActivity;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.main.PariticipateMainActivity;
import com.pelronex.main.RecordMainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.RegisterNicknameActivity;
import com.pelronex.main.RegisterPasswordActivity;
import com.pelronex.main.RegisterUsernameActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.stubserver.StubServer;
import com.pelronex.tabs.BonusPelroNexActivity;
import com.pelronex.tabs.BussinessActivity;
import com.pelronex.tabs.CapitalDetailActivity;
import com.pelronex.tabs.ChangeWithdrawActivity;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.HomeActivity;
import com.pelronex.tabs.InvitationActivity;
import com.pelronex.tabs.InvitationRegisterActivity;
import com.pelronex.tabs.OwnPelronexActivity;
import com.pelronex.tabs.SetActivity;
import com.pelronex.tabs.SettingActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.security.Permission;
import java.util.Arrays;

/** Jobs: start, log in, register, reset the password, the tabs, home, 个人, log out, update check. */
public class StartJobsTest extends AppTestBase {

	@After
	public void noLatestVersion() {
		// System properties outlive a test, so without this clearing later update checks would
		// report a new version.
		System.clearProperty("pelronex.latestVersion");
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String next(Activity a) {
		// The class name of the next started intent; an implicit intent has no component, so this
		// fails on it.
		return nextStarted(a).getComponent().getClassName();
	}


	/** Asks for an SMS code on an account+code screen and types the code the server sent. */
	private static void askCode(Activity a, String account) {
		type(a, R.id.et_username, account);
		a.findViewById(R.id.get_code).performClick();
		// register_next is the signal that the code was sent, so the code is read from StubServer
		// only after it shows.
		waitUntil(() -> a.findViewById(R.id.register_next).getVisibility() == View.VISIBLE);
		type(a, R.id.et_code, StubServer.lastCode(account));
	}

	@Test
	public void startShowsFormOrGoesOn() {
		// With only account stored, the form appears with the account filled in and nothing is
		// started.
		prefs().edit().putString("account", USER).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, ((EditText) login.findViewById(R.id.et_username)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		// With username and password stored, login is skipped: MainActivity is started and the
		// launcher finishes.
		prefs().edit().putString("username", USER).putString("password", PASSWORD).commit();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void logInFillsStateAndOpensHome() throws Exception {
		MainActivity main = logIn();
		assertEquals(USER, prefs().getString("username", ""));
		assertEquals("小明", prefs().getString("nickname", ""));
		DatabaseImp db = new DatabaseImp(main);
		db.open();
		assertFalse(db.get_seeds().isEmpty());
		db.close();
		// The current tab after login must be the home tab.
		assertTrue(tab(main, main.getTabHost().getCurrentTab()) instanceof HomeActivity);
	}

	@Test
	public void logInRejectsWrongPasswordAndEmptyFields() throws Exception {
		registerUser(USER, PASSWORD);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_login).performClick();
		// Empty fields show both inline errors and no toast.
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_username_error).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_password_error).getVisibility());
		assertNull(ShadowToast.getLatestToast());

		type(login, R.id.et_username, USER);
		type(login, R.id.et_password, "wrong123");
		// A wrong password gives the 登录失败 toast and starts nothing.
		assertEquals("登录失败，用户名或密码错误", toastAfter(() -> login.findViewById(R.id.bt_login).performClick()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerFromTheLauncher() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_register).performClick();
		RegisterUsernameActivity step1 = open(RegisterUsernameActivity.class, nextStarted(login));
		askCode(step1, "13911111111");
		// the countdown greys the code button with the colour itself, not its resource id
		assertEquals(step1.getResources().getColor(R.color.text_color),
				((Button) step1.findViewById(R.id.get_code)).getCurrentTextColor());
		step1.findViewById(R.id.register_next).performClick();
		RegisterNicknameActivity step2 = open(RegisterNicknameActivity.class, nextStarted(step1));
		type(step2, R.id.et_new_nickname, "小红");
		step2.findViewById(R.id.bt_register_nickname).performClick();
		Intent toPassword = nextStarted(step2);
		// The password step serves both registration and reset and is told which by "type".
		assertEquals("Register", toPassword.getStringExtra("type"));

		// a wrong code: the server's status 2
		RegisterPasswordActivity wrong = open(RegisterPasswordActivity.class, new Intent(toPassword).putExtra("code", "000000x"));
		// This screen was built from a copy of the step-2 intent with only its code changed, so
		// the refusal can only come from the code.
		type(wrong, R.id.et_new_pw, "abc12345");
		type(wrong, R.id.et_new_pw_confirm, "abc12345");
		assertEquals("验证码失效", toastAfter(() -> wrong.findViewById(R.id.btRegisterComplete).performClick()));

		// The unchanged intent then completes registration, opens MainActivity and saves the
		// nickname typed in step 2.
		RegisterPasswordActivity step3 = open(RegisterPasswordActivity.class, toPassword);
		type(step3, R.id.et_new_pw, "abc12345");
		type(step3, R.id.et_new_pw_confirm, "abc12345");
		step3.findViewById(R.id.btRegisterComplete).performClick();
		assertEquals(MainActivity.class.getName(), next(step3));
		assertEquals("小红", prefs().getString("nickname", ""));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		registerUser(USER, PASSWORD);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgot_pass).performClick();
		ForgotPassActivity forgot = open(ForgotPassActivity.class, nextStarted(login));
		askCode(forgot, USER);
		forgot.findViewById(R.id.register_next).performClick();
		Intent toPassword = nextStarted(forgot);
		assertEquals("Reset", toPassword.getStringExtra("type"));
		RegisterPasswordActivity reset = open(RegisterPasswordActivity.class, toPassword);
		type(reset, R.id.et_new_pw, "new12345");
		type(reset, R.id.et_new_pw_confirm, "new12345");
		reset.findViewById(R.id.btRegisterComplete).performClick();
		// A reset returns to the login screen, not MainActivity, and the new password then logs
		// in.
		assertEquals(LoginActivity.class.getName(), next(reset));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.et_username, USER);
		type(again, R.id.et_password, "new12345");
		again.findViewById(R.id.bt_login).performClick();
		assertEquals(MainActivity.class.getName(), next(again));
	}

	@Test
	public void fourTabsAndTheUnreadBadge() throws Exception {
		registerUser(USER, PASSWORD);
		// num_record_to_read "3" is the unread count the badge must show.
		prefs().edit().putString("username", USER).putString("password", PASSWORD).putString("num_record_to_read", "3").commit();
		MainActivity main = open(MainActivity.class, new Intent().putExtra("CURRENT_TAB", "0"));
		// badge is a private field of MainActivity, so it is read by reflection.
		Field field = MainActivity.class.getDeclaredField("badge");
		field.setAccessible(true);
		TextView badge = (TextView) field.get(main);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		Class<?>[] tabs = { HomeActivity.class, PariticipateMainActivity.class, RecordMainActivity.class, SettingActivity.class };
		for (int i = 0; i < 4; i++) {
			assertTrue(tabs[i].isInstance(tab(main, i)));
			// Visiting tab 2 hides the badge and changes the stored count.
			if (i == 2) {
				assertEquals(View.GONE, badge.getVisibility());
				assertNotEquals("3", prefs().getString("num_record_to_read", ""));
			}
		}
	}

	/** A dividend of seed 1 paid to USER: a friend he invited buys the seed and USER confirms it. */
	private static void dividend() throws Exception {
		// USER invites the friend to seed 1, the friend pays for it, then USER confirms the newest
		// record. The invitation comes first, since the purchase follows it.
		String url = URL_UTIL.serverUrl(), friend = "13922222222";
		registerUser(friend, PASSWORD);
		RestClient.connect_invitation(url + "send_invitation", USER, PASSWORD, "1", friend);
		// paid marks the returned WeChat prepay id as paid; pay type "04" and seed "1" are the
		// values used for pay codes elsewhere.
		StubServer.paid(server(() -> RestClient.connect_wechat_pay(url + "wechat_pay", friend, PASSWORD, "04", "1", "127.0.0.1")).getString("prepayid"));
		JSONArray records = server(() -> RestClient.connect_sync_record_list(url + "sync_record_list", USER, PASSWORD)).getJSONArray("records");
		// The newest record, last in the array, is taken as the one this purchase made.
		String id = records.getJSONObject(records.length() - 1).getString("id");
		RestClient.connect_record(url + "father_confirm", USER, PASSWORD, "1", friend, id);
	}

	@Test
	public void homeShowsBalanceDividendsChecksUpdateAndOpensEntries() throws Exception {
		registerUser(USER, PASSWORD);
		StubServer.credit(USER, 12.5);
		dividend();
		// Set before login, so the home tab's check finds version 2 and shows 发现新版本.
		System.setProperty("pelronex.latestVersion", "2");
		MainActivity main = logIn();
		HomeActivity home = (HomeActivity) tab(main, 0);
		// 12.5 credited plus the 5.0 dividend gives 17.5, shown as ¥17.50 with two decimals.
		assertEquals("¥17.50", ((TextView) home.findViewById(R.id.account)).getText().toString());
		ListView list = (ListView) home.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("有机大米礼盒", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		// The dividend row shows the seed's name and its amount with a plus sign.
		assertEquals("+5.0", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		home.findViewById(R.id.invitation).performClick();
		assertEquals(InvitationActivity.class.getName(), next(home));
		home.findViewById(R.id.collection).performClick();
		Intent fav = nextStarted(home);
		assertEquals(FavoriteSeedActivity.class.getName(), fav.getComponent().getClassName());
		// Favourites opened from home carry flag "home"; from the personal tab they carry
		// "setting".
		assertEquals("home", fav.getStringExtra("flag"));
		home.findViewById(R.id.account).performClick();
		assertEquals(MoneyRecordMainActivity.class.getName(), next(home));
		home.findViewById(R.id.sweep).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.first).performClick();
		Intent scan = nextStarted(home);
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The scanner opened from home gets ROLE_SUBMISSION "son".
		assertEquals("son", scan.getStringExtra("ROLE_SUBMISSION"));
	}

	/** The detail a dividend row opens: its seed's name and kind of dividend. */
	private static void assertSeedShown(Intent detail) {
		CapitalDetailActivity shown = open(CapitalDetailActivity.class, detail);
		assertEquals("有机大米礼盒", ((TextView) shown.findViewById(R.id.seed_name)).getText().toString());
		// textView6 names the dividend's layer and ends in 层分红.
		assertTrue(((TextView) shown.findViewById(R.id.textView6)).getText().toString().endsWith("层分红"));
	}

	@Test
	public void dividendRowsAfterASyncOpenTheirSeed() throws Exception {
		registerUser(USER, PASSWORD);
		dividend();
		HomeActivity home = (HomeActivity) tab(logIn(), 0);
		tasksDone(); // 首页's sync has rebuilt its list
		ListView list = (ListView) home.findViewById(R.id.listview);
		ImageView image = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		shadowOf(list).performItemClick(0);
		assertSeedShown(nextStarted(home));

		home.findViewById(R.id.account).performClick();
		BonusPelroNexActivity bonus = (BonusPelroNexActivity) tab(open(MoneyRecordMainActivity.class, nextStarted(home)), 0);
		bonus.onRefresh(); // the pull
		// Two seconds of main-looper time are idled so delayed posts from the refresh run before
		// the background work is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tasksDone();
		XListView rows = bonus.findViewById(R.id.xListView);
		// XListView counts its header views in item positions, so the first data row sits at
		// getHeaderViewsCount().
		rows.performItemClick(rows, rows.getHeaderViewsCount(), 0);
		assertSeedShown(nextStarted(bonus));
	}

	@Test
	public void personalCentreOpensItsScreens() throws Exception {
		MainActivity main = logIn();
		SettingActivity setting = (SettingActivity) tab(main, 3);
		assertEquals("小明", ((TextView) setting.findViewById(R.id.nickname)).getText().toString());
		int[] rows = { R.id.own_pelronex, R.id.own_share, R.id.own_receive, R.id.own_collect, R.id.own_withdraw,
				R.id.own_invitation, R.id.business, R.id.own_setting };
		Class<?>[] targets = { OwnPelronexActivity.class, SenderMainActivity.class, ReceiverMainActivity.class,
				FavoriteSeedActivity.class, ChangeWithdrawActivity.class, InvitationRegisterActivity.class,
				BussinessActivity.class, SetActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// Each row must start its own screen, and own_collect also passes flag "setting".
			setting.findViewById(rows[i]).performClick();
			Intent started = nextStarted(setting);
			assertEquals(targets[i].getName(), started.getComponent().getClassName());
			if (rows[i] == R.id.own_collect)
				assertEquals("setting", started.getStringExtra("flag"));
		}
	}

	/** One press of the back key leaves a tab screen once; each tab has its own tag (支付 is "2"). */
	@Test
	public void tabScreensGoBackOnceAndTellTheirTabsApart() {
		for (Class<? extends TabActivity> c : Arrays.asList(MoneyRecordMainActivity.class, ReceiverMainActivity.class)) {
			TabActivity screen = open(c, new Intent());
			// Down then up makes one full press of back; exactly one MainActivity start may follow
			// it.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(MainActivity.class.getName(), next(screen));
			assertNull(shadowOf(screen).getNextStartedActivity());
			// Tag "2" must select index 2 on both tab screens.
			screen.getTabHost().setCurrentTabByTag("2");
			assertEquals(2, screen.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void logOutFromSettings() throws Exception {
		logIn();
		// account is stored before logging out so the test can see it survive.
		prefs().edit().putString("account", USER).commit();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(set::isFinishing);
		// Logout keeps account alone in the preferences and empties the seed table.
		assertEquals(1, prefs().getAll().size());
		assertEquals(USER, prefs().getString("account", ""));
		DatabaseImp db = new DatabaseImp(set);
		db.open();
		assertTrue(db.get_seeds().isEmpty());
		db.close();
	}

	@Test
	public void forcedLogoutDialogClearsStateAndEnds() throws Exception {
		logIn();
		// logout "true" makes the settings screen show the forced-logout dialog as soon as it is
		// set up.
		prefs().edit().putString("logout", "true").commit();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("在其他设备登录"));
		int[] exit = { -1 };
		SecurityManager before = System.getSecurityManager();
		// This SecurityManager grants every permission but records System.exit's status and
		// refuses it by throwing, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// exit[0] starts at -1, so the wait ends only once a status has been recorded. The
			// SecurityException surfaces here only if the exit ran on this thread.
			waitUntil(() -> exit[0] >= 0);
		} catch (SecurityException expected) {
		} finally {
			// The previous manager is restored in finally, even if the click or the wait fails, so
			// later tests are not trapped on exit.
			System.setSecurityManager(before);
		}
		// Status 0 is expected, then the screen must be finishing with username cleared.
		assertEquals(0, exit[0]);
		assertTrue(set.isFinishing());
		assertEquals("", prefs().getString("username", ""));
	}

	@Test
	public void checkForUpdateFromSettings() throws Exception {
		logIn();
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// Without the property, nothing newer is found and the toast says 当前已是最新版本.
		assertEquals("当前已是最新版本", toastAfter(() -> set.findViewById(R.id.check_update).performClick()));
		System.setProperty("pelronex.latestVersion", "2");
		set.findViewById(R.id.check_update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}
}
