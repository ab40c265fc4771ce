// Part of the AMap stand-in (not in the SDK): the city table of cities.txt beside this file, one city a
// line: city<TAB>province (empty for a municipality)<TAB>district<TAB>latitude<TAB>longitude.
package com.amap.api.services.geocoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CityTable {
	public static final double RADIUS_KM = 50;

	private static List<String[]> rows;

	private static synchronized List<String[]> rows() {
		if (rows == null) {
			rows = new ArrayList<String[]>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					CityTable.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (!line.isEmpty() && !line.startsWith("#")) {
						rows.add(line.split("\t", -1));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return rows;
	}

	/** The centre {lat, lng} of the named city (with or without 市), or of the first city when null. */
	public static double[] centre(String city) {
		for (String[] row : rows()) {
			if (city == null || row[0].equals(city) || row[0].equals(city + "市")) {
				return new double[] { Double.parseDouble(row[3]), Double.parseDouble(row[4]) };
			}
		}
		throw new IllegalArgumentException("city not in cities.txt: " + city);
	}

	/** The centre {lat, lng} of the first city (with or without 市) the address names, or null. */
	public static double[] locate(String address) {
		for (String[] row : rows()) {
			if (address != null && address.contains(row[0].replace("市", ""))) {
				return new double[] { Double.parseDouble(row[3]), Double.parseDouble(row[4]) };
			}
		}
		return null;
	}

	/** "<province><city><district>" of the nearest city within RADIUS_KM, or null. */
	public static String address(double lat, double lng) {
		String[] best = null;
		double bestKm = RADIUS_KM;
		for (String[] row : rows()) {
			double km = distanceKm(lat, lng, Double.parseDouble(row[3]), Double.parseDouble(row[4]));
			if (km <= bestKm) {
				best = row;
				bestKm = km;
			}
		}
		return best == null ? null : best[1] + best[0] + best[2];
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
