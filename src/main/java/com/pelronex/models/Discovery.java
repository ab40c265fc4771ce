/*
 * Holds a seed id with a tag and builds it from a JSON object. The converter reads id, seed_id and
 * tag in that order, and the first key that fails leaves it and every later field at the
 * constructor's defaults.
 */
package com.pelronex.models;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * model object for holding a discovered seed ("recommended" or "popular")
 */
public class Discovery {

	// id
	public Long id;
	// seed id
	public Long seed_id;
	// tag
	public String tag;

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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * The values 0, 0 and an empty tag are what a failed parse leaves behind.
	 */
	public Discovery() {
		id = 0L;
		seed_id = 0L;
		tag = "";
	}

	public Discovery(Long id, Long seed_id, String tag) {
		super();
		this.id = id;
		this.seed_id = seed_id;
		this.tag = tag;
	}

	/**
	 * Returns null only for null input; a JSONException keeps the fields read so far.
	 */
	public static Discovery convertFromJSONDiscovery(JSONObject json) {

		if (json == null) {
			return null;
		}

		Discovery discovery = new Discovery();

		try {
			discovery.id = json.getLong("id");
			// A JSON object with "id" but no "seed_id" gives a Discovery with id set, seed_id 0
			// and an empty tag.
			discovery.seed_id = json.getLong("seed_id");
			discovery.tag = json.getString("tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return discovery;
	}

	@Override
	public String toString() {
		return "Discovery [id=" + id + ", seed_id=" + seed_id + ", tag=" + tag + "]";
	}
}
