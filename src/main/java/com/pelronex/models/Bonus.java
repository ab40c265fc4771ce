/*
 * Holds one bonus between two user ids tied to a seed, and builds it from a JSON object.
 * convertFromJSONBonus starts from the no-argument defaults and sets the date through JsonDates.
 * It then reads the other keys in order until one fails, and the rest keep their defaults.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a bonus
 */
public class Bonus {

	// id
	public Long id;
	// sender user id (primitive: callers compare it with == against a user id)
	public long sender_id;
	// receiver user id
	public long receiver_id;
	// seed id
	public Long seed_id;
	// amount
	public Double amount;
	// date
	public Date date;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getSender_id() {
		return sender_id;
	}

	public void setSender_id(long sender_id) {
		this.sender_id = sender_id;
	}

	public long getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * These defaults stay in any field that a failed JSON parse does not reach.
	 */
	public Bonus() {
		// sender_id and receiver_id are primitives, so they start at 0 and keep it unless the
		// parse reaches them.
		id = 0L;
		seed_id = 0L;
		amount = 0.0;
		date = new Date();
	}

	/**
	 * The Long sender_id and receiver_id arguments are unboxed into long fields, so passing null
	 * for either throws NullPointerException.
	 */
	public Bonus(Long id, Long sender_id, Long receiver_id, Long seed_id, Double amount, Date date) {
		super();
		this.id = id;
		this.sender_id = sender_id;
		this.receiver_id = receiver_id;
		this.seed_id = seed_id;
		this.amount = amount;
		this.date = date;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Bonus convertFromJSONBonus(JSONObject json) {

		if (json == null) {
			return null;
		}

		Bonus bonus = new Bonus();

		try {
			bonus.date = JsonDates.parse(json, "date");
			bonus.id = json.getLong("id");
			// Order matters on failure: JSON without "seed_id" still sets id and both user ids,
			// while seed_id stays 0 and amount stays 0.0.
			bonus.sender_id = json.getLong("sender_id");
			bonus.receiver_id = json.getLong("receiver_id");
			bonus.seed_id = json.getLong("seed_id");
			// Read with getDouble, so amount holds a number, unlike the text amounts of Withdraw
			// and Alipay_Deposit.
			bonus.amount = json.getDouble("amount");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bonus;
	}

	@Override
	public String toString() {
		return "Bonus [id=" + id + ", sender_id=" + sender_id + ", receiver_id=" + receiver_id + ", seed_id="
				+ seed_id + ", amount=" + amount + ", date=" + date + "]";
	}
}
