/*
 * Holds a person's status, feedback, address and two payment account names, and fills them from
 * server JSON in convertFromJSONPerson. Apart from feedback, values are copied exactly as the
 * server sends them.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding person info
 */
public class Person {

	// id
	public Long id;
	// person_status
	public String person_status;
	// feedback
	public String feedback;
	// address 
	public String address;
	// alipay_account 
	public String alipay_account;
	// wechat_account 
	public String wechat_account;
	
	
	/**
	 * Sets every field directly; unlike the converter, it does not turn feedback into an empty
	 * string.
	 */
	public Person(Long id, String person_status, String feedback, String address, String alipay_account, String wechat_account) {
		super();
		this.id = id;
		this.person_status = person_status;
		this.feedback = feedback;
		this.address = address;
		this.alipay_account = alipay_account;
		this.wechat_account = wechat_account;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Person(){}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPerson_status() {
		return person_status;
	}

	public void setPerson_status(String person_status) {
		this.person_status = person_status;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getAlipay_account() {
		return alipay_account;
	}

	public void setAlipay_account(String alipay_account) {
		this.alipay_account = alipay_account;
	}

	public String getWechat_account() {
		return wechat_account;
	}

	public void setWechat_account(String wechat_account) {
		this.wechat_account = wechat_account;
	}


	/**
	 * Returns null only for null input. Keys are read in order, and a JSONException stops at the
	 * first missing one, returning an object whose later fields stay null.
	 */
	public static Person convertFromJSONPerson(JSONObject json){
	
		if(json == null){
			return null;
		}
		
		Person person = new Person();
		
		try {

			// A non-numeric id string throws NumberFormatException, which is not caught here.
			person.id = Long.parseLong(json.getString("id"));
			person.person_status = json.getString("person_status");
			person.address = json.getString("address");
			person.alipay_account = json.getString("alipay_account");
			person.wechat_account = json.getString("wechat_account");
			// feedback becomes "" when the value reads as the text "null", so callers can show it
			// without a null check; a missing feedback key still throws JSONException.
			if( (json.getString("feedback") != null) && (!(json.getString("feedback")).equals("null"))   ){
				person.feedback = json.getString("feedback");
			}else{
				person.feedback = "";
			}
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return person;
	}

	@Override
	public String toString() {
		return "Person [id=" + id + ", person_status=" + person_status + ", feedback=" + feedback + ", address="
				+ address + ", alipay_account=" + alipay_account + ", wechat_account=" + wechat_account + "]";
	}
	

}
