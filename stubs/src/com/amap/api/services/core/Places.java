// Stand-in for the AMap search SDK, which can't be had here: the places that the searches and
// the reverse geocoding look through: a small list that stubs/ holds (stubs/amap/places.txt, or the
// file the setting "amap.places" names). One place a line, tab-separated: id, name, type, latitude,
// longitude, city, address, telephone.
package com.amap.api.services.core;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {
	private Places() {
	}

	public static List<PoiItem> all() {
		List<PoiItem> places = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("amap.places", "stubs/amap/places.txt")), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\t");
				PoiItem item = new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])), f[1], f[6]);
				item.setTypeDes(f[2]);
				item.setCityName(f[5]);
				if (f.length > 7)
					item.setTel(f[7]);
				places.add(item);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return places;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
