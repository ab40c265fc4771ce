/*
 * Drives RestClient's static connect calls against a StubServer on a local port picked by the
 * system, reached through the pelronex.server property that URL_UTIL.serverUrl() is expected to
 * read. Every call leaves the server's reply text in the static RestClient.feed, which the tests
 * parse. setUp starts the server and tearDown stops it and clears the property, so each test gets
 * its own port.
 */
package com.pelronex.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.pelronex.stubserver.StubServer;
import com.pelronex.util.URL_UTIL;

public class RestClientTest {

	@Before
	public void setUp() throws Exception {
		System.setProperty("pelronex.server", "http://127.0.0.1:" + StubServer.start(0) + "/");
	}

	@After
	public void tearDown() {
		StubServer.stop();
		System.clearProperty("pelronex.server");
	}

	private static JSONObject feed() throws Exception {
		return new JSONObject(RestClient.feed);
	}

	@Test
	public void registerLoginAndVerificationCodes() throws Exception {
		String url = URL_UTIL.serverUrl(), user = "13900000000";
		RestClient.connect_query_verification_code(url + "query_verification_code", user, "", "Register");
		assertEquals("1", feed().getString("status"));
		RestClient.connect_register(url + "user_register", user, "abc12345", "小明", "000000x", "phone");
		assertEquals("2", feed().getString("status"));
		// The made-up code gives status "2"; the code StubServer.lastCode recorded for this number
		// gives "1" and four seeds.
		RestClient.connect_register(url + "user_register", user, "abc12345", "小明", StubServer.lastCode(user), "phone");
		JSONObject r = feed();
		assertEquals("1", r.getString("status"));
		assertEquals(4, r.getJSONArray("all_seeds").length());

		RestClient.connect(url + "user_exist", user, "wrong123", "phone");
		assertEquals("0", feed().getString("status"));
		RestClient.connect(url + "user_exist", user, "abc12345", "phone");
		// A correct login must return the same user_id that registration returned.
		assertEquals(r.getLong("user_id"), feed().getLong("user_id"));

		RestClient.connect_query_verification_code(url + "query_verification_code", user, "abc12345", "Passcode");
		RestClient.connect_passcode(url + "update_passcode", user, "abc12345", "123456", "000000x");
		assertEquals(2, feed().getInt("status"));
		RestClient.connect_passcode(url + "update_passcode", user, "abc12345", "123456", StubServer.lastCode(user));
		assertEquals(1, feed().getInt("status"));
	}

	@Test
	public void aCallKeepsItsAnswerWhileTheNextOneRuns() throws Exception {
		String url = URL_UTIL.serverUrl() + "sync_user";
		RestClient.connect_sync_user(url, "nobody", "x");
		String answer = RestClient.feed;
		Thread next = new Thread(() -> {
			try {
				RestClient.connect_sync_user(url, "nobody", "y");
			} catch (Exception e) {
			}
		});
		// Holding StubServer's monitor blocks the server's HTTP-Dispatcher thread on the second
		// request; the loop waits until that thread is BLOCKED, so the request has started before
		// checking that feed still holds the first answer.
		synchronized (StubServer.class) { // the server holds the next call until the answer is read
			next.start();
			while (Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getName().startsWith("HTTP-Dispatcher") && t.getState() == Thread.State.BLOCKED))
				Thread.sleep(10);
			assertEquals(answer, RestClient.feed);
		}
		next.join();
	}

	@Test
	public void feedIsNullAfterAFailedCall() throws Exception {
		RestClient.connect_sync_user(URL_UTIL.serverUrl() + "sync_user", "nobody", "x");
		assertEquals("0", feed().getString("status"));
		// With the server gone the next call fails; its exception is swallowed so the test can
		// check that feed was cleared, not left holding the earlier "0" reply.
		StubServer.stop();
		try {
			RestClient.connect_sync_user(URL_UTIL.serverUrl() + "sync_user", "nobody", "x");
		} catch (Exception expected) {
		}
		assertNull(RestClient.feed);
	}
}
