/*
 * Stores a card number once, so check can be called repeatedly without passing it again.
 */
package com.pelronex.util;

/*
 * Luhn (mod 10) check of a bank card number
 */
public class LuhnUtil {

	private String cardNo;

	public LuhnUtil(String cardNo) {
		this.cardNo = cardNo;
	}

	public boolean check() {
		// Null, empty and anything containing a non-digit fail at once.
		if (cardNo == null || !cardNo.matches("\\d+")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		// Worked example: from the right every second digit is doubled, minus 9 if over 9;
		// 79927398713 sums to 70 and passes.
		for (int i = cardNo.length() - 1; i >= 0; i--) {
			int d = cardNo.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}
}
