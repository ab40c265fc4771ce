/*
 * Holds a favorite's id and seed id and builds it from a JSON object, reading id and then seed_id.
 * A failure at either key leaves that field, and any later one, at 0.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a favorite seed
 */
public class Favorite {

	// id
	public Long id;
	// seed id
	public Long seed_id;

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

	/**
	 * Both ids start at 0, the values a failed parse keeps.
	 */
	public Favorite() {
		id = 0L;
		seed_id = 0L;
	}

	public Favorite(Long id, Long seed_id) {
		super();
		this.id = id;
		this.seed_id = seed_id;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Favorite convertFromJSONFavorite(JSONObject json) {

		if (json == null) {
			return null;
		}

		Favorite favorite = new Favorite();

		try {
			favorite.id = json.getLong("id");
			// Reached only after id was read, so a missing "seed_id" gives a Favorite with its
			// real id and seed_id 0.
			favorite.seed_id = json.getLong("seed_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return favorite;
	}

	@Override
	public String toString() {
		return "Favorite [id=" + id + ", seed_id=" + seed_id + "]";
	}
}
