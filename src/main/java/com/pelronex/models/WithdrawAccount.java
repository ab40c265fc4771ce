/*
 * Holds one bank card a user can withdraw to, with its bank code, number, holder, status and
 * default flag, and builds it from a JSON object. The converter starts from non-null defaults and
 * sets the date through JsonDates first. It then reads id, bank, account_no, account_name,
 * user_id, status and default_account in that order. The first missing or mistyped key stops the
 * copy, so every later field keeps its default.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a bank card to withdraw to
 */
public class WithdrawAccount {

	// id
	public Long id;
	// bank code: abc, boc, icbc, ccb, cmb or other
	public String bank;
	// card number
	public String account_no;
	// card holder
	public String account_name;
	// user id
	public Long user_id;
	// status: Invalid, Pending, Valid, Deleted
	public String status;
	// date
	public Date date;
	// default account? ("true"/"false")
	public String default_account;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getAccount_no() {
		return account_no;
	}

	public void setAccount_no(String account_no) {
		this.account_no = account_no;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDefault_account() {
		return default_account;
	}

	public void setDefault_account(String default_account) {
		this.default_account = default_account;
	}

	/**
	 * These defaults stay in any field that a failed parse does not reach.
	 */
	public WithdrawAccount() {
		// The defaults are ids 0, empty strings, default_account "false" and the current date; a
		// partial parse keeps them for every field after the one that failed.
		id = 0L;
		user_id = 0L;
		bank = "";
		account_no = "";
		account_name = "";
		status = "";
		default_account = "false";
		date = new Date();
	}

	public WithdrawAccount(Long id, String bank, String account_no, String account_name, Long user_id,
			String status, Date date, String default_account) {
		super();
		this.id = id;
		this.bank = bank;
		this.account_no = account_no;
		this.account_name = account_name;
		this.user_id = user_id;
		this.status = status;
		this.date = date;
		this.default_account = default_account;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static WithdrawAccount convertFromJSONWithdrawAccount(JSONObject json) {

		if (json == null) {
			return null;
		}

		WithdrawAccount account = new WithdrawAccount();

		try {
			// JsonDates.parse cannot throw JSONException, so the date is always set before any
			// other key is tried.
			account.date = JsonDates.parse(json, "date");
			account.id = json.getLong("id");
			account.bank = json.getString("bank");
			account.account_no = json.getString("account_no");
			account.account_name = json.getString("account_name");
			// A missing "user_id" leaves user_id 0, status empty and default_account "false",
			// while the bank and card details are already filled.
			account.user_id = json.getLong("user_id");
			account.status = json.getString("status");
			// Kept as the text "true" or "false", with no conversion to a boolean; a missing key
			// keeps the default "false".
			account.default_account = json.getString("default_account");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return account;
	}

	@Override
	public String toString() {
		// Prints every field, account_no and account_name included.
		return "WithdrawAccount [id=" + id + ", bank=" + bank + ", account_no=" + account_no + ", account_name="
				+ account_name + ", user_id=" + user_id + ", status=" + status + ", date=" + date
				+ ", default_account=" + default_account + "]";
	}
}
