/*
 * Sends each backend request as a blocking HTTP POST and exposes the reply through the shared
 * static feed. Each public method only fixes the field names and their order, then passes
 * name/value pairs to post. post form-encodes them, writes the body, reads the whole reply as
 * UTF-8 and always overwrites feed, setting it to null on any failure. Callers must run these
 * methods off the UI thread, because they block for up to the connect and read timeouts, and then
 * read feed either directly or through feedAfterAPause.
 */
package com.pelronex.webclient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's client of its backend: each method posts its arguments, form-encoded, to the URL given
 * and leaves the response body in {@link #feed} when the call ends; feed is null after a failure.
 */
public class RestClient {

	/**
	 * Written only at the end of post, under the class lock; after a failed call it stays null
	 * until another call finishes with a reply.
	 */
	public static String feed;

	/**
	 * Returns {@link #feed}. When it holds a reply, the calling task's thread first waits a second;
	 * the UI thread goes on.
	 */
	public static String feedAfterAPause() {
		String result = feed;
		if (result != null) {
			try {
				// An interrupt cuts the pause short; the stack trace is printed and the reply is
				// still returned.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Synchronized on the class, so only one request is in flight at a time and each write to feed
	 * comes from one finished request. params must alternate name and value and have an even
	 * count, because the loop reads params[i + 1] for every name.
	 */
	private static synchronized void post(String url, String... params) throws Exception {
		String answer = null;
		StringBuilder body = new StringBuilder();
		// Worked example: connect_sync_user(url, "a", "p w") builds username=a&password=p+w. Names
		// go in as they are, values are URL-encoded in UTF-8 with spaces turned into plus signs, a
		// null value is sent as empty, and no separator goes before the first pair.
		for (int i = 0; i < params.length; i += 2) {
			if (i > 0)
				body.append('&');
			body.append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 15 seconds and each read may wait up to 30, so one call
			// can block well past half a minute.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream, and the body must be fully written
			// and closed before the reply is requested.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// For an HTTP error status, getInputStream throws, so no error body is read and feed
			// ends up null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// read returns -1 at end of stream, which ends the loop; raw bytes are collected
			// first, so a multi-byte character split across chunks still decodes correctly.
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			answer = buf.toString("UTF-8");
		} finally {
			// The finally block runs on success and failure alike, so feed is replaced even when
			// the call throws; the exception still reaches the caller.
			if (conn != null)
				conn.disconnect();
			feed = answer;
		}
	}

	public static void connect(String url, String username, String password, String phone_info) throws Exception {
		// Fields are written in the order of the pairs here: username, password, then phone_info
		// as the caller built it.
		post(url, "username", username, "password", password, "phone_info", phone_info);
	}

	public static void connect_register(String url, String username, String password, String nickname,
			String code, String phone_info) throws Exception {
		post(url, "username", username, "password", password, "nickname", nickname, "code", code,
				"phone_info", phone_info);
	}

	public static void connect_reset_password(String url, String username, String password, String code)
			throws Exception {
		post(url, "username", username, "password", password, "code", code);
	}

	public static void connect_sync_user(String url, String username, String password) throws Exception {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_seed_list(String url, String username, String password) throws Exception {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_record_list(String url, String username, String password) throws Exception {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_invitation_list(String url, String username, String password) throws Exception {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_top_promoters(String url, String username, String password) throws Exception {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_withdraw_account(String url, String username, String password) throws Exception {
		post(url, "username", username, "password", password);
	}

	/**
	 * Unlike most calls, this one sends a user_account field and no password.
	 */
	public static void connect_add_favorite(String url, String user_account, String seed_id) throws Exception {
		post(url, "user_account", user_account, "seed_id", seed_id);
	}

	public static void connect_add_bank(String url, String username, String password, String bank_name,
			String account_no, String account_name) throws Exception {
		post(url, "username", username, "password", password, "bank_name", bank_name, "account_no", account_no,
				"account_name", account_name);
	}

	public static void connect_passcode(String url, String username, String password, String pay_password,
			String code) throws Exception {
		post(url, "username", username, "password", password, "pay_password", pay_password, "code", code);
	}

	public static void connect_query_verification_code(String url, String username, String password, String type)
			throws Exception {
		post(url, "username", username, "password", password, "type", type);
	}

	public static void connect_android_version(String url, int version) throws Exception {
		// The version number is sent as its decimal string; 23 becomes version=23.
		post(url, "version", "" + version);
	}

	public static void connect_record(String url, String username, String password, String seed_id,
			String receiver_account, String record_id) throws Exception {
		post(url, "username", username, "password", password, "seed_id", seed_id, "receiver_account",
				receiver_account, "record_id", record_id);
	}

	public static void connect_update_address(String url, String username, String password, String address)
			throws Exception {
		post(url, "username", username, "password", password, "address", address);
	}

	public static void connect_update_nickname(String url, String username, String password, String nickname)
			throws Exception {
		post(url, "username", username, "password", password, "nickname", nickname);
	}

	public static void connect_update_password(String url, String username, String password, String new_password)
			throws Exception {
		post(url, "username", username, "password", password, "new_password", new_password);
	}

	public static void connect_update_profile_img(String url, String username, String password,
			String profile_img) throws Exception {
		post(url, "username", username, "password", password, "profile_img", profile_img);
	}

	public static void connect_update_current_role(String url, String username, String password,
			String current_role) throws Exception {
		post(url, "username", username, "password", password, "current_role", current_role);
	}

	public static void connect_person_register(String url, String username, String password, String name,
			String id_card, String phone, String address) throws Exception {
		post(url, "username", username, "password", password, "name", name, "id_card", id_card, "phone", phone,
				"address", address);
	}

	public static void connect_sync_invitation_register_list(String url, String username, String password)
			throws Exception {
		post(url, "username", username, "password", password);
	}

	public static void connect_wechat_pay(String url, String username, String password, String type,
			String seed_id, String ip) throws Exception {
		// ip is sent as the caller gives it; nothing here looks it up.
		post(url, "username", username, "password", password, "type", type, "seed_id", seed_id, "ip", ip);
	}

	public static void connect_balance_pay(String url, String username, String password, String type,
			String seed_id) throws Exception {
		post(url, "username", username, "password", password, "type", type, "seed_id", seed_id);
	}

	public static void connect_withdraw_check(String url, String amount, String account_id, String username,
			String password) throws Exception {
		// The amount and account id come before the credentials in the body, following the order
		// of the pairs.
		post(url, "amount", amount, "account_id", account_id, "username", username, "password", password);
	}

	public static void pay_cancel(String url, String pay_id, String username, String password) throws Exception {
		// The record id comes first, then the credentials; withdraw_cancel and
		// withdraw_account_delete use the same layout.
		post(url, "pay_id", pay_id, "username", username, "password", password);
	}

	public static void withdraw_cancel(String url, String withdraw_id, String username, String password)
			throws Exception {
		post(url, "withdraw_id", withdraw_id, "username", username, "password", password);
	}

	public static void withdraw_submit(String url, String amount_num, String account_id, String username,
			String password, String code) throws Exception {
		// The amount is sent as amount_num here, while connect_withdraw_check sends it as amount
		// and withdraw_submit_alipay as withdraw_amount.
		post(url, "amount_num", amount_num, "account_id", account_id, "username", username, "password", password,
				"code", code);
	}

	public static void withdraw_account_delete(String url, String account_id, String username, String password)
			throws Exception {
		post(url, "account_id", account_id, "username", username, "password", password);
	}

	public static void withdraw_submit_alipay(String url, String withdraw_amount, String username,
			String password, String withdraw_account, String type, String code) throws Exception {
		post(url, "withdraw_amount", withdraw_amount, "username", username, "password", password,
				"withdraw_account", withdraw_account, "type", type, "code", code);
	}

	public static void connect_get_seed_by_id(String url, String username, String password, String seed_id)
			throws Exception {
		post(url, "username", username, "password", password, "seed_id", seed_id);
	}

	public static void connect_code_submit(String url, String username, String password, String seed_id,
			String role, String code, String type) throws Exception {
		post(url, "username", username, "password", password, "seed_id", seed_id, "role", role, "code", code,
				"type", type);
	}

	public static void connect_get_profile_img(String url, String user_id) throws Exception {
		// Sends only user_id, with no credentials.
		post(url, "user_id", user_id);
	}

	public static void connect_invitation(String url, String username, String password, String seed_id,
			String receiver_account) throws Exception {
		post(url, "username", username, "password", password, "seed_id", seed_id, "receiver_account",
				receiver_account);
	}
}
