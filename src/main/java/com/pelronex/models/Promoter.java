/*
 * Holds a promoter's account and amount and builds it from a JSON object. The converter reads
 * account and then amount with getDouble, and a failure leaves the unread fields at "" and 0.0.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a top promoter
 */
public class Promoter {

	// account
	public String account;
	// amount
	public Double amount;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	/**
	 * These non-null defaults stay in any field that a failed parse does not reach.
	 */
	public Promoter() {
		account = "";
		amount = 0.0;
	}

	public Promoter(String account, Double amount) {
		super();
		this.account = account;
		this.amount = amount;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Promoter convertFromJSONPromoter(JSONObject json) {

		if (json == null) {
			return null;
		}

		Promoter promoter = new Promoter();

		try {
			promoter.account = json.getString("account");
			// Reached only after account was read, so JSON without "amount" gives the real account
			// with amount 0.0.
			promoter.amount = json.getDouble("amount");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return promoter;
	}

	@Override
	public String toString() {
		return "Promoter [account=" + account + ", amount=" + amount + "]";
	}
}
