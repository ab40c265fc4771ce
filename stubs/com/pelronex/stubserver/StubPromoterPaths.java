/*
 * Part of the backend's stand-in (see StubServer): the promoter application (person_register), the
 * merchant invitation codes of an approved promoter (sync_invitation_register_list), and the
 * back-office steps the app never calls: approving an application, which issues the codes, and a
 * merchant registering with one of them (static hooks).
 */
package com.pelronex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class StubPromoterPaths {

	private static final Random rnd = new Random();
	private static final List<JSONObject> registers = new ArrayList<JSONObject>();
	private static final Map<String, JSONObject> applications = new HashMap<String, JSONObject>();
	private static long nextId;

	static void reset() {
		registers.clear();
		applications.clear();
		nextId = 1;
	}

	private static JSONObject status(String s) throws JSONException {
		return new JSONObject().put("status", s);
	}

	/** u is null unless username and password match. */
	static JSONObject personRegister(StubServer.User u, Map<String, String> p) throws JSONException {
		if (u == null || !u.person.getString("person_status").equals("Unauth"))
			return status("0");
		JSONObject a = new JSONObject();
		for (String k : new String[] { "name", "id_card", "phone", "address" }) {
			if (p.getOrDefault(k, "").trim().isEmpty())
				return status("0");
			a.put(k, p.get(k));
		}
		applications.put(u.account, a);
		u.person.put("person_status", "Pending");
		return status("1");
	}

	static JSONObject syncInvitationRegisterList(StubServer.User u) throws JSONException {
		if (u == null)
			return status("0");
		JSONArray list = new JSONArray();
		for (JSONObject r : registers)
			if (r.getLong("sender_id") == u.id)
				list.put(r);
		return status("1").put("invitation_register_list", list);
	}

	/** The review approves a pending application: the person is Auth and gets three unused codes. */
	static boolean approve(StubServer.User u) throws JSONException {
		if (u == null || !applications.containsKey(u.account))
			return false;
		u.person.put("person_status", "Auth").put("feedback", "");
		for (int i = 0; i < 3; i++) {
			StringBuilder code = new StringBuilder();
			for (int j = 0; j < 8; j++)
				code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
			registers.add(new JSONObject().put("id", nextId++).put("invitation_code", code.toString())
					.put("sender_id", u.id).put("receiver_account", "").put("replied", "false")
					.put("date", System.currentTimeMillis()));
		}
		return true;
	}

	/** A merchant registers with an unused code: it becomes used by that account. */
	static boolean use(String code, String receiverAccount) throws JSONException {
		for (JSONObject r : registers)
			if (r.getString("invitation_code").equals(code) && r.getString("replied").equals("false")) {
				r.put("replied", "true").put("receiver_account", receiverAccount);
				return true;
			}
		return false;
	}
}
