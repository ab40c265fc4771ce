/*
 * Orders row maps newest first by the timestamp at the start of their "date" value, which has the
 * form "yyyy-MM-dd HH:mm:ss", two spaces, then a label.
 */
package com.pelronex.tabs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class ComparatorDate implements Comparator {
	@SuppressWarnings("unchecked")
	public int compare(Object obj1, Object obj2) {	
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin = null;
		Date end = null;
		try {
			// Keeps the text before the last two-space gap, so only the timestamp part is parsed.
			begin = df.parse(((HashMap<String, String>) obj1).get("date").substring(0,(((HashMap<String, String>) obj1).get("date")).lastIndexOf("  ")));
			end = df.parse(((HashMap<String, String>) obj2).get("date").substring(0,(((HashMap<String, String>) obj2).get("date")).lastIndexOf("  ")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// -1 when obj1 is later puts later records first, which gives a descending order.
		return begin.after(end) ? -1 : begin.before(end) ? 1 : 0;
	}
}
