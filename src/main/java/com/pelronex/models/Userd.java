/*
 * Holds a user's id, nickname, email-or-phone and profile image, and builds one from server JSON
 * in convertFromJSONUserd.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a user 
 */
public class Userd{
	
	// id
	public Long id;
	// nickname
	public String nickname;
	// email or phone
	public String emailphone;
	// profile image
	public String profile_img;
	
	public Userd() {
		super();
	}

	public Userd(Long id, String nickname, String emailphone, String profile_img) {
		super();
		this.id = id;
		this.nickname = nickname;
		this.emailphone = emailphone;
		this.profile_img = profile_img;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmailphone() {
		return emailphone;
	}

	public void setEmailphone(String emailphone) {
		this.emailphone = emailphone;
	}

	public String getProfile_img() {
		return profile_img;
	}

	public void setProfile_img(String profile_img) {
		this.profile_img = profile_img;
	}
	

	/**
	 * Returns null for null input and when a key is missing or the id is not numeric.
	 */
	public static Userd convertFromJSONUserd(JSONObject json){
		
		if(json == null){
			return null;
		}
			
		Userd userd = new Userd();
		
		try {
			// getLong takes a number or a numeric string; the contact value comes from the key
			// "email_phone".
			userd.id = json.getLong("id");
			userd.nickname = json.getString("nickname");
			userd.emailphone = json.getString("email_phone");
			// The image is never read from the JSON, so every converted user gets an empty string.
			userd.profile_img = "";
		} catch (JSONException e) {
			e.printStackTrace();
			// No partial object is returned: a missing key discards the fields already set.
			userd = null;
		}
		
		return userd;
	}

	@Override
	public String toString() {
		return "Userd [id=" + id + ", nickname=" + nickname + ", emailphone=" + emailphone + ", profile_img="
				+ profile_img + "]";
	}

	
	
}
