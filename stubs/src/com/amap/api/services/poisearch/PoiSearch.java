// Stand-in for the AMap search SDK, which can't be had here: a place search over the stand-in's
// list of places (services.core.Places). A place matches when its name or type holds the keyword (no
// keyword matches every place) or the category, lies in the city ("全国" or none: anywhere) and, with a
// bound, within its radius; nearest first, one page of pageSize. A place's details are looked up by
// its id in the same list (none found: null). Answers come on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public String getQueryString() {
			return query;
		}

		public String getCategory() {
			return category;
		}

		public String getCity() {
			return city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageNum() {
			return pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return radius;
		}
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public PoiResult searchPOI() {
		List<PoiItem> found = new ArrayList<>();
		for (PoiItem place : Places.all()) {
			if (!holds(place, query.getQueryString()) || !holds(place, query.getCategory()))
				continue;
			String city = query.getCity();
			if (city != null && !city.isEmpty() && !"全国".equals(city) && !place.getCityName().startsWith(city))
				continue;
			if (bound != null) {
				int distance = (int) Places.distance(bound.getCenter(), place.getLatLonPoint());
				if (distance > bound.getRange())
					continue;
				place.setDistance(distance);
			}
			found.add(place);
		}
		found.sort(Comparator.comparingInt(PoiItem::getDistance));
		int size = Math.max(query.getPageSize(), 1);
		ArrayList<PoiItem> page = new ArrayList<>();
		for (int i = query.getPageNum() * size; i < found.size() && page.size() < size; i++)
			page.add(found.get(i));
		return new PoiResult(query, page, (found.size() + size - 1) / size);
	}

	private static boolean holds(PoiItem place, String word) {
		return word == null || word.isEmpty() || place.getTitle().contains(word) || place.getTypeDes().contains(word);
	}

	public void searchPOIAsyn() {
		final PoiResult result = searchPOI();
		main.post(() -> {
			if (listener != null)
				listener.onPoiSearched(result, 0);
		});
	}

	public void searchPOIDetailAsyn(String poiId) {
		PoiItemDetail found = null;
		for (PoiItem place : Places.all())
			if (place.getPoiId().equals(poiId)) {
				found = new PoiItemDetail(place.getPoiId(), place.getLatLonPoint(), place.getTitle(), place.getSnippet());
				found.setTypeDes(place.getTypeDes());
				found.setCityName(place.getCityName());
				found.setTel(place.getTel());
			}
		final PoiItemDetail detail = found;
		main.post(() -> {
			if (listener != null)
				listener.onPoiItemDetailSearched(detail, 0);
		});
	}
}
