/*
 * Combines a fixed table of provinces, cities and region codes with parsing of weather service
 * replies. The static block fills map through add when the class loads, and getAddress and
 * containsCityCode search it in order with different matching rules. fromBaiduJSON wraps the first
 * result in a BaiduWeather that holds the city and the daily WeatherBean entries. GetWeatherPic
 * maps an exact weather text to a bundled icon.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.ui.bean.WeatherBean;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 地区表：省份 -> (城市 -> 地区编码)。编码为 省编号*10000 + 市编号*100 + 区编号（行政区划代码）。
 */
public class Weather {

	/**
	 * LinkedHashMap keeps insertion order, so every search walks the entries in the order of the
	 * static block and the first match wins.
	 */
	public static final Map<String, Map<String, Integer>> map = new LinkedHashMap<String, Map<String, Integer>>();

	static {
		add("北京", "北京市", 110100);
		add("天津", "天津市", 120100);
		add("河北", "石家庄市", 130100, "唐山市", 130200, "秦皇岛市", 130300, "邯郸市", 130400, "保定市", 130600);
		add("山西", "太原市", 140100, "大同市", 140200, "长治市", 140400);
		add("内蒙古", "呼和浩特市", 150100, "包头市", 150200, "赤峰市", 150400);
		add("辽宁", "沈阳市", 210100, "大连市", 210200, "鞍山市", 210300);
		add("吉林", "长春市", 220100, "吉林市", 220200);
		add("黑龙江", "哈尔滨市", 230100, "齐齐哈尔市", 230200, "大庆市", 230600);
		add("上海", "上海市", 310100);
		add("江苏", "南京市", 320100, "无锡市", 320200, "徐州市", 320300, "常州市", 320400, "苏州市", 320500);
		add("浙江", "杭州市", 330100, "宁波市", 330200, "温州市", 330300, "绍兴市", 330600);
		add("安徽", "合肥市", 340100, "芜湖市", 340200, "蚌埠市", 340300);
		add("福建", "福州市", 350100, "厦门市", 350200, "泉州市", 350500);
		add("江西", "南昌市", 360100, "九江市", 360400, "赣州市", 360700);
		add("山东", "济南市", 370100, "青岛市", 370200, "烟台市", 370600, "潍坊市", 370700);
		add("河南", "郑州市", 410100, "开封市", 410200, "洛阳市", 410300);
		add("湖北", "武汉市", 420100, "宜昌市", 420500, "襄阳市", 420600);
		add("湖南", "长沙市", 430100, "株洲市", 430200, "湘潭市", 430300);
		add("广东", "广州市", 440100, "深圳市", 440300, "珠海市", 440400, "佛山市", 440600, "东莞市", 441900);
		add("广西", "南宁市", 450100, "柳州市", 450200, "桂林市", 450300);
		add("海南", "海口市", 460100, "三亚市", 460200);
		add("重庆", "重庆市", 500100);
		add("四川", "成都市", 510100, "绵阳市", 510700, "宜宾市", 511500);
		add("贵州", "贵阳市", 520100, "遵义市", 520300);
		add("云南", "昆明市", 530100, "大理白族自治州", 532900);
		add("西藏", "拉萨市", 540100);
		add("陕西", "西安市", 610100, "宝鸡市", 610300, "咸阳市", 610400);
		add("甘肃", "兰州市", 620100, "天水市", 620500);
		add("青海", "西宁市", 630100);
		add("宁夏", "银川市", 640100);
		add("新疆", "乌鲁木齐市", 650100, "克拉玛依市", 650200);
		add("台湾", "台北市", 710100);
		add("香港", "香港", 810100);
		add("澳门", "澳门", 820100);
	}

