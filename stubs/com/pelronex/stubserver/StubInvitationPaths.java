/*
 * Part of the backend's stand-in (see StubServer): a user's head photo by id, and invitations to a seed
 * sent to a contact (phone or e-mail). An invitee who buys the seed, or claims it with a type 02 code,
 * answers the invitation: the inviter gets a pending Reply_invitation record, whose dividend father_confirm pays.
 */
package com.pelronex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class StubInvitationPaths {

	static JSONObject answer(String path, Map<String, String> p, StubServer.User u, boolean in) throws JSONException {
		if (path.equals("get_profile_img")) {
			long id = StubServer.num(p.getOrDefault("user_id", ""));
			for (StubServer.User o : StubServer.users.values())
				if (o.id == id)
					return StubServer.status("1").put("profile_img", o.profileImg);
			return StubServer.status("0");
		}
		// send_invitation
		if (!in)
			return StubServer.status("0");
		long seedId = StubServer.num(p.getOrDefault("seed_id", ""));
		String contact = p.getOrDefault("receiver_account", "").trim();
		JSONObject stage = StubServer.find(StubServer.seeds, seedId) == null ? null : StubServer.stageOf(seedId);
		if (stage == null || stage.getString("expired").equals("true") || contact.isEmpty()
				|| contact.equals(u.account))
			return StubServer.status("0");
		StubServer.invitations.add(new JSONObject().put("id", ++StubServer.nextId).put("replied", "false")
				.put("seed_id", seedId).put("receiver_account", contact).put("sender_id", u.id)
				.put("date", StubServer.now()));
		StubServer.record("Send_invitation", u.account, contact, stage.getDouble("amount"), seedId, "Pending");
		return StubServer.status("1");
	}

	/** The account's first invitation to the seed that is not yet answered, or null. */
	static JSONObject open(String account, long seedId) throws JSONException {
		for (JSONObject inv : StubServer.invitations)
			if (inv.getString("receiver_account").equals(account) && inv.getLong("seed_id") == seedId
					&& inv.getString("replied").equals("false"))
				return inv;
		return null;
	}

	/**
	 * Called when an account has paid for a seed or claimed it by an invited code: its open invitation to
	 * that seed, if any, is answered once, and the inviter gets one pending Reply_invitation record.
	 */
	static void bought(String account, long seedId) throws JSONException {
		JSONObject inv = open(account, seedId);
		if (inv == null)
			return;
		inv.put("replied", "true");
		for (StubServer.User o : StubServer.users.values())
			if (o.id == inv.getLong("sender_id"))
				StubServer.record("Reply_invitation", o.account, account,
						StubServer.stageOf(seedId).getDouble("amount"), seedId, "Pending");
	}
}
