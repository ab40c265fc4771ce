/*
 * Part of the backend's stand-in (see StubServer): the paths get_seed_by_id (a scanned seed
 * the app does not hold) and code_submit (a dividend claimed with the one-time code of a type 01/02 QR
 * code), and the back-office hook that issues such a code, qrCode(seedId, type), standing in for the
 * merchant printing it.
 */
package com.pelronex.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubSeedPaths {
	private static final Map<String, String[]> codes = new HashMap<String, String[]>(); // code -> seed id, type

	/** me is null when the credentials are wrong. */
	static JSONObject answer(String path, StubServer.User me, Map<String, String> p) throws JSONException {
		if (me == null)
			return StubServer.status("0");
		long seedId = StubServer.num(p.getOrDefault("seed_id", ""));
		JSONObject seed = StubServer.find(StubServer.seeds, seedId);
		if (path.equals("get_seed_by_id")) {
			if (seed == null)
				return StubServer.status("0");
			return StubServer.status("1").put("seed", seed).put("stage", StubServer.stageOf(seedId));
		}
		// code_submit: 2 no open invitation (type 02), 3 expired, 4 bad QR code, 5 no such seed
		String code = p.getOrDefault("code", ""), type = p.getOrDefault("type", "");
		if (seed == null)
			return StubServer.status("5");
		String[] c = codes.get(code);
		if (c == null || !c[0].equals("" + seedId) || !c[1].equals(type))
			return StubServer.status("4");
		JSONObject stage = StubServer.stageOf(seedId);
		if (stage.getString("expired").equals("true"))
			return StubServer.status("3");
		if (type.equals("02") && StubInvitationPaths.open(me.account, seedId) == null)
			return StubServer.status("2");
		codes.remove(code);
		me.supported.add(seedId);
		if (type.equals("02"))
			StubInvitationPaths.bought(me.account, seedId);
		return StubServer.status("1");
	}

	/** Issues a one-time code for the seed: the 58-character text of its QR code (type, 20-digit id, code). */
	public static String qrCode(long seedId, String type) {
		String code = UUID.randomUUID().toString();
		synchronized (StubServer.class) {
			codes.put(code, new String[] { "" + seedId, type });
		}
		return type + String.format("%020d", seedId) + code;
	}
}
