package com.pelronex.util;

import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;

/*
 * exact decimal arithmetic on doubles (0.1 + 0.2 gives 0.3)
 */
public class Arith {

	public static double add(double v1, double v2) {
		// Going through Double.toString keeps the short decimal form of the value; new
		// BigDecimal(double) would carry the full binary expansion.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/** 可用余额 = balance + total_in - total_pending_withdraw - total_out, from the "mypref" values (none is 0) */
	public static double available(SharedPreferences sharedPref) {
		// Each addend is read from mypref as a string, for example balance "100", total_in "20.5",
		// pending "30", out "10", which gives 80.5.
		return sub(sub(add(value(sharedPref, "balance"), value(sharedPref, "total_in")),
				value(sharedPref, "total_pending_withdraw")), value(sharedPref, "total_out"));
	}

	/** An amount cut (not rounded) to two places, in plain digits: 12.345 gives "12.34", 1.0E7 "10000000.00" */
	public static String money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.DOWN).toPlainString();
	}

	private static double value(SharedPreferences sharedPref, String key) {
		String v = sharedPref.getString(key, "");
		// An empty or missing value counts as zero; a stored non-numeric string makes parseDouble
		// throw NumberFormatException.
		return Double.parseDouble(v.equals("") ? "0.0" : v);
	}
}
