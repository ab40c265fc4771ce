/*
 * Holds an invitation to a seed from a sender to a receiver account, and builds it from a JSON
 * object. The converter starts from non-null defaults and takes the date through JsonDates first.
 * It then reads the other keys in order until one fails, and every field after that one keeps its
 * default.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding an invitation
 */
public class Invitations {

	// id
	public Long id;
	// replied? ("true"/"false")
	public String replied;
	// seed id
	public Long seed_id;
	// receiver account
	public String receiver_account;
	// sender user id
	public Long sender_id;
	// date
	public Date date;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getReplied() {
		return replied;
	}

	public void setReplied(String replied) {
		this.replied = replied;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}

	public String getReceiver_account() {
		return receiver_account;
	}

	public void setReceiver_account(String receiver_account) {
		this.receiver_account = receiver_account;
	}

	public Long getSender_id() {
		return sender_id;
	}

	public void setSender_id(Long sender_id) {
		this.sender_id = sender_id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * These defaults stay in any field that a failed parse does not reach.
	 */
	public Invitations() {
		// replied defaults to the text "false", so an object whose parse stopped early reads as
		// not replied.
		id = 0L;
		seed_id = 0L;
		sender_id = 0L;
		replied = "false";
		receiver_account = "";
		date = new Date();
	}

	public Invitations(Long id, String replied, Long seed_id, String receiver_account, Long sender_id, Date date) {
		super();
		this.id = id;
		this.replied = replied;
		this.seed_id = seed_id;
		this.receiver_account = receiver_account;
		this.sender_id = sender_id;
		this.date = date;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Invitations convertFromJSONInvitations(JSONObject json) {

		if (json == null) {
			return null;
		}

		Invitations invitations = new Invitations();

		try {
			// JsonDates.parse cannot throw JSONException, so the date comes from the JSON, or
			// falls back to now, even if "id" is missing.
			invitations.date = JsonDates.parse(json, "date");
			invitations.id = json.getLong("id");
			// Kept as text such as "true" or "false"; it is not converted to a boolean.
			invitations.replied = json.getString("replied");
			invitations.seed_id = json.getLong("seed_id");
			invitations.receiver_account = json.getString("receiver_account");
			// Read last, so a missing "sender_id" still leaves every other field filled from the
			// JSON, with sender_id 0.
			invitations.sender_id = json.getLong("sender_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return invitations;
	}

	@Override
	public String toString() {
		return "Invitations [id=" + id + ", replied=" + replied + ", seed_id=" + seed_id + ", receiver_account="
				+ receiver_account + ", sender_id=" + sender_id + ", date=" + date + "]";
	}
}
