/*
 * Holds the count of validation attempts for one withdraw account and builds it from a JSON
 * object. The converter reads id, withdraw_account_id and num_attempt in that order.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding the validation attempts of a withdraw account
 */
public class WithdrawAccountUtils {

	// id
	public Long id;
	// withdraw account id
	public Long withdraw_account_id;
	// validation attempts so far
	public Long num_attempt;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getWithdraw_account_id() {
		return withdraw_account_id;
	}

	public void setWithdraw_account_id(Long withdraw_account_id) {
		this.withdraw_account_id = withdraw_account_id;
	}

	public Long getNum_attempt() {
		return num_attempt;
	}

	public void setNum_attempt(Long num_attempt) {
		this.num_attempt = num_attempt;
	}

	/**
	 * An account with no stored row reads back this empty object: no attempts yet.
	 */
	public WithdrawAccountUtils() {
		// Only num_attempt is set here; id and withdraw_account_id stay null until they are
		// assigned or parsed.
		num_attempt = 0L;
	}

	/**
	 * Stores the arguments as given, without checks.
	 */
	public WithdrawAccountUtils(Long id, Long withdraw_account_id, Long num_attempt) {
		super();
		this.id = id;
		this.withdraw_account_id = withdraw_account_id;
		this.num_attempt = num_attempt;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static WithdrawAccountUtils convertFromJSONWithdrawAccountUtils(JSONObject json) {

		if (json == null) {
			return null;
		}

		WithdrawAccountUtils utils = new WithdrawAccountUtils();

		try {
			// A failure at this key leaves both ids null and num_attempt 0; a failure at
			// "num_attempt" leaves the two ids set and the count at 0.
			utils.id = json.getLong("id");
			utils.withdraw_account_id = json.getLong("withdraw_account_id");
			utils.num_attempt = json.getLong("num_attempt");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return utils;
	}

	@Override
	public String toString() {
		return "WithdrawAccountUtils [id=" + id + ", withdraw_account_id=" + withdraw_account_id + ", num_attempt="
				+ num_attempt + "]";
	}
}
