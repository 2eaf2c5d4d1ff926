/*
 * Integer codes for a picker's range mode: two codes for a time picker and three for a date
 * picker.
 */
package com.galrarix.lib.base.view.wheel;

public interface PersonChooseType {
	
	/**
	 * 时间类型
	 */
	public static final int CHOOSE_TIME_TYPE_ALL = 0x9201;
	public static final int CHOOSE_TIME_TYPE_BEFORE = 0x9202;

	/**
	 * 日期类型
	 */
	public static final int CHOOSE_DATE_TYPE_BIRTHDAY = 0x9101;
	public static final int CHOOSE_DATE_TYPE_TODAY = 0x9102;
	public static final int CHOOSE_DATE_TYPE_AFTER = 0x9103;
}
