/*
 * Formats epoch milliseconds as date-time text in the device's default time zone.
 */
package com.pelronex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AMapUtil {

	public static String convertToTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
