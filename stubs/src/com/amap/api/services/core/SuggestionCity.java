// Stand-in for the AMap search SDK, which can't be had here: a city a search suggests.
package com.amap.api.services.core;

public class SuggestionCity {
	private final String cityName;

	public SuggestionCity(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	@Override
	public String toString() {
		return cityName;
	}
}
