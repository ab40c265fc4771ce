/*
 * Orders row maps newest first by their "date1" value, which is parsed as a whole "yyyy-MM-dd
 * HH:mm:ss" string with no label after it.
 */
package com.pelronex.tabs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class ComparatorRecordDate implements Comparator {
	@SuppressWarnings("unchecked")
	public int compare(Object obj1, Object obj2) {	
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date begin = null;
		Date end = null;
		try {
			begin = df.parse(((HashMap<String, String>) obj1).get("date1"));
			end = df.parse(((HashMap<String, String>) obj2).get("date1"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns -1 when obj1 is later, so the order is descending by date.
		return begin.after(end) ? -1 : begin.before(end) ? 1 : 0;
	}
}
