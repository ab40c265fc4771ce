/*
 * Holds one bonus stage with plain getters and setters around public fields, and builds it from a
 * server JSON object in convertFromJSONStage. The converter starts from the no-argument
 * constructor's defaults and overwrites fields key by key. What a caller gets after a bad key
 * therefore depends on how far parsing got.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding bonus stage
 */

@SuppressLint("SimpleDateFormat")
public class Bonus_Stage {

	// id
	public Long id;
	// recursive
	public String recursive;
	// amount
	public Double amount;
	// percentage
	public int percentage;
	// expiration date
	public Date expire_date;
	// seed id
	public Long seed_id;
	// expired?
	public String expired;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRecursive() {
		return recursive;
	}

	public void setRecursive(String recursive) {
		this.recursive = recursive;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public Date getExpire_date() {
		return expire_date;
	}

	public void setExpire_date(Date expire_date) {
		this.expire_date = expire_date;
	}

	public Long getSeed_id() {
		return seed_id;
	}

	public void setSeed_id(Long seed_id) {
		this.seed_id = seed_id;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	/**
	 * These defaults survive in converted objects if parsing stops early: amount is 0.0 and
	 * expire_date is the current time, while percentage stays 0 as an int.
	 */
	public Bonus_Stage(){
		amount=0.0;
		expire_date = new Date();
	}
	

	public Bonus_Stage(Long id, String recursive, Double amount, int percentage, Date expire_date,
			Long seed_id, String expired) {
		super();
		this.id = id;
		this.recursive = recursive;
		this.amount = amount;
		this.percentage = percentage;
		this.expire_date = expire_date;
		this.seed_id = seed_id;
		this.expired = expired;
	}
	
	/**
	 * Returns null only for null input; otherwise it returns an object, even a partly filled one
	 * after a JSONException.
	 */
	public static Bonus_Stage convertFromJSONStage(JSONObject json){
		
		if(json == null){
			return null;
		}
		
		Bonus_Stage bonus_stage = new Bonus_Stage();
		
		try {
			
			// Numbers are read as strings and then parsed, so "12" and 12 both work; a non-numeric
			// value throws NumberFormatException, which is not caught here.
			bonus_stage.id = Long.parseLong(json.getString("id"));
			bonus_stage.recursive = json.getString("recursive");
			bonus_stage.amount = Double.parseDouble((json.getString("amount")));
			bonus_stage.percentage = Integer.parseInt(json.getString("percentage"));

            // expire_date must arrive as a Long and is taken as milliseconds since the epoch.
            bonus_stage.expire_date = new Date(((Long)json.get("expire_date")).longValue());

            bonus_stage.seed_id = Long.parseLong(json.getString("seed_id"));

			bonus_stage.expired = json.getString("expired");
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bonus_stage;
	}

	@Override
	public String toString() {
		return "Bonus_Stage [id=" + id + ", recursive=" + recursive + ", amount=" + amount + ", percentage="
				+ percentage + ", expire_date=" + expire_date + ", seed_id=" + seed_id + ", expired=" + expired + "]";
	}
	
	
}
