// Stand-in for the AMap search SDK, which can't be had here: one page of places found.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final int pageCount;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.pageCount = pageCount;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Always empty here; the real result carries cities the service suggests.
	 */
	public List<SuggestionCity> getSearchSuggestionCitys() {
		return new ArrayList<>();
	}

	public List<String> getSearchSuggestionKeywords() {
		return new ArrayList<>();
	}
}
