/*
 * Walks the settings reached from 个人 (tab 3, then own_setting): each test clicks a row and builds
 * the activity it starts. The outcome is checked in up to three places: the mypref preferences,
 * the server's record read back through serverLogin, and the DatabaseImp tables. Gesture tests
 * send touch sequences to the first child of gesture_container and read the saved pattern from
 * gesture_code. On each edit screen, invalid input is tried first, with an error shown and nothing
 * started, and then valid input on the same screen.
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.stubserver.StubServer;
import com.pelronex.tabs.GestureEditActivity;
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of 个人 → 设置 (SetActivity), each from the launcher against the stub server. */
public class SettingsJobsTest extends AppTestBase {

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, read through the application context so the values outlive any
		// one activity.
		return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0);
	}

	/** Builds the activity that the given one starts next (one with a component). */
	private static Activity start(Activity from) throws Exception {
		Intent next;
		// Each pass consumes one started intent and skips those without a component, such as
		// implicit pick, crop or call requests, until one names an activity.
		do {
			next = nextStarted(from);
		} while (next.getComponent() == null);
		return open(next);
	}

	private static SetActivity openSet(MainActivity main) throws Exception {
		// Tab 3 of the main screen is the personal centre; its own_setting row starts SetActivity.
		Activity setting = tab(main, 3);
		setting.findViewById(R.id.own_setting).performClick();
		return (SetActivity) start(setting);
	}

	private static Activity row(Activity screen, int id) throws Exception {
		// A settings row opens its screen by a click that starts an activity, which is built and
		// returned.
		screen.findViewById(id).performClick();
		return start(screen);
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Draws the pattern (nodes 1..9, row by row) with the finger on the gesture screen. */
	private static void draw(Activity gesture, String code) {
		// The first child of gesture_container is the view that takes the touches.
		View line = ((ViewGroup) gesture.findViewById(R.id.gesture_container)).getChildAt(0);
		// The grid is treated as three equal columns across the screen width, with rows as tall as
		// the columns are wide.
		int w = gesture.getResources().getDisplayMetrics().widthPixels / 3;
		for (int i = 0; i <= code.length(); i++) {
			// Digit '1'..'9' becomes n = 0..8 at the centre of column n % 3, row n / 3. With w =
			// 160, node '5' (n = 4) sits at (240, 240).
			int n = code.charAt(Math.min(i, code.length() - 1)) - '1';
			// The loop runs length + 1 times and clamps the last index. "1235" thus sends DOWN on
			// 1, MOVE on 2, 3 and 5, then UP on 5, so the finger lifts on the final node.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			line.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (n % 3) * w + w / 2f, (n / 3) * w + w / 2f, 0));
		}
		// Idling the main looper lets work posted by the gesture finish, such as saving the
		// pattern or starting the next screen.
		ShadowLooper.idleMainLooper();
	}

	private static JSONObject serverLogin(String password) throws Exception {
		// status is "1" when the password matches the server's and "0" otherwise, as
		// loginPasswordIsChanged checks.
		return server(() -> RestClient.connect(URL_UTIL.serverUrl() + "user_exist", USER, password, "phone"));
	}

	@Test
	public void gestureLockIsSetChangedAskedAtStartAndTurnedOff() throws Exception {
		Activity gestureSet = row(openSet(logIn()), R.id.gestures);
		Activity edit = row(gestureSet, R.id.my_switch_button);
		// A new pattern is drawn twice, the second time as its confirmation, before it is saved.
		draw(edit, "1235");
		draw(edit, "1235");
		gestureSet = start(edit);
		assertEquals("1235", prefs().getString("gesture_code", ""));
		assertTrue(((ToggleButton) gestureSet.findViewById(R.id.my_switch_button)).isChecked());

		edit = row(gestureSet, R.id.change);
		// Changing the pattern takes the current one first, then the new one twice.
		draw(edit, "1235");
		draw(edit, "7895");
		draw(edit, "7895");
		gestureSet = start(edit);
		assertEquals("7895", prefs().getString("gesture_code", ""));

		// the next start of the app asks for the pattern, and a wrong one is refused
		Activity gate = start(start(Robolectric.buildActivity(LoginActivity.class).setup().get()));
		draw(gate, "1235");
		assertTrue(((TextView) gate.findViewById(R.id.text_tip)).getText().toString().contains("密码错误"));
		// A wrong pattern shows 密码错误 in text_tip and starts nothing.
		assertNull(shadowOf(gate).getNextStartedActivity());
		draw(gate, "7895");
		MainActivity main = (MainActivity) start(gate);

		edit = row(row(openSet(main), R.id.gestures), R.id.my_switch_button);
		// Turning the lock off takes the current pattern once; gesture_code is then emptied and
		// the switch unchecked.
		draw(edit, "7895");
		gestureSet = start(edit);
		assertEquals("", prefs().getString("gesture_code", ""));
		assertTrue(!((ToggleButton) gestureSet.findViewById(R.id.my_switch_button)).isChecked());
	}

	@Test
	public void newGesturePatternCanBeRestartedAfterItsFirstDrawing() throws Exception {
		// Flag "0" (new pattern) runs first and saves 7895. The flag "2" round must then enter
		// 7895 as the current pattern before drawing its new one.
		for (String flag : new String[] { "0", "2" }) {
			Activity edit = Robolectric.buildActivity(GestureEditActivity.class, new Intent()
					.putExtra("activity_from", "GestureSetActivity").putExtra("flag", flag)).setup().get();
			if (flag.equals("2"))
				draw(edit, "7895");
			draw(edit, "1235");
			// text_reset drops the first drawing, so the pattern saved is the one drawn twice
			// afterwards, never 1235.
			edit.findViewById(R.id.text_reset).performClick();
			draw(edit, flag.equals("0") ? "7895" : "4567");
			draw(edit, flag.equals("0") ? "7895" : "4567");
			assertEquals(flag.equals("0") ? "7895" : "4567", prefs().getString("gesture_code", ""));
		}
	}

	@Test
	public void nicknameIsChanged() throws Exception {
		Activity edit = row(openSet(logIn()), R.id.nickname);
		assertEquals("小明", ((EditText) edit.findViewById(R.id.et_new_nickname)).getText().toString());
		set(edit, R.id.et_new_nickname, "");
		// An empty nickname shows nickname_error and starts nothing; the field first held the
		// current nickname 小明.
		edit.findViewById(R.id.submit).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.nickname_error).getVisibility());
		assertNull(shadowOf(edit).getNextStartedActivity());

		set(edit, R.id.et_new_nickname, "小红");
		edit.findViewById(R.id.submit).performClick();
		assertTrue(start(edit) instanceof SetActivity);
		assertEquals("小红", prefs().getString("nickname", ""));
		// The new nickname must reach the server as well as the preferences.
		assertEquals("小红", serverLogin(PASSWORD).getString("nickname"));
	}

	@Test
	public void loginPasswordIsChanged() throws Exception {
		Activity edit = row(openSet(logIn()), R.id.account_pass);
		set(edit, R.id.pass, PASSWORD);
		set(edit, R.id.npass, "xyz98765");
		set(edit, R.id.rnpass, "xyz98764");
		// The repeated password differs from the new one by a single character, which must show
		// 输入密码不相同.
		edit.findViewById(R.id.submit).performClick();
		assertEquals("输入密码不相同", ((TextView) edit.findViewById(R.id.password_error)).getText().toString());
		assertNull(shadowOf(edit).getNextStartedActivity());

		set(edit, R.id.rnpass, "xyz98765");
		edit.findViewById(R.id.submit).performClick();
		assertTrue(start(edit) instanceof SetActivity);
		assertEquals("xyz98765", prefs().getString("password", ""));
		assertEquals("1", serverLogin("xyz98765").getString("status"));
		// After the change, the server refuses the old password.
		assertEquals("0", serverLogin(PASSWORD).getString("status"));
	}

	@Test
	public void headPhotoIsPickedCroppedAndUploaded() throws Exception {
		Activity edit = row(openSet(logIn()), R.id.head);
		ShadowActivity shadow = shadowOf(edit);
		edit.findViewById(R.id.local_photo).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// The request must be ACTION_PICK, and its follow-up the camera crop action whose result
		// carries the bitmap in "data".
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

		SetActivity set = (SetActivity) start(edit);
		// profile_img must be set and must equal both the server's value and the one stored for
		// the account in the database.
		String img = prefs().getString("profile_img", "");
		assertTrue(img.length() > 0);
		assertEquals(img, serverLogin(PASSWORD).getString("profile_img"));
		DatabaseImp db = new DatabaseImp(set);
		db.open();
		assertEquals(img, db.get_profile_img_with_account(USER));
		db.close();
		assertTrue(((ImageView) set.findViewById(R.id.head_photo)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void payPasscodeIsSetWithTheSmsCode() throws Exception {
		Activity edit = row(openSet(logIn()), R.id.passcode);
		set(edit, R.id.pay_pass, "123456");
		set(edit, R.id.rpay_pass, "123456");
		edit.findViewById(R.id.get_code).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已发送验证码"));
		String code = StubServer.lastCode(USER);

		set(edit, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		// The wrong code always differs from the real one: it is 000000, or 111111 when the real
		// code is 000000.
		edit.findViewById(R.id.submit).performClick();
		// The code is checked asynchronously, hence the wait for the 验证码无效 toast.
		waitUntil(() -> "验证码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(edit).getNextStartedActivity());

		set(edit, R.id.et_code, code);
		edit.findViewById(R.id.submit).performClick();
		assertTrue(start(edit) instanceof SetActivity);
		assertEquals("123456", prefs().getString("passcode", ""));
		assertEquals("123456", serverLogin(PASSWORD).getString("passcode"));
	}

	@Test
	public void addressIsChanged() throws Exception {
		Activity edit = row(openSet(logIn()), R.id.address);
		set(edit, R.id.address, "");
		edit.findViewById(R.id.submit).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.address_error).getVisibility());
		assertNull(shadowOf(edit).getNextStartedActivity());

		set(edit, R.id.address, "北京市海淀区中关村大街1号");
		edit.findViewById(R.id.submit).performClick();
		assertTrue(start(edit) instanceof SetActivity);
		assertEquals("北京市海淀区中关村大街1号", serverLogin(PASSWORD).getJSONObject("person").getString("address"));
		DatabaseImp db = new DatabaseImp(edit);
		db.open();
		// person_id in the preferences is the key of the stored person whose address must now hold
		// the new text.
		assertEquals("北京市海淀区中关村大街1号", db.findPersonById(Long.parseLong(prefs().getString("person_id", ""))).getAddress());
		db.close();
	}

	@Test
	public void addressScreenWithoutAStoredPerson() throws Exception {
		SetActivity set = openSet(logIn());
		tasksDone();
		// With person_id removed, the address screen has no person to load and must show the 系统异常
		// toast.
		prefs().edit().remove("person_id").commit();
		row(set, R.id.address);
		assertEquals("系统异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerServiceAndBusinessContacts() throws Exception {
		MainActivity main = logIn();
		SetActivity set = openSet(main);
		set.findViewById(R.id.conn_service).performClick();
		// The customer-service row asks for confirmation in a popup; its ok button starts an
		// ACTION_CALL intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		Intent call = nextStarted(set);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:01000000000", call.getDataString());

		// The business row on the personal tab opens a screen with two contacts, each confirmed
		// through a popup: one opens the server URL, the other dials.
		Activity business = row(tab(main, 3), R.id.business);
		business.findViewById(R.id.textView1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		assertEquals(URL_UTIL.serverUrl(), nextStarted(business).getDataString());
		business.findViewById(R.id.textView2).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		assertEquals("tel:01055501234", nextStarted(business).getDataString());
	}
}
