/*
 * Part of the backend's stand-in (see StubServer): the password reset with an SMS code and the
 * app's version check. The latest version on offer comes from the setting pelronex.latestVersion
 * (a version code, default 1 = the app's own) and pelronex.latestVersionName.
 */
package com.pelronex.stubserver;

import org.json.JSONObject;

import java.util.Map;

class StubAccountPaths {

	/** reset_password: the account's new password, with a code of type Reset. 0 no such account, 2 wrong code. */
	static JSONObject resetPassword(StubServer.User u, Map<String, String> p) throws Exception {
		String acc = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
		if (u == null || password.isEmpty())
			return StubServer.status("0");
		if (!StubServer.codeOk(acc, "Reset", p.get("code"), true))
			return StubServer.status("2");
		u.password = password;
		return StubServer.status("1");
	}

	/** android_version: the latest version code, its name and where to download it. */
	static JSONObject androidVersion(Map<String, String> p) throws Exception {
		int latest = Integer.getInteger("pelronex.latestVersion", 1);
		return StubServer.status("1").put("version", latest)
				.put("version_name", System.getProperty("pelronex.latestVersionName", "1." + (latest - 1)))
				.put("url", "http://127.0.0.1/download/pelronex-" + latest + ".apk");
	}
}
