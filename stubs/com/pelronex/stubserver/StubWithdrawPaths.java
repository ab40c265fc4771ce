/*
 * Part of the stand-in backend (see StubServer): the bank-card paths the app's money screens post to,
 * withdraw_submit (withdraw to a valid bank card with an SMS code of type "Withdraw") and
 * withdraw_account_delete (a card is kept with status "Deleted").
 */
package com.pelronex.stubserver;

import org.json.JSONObject;

import java.util.Map;

class StubWithdrawPaths {

	static JSONObject answer(String path, Map<String, String> p, StubServer.User u) throws Exception {
		JSONObject a = StubServer.find(StubServer.accounts, StubServer.num(p.getOrDefault("account_id", "")));
		if (a == null || a.getLong("user_id") != u.id || a.getString("status").equals("Deleted"))
			return StubServer.status("0");
		if (path.equals("withdraw_account_delete")) {
			a.put("status", "Deleted");
			return StubServer.status("1");
		}
		String text = p.getOrDefault("amount_num", "");
		double amount;
		try {
			amount = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return StubServer.status("0");
		}
		if (amount <= 0 || !a.getString("status").equals("Valid"))
			return StubServer.status("0");
		if (!StubServer.codeOk(u.account, "Withdraw", p.get("code"), false))
			return StubServer.status("2");
		if (amount > u.available())
			return StubServer.status("3");
		StubServer.codeOk(u.account, "Withdraw", p.get("code"), true);
		JSONObject w = new JSONObject().put("id", ++StubServer.nextId).put("account_id", a.getLong("id"))
				.put("amount", text).put("date", System.currentTimeMillis()).put("withdraw_status", "Pending");
		StubServer.withdraws.add(w);
		u.pending += amount;
		StubServer.record("Withdraw_request", u.account, u.account, amount, w.getLong("id"), "Withdraw");
		return StubServer.status("1").put("withdraw_id", w.getLong("id"));
	}
}
