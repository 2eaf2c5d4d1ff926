package net.tortavia.app.ui.bean;

import org.json.JSONObject;

/**
 * 天气服务给出的一天的天气：天气、风力、温度、白天的天气图标地址
 */
public class WeatherBean {
	private String weather;
	private String wind;
	private String temperature;
	private String dayPictureUrl;

	public WeatherBean(JSONObject json) {
		weather = json.optString("weather");
		wind = json.optString("wind");
		temperature = json.optString("temperature");
		dayPictureUrl = json.optString("dayPictureUrl");
	}

	public String getWeather() {
		return weather;
	}

	public String getWind() {
		return wind;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}
}
