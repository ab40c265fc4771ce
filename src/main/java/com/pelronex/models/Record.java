/*
 * Holds one record of an amount moving from a sender account to a receiver account, with a type, a
 * status and a seed id, and builds it from a JSON object. The converter starts from non-null
 * defaults and takes the date through JsonDates first. It then reads id, type, both accounts,
 * amount, seed_id and status in that order. The first key that fails stops the copy, so only the
 * fields before it come from the JSON.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a record
 */
public class Record {

	// id
	public Long id;
	// type
	public String type;
	// sender account
	public String sender_account;
	// receiver account
	public String receiver_account;
	// amount
	public Double amount;
	// seed id (withdraw or deposit id for the status "Withdraw" / "Pay_Deposit")
	public Long seed_id;
	// date
	public Date date;
	// status
	public String status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSender_account() {
		return sender_account;
	}

	public void setSender_account(String sender_account) {
		this.sender_account = sender_account;
	}

	public String getReceiver_account() {
		return receiver_account;
	}

	public void setReceiver_account(String receiver_account) {
		this.receiver_account = receiver_account;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * These defaults stay in any field that a failed JSON parse does not reach.
	 */
	public Record() {
		// Every field starts non-null (0, 0.0, empty strings and the current time), so readers of
		// a partly parsed Record need no null checks.
		id = 0L;
		seed_id = 0L;
		amount = 0.0;
		date = new Date();
		type = "";
		sender_account = "";
		receiver_account = "";
		status = "";
	}

	/**
	 * Stores the arguments as given, without checks or defaults.
	 */
	public Record(Long id, String type, String sender_account, String receiver_account, Double amount,
			Long seed_id, Date date, String status) {
		super();
		this.id = id;
		this.type = type;
		this.sender_account = sender_account;
		this.receiver_account = receiver_account;
		this.amount = amount;
		this.seed_id = seed_id;
		this.date = date;
		this.status = status;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Record convertFromJSONRecord(JSONObject json) {

		if (json == null) {
			return null;
		}

		Record record = new Record();

		try {
			// Read first because it cannot throw JSONException, so the date is set from the JSON,
			// or falls back to now, whatever happens to the keys after it.
			record.date = JsonDates.parse(json, "date");
			record.id = json.getLong("id");
			record.type = json.getString("type");
			record.sender_account = json.getString("sender_account");
			record.receiver_account = json.getString("receiver_account");
			// getDouble keeps the amount numeric; a missing "amount" leaves it at 0.0, with
			// seed_id 0 and status empty as well.
			record.amount = json.getDouble("amount");
			record.seed_id = json.getLong("seed_id");
			record.status = json.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return record;
	}

	@Override
	public String toString() {
		return "Record [id=" + id + ", type=" + type + ", sender_account=" + sender_account + ", receiver_account="
				+ receiver_account + ", amount=" + amount + ", seed_id=" + seed_id + ", date=" + date + ", status="
				+ status + "]";
	}
}
