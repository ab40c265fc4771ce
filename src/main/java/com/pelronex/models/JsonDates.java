/*
 * Turns one JSON date field into a Date for the model converters; it never returns null and never
 * throws JSONException.
 */
package com.pelronex.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/*
 * date reader shared by the model converters
 */
class JsonDates {

	/**
	 * A JSON number or an all-digit string is epoch milliseconds; other text is read as
	 * "yyyy-MM-dd HH:mm:ss"; without the key, "dateStr" + " " + "time" is tried (as in Payment).
	 * Anything else gives the current time, so a converted model never has a null date.
	 */
	static Date parse(JSONObject json, String key) {
		Object value = json.opt(key);
		// A missing key gives null from opt, and JSONObject.NULL is neither a Number nor a String,
		// so both cases fall to the dateStr/time branch.
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String text = null;
		if (value instanceof String) {
			text = (String) value;
		} else if (json.has("dateStr") && json.has("time")) {
			text = json.optString("dateStr") + " " + json.optString("time");
		}
		if (text != null) {
			// An all-digit string such as "12345" is read as epoch milliseconds; digits beyond the
			// long range throw NumberFormatException to the caller.
			if (text.matches("\\d+")) {
				return new Date(Long.parseLong(text));
			}
			try {
				// A new formatter on each call, reading the text in the device's default time
				// zone.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new Date();
	}
}
