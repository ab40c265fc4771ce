/*
 * Maps a bank code to its display name or drawable logo by scanning the five listed banks, with
 * exact, case-sensitive matching.
 */
package com.pelronex.util;

import com.example.pelronex.R;

/*
 * names and logos of the bank codes of a withdraw account
 */
public enum WithdrawAccountEnum {

	ABC("abc", "中国农业银行", R.drawable.abc), BOC("boc", "中国银行", R.drawable.boc),
	ICBC("icbc", "中国工商银行", R.drawable.icbc), CCB("ccb", "中国建设银行", R.drawable.ccb),
	CMB("cmb", "招商银行", R.drawable.cmb);

	private String code;
	private String name;
	private int logo;

	WithdrawAccountEnum(String code, String name, int logo) {
		this.code = code;
		this.name = name;
		this.logo = logo;
	}

	/** the bank's logo, or other's for a bank not listed */
	public static int getLogo(String code, int other) {
		for (WithdrawAccountEnum e : values()) {
			if (e.code.equals(code)) {
				return e.logo;
			}
		}
		return other;
	}

	/**
	 * An unlisted or null code gets a fixed other-banks label rather than the code itself, unlike
	 * PaymentTypeEnum.getName.
	 */
	public static String getName(String code) {
		for (WithdrawAccountEnum e : values()) {
			if (e.code.equals(code)) {
				return e.name;
			}
		}
		return "其他银行";
	}
}
