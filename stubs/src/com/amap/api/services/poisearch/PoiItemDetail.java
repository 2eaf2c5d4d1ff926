// Stand-in for the AMap search SDK, which can't be had here: a place's details. The stand-in's list
// of places (services.core.Places) holds no group-buys, discounts or deep information: those lists
// are empty and the deep type is null.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiItemDetail extends PoiItem {
	/** The kind of deep information a place has. */
	public enum DeepType {
		UNKNOWN
	}

	private final List<Groupbuy> groupbuys = new ArrayList<>();
	private final List<Discount> discounts = new ArrayList<>();
	private DeepType deepType;

	public PoiItemDetail(String poiId, LatLonPoint point, String title, String snippet) {
		super(poiId, point, title, snippet);
	}

	public List<Groupbuy> getGroupbuys() {
		return groupbuys;
	}

	public List<Discount> getDiscounts() {
		return discounts;
	}

	public DeepType getDeepType() {
		return deepType;
	}
}
