/*
 * A record that maps field names to values, with typed getters that all start from get. get
 * returns any stored value as text, so an Integer stored by putIn reads back as "5" and can be
 * parsed again.
 */
package net.velsaro.app.api;

import java.util.HashMap;

/**
 * 一条数据记录：字段名到字段值的映射
 */
@SuppressWarnings("rawtypes")
public class Doc extends HashMap {

	private static final long serialVersionUID = 1L;

	/**
	 * 字段值的文字，没有该字段时为 null
	 */
	@Override
	public String get(Object key) {
		Object value = super.get(key);
		// Returning text rather than the stored object lets one map hold values of mixed types
		// while callers always see strings.
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * 字段值的整数，没有该字段或不是整数时为 0
	 */
	public int getIn(String key) {
		return AjaxXml.getInt(get(key), 0);
	}

	/**
	 * 同 getIn：字段值的整数，没有该字段或不是整数时为 0
	 */
	public int getI(String key) {
		return getIn(key);
	}

	/**
	 * 字段值的长整数，没有该字段或不是整数时为 0
	 */
	public Long getL(String key) {
		try {
			// A missing field makes get return null and trim throw. That case and non-numeric text
			// such as "12a" both fall into the catch and give 0.
			return Long.valueOf(get(key).trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * 存入整数字段
	 */
	@SuppressWarnings("unchecked")
	public void putIn(String key, int value) {
		put(key, value);
	}

	/**
	 * 字段值的真假："true" 或非 0 的整数为真，没有该字段时为假
	 */
	public boolean getB(String key) {
		String value = get(key);
		// A value like "TRUE " passes the text test. Any other text is true only when getIn reads
		// it as non-zero, and a missing field is false before getIn runs.
		return value != null && ("true".equalsIgnoreCase(value.trim()) || getIn(key) != 0);
	}
}
