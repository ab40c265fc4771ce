/*
 * Holds one withdraw entry against a stored withdraw account, with a text amount and a status, and
 * builds it from a JSON object. The converter starts from non-null defaults and sets the date
 * through JsonDates. It then reads id, account_id, amount and withdraw_status in order until one
 * key fails.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a bank withdrawal
 */
public class Withdraw {

	// id
	public Long id;
	// withdraw account id
	public Long account_id;
	// amount (text, as stored and shown)
	public String amount;
	// date
	public Date date;
	// status: Pending, Accepted, Rejected, Canceled
	public String withdraw_status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAccount_id() {
		return account_id;
	}

	public void setAccount_id(Long account_id) {
		this.account_id = account_id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getWithdraw_status() {
		return withdraw_status;
	}

	public void setWithdraw_status(String withdraw_status) {
		this.withdraw_status = withdraw_status;
	}

	/**
	 * These defaults stay in any field that a failed parse does not reach.
	 */
	public Withdraw() {
		// account_id 0 and amount "0" are what a failed parse leaves; they are not a real account
		// or amount.
		id = 0L;
		account_id = 0L;
		amount = "0";
		withdraw_status = "";
		date = new Date();
	}

	public Withdraw(Long id, Long account_id, String amount, Date date, String withdraw_status) {
		super();
		this.id = id;
		this.account_id = account_id;
		this.amount = amount;
		this.date = date;
		this.withdraw_status = withdraw_status;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Withdraw convertFromJSONWithdraw(JSONObject json) {

		if (json == null) {
			return null;
		}

		Withdraw withdraw = new Withdraw();

		try {
			// Set first and never stopped by a JSONException, so even JSON without "id" still
			// yields its date.
			withdraw.date = JsonDates.parse(json, "date");
			withdraw.id = json.getLong("id");
			withdraw.account_id = json.getLong("account_id");
			// Read with getString and stored unchanged, with no numeric parsing or rounding.
			withdraw.amount = json.getString("amount");
			// Read last, so a missing status leaves it empty while every other field is filled.
			withdraw.withdraw_status = json.getString("withdraw_status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return withdraw;
	}

	@Override
	public String toString() {
		return "Withdraw [id=" + id + ", account_id=" + account_id + ", amount=" + amount + ", date=" + date
				+ ", withdraw_status=" + withdraw_status + "]";
	}
}
