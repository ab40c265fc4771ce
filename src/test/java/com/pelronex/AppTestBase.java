/*
 * Each test gets its own StubServer, and the "pelronex.server" property is set to the server's
 * local address before the test and cleared after it. The static helpers drive the app the way a
 * user does: they log in, open tabs, follow the activities the app starts and read its toasts.
 * They keep pace with the app's background tasks by turning the main looper until a condition
 * holds. Requests the test makes on its own go through server().
 */
package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.example.pelronex.R;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.stubserver.StubServer;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the in-process stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * logIn registers and signs in as this account. records() signs in with PASSWORD for any
	 * account it reads, so those accounts must have been registered with it.
	 */
	protected static final String USER = "13900000000", PASSWORD = "abc12345";

	@Before
	public void startServer() throws Exception {
		// The base URL carries the port StubServer.start returns and ends in a slash, because
		// endpoint names such as "user_register" are appended to it directly.
		System.setProperty("pelronex.server", "http://127.0.0.1:" + StubServer.start(0) + "/");
	}

	@After
	public void stopServer() {
		StubServer.stop();
		System.clearProperty("pelronex.server");
	}

	/** A user registered on the server, as the register screens leave it. */
	protected static void registerUser(String account, String password) throws Exception {
		String url = URL_UTIL.serverUrl();
		// The code has to be requested before it is read back: lastCode gives the code last issued
		// for the account, and the register call sends it.
		RestClient.connect_query_verification_code(url + "query_verification_code", account, "", "Register");
		RestClient.connect_register(url + "user_register", account, password, "小明", StubServer.lastCode(account), "phone");
	}

	/** Runs the main looper until the condition holds, letting the tasks' threads work meanwhile. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The deadline is 15 seconds of wall-clock time. The condition is checked before the
		// deadline, so a condition that first holds on the last turn still passes.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each turn first runs what the worker threads have posted to the main looper, so
			// their results reach the UI before the check.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/**
	 * Waits until none of the app's tasks has run on another thread for a while: list syncs clear and refill
	 * the tables the screens read, and every task reads the one RestClient.feed.
	 */
	protected static void tasksDone() {
		final int[] quiet = { 0 };
		// The check scans every thread except the test's own for a stack frame in
		// com.pelronex.tasks or com.pelronex.mertasks. A hit resets the count to 0 and a quiet
		// check adds one. Five quiet checks in a row, at least four 20 ms sleeps apart, end the
		// wait.
		waitUntil(() -> (quiet[0] = Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().matches("com\\.pelronex\\.(mer)?tasks\\..*")))
				? 0 : quiet[0] + 1) >= 5);
	}

	/** A call of the test's own to the server.
	 * @see #server */
	protected interface ServerCall {
		void run() throws Exception;
	}

	/** The answer to a call of the test's own, made and read under RestClient's lock: the app's tasks share its feed. */
	protected static JSONObject server(ServerCall call) throws Exception {
		synchronized (RestClient.class) {
			call.run();
			// The feed is parsed before the lock is released, so other code that takes the same
			// lock cannot replace this call's answer in between.
			return new JSONObject(RestClient.feed);
		}
	}

	/** The records of the given type the server holds for an account (e.g. an inviter's Reply_invitation). */
	protected static List<JSONObject> records(String account, String type) throws Exception {
		// The "records" array is filtered on an exact "type" match. If nothing matches, the result
		// is an empty list.
		JSONArray all = server(() -> RestClient.connect_sync_record_list(URL_UTIL.serverUrl() + "sync_record_list", account, PASSWORD)).getJSONArray("records");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("type").equals(type))
				found.add(all.getJSONObject(i));
		return found;
	}

	/** The toast a click leads to, the app's running tasks done first. */
	protected static String toastAfter(Runnable click) {
		// Tasks are allowed to finish first, so that a toast one of them shows late is not taken
		// for the click's toast.
		tasksDone();
		ShadowToast.reset();
		click.run();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity an intent names, as the system does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must name one. asSubclass
		// throws if that class is not an Activity.
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** The intent of the next activity the given one starts, once it starts one. */
	protected static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity is returned only once.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Opens tab 0..3 of MainActivity (首页, 发现, 动态, 个人), or a tab of another tab screen (发现's 推荐, 热门,
	 * 同城), as a user's tap does, and returns the tab's activity.
	 * Robolectric's TabHost keeps the tabs' intents but starts no tab activity: it is started here from the
	 * intent MainActivity gave the tab.
	 */
	protected static Activity tab(TabActivity main, int index) throws Exception {
		TabHost host = main.getTabHost();
		host.setCurrentTab(index);
		// Every call builds a new activity instance, even when the same tab is opened twice.
		return open(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Registers the user, logs in from the launcher's form and returns the MainActivity it opens. */
	protected static MainActivity logIn() throws Exception {
		registerUser(USER, PASSWORD);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(USER);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}
}