	/**
	 * Takes alternating name and code pairs. An odd count throws ArrayIndexOutOfBoundsException
	 * and a pair in the wrong order throws ClassCastException, both while the class loads. A
	 * repeated province replaces the earlier city map.
	 */
	private static void add(String province, Object... cities) {
		Map<String, Integer> cityMap = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < cities.length; i += 2) {
			cityMap.put((String) cities[i], (Integer) cities[i + 1]);
		}
		map.put(province, cityMap);
	}

	/**
	 * 由地区编码得到 {省份, 城市}；找不到城市时按省份编号给出省份，都找不到时为两个空串
	 */
	public static String[] getAddress(int code) {
		String provinceName = "";
		for (Map.Entry<String, Map<String, Integer>> province : map.entrySet()) {
			for (Map.Entry<String, Integer> city : province.getValue().entrySet()) {
				// The Integer is unboxed here, so values are compared, not references.
				if (city.getValue() == code) {
					return new String[] { province.getKey(), city.getKey() };
				}
				// Example: 130500 matches no city, but 130100/10000 and 130500/10000 are both 13,
				// so the result is {"河北", ""}. Codes from 0 to 9999 skip this test and give {"",
				// ""}. The last matching province is the one kept.
				if (city.getValue() / 10000 == code / 10000 && code / 10000 != 0) {
					provinceName = province.getKey();
				}
			}
		}
		return new String[] { provinceName, "" };
	}

	/**
	 * 地区编码对应的城市名，没有时为 null。天气服务自己的北京编码 101010100（旧界面找不到城市时用它）也是北京
	 */
	public static String containsCityCode(int code) {
		if (code == 101010100) {
			return "北京市";
		}
		for (Map<String, Integer> cities : map.values()) {
			for (Map.Entry<String, Integer> city : cities.entrySet()) {
				// The second test drops the district digits, so 440306 becomes 440300 and matches
				// 深圳市, and 110105 gives 北京市. Unlike getAddress, this never falls back to a
				// province.
				if (city.getValue() == code || city.getValue() == code / 100 * 100) {
					return city.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * 天气服务（按城市或经纬度）的结果：城市和逐日天气
	 */
	public static class BaiduWeather {
		private final String currentCity;
		private final List<WeatherBean> weather_data = new ArrayList<WeatherBean>();

		/**
		 * Missing fields give an empty city and no days. The constructor is package-private, so
		 * only this package can build one.
		 */
		BaiduWeather(JSONObject result) {
			currentCity = result.optString("currentCity");
			JSONArray days = result.optJSONArray("weather_data");
			for (int i = 0; days != null && i < days.length(); i++) {
				weather_data.add(new WeatherBean(days.optJSONObject(i)));
			}
		}

		public String getCurrentCity() {
			return currentCity;
		}

		public List<WeatherBean> getWeather_data() {
			return weather_data;
		}
	}

	private BaiduWeather baiduWeather;

	/** 某地区今天的天气（ApiClient.getWeather）：城市、两头的气温（如 "18℃"）、天气、风、风力、天气图标 */
	public String city, temp1, temp2, weather1, wind1, fl1;
	public int img1;

	/**
	 * 解析天气服务的回答 {error, status, results:[{currentCity, weather_data:[...]}]}；出错时没有天气
	 */
	public static Weather fromBaiduJSON(String json) throws org.json.JSONException {
		Weather weather = new Weather();
		JSONObject object = new JSONObject(json);
		JSONArray results = object.optJSONArray("results");
		// A missing error field reads as -1. That, any non-zero error, or empty results all leave
		// baiduWeather null. Only the first result is used, and getJSONObject throws if that entry
		// is not an object.
		if (object.optInt("error", -1) == 0 && results != null && results.length() > 0) {
			weather.baiduWeather = new BaiduWeather(results.getJSONObject(0));
		}
		return weather;
	}

	public BaiduWeather getBaiduWeather() {
		return baiduWeather;
	}

	/**
	 * 没有当天的天气
	 */
	public boolean isNoDayData() {
		// True after a failed parse or a result with no days, so check it before reading
		// getBaiduWeather.
		return baiduWeather == null || baiduWeather.getWeather_data().isEmpty();
	}

	/**
	 * WEATHER_NAMES and WEATHER_PICS are parallel arrays of 13 entries each: index i in one pairs
	 * with index i in the other, so both must keep the same order and length.
	 */
	private static final String[] WEATHER_NAMES = { "晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨",
			"中雨", "大雨", "暴雨", "大暴雨", "特大暴雨" };
	private static final int[] WEATHER_PICS = { R.drawable.weather_00, R.drawable.weather_01, R.drawable.weather_02,
			R.drawable.weather_03, R.drawable.weather_04, R.drawable.weather_05, R.drawable.weather_06,
			R.drawable.weather_07, R.drawable.weather_08, R.drawable.weather_09, R.drawable.weather_10,
			R.drawable.weather_11, R.drawable.weather_12 };

	/**
	 * 天气文字对应的图标，没有对应图标时为 0（用天气服务给的图片）
	 */
	public int GetWeatherPic(String weather) {
		for (int i = 0; i < WEATHER_NAMES.length; i++) {
			// The match is exact, so a compound text such as "晴转多云" gets 0.
			if (WEATHER_NAMES[i].equals(weather)) {
				return WEATHER_PICS[i];
			}
		}
		return 0;
	}
}
