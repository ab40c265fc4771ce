/*
 * Holds one seed listing: its text fields, price, bonus flag, image string, status and supporter
 * count. convertFromJSONSeed builds one from server JSON. Like Userd, and unlike Bonus_Stage,
 * Payment and Person, the converter discards the whole object on a JSONException. Callers
 * therefore get either every field it reads or null.
 */
package com.pelronex.models;

import android.annotation.SuppressLint;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding seed 
 */
@SuppressLint("SimpleDateFormat")
public class Seed {

	// id
	public Long id;
	// name
	public String name;
	// type
	public String type;
	// description
	public String description;
	// online
	public String online;
	// link for sale
	public String link_for_sale;
	// contact
	public String contact;
	// address
	public String address;
	// price
	public double price;
	// pay_bonus
	public String pay_bonus;
	// image string
	public String image_str;
	// seed status
	public String seed_status;
	
	// number of supporters
	public int supported;
	
	public Seed(){}
	
	/**
	 * Sets all thirteen fields, including supported, which the converter never fills.
	 */
	public Seed(Long id, String name, String type, String description, String online, String link_for_sale,
			String contact, String address, double price, String pay_bonus, String image_str, String seed_status,
			int supported) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.description = description;
		this.online = online;
		this.link_for_sale = link_for_sale;
		this.contact = contact;
		this.address = address;
		this.price = price;
		this.pay_bonus = pay_bonus;
		this.image_str = image_str;
		this.seed_status = seed_status;
		this.supported = supported;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getLink_for_sale() {
		return link_for_sale;
	}
	
	public void setLink_for_sale(String link_for_sale) {
		this.link_for_sale = link_for_sale;
	}

	public String getImage_str() {
		return image_str;
	}

	public void setImage_str(String image_str) {
		this.image_str = image_str;
	}

	public String getSeed_status() {
		return seed_status;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPay_bonus() {
		return pay_bonus;
	}

	public void setPay_bonus(String pay_bonus) {
		this.pay_bonus = pay_bonus;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSeed_status(String seed_status) {
		this.seed_status = seed_status;
	}

	public int getSupported() {
		return supported;
	}

	public void setSupported(int supported) {
		this.supported = supported;
	}
	
	/**
	 * Returns null for null input and when a key is missing or an id or price is not numeric
	 * (JSONException). "supported" is never read here and stays 0.
	 */
	public static Seed convertFromJSONSeed(JSONObject json){
		
		if(json == null){
			return null;
		}
		
		Seed seed = new Seed();
		
		try {
			// getLong and getDouble accept a number or a numeric string, so "42" and 42 both work;
			// other text throws JSONException and the method returns null.
			seed.id = json.getLong("id");
			// The casts require string values; any other type throws ClassCastException out of the
			// method instead of returning null.
			seed.name = (String)json.get("name");
			seed.type = (String)json.get("type");
			seed.description = (String)json.get("description");
			seed.online = (String)json.get("online");
			seed.link_for_sale = (String)json.get("link_for_sale");
			seed.contact = (String)json.get("contact");
			seed.address = (String)json.get("address");
			seed.price = json.getDouble("price");
			// getString turns any value into text, so pay_bonus and image_str also accept numbers
			// or booleans; the image arrives under the key "img_string".
			seed.pay_bonus = json.getString("pay_bonus");
			seed.image_str = json.getString("img_string");
			seed.seed_status = (String)json.get("seed_status");

		} catch (JSONException e) {
			e.printStackTrace();
			// Drops the fields already read, so a late missing key such as "seed_status" also
			// discards the id and name.
			seed = null;
		}
		
		return seed;
	}

	@Override
	public String toString() {
		return "Seed [id=" + id + ", name=" + name + ", type=" + type + ", description=" + description + ", online="
				+ online + ", link_for_sale=" + link_for_sale + ", contact=" + contact + ", address=" + address
				+ ", price=" + price + ", pay_bonus=" + pay_bonus + ", image_str=" + image_str
				+ ", seed_status=" + seed_status + ", supported=" + supported + "]";
	}

	
}
