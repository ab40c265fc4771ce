/*
 * Holds one payment record with getters and setters around public fields, and builds it from
 * server JSON in convertFromJSONPayment. The converter parses the ids from strings, copies
 * paymentType and joins two text fields into a single Date.
 */
package com.pelronex.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding payment 
 */
public class Payment {

	// id
	public Long id;
	// seed id
	public Long seed_id;
	// paymentType
	public String paymentType;
	// date
	public Date date;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getSeed_id() {
		return seed_id;
	}
	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	public Payment(){
		
	}
	
	public Payment(Long id, Long seed_id, String paymentType, Date date) {
		super();
		this.id = id;
		this.seed_id = seed_id;
		this.paymentType = paymentType;
		this.date = date;
	}
	
	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far and returns
	 * the partial object.
	 */
	public static Payment convertFromJSONPayment(JSONObject json){
		
		if(json == null){
			return null;
		}
		
		Payment payment = new Payment();
		
		try {
			// Ids arrive as strings; a non-numeric one throws NumberFormatException out of this
			// method.
			payment.id = Long.parseLong(json.getString("id"));
			payment.seed_id = Long.parseLong(json.getString("seed_id"));
			payment.paymentType = json.getString("paymentType");
			
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date = new Date();
	        
	        try {
				// Parses dateStr and time joined by one space, a yyyy-MM-dd date plus an HH:mm:ss
				// time, in the device's default time zone; on ParseException, date keeps the
				// current time set just above.
				date = formatter.parse((String)json.get("dateStr")+" "+json.get("time"));
			} catch (ParseException e) {
				e.printStackTrace();
			}    // parse string to java.util.date
	        
	        payment.date = date;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return payment;
	}
	
	@Override
	public String toString() {
		return "Payment [id=" + id + ", seed_id=" + seed_id + ", paymentType=" + paymentType + ", date=" + date + "]";
	}
	
	

}
