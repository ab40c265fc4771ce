/*
 * Holds one invitation code record and builds it from a JSON object. Unlike the other models here,
 * its no-argument constructor sets only the date, so any field that is not reached stays null. The
 * converter reads the keys in order with the date last. The date is read as a raw millisecond
 * number instead of through JsonDates.
 */
package com.pelronex.models;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a merchant invitation code
 */
public class InvitationRegister {

	// id
	public Long id;
	// invitation code
	public String invitation_code;
	// sender user id
	public Long sender_id;
	// receiver account
	public String receiver_account;
	// replied? ("true"/"false")
	public String replied;
	// date
	public Date date;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}

	public Long getSender_id() {
		return sender_id;
	}

	public void setSender_id(Long sender_id) {
		this.sender_id = sender_id;
	}

	public String getReceiver_account() {
		return receiver_account;
	}

	public void setReceiver_account(String receiver_account) {
		this.receiver_account = receiver_account;
	}

	public String getReplied() {
		return replied;
	}

	public void setReplied(String replied) {
		this.replied = replied;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Every field but date stays null here, so a parse that fails at "id" returns an object whose
	 * id, code, sender and account are all null.
	 */
	public InvitationRegister() {
		date = new Date();
	}

	/**
	 * Stores the arguments as given, without checks.
	 */
	public InvitationRegister(Long id, String invitation_code, Long sender_id, String receiver_account,
			String replied, Date date) {
		super();
		this.id = id;
		this.invitation_code = invitation_code;
		this.sender_id = sender_id;
		this.receiver_account = receiver_account;
		this.replied = replied;
		this.date = date;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static InvitationRegister convertFromJSONInvitationRegister(JSONObject json) {

		if (json == null) {
			return null;
		}

		InvitationRegister iRegister = new InvitationRegister();

		try {
			iRegister.id = json.getLong("id");
			iRegister.invitation_code = json.getString("invitation_code");
			// sender_id must be readable as a long; a failure here leaves sender_id,
			// receiver_account, replied and date without JSON values.
			iRegister.sender_id = json.getLong("sender_id");
			iRegister.receiver_account = json.getString("receiver_account");
			iRegister.replied = json.getString("replied");
			// Read last and only as a number: if this fails, every earlier field is already set
			// and date keeps the construction time.
			iRegister.date = new Date(json.getLong("date"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return iRegister;
	}

	@Override
	public String toString() {
		return "InvitationRegister [id=" + id + ", invitation_code=" + invitation_code + ", sender_id=" + sender_id
				+ ", receiver_account=" + receiver_account + ", replied=" + replied + ", date=" + date + "]";
	}
}
