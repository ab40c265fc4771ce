/*
 * Stand-in for the app's backend service, which can't be had: a small HTTP/JSON server on this machine
 * (JDK HttpServer + org.json) serving the paths the app's RestClient posts to, with its state in memory
 * and its seeds read from stubs/seeds.json. Verification codes "sent by SMS" are printed on System.out
 * (the SMS service's stand-in). The back-office steps the app never calls (micro-deposit to a bank
 * card, WeChat's payment notice, crediting an account, reviewing a withdrawal, changing a seed's
 * dividend) are the static hooks at the end.
 * Run: see README.md. Point the app at it with -Dpelronex.server=http://127.0.0.1:<port>/
 */
package com.pelronex.stubserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer {

	static class User {
		long id;
		String account, password, nickname, passcode = "", role = "Person", phoneInfo = "", profileImg = "";
		double balance, totalIn, totalOut, pending;
		JSONObject person;
		final Set<Long> supported = new HashSet<Long>();

		double available() {
			return balance + totalIn - pending - totalOut;
		}

		JSONObject userd() throws JSONException {
			return new JSONObject().put("id", id).put("nickname", nickname).put("email_phone", account);
		}
	}

	private static HttpServer server;
	static long nextId;
	private static final Random rnd = new Random();
	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final List<JSONObject> seeds = new ArrayList<JSONObject>(), stages = new ArrayList<JSONObject>(),
			discoveries = new ArrayList<JSONObject>(), favorites = new ArrayList<JSONObject>(),
			invitations = new ArrayList<JSONObject>(), records = new ArrayList<JSONObject>(),
			bonuses = new ArrayList<JSONObject>(), accounts = new ArrayList<JSONObject>(),
			withdraws = new ArrayList<JSONObject>(), pays = new ArrayList<JSONObject>(),
			payments = new ArrayList<JSONObject>();
	private static final Map<Long, Double> deposits = new HashMap<Long, Double>();
	private static final Map<Long, Integer> attempts = new HashMap<Long, Integer>();
	private static final Map<String, String[]> codes = new HashMap<String, String[]>(); // account -> type, code, expiry
	private static final Map<String, String[]> orders = new HashMap<String, String[]>(); // prepayid -> account, seed id

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server on port " + port + "; run the app with -Dpelronex.server=http://127.0.0.1:"
				+ port + "/");
		Thread.currentThread().join();
	}

	/** Starts with fresh state (seeds from the file) and returns the port it listens on (0 = any free one). */
	public static int start(int port) throws Exception {
		stop();
		synchronized (StubServer.class) {
			return listen(port);
		}
	}

	private static int listen(int port) throws Exception {
		nextId = 100;
		users.clear(); codes.clear(); orders.clear(); deposits.clear(); attempts.clear();
		StubPromoterPaths.reset();
		for (List<JSONObject> l : List.of(seeds, stages, discoveries, favorites, invitations, records, bonuses,
				accounts, withdraws, pays, payments))
			l.clear();
		String file = System.getProperty("pelronex.seeds", "stubs/seeds.json");
		JSONArray arr = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
				.getJSONArray("seeds");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject s = arr.getJSONObject(i);
			stages.add(((JSONObject) s.remove("stage")).put("seed_id", s.getLong("id")));
			Object tag = s.remove("tag");
			if (tag != null)
				discoveries.add(new JSONObject().put("id", s.getLong("id")).put("seed_id", s.getLong("id")).put("tag", tag));
			seeds.add(s);
		}
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", ex -> {
			byte[] out;
			String type = "application/json; charset=utf-8";
			int status = 200;
			try {
				String path = ex.getRequestURI().getPath().substring(1);
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				synchronized (StubServer.class) {
					if (path.startsWith("seed_image/")) {
						out = image(path.substring(11));
						type = "image/jpeg";
					} else if (path.startsWith("wechat_invent/") || path.isEmpty()) {
						out = page(path).getBytes(StandardCharsets.UTF_8);
						type = "text/html; charset=utf-8";
					} else {
						JSONObject r = answer(path, p);
						out = r == null ? null : r.toString().getBytes(StandardCharsets.UTF_8);
					}
				}
				if (out == null) {
					status = 404;
					out = "not found".getBytes();
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				out = e.toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	/** Stops the HTTP server outside the lock that its handlers take, so that a request in flight can end. */
	public static void stop() {
		HttpServer running;
		synchronized (StubServer.class) {
			running = server;
			server = null;
		}
		if (running != null)
			running.stop(0);
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	static JSONObject status(String s) throws JSONException {
		return new JSONObject().put("status", s);
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static JSONObject find(List<JSONObject> l, long id) {
		for (JSONObject o : l)
			if (o.optLong("id") == id)
				return o;
		return null;
	}

	static JSONArray where(List<JSONObject> l, Predicate<JSONObject> f) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			if (f.test(o))
				a.put(o);
		return a;
	}

	static JSONObject stageOf(long seedId) throws JSONException {
		for (JSONObject s : stages)
			if (s.getLong("seed_id") == seedId)
				return s.put("expired", s.getLong("expire_date") < now() ? "true" : "false");
		return null;
	}

	private static JSONArray stageList() throws JSONException {
		for (JSONObject s : seeds)
			stageOf(s.getLong("id"));
		return where(stages, o -> true);
	}

	static JSONObject record(String type, String sender, String receiver, double amount, long seedId,
			String status) throws JSONException {
		JSONObject r = new JSONObject().put("id", ++nextId).put("type", type).put("sender_account", sender)
				.put("receiver_account", receiver).put("amount", amount).put("seed_id", seedId).put("date", now())
				.put("status", status);
		records.add(r);
		return r;
	}

	static boolean codeOk(String account, String type, String code, boolean use) {
		String[] c = codes.get(account);
		boolean ok = c != null && c[0].equals(type) && c[1].equals(code) && now() < Long.parseLong(c[2]);
		if (ok && use)
			codes.remove(account);
		return ok;
	}

	private static JSONArray users() throws JSONException {
		JSONArray a = new JSONArray();
		for (User u : users.values())
			a.put(u.userd());
		return a;
	}

	private static JSONObject answer(String path, Map<String, String> p) throws Exception {
		String acc = p.getOrDefault("username", "");
		User u = users.get(acc);
		boolean in = u != null && u.password.equals(p.get("password"));
		switch (path) {
		case "query_verification_code": {
			String type = p.getOrDefault("type", "");
			if (type.equals("Register") ? u != null || acc.isEmpty() : type.equals("Reset") ? u == null : !in)
				return status("0");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(acc, new String[] { type, code, "" + (now() + 300000) });
			System.out.println("[sms] verification code for " + acc + " (" + type + "): " + code);
			return status("1");
		}
		case "user_register": {
			if (u != null || acc.isEmpty() || p.getOrDefault("password", "").isEmpty())
				return status("0");
			if (!codeOk(acc, "Register", p.get("code"), true))
				return status("2");
			u = new User();
			u.id = ++nextId;
			u.account = acc;
			u.password = p.get("password");
			u.nickname = p.getOrDefault("nickname", "");
			u.phoneInfo = p.getOrDefault("phone_info", "");
			u.person = new JSONObject().put("id", ++nextId).put("person_status", "Unauth").put("address", "")
					.put("alipay_account", "").put("wechat_account", "").put("feedback", "");
			users.put(acc, u);
			final User me = u;
			return status("1").put("user_id", u.id).put("all_seeds", where(seeds, o -> true))
					.put("records", recordsOf(me)).put("stage_list", stageList()).put("favorite_list", favoritesOf(me))
					.put("invitation_list", invitationsOf(me)).put("users", users()).put("person", u.person);
		}
		case "withdraw_submit": case "withdraw_account_delete": return in ? StubWithdrawPaths.answer(path, p, u) : status("0");
		case "reset_password": return StubAccountPaths.resetPassword(u, p);
		case "android_version": return StubAccountPaths.androidVersion(p);
		case "update_nickname": case "update_password": case "update_profile_img":
			return StubSettingsPaths.answer(path, in ? u : null, p);
		case "get_seed_by_id": case "code_submit": return StubSeedPaths.answer(path, in ? u : null, p);
		case "get_profile_img":
		case "send_invitation":
			return StubInvitationPaths.answer(path, p, u, in);
		case "person_register": return StubPromoterPaths.personRegister(in ? u : null, p);
		case "sync_invitation_register_list": return StubPromoterPaths.syncInvitationRegisterList(in ? u : null);
		case "add_favorite":
		case "remove_favorite": {
			final String who = p.getOrDefault("user_account", "");
			final long seedId = num(p.getOrDefault("seed_id", ""));
			JSONArray had = where(favorites, o -> o.optString("user_account").equals(who) && o.optLong("seed_id") == seedId);
			if (path.equals("remove_favorite")) {
				if (had.length() == 0)
					return status("0");
				favorites.remove(had.get(0));
				return status("1");
			}
			if (!users.containsKey(who) || find(seeds, seedId) == null)
				return status("0").put("favorite_id", 0);
			if (had.length() > 0)
				return status("1").put("favorite_id", had.getJSONObject(0).getLong("id"));
			JSONObject f = new JSONObject().put("id", ++nextId).put("seed_id", seedId).put("user_account", who);
			favorites.add(f);
			return status("1").put("favorite_id", f.getLong("id"));
		}
		}
		if (!PATHS.contains(path))
			return null;
		if (!in)
			return status("0");
		final User me = u;
		switch (path) {
		case "user_exist": {
			u.phoneInfo = p.getOrDefault("phone_info", "");
			JSONObject r = status("1").put("nickname", u.nickname).put("user_id", u.id).put("total_in", u.totalIn)
					.put("total_out", u.totalOut).put("balance", u.balance).put("num_record_to_read", unread(u))
					.put("total_pending_withdraw", u.pending).put("profile_img", u.profileImg).put("passcode", u.passcode);
			seedLists(u, r);
			return r.put("stage_list", stageList()).put("bonus_list", bonusesOf(u)).put("favorite_list", favoritesOf(u))
					.put("invitation_list", invitationsOf(u)).put("users", users()).put("records", recordsOf(u))
					.put("discovery_list", where(discoveries, o -> true)).put("withdraw_account_list", accountsOf(u))
					.put("withdraw_list", withdrawsOf(u)).put("person", u.person).put("pay_list", paysOf(u));
		}
		case "sync_user":
			return status("1").put("total_in", u.totalIn).put("total_out", u.totalOut)
					.put("total_pending_withdraw", u.pending).put("balance", u.balance).put("passcode", u.passcode)
					.put("num_record_to_read", unread(u)).put("person", u.person).put("bonus_list", bonusesOf(u));
		case "sync_seed_list":
			return seedLists(u, status("1")).put("stage_list", stageList()).put("favorite_list", favoritesOf(u))
					.put("discovery_list", where(discoveries, o -> true));
		case "sync_record_list":
			return status("1").put("records", recordsOf(u)).put("withdraw_account_list", accountsOf(u))
					.put("withdraw_list", withdrawsOf(u)).put("pay_list", paysOf(u)).put("users", users());
		case "sync_transaction_list":
			return status("1").put("bonus_list", bonusesOf(u)).put("withdraw_list", withdrawsOf(u))
					.put("withdraw_account_list", accountsOf(u)).put("pay_list", paysOf(u))
					.put("payment_list", where(payments, o -> o.optString("username").equals(me.account)));
		case "sync_invitation_list":
			return status("1").put("invitation_list", invitationsOf(u)).put("users", users());
		case "sync_top_promoters": {
			Map<String, Double> sum = new HashMap<String, Double>();
			for (JSONObject b : bonuses)
				for (User r : users.values())
					if (r.id == b.getLong("receiver_id"))
						sum.merge(r.account, b.getDouble("amount"), Double::sum);
			List<Map.Entry<String, Double>> top = new ArrayList<Map.Entry<String, Double>>(sum.entrySet());
			top.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Double> e : top.subList(0, Math.min(10, top.size())))
				a.put(new JSONObject().put("account", e.getKey()).put("amount", e.getValue()));
			return status("1").put("promoter_list", a);
		}
		case "sync_withdraw_account_list": {
			JSONArray list = accountsOf(u), utils = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				long id = list.getJSONObject(i).getLong("id");
				utils.put(new JSONObject().put("id", id).put("withdraw_account_id", id)
						.put("num_attempt", attempts.getOrDefault(id, 0)));
			}
			return status("1").put("withdraw_account_list", list).put("withdraw_account_utils", utils);
		}
		case "withdraw_account_save": {
			final String bank = p.getOrDefault("bank_name", "");
			if (where(accounts, o -> o.optLong("user_id") == me.id && o.optString("bank").equals(bank)
					&& !o.optString("status").equals("Deleted")).length() > 0)
				return status("2");
			JSONObject a = new JSONObject().put("id", ++nextId).put("bank", bank)
					.put("account_no", p.getOrDefault("account_no", "")).put("account_name", p.getOrDefault("account_name", ""))
					.put("user_id", u.id).put("status", "Invalid").put("date", now()).put("default_account", "false");
			accounts.add(a);
			return status("1").put("withdraw_account_id", a.getLong("id"));
		}
		case "withdraw_account_validate": {
			long id = num(p.getOrDefault("account_id", ""));
			JSONObject a = find(accounts, id);
			if (a == null || a.getLong("user_id") != u.id)
				return status("0");
			if (attempts.getOrDefault(id, 0) >= 3)
				return status("2");
			if (a.getString("status").equals("Valid"))
				return status("1");
			if (!a.getString("status").equals("Pending"))
				return status("4");
			double amount;
			try {
				amount = Double.parseDouble(p.getOrDefault("amount", ""));
			} catch (NumberFormatException e) {
				amount = -1;
			}
			if (Math.abs(amount - deposits.get(id)) < 0.005) {
				a.put("status", "Valid");
				return status("1");
			}
			attempts.merge(id, 1, Integer::sum);
			return status("5");
		}
		case "update_passcode":
			if (!codeOk(acc, "Passcode", p.get("code"), false))
				return status("2");
			if (!p.getOrDefault("pay_password", "").matches("[0-9]{6}"))
				return status("0");
			codeOk(acc, "Passcode", p.get("code"), true);
			u.passcode = p.get("pay_password");
			return status("1");
		case "father_confirm": {
			JSONObject r = find(records, num(p.getOrDefault("record_id", "")));
			if (r == null || !r.getString("type").equals("Reply_invitation") || !r.getString("sender_account").equals(acc))
				return status("0");
			JSONObject stage = stageOf(r.getLong("seed_id"));
			if (stage == null)
				return status("0");
			if (stage.getString("expired").equals("true"))
				return status("3");
			if (r.getString("status").equals("Replied"))
				return status("2");
			r.put("status", "Replied");
			double amount = Double.parseDouble(stage.getString("amount"));
			User son = users.get(r.getString("receiver_account"));
			bonuses.add(new JSONObject().put("id", ++nextId).put("sender_id", son == null ? 0 : son.id)
					.put("receiver_id", u.id).put("seed_id", r.getLong("seed_id")).put("amount", amount).put("date", now()));
			u.totalIn += amount;
			record("Bonus", r.getString("receiver_account"), acc, amount, r.getLong("seed_id"), "Replied");
			return status("1").put("reply_status", "Replied");
		}
		case "update_address":
			u.person.put("address", p.getOrDefault("address", ""));
			return status("1");
		case "update_current_role": {
			String role = p.getOrDefault("current_role", "");
			if (!role.equals("Merchant") && !role.equals("Person"))
				return status("0");
			u.role = role;
			return status("1");
		}
		case "wechat_pay":
		case "balance_pay": {
			final long seedId = num(p.getOrDefault("seed_id", ""));
			String type = p.getOrDefault("type", "");
			JSONObject seed = find(seeds, seedId);
			if (seed == null)
				return status("5");
			if (!type.equals("04") && !type.equals("05"))
				return status("4");
			if (stageOf(seedId).getString("expired").equals("true"))
				return status("3");
			if (type.equals("05") && StubInvitationPaths.open(acc, seedId) == null)
				return status("2");
			if (path.equals("balance_pay")) {
				double price = seed.getDouble("price");
				if (price > u.available())
					return status("6");
				u.balance -= price;
				bought(acc, seedId, "balance");
				return status("1");
			}
			// None of these values comes from WeChat: the prepayid is built from the clock and
			// nextId, and the sign below is a name-based UUID of prepayid, noncestr and timestamp
			// rather than a WeChat Pay signature; only the paid(prepayid) hook marks such an order
			// paid here.
			String prepay = "wx" + now() + (++nextId), nonce = UUID.randomUUID().toString().replace("-", "");
			String ts = "" + now() / 1000;
			orders.put(prepay, new String[] { acc, "" + seedId });
			return status("1").put("prepayid", prepay).put("noncestr", nonce).put("timestamp", ts)
					.put("package", "Sign=WXPay").put("sign", UUID.nameUUIDFromBytes((prepay + nonce + ts)
							.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase());
		}
		case "pay_cancel": {
			JSONObject d = find(pays, num(p.getOrDefault("pay_id", "")));
			if (d == null || !d.getString("username").equals(acc) || !d.getString("deposit_status").equals("Pending"))
				return status("0");
			d.put("deposit_status", "Canceled");
			u.pending -= Double.parseDouble(d.getString("amount"));
			return status("1");
		}
		case "withdraw_cancel": {
			JSONObject w = find(withdraws, num(p.getOrDefault("withdraw_id", "")));
			JSONObject a = w == null ? null : find(accounts, w.getLong("account_id"));
			if (a == null || a.getLong("user_id") != u.id || !w.getString("withdraw_status").equals("Pending"))
				return status("0");
			w.put("withdraw_status", "Canceled");
			u.pending -= Double.parseDouble(w.getString("amount"));
			return status("1");
		}
		case "withdraw_submit_pay": {
			String text = p.getOrDefault("withdraw_amount", ""), type = p.getOrDefault("type", ""), code = p.get("code");
			double amount;
			try {
				amount = Double.parseDouble(text);
			} catch (NumberFormatException e) {
				return status("0");
			}
			if (amount <= 0)
				return status("0");
			if (!codeOk(acc, "Pay", code, false))
				return status("2");
			if (amount > u.available())
				return status("3");
			codeOk(acc, "Pay", code, true);
			String account = p.getOrDefault("withdraw_account", "");
			JSONObject d = new JSONObject().put("id", ++nextId).put("username", acc).put("amount", text).put("type", type)
					.put("account", account).put("date", now()).put("deposit_status", "Pending");
			pays.add(d);
			u.pending += amount;
			u.person.put(type.equals("alipay") ? "alipay_account" : "wechat_account", account);
			record("Withdraw_request", acc, acc, amount, d.getLong("id"), "Pay_Deposit");
			return status("1").put("pay_id", d.getLong("id"));
		}
		}
		return null;
	}

	private static final Set<String> PATHS = Set.of("user_exist", "sync_user", "sync_seed_list", "sync_record_list",
			"sync_transaction_list", "sync_invitation_list", "sync_top_promoters", "sync_withdraw_account_list",
			"withdraw_account_save", "withdraw_account_validate", "update_passcode", "father_confirm", "update_address",
			"update_current_role", "wechat_pay", "balance_pay", "pay_cancel", "withdraw_cancel", "withdraw_submit_pay");

	private static String unread(final User u) {
		return "" + where(records, o -> o.optString("receiver_account").equals(u.account)
				&& o.optString("status").equals("Pending")).length();
	}

	private static JSONObject seedLists(final User u, JSONObject r) throws JSONException {
		return r.put("not_supporting_seeds", where(seeds, o -> !u.supported.contains(o.optLong("id"))))
				.put("supporting_seeds", where(seeds, o -> u.supported.contains(o.optLong("id"))))
				.put("published_seeds", new JSONArray());
	}

	private static JSONArray recordsOf(final User u) {
		return where(records, o -> o.optString("sender_account").equals(u.account)
				|| o.optString("receiver_account").equals(u.account));
	}

	private static JSONArray bonusesOf(final User u) {
		return where(bonuses, o -> o.optLong("sender_id") == u.id || o.optLong("receiver_id") == u.id);
	}

	private static JSONArray favoritesOf(final User u) {
		return where(favorites, o -> o.optString("user_account").equals(u.account));
	}

	private static JSONArray invitationsOf(final User u) {
		return where(invitations, o -> o.optLong("sender_id") == u.id || o.optString("receiver_account").equals(u.account));
	}

	private static JSONArray accountsOf(final User u) {
		return where(accounts, o -> o.optLong("user_id") == u.id);
	}

	private static JSONArray withdrawsOf(final User u) {
		return where(withdraws, o -> {
			JSONObject a = find(accounts, o.optLong("account_id"));
			return a != null && a.optLong("user_id") == u.id;
		});
	}

	private static JSONArray paysOf(final User u) {
		return where(pays, o -> o.optString("username").equals(u.account));
	}

	private static byte[] image(String name) throws Exception {
		for (JSONObject s : seeds)
			if (s.getString("img_string").equals(name)) {
				// The picture is a 160x160 JPEG of one flat colour, its hue taken from the low 8
				// bits of the name's hash, in place of the seed's own image; a name that no seed
				// has gives null and so a 404.
				BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f)));
				g.fillRect(0, 0, 160, 160);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "jpg", out);
				return out.toByteArray();
			}
		return null;
	}

	private static String page(String path) throws Exception {
		if (path.isEmpty())
			return "<html><body><h1>分红服务（本机替身）</h1></body></html>";
		String[] part = path.split("/");
		JSONObject seed = part.length == 3 ? find(seeds, num(part[2])) : null;
		if (seed == null)
			return null;
		String who = "好友";
		for (User u : users.values())
			if (("" + u.id).equals(part[1]))
				who = u.nickname.isEmpty() ? u.account : u.nickname;
		return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + esc(who) + "邀请您参与商品分红</h1><p>"
				+ esc(seed.getString("name")) + "，分红金额为" + stageOf(seed.getLong("id")).getString("amount")
				+ "元</p><img src=\"/seed_image/" + esc(seed.getString("img_string")) + "\"></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- back-office hooks (steps outside the app: tests and the other stand-ins call these) ----

	/** The last verification code "sent by SMS" to an account, or null. */
	public static synchronized String lastCode(String account) {
		String[] c = codes.get(account);
		return c == null ? null : c[1];
	}

	/** Approves an account's pending promoter application, which issues its merchant invitation codes. */
	public static synchronized boolean approvePromoter(String account) throws JSONException {
		return StubPromoterPaths.approve(users.get(account));
	}

	/** A merchant (outside the app) registers with a promoter's invitation code. */
	public static synchronized boolean useInvitationCode(String code, String merchantAccount) throws JSONException {
		return StubPromoterPaths.use(code, merchantAccount);
	}

	/** Adds money to an account's balance (a deposit made outside the app). */
	public static synchronized void credit(String account, double amount) {
		users.get(account).balance += amount;
	}

	/** Makes the small verifying transfer to a bank card: the card goes Pending; returns the amount. */
	public static synchronized double microDeposit(long withdrawAccountId) throws JSONException {
		double amount = (1 + rnd.nextInt(99)) / 100.0;
		deposits.put(withdrawAccountId, amount);
		find(accounts, withdrawAccountId).put("status", "Pending");
		System.out.println("[bank] transferred " + amount + " to withdraw account " + withdrawAccountId);
		return amount;
	}

	/**
	 * The staff's review of a pending withdrawal, to a bank card (a withdraw id) or to Alipay/WeChat (a pay
	 * id): approved, it is paid out (Accepted); rejected, its amount is free again (Rejected). Either makes
	 * the user's Withdraw_approve or Withdraw_reject record. False when no such withdrawal is pending.
	 */
	public static synchronized boolean reviewWithdrawal(long id, boolean approved) throws JSONException {
		JSONObject w = find(withdraws, id), o = w != null ? w : find(pays, id);
		String key = w != null ? "withdraw_status" : "deposit_status";
		if (o == null || !o.getString(key).equals("Pending"))
			return false;
		User u = users.get(o.optString("username"));
		long owner = w != null ? find(accounts, w.getLong("account_id")).getLong("user_id") : -1;
		for (User x : users.values())
			if (x.id == owner)
				u = x;
		double amount = Double.parseDouble(o.getString("amount"));
		o.put(key, approved ? "Accepted" : "Rejected");
		u.pending -= amount;
		if (approved)
			u.totalOut += amount;
		record(approved ? "Withdraw_approve" : "Withdraw_reject", u.account, u.account, amount, id,
				w != null ? "Withdraw" : "Pay_Deposit");
		return true;
	}

	/** A merchant changes a seed's dividend: its stage gets the new amount, and each supporter a Seed_bonus record. */
	public static synchronized boolean changeBonus(long seedId, double amount) throws JSONException {
		JSONObject stage = stageOf(seedId);
		if (stage == null)
			return false;
		stage.put("amount", "" + amount);
		for (User u : users.values())
			if (u.supported.contains(seedId))
				record("Seed_bonus", "", u.account, amount, seedId, "Pending");
		return true;
	}

	/** WeChat's notice that a prepay order was paid: records the payment and the seed as supported. */
	public static synchronized boolean paid(String prepayid) throws JSONException {
		String[] o = orders.remove(prepayid);
		if (o == null)
			return false;
		bought(o[0], Long.parseLong(o[1]), "wechat");
		return true;
	}

	/** A paid seed: supported by the account, its open invitation answered, the payment recorded. */
	private static void bought(String account, long seedId, String paymentType) throws JSONException {
		users.get(account).supported.add(seedId);
		StubInvitationPaths.bought(account, seedId);
		Date d = new Date();
		payments.add(new JSONObject().put("id", ++nextId).put("seed_id", seedId).put("paymentType", paymentType)
				.put("dateStr", new SimpleDateFormat("yyyy-MM-dd").format(d))
				.put("time", new SimpleDateFormat("HH:mm:ss").format(d)).put("username", account));
	}
}
