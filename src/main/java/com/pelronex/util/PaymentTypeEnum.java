/*
 * Maps a payment code to its display label by scanning values, with exact, case-sensitive
 * matching.
 */
package com.pelronex.util;

/*
 * names of the payment types of a seed purchase
 */
public enum PaymentTypeEnum {

	UNION("union", "储蓄卡"), ALIPAY("alipay", "支付宝"), WECHAT("wechat", "微信"), BALANCE("balance", "余额");

	private String code;
	private String name;

	PaymentTypeEnum(String code, String name) {
		this.code = code;
		this.name = name;
	}

	// an unknown code is shown as it is
	public static String getName(String code) {
		for (PaymentTypeEnum e : values()) {
			// A null code matches no constant and is returned as null.
			if (e.code.equals(code)) {
				return e.name;
			}
		}
		return code;
	}
}
