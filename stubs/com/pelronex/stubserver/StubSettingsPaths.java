package com.pelronex.stubserver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the backend's stand-in (see StubServer): the settings paths of a logged-in user, which change
 * the nickname, the login password and the head photo kept by the server. u is null when the username
 * and password don't match.
 */
class StubSettingsPaths {

	static JSONObject answer(String path, StubServer.User u, Map<String, String> p) throws JSONException {
		if (u == null)
			return status("0");
		switch (path) {
		case "update_nickname": {
			String nickname = p.getOrDefault("nickname", "");
			if (nickname.isEmpty())
				return status("0");
			u.nickname = nickname;
			return status("1");
		}
		case "update_password": {
			String password = p.getOrDefault("new_password", "");
			if (!password.matches("((?=.*\\d)(?=.*[a-zA-Z]).{8,20})"))
				return status("2");
			u.password = password;
			return status("1");
		}
		case "update_profile_img": {
			String img = p.getOrDefault("profile_img", "");
			if (img.isEmpty())
				return status("0");
			u.profileImg = img;
			return status("1");
		}
		}
		return null;
	}

	private static JSONObject status(String s) throws JSONException {
		return new JSONObject().put("status", s);
	}
}
