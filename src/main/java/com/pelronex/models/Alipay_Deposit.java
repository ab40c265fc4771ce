/*
 * Holds one entry with a username, a text amount, a type, an account, a date and a deposit_status,
 * and builds it from a JSON object. convertFromJSONAlipayDeposit starts from the no-argument
 * defaults and reads the date through JsonDates. It then copies the other keys in a fixed order.
 * The first missing or mistyped key stops the copy, so earlier fields hold JSON values and later
 * ones keep their defaults.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a withdrawal to Alipay or WeChat
 */
public class Alipay_Deposit {

	// id
	public Long id;
	// username
	public String username;
	// amount (text, as stored and shown)
	public String amount;
	// type: alipay or wechat
	public String type;
	// Alipay / WeChat account
	public String account;
	// date
	public Date date;
	// status: Pending, Accepted, Rejected, Canceled
	public String deposit_status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDeposit_status() {
		return deposit_status;
	}

	public void setDeposit_status(String deposit_status) {
		this.deposit_status = deposit_status;
	}

	/**
	 * These defaults stay in any field that a failed parse does not reach.
	 */
	public Alipay_Deposit() {
		id = 0L;
		username = "";
		amount = "0";
		type = "";
		account = "";
		deposit_status = "";
		date = new Date();
	}

	/**
	 * Stores every argument as given, nulls included; nothing is checked or defaulted here.
	 */
	public Alipay_Deposit(Long id, String username, String amount, String type, String account, Date date,
			String deposit_status) {
		super();
		this.id = id;
		this.username = username;
		this.amount = amount;
		this.type = type;
		this.account = account;
		this.date = date;
		this.deposit_status = deposit_status;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Alipay_Deposit convertFromJSONAlipayDeposit(JSONObject json) {

		if (json == null) {
			return null;
		}

		// Starting from the defaults means a partial parse still gives empty strings, amount "0"
		// and a date, never nulls.
		Alipay_Deposit alipay = new Alipay_Deposit();

		try {
			// Read first because JsonDates.parse never throws JSONException, so the date is set
			// even when every later key is missing.
			alipay.date = JsonDates.parse(json, "date");
			alipay.id = json.getLong("id");
			alipay.username = json.getString("username");
			alipay.amount = json.getString("amount");
			alipay.type = json.getString("type");
			alipay.account = json.getString("account");
			alipay.deposit_status = json.getString("deposit_status");
		} catch (JSONException e) {
			// Only the stack trace is printed, and the caller gets the partly filled object with
			// no sign of failure; for example, a missing "type" leaves type, account and
			// deposit_status empty.
			e.printStackTrace();
		}

		return alipay;
	}

	@Override
	public String toString() {
		return "Alipay_Deposit [id=" + id + ", username=" + username + ", amount=" + amount + ", type=" + type
				+ ", account=" + account + ", date=" + date + ", deposit_status=" + deposit_status + "]";
	}
}
