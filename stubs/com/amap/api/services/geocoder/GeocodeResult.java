// Stand-in for the AMap search SDK (com.amap.api.services), which can't be had: only the members the app uses.
package com.amap.api.services.geocoder;

public class GeocodeResult {
	private final GeocodeQuery query;

	GeocodeResult(GeocodeQuery query) {
		this.query = query;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}
}
