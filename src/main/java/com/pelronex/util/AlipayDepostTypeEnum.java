/*
 * Maps the stored code of a withdrawal type to its display name; an unknown or null code gets
 * WECHAT's name, because equals never matches and the loop falls through.
 */
package com.pelronex.util;

/*
 * names of the Alipay / WeChat withdrawal types
 */
public enum AlipayDepostTypeEnum {

	ALIPAY("alipay", "支付宝"), WECHAT("wechat", "微信");

	private String code;
	private String name;

	AlipayDepostTypeEnum(String code, String name) {
		this.code = code;
		this.name = name;
	}

	// anything that is not "alipay" is WeChat, as in the inline copies of this mapping
	public static String getName(String code) {
		for (AlipayDepostTypeEnum e : values()) {
			if (e.code.equals(code)) {
				return e.name;
			}
		}
		return WECHAT.name;
	}
}
