/*
 * A wheel picker for year, month, day, hour and minute that reports the selection as a
 * 14-character string. The constructor fills only the hour and minute lists. The wheels exist only
 * after onFinishInflate, and the year, month and day lists only after setChooseType runs
 * setupWheels, so calls must come in that order before setDateTime. In before-now mode each list
 * is rebuilt from the wheels to its left, so no entry passes the current moment; in the other mode
 * the lists are kept as built. A finished selection on a wheel refreshes the wheels to its right
 * and ends in notifyTimeChanged.
 */
package com.galrarix.lib.base.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galrarix.lib.base.R;

import java.util.ArrayList;
import java.util.Calendar;

public class PersonTimePicker extends LinearLayout implements PersonChooseType {

	/**
	 * 当前选择的是isAll or isBefore
	 */
	private int chooseType = CHOOSE_TIME_TYPE_BEFORE;

	/**
	 * Null until setmTimePickerListen is called; until then notifyTimeChanged does nothing.
	 */
	private TimePickerListener timeListener;
	/**
	 * Display strings for each wheel. The fill methods replace these lists rather than edit them,
	 * and the wheels receive them through setData.
	 */
	private ArrayList<String> years;
	private ArrayList<String> months;
	private ArrayList<String> days;
	private ArrayList<String> hours;
	private ArrayList<String> minutes;
	/**
	 * Selected position for each wheel. The starting values are only initial selections and are
	 * clamped to the list length wherever they are read.
	 */
	private int yearIndex = 1;
	/**
	 * Two-digit month labels, where index i holds month i+1; fillMonths takes a prefix of this
	 * array.
	 */
	private String[] monthValues = new String[]{"01", "02", "03", "04",
			"05", "06", "07", "08", "09", "10", "11", "12"}; 
	private int monthIndex = 5;
	private int dayIndex = 5;
	private int hourIndex = 5;
	private int minuteIndex = 5;

	private RCPersonWheelView yearWheel;
	private RCPersonWheelView monthWheel;
	private RCPersonWheelView dayWheel;
	private RCPersonWheelView hourWheel;
	private RCPersonWheelView minuteWheel;

	public PersonTimePicker(Context context) {
		this(context, null);
	}

	public PersonTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHours();
		initMinutes();
	}


	/**
	 * Joins the selected year, month, day, hour and minute plus a fixed seconds field of 00,
	 * giving 4+2+2+2+2+2 = 14 characters, the same layout setDateTime parses. An index past the
	 * end of its list is read as the last entry, so a stale index after a list shrank still yields
	 * a value.
	 */
	private void notifyTimeChanged() {
		if (null != timeListener) {
			timeListener.onTimeChanged(years.get(years
					.size() > yearIndex ? yearIndex : years.size() - 1)
					+ months.get(months.size() > monthIndex ? monthIndex
							: months.size() - 1)
					+ days.get(days.size() > dayIndex ? dayIndex : days.size() - 1)
					+ hours.get(hours.size() > hourIndex ? hourIndex
							: hours.size() - 1)
					+ minutes.get(minutes.size() > minuteIndex ? minuteIndex
							: minutes.size() - 1)
					+ "00");
		}
	}

	/**
	 * 判断当前应该显示哪些日期
	 */
	private void setupWheels(int type) {
		// Before-now mode passes the current moment to each fill call, so the years end at the
		// current year, the months stop at the current month, and so on down to the current
		// minute.
		Calendar calendar = Calendar.getInstance();
		if (type == CHOOSE_TIME_TYPE_BEFORE) {
			fillYears();
			fillMonths(calendar.get(Calendar.YEAR));
			fillDays(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1);
			fillHours(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			fillMinutes(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY));
		} else {
			// 不限：每年十二个月，每月31天，小时和分钟为构造时填好的全部
			fillYears();
			// 0 never equals the current year, so fillMonths yields all twelve months.
			fillMonths(0);
			fillDays(0, 1);
		}
		// The stored indices are not changed here. A wheel whose list is too short for its index
		// is shown at position 0, while notifyTimeChanged still clamps that index to the last
		// entry.
		yearWheel.setData(years);
		yearWheel.setDefault(years.size() > yearIndex ? yearIndex : 0);
		monthWheel.setData(months);
		monthWheel.setDefault(months.size() > monthIndex ? monthIndex : 0);
		dayWheel.setData(days);
		dayWheel.setDefault(days.size() > dayIndex ? dayIndex : 0);
		hourWheel.setData(hours);
		hourWheel.setDefault(hours.size() > hourIndex ? hourIndex : 0);
		minuteWheel.setData(minutes);
		minuteWheel.setDefault(minutes.size() > minuteIndex ? minuteIndex : 0);
		notifyTimeChanged();
	}

	/**
	 * 更新日期
	 */
	private void updateDayWheel(int year, int month) {
		// Only before-now mode rebuilds the day list; otherwise the existing list is reused. The
		// index is then clamped, e.g. index 30 (day 31) on a 28-day month becomes 27, so the
		// callers' following days.get(dayIndex) stays in range.
		if (chooseType == CHOOSE_TIME_TYPE_BEFORE) {
			fillDays(year, month);
		}
		dayWheel.setData(days);
		dayIndex = days.size() > dayIndex ? dayIndex : days.size() - 1;
		dayWheel.setDefault(dayIndex);
	}

	/**
	 * 更新小时
	 */
	private void updateHourWheel(int year, int month, int day) {
		// Same pattern as updateDayWheel, for hours; choosing a day other than today makes
		// fillHours restore all 24 entries.
		if (chooseType == CHOOSE_TIME_TYPE_BEFORE) {
			fillHours(year, month, day);
		}
		hourWheel.setData(hours);
		hourIndex = hours.size() > hourIndex ? hourIndex : hours.size() - 1;
		hourWheel.setDefault(hourIndex);
	}

	/**
	 * 更新分钟
	 */
	private void updateMinuteWheel(int year, int month, int day, int hour) {
		// Same pattern for minutes: only the current hour of today limits the list to the current
		// minute.
		if (chooseType == CHOOSE_TIME_TYPE_BEFORE) {
			fillMinutes(year, month, day, hour);
		}
		minuteWheel.setData(minutes);
		minuteIndex = minutes.size() > minuteIndex ? minuteIndex : minutes.size() - 1;
		minuteWheel.setDefault(minuteIndex);
	}

	/**
	 * 设置小时内容
	 */
	private void initHours() {
		hours = new ArrayList<String>();
		// Builds 24 two-digit labels, 00 to 23; called by the constructor and by fillHours for any
		// day other than today.
		for (int i = 0; i < 24; i++) {
			if (i < 10)
				hours.add("0" + i);
			else
				hours.add("" + i);
		}
	}

	/**
	 * 更新月份
	 */
	private void updateMonthWheel(int year) {
		// Months are rebuilt and clamped first because the day, hour and minute updates that
		// follow read months.get(monthIndex).
		if (chooseType == CHOOSE_TIME_TYPE_BEFORE) {
			fillMonths(year);
		}
		monthWheel.setData(months);
		monthIndex = months.size() > monthIndex ? monthIndex : months.size() - 1;
		monthWheel.setDefault(monthIndex);
	}

	private void fillDays(int arg1, int arg2) {

		Calendar calendar = Calendar.getInstance();
		// Only the current year and month are cut short: with today being day D the list holds
		// 01..D, e.g. D = 9 gives nine entries ending in 09.
		if (arg1 == calendar.get(Calendar.YEAR)
				&& arg2 == calendar.get(Calendar.MONTH) + 1) {// 相等说明是今年而且是本月

			days = new ArrayList<String>();
			// 生成第三个滚轮日期
			for (int i = 0; i < calendar.get(Calendar.DAY_OF_MONTH); i++) {
				// i < 9 pads the labels for days 1 to 9, since each label is i + 1.
				if (i < 9) {
					days.add("0" + String.valueOf(i + 1));
				} else {
					days.add(String.valueOf(i + 1));

				}

			}
		} else {
			// 日期滚轮为该月的天数
			int end = com.galrarix.lib.base.view.wheel.DateUtil.getDaysInMonth(arg1, arg2);
			// Any other month gets one label per day, as reported by DateUtil.getDaysInMonth for
			// that year and month.
			days = new ArrayList<String>();
			// 生成第三个滚轮日期
			for (int i = 0; i < end; i++) {
				if (i < 9) {
					days.add("0" + String.valueOf(i + 1));
				} else {
					days.add(String.valueOf(i + 1));

				}

			}

		}

	}

	/**
	 * 通过传递的时间刷新小时滚到
	 */
	private void fillHours(int mYear, int mMonth, int mDay) {
		Calendar calendar = Calendar.getInstance();
		if (mYear == calendar.get(Calendar.YEAR)
				&& mMonth == calendar.get(Calendar.MONTH) + 1
				&& mDay == calendar.get(Calendar.DAY_OF_MONTH)) {// 相等说明是今天

			// For today the list runs from 00 to the current hour inclusive, e.g. at hour 14 it
			// has 15 entries.
			hours = new ArrayList<String>();
			// 生成小时滚轮：0点到当前小时
			for (int i = 0; i <= calendar.get(Calendar.HOUR_OF_DAY); i++) {
				if (i < 10) {
					hours.add("0" + String.valueOf(i));
				} else {
					hours.add(String.valueOf(i));

				}

			}
		} else {
			// 默认小时滚轮为24小时
			initHours();

		}
	}

	/**
	 * 通过传递的时间刷新分钟滚动
	 */
	private void fillMinutes(int mYear, int mMonth, int mDay, int mHour) {
		Calendar calendar = Calendar.getInstance();
		if (mYear == calendar.get(Calendar.YEAR)
				&& mMonth == calendar.get(Calendar.MONTH) + 1
				&& mDay == calendar.get(Calendar.DAY_OF_MONTH)
				&& mHour == calendar.get(Calendar.HOUR_OF_DAY)) {// 相等说明是当前小时

			// For the current hour of today the list runs from 00 to the current minute inclusive,
			// e.g. minute 7 gives eight entries.
			minutes = new ArrayList<String>();
			// 生成分钟滚轮：0分到当前分钟
			for (int i = 0; i <= calendar.get(Calendar.MINUTE); i++) {
				if (i < 10) {
					minutes.add("0" + String.valueOf(i));
				} else {
					minutes.add(String.valueOf(i));

				}

			}
		} else {
			// 默认分钟滚轮为60分钟
			initMinutes();

		}
	}

	/**
	 * 设置分钟内容
	 */
	private void initMinutes() {
		// Builds 60 labels, 00 to 59; used by the constructor and by fillMinutes for any hour
		// other than the current one.
		minutes = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i < 10)
				minutes.add("0" + i);
			else
				minutes.add("" + i);
		}
	}

	private void fillMonths(int arg1) {
		Calendar calendar = Calendar.getInstance();
		months = new ArrayList<String>();
		// For the current year only the months up to now are offered. Calendar.MONTH is
		// zero-based, so in the third month it is 2 and the loop takes monthValues[0..2], i.e. 01,
		// 02, 03.
		if (arg1 == calendar.get(Calendar.YEAR)) {// 判断是否为今年
			for (int i = 0; i < calendar.get(Calendar.MONTH) + 1; i++) {
				months.add(monthValues[i]);
			}

		} else {
			for (int i = 0; i < monthValues.length; i++) {
				months.add(monthValues[i]);
			}
		}
	}

	private void fillYears() {
		Calendar calendar = Calendar.getInstance();

		years = new ArrayList<String>();

		// Five years ending at the current year: for current year Y the entries are Y-4, Y-3, Y-2,
		// Y-1, Y, oldest first, so the default yearIndex of 1 selects Y-3.
		int year = 5;

		for (int i = 0; i < year; i++) {
			years.add(calendar.get(Calendar.YEAR) - year + i + 1 + "");
		}
	}

	/**
	 * Callback that receives the 14-character string built by notifyTimeChanged.
	 */
	public interface TimePickerListener {

		public void onTimeChanged(String time);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The wheels are looked up only after the layout is inflated into this view, so
		// setupWheels and setDateTime need this method to have run first.
		LayoutInflater.from(getContext()).inflate(R.layout.rc_view_time_wheel,
				this);
		yearWheel = (RCPersonWheelView) findViewById(R.id.person_year);
		monthWheel = (RCPersonWheelView) findViewById(R.id.person_month);
		dayWheel = (RCPersonWheelView) findViewById(R.id.person_day);
		hourWheel = (RCPersonWheelView) findViewById(R.id.person_hour);
		minuteWheel = (RCPersonWheelView) findViewById(R.id.person_minute);
		yearWheel
				.setOnSelectListener(new RCPersonWheelView.OnWheelSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						// A new year can change which months, days, hours and minutes exist, so
						// each dependent wheel is refreshed left to right. Each update clamps its
						// index before the next update reads it.
						yearIndex = id;
						updateMonthWheel(Integer.parseInt(years.get(yearIndex)));
						updateDayWheel(Integer.parseInt(years.get(yearIndex)),
								Integer.parseInt(months.get(monthIndex)));
						updateHourWheel(Integer.parseInt(years.get(yearIndex)),
								Integer.parseInt(months.get(monthIndex)),
								Integer.parseInt(days.get(dayIndex)));
						updateMinuteWheel(Integer.parseInt(years.get(yearIndex)),
								Integer.parseInt(months.get(monthIndex)),
								Integer.parseInt(days.get(dayIndex)),
								Integer.parseInt(hours.get(hourIndex)));
						notifyTimeChanged();
					}

					@Override
					public void selecting(int id, String text) {

					}
				});

		monthWheel
				.setOnSelectListener(new RCPersonWheelView.OnWheelSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						// Days depend on the month's length and, in before-now mode, on whether
						// this is the current month.
						monthIndex = id;
						updateDayWheel(Integer.parseInt(years.get(yearIndex)),
								Integer.parseInt(months.get(monthIndex)));
						updateHourWheel(Integer.parseInt(years.get(yearIndex)),
								Integer.parseInt(months.get(monthIndex)),
								Integer.parseInt(days.get(dayIndex)));
						updateMinuteWheel(Integer.parseInt(years.get(yearIndex)),
								Integer.parseInt(months.get(monthIndex)),
								Integer.parseInt(days.get(dayIndex)),
								Integer.parseInt(hours.get(hourIndex)));
						notifyTimeChanged();

					}

					@Override
					public void selecting(int id, String text) {

					}
				});

		dayWheel.setOnSelectListener(new RCPersonWheelView.OnWheelSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				// Only the hours and minutes can depend on the chosen day.
				dayIndex = id;
				updateHourWheel(Integer.parseInt(years.get(yearIndex)),
						Integer.parseInt(months.get(monthIndex)),
						Integer.parseInt(days.get(dayIndex)));
				updateMinuteWheel(Integer.parseInt(years.get(yearIndex)),
						Integer.parseInt(months.get(monthIndex)),
						Integer.parseInt(days.get(dayIndex)),
						Integer.parseInt(hours.get(hourIndex)));
				notifyTimeChanged();

			}

			@Override
			public void selecting(int id, String text) {

			}

		});
		hourWheel.setOnSelectListener(new RCPersonWheelView.OnWheelSelectListener() {

			@Override
			public void endSelect(int id, String text) {
				// Only the minute list can depend on the chosen hour.
				hourIndex = id;
				updateMinuteWheel(Integer.parseInt(years.get(yearIndex)),
						Integer.parseInt(months.get(monthIndex)),
						Integer.parseInt(days.get(dayIndex)),
						Integer.parseInt(hours.get(hourIndex)));
				notifyTimeChanged();

			}

			@Override
			public void selecting(int id, String text) {
			}
		});
		minuteWheel
				.setOnSelectListener(new RCPersonWheelView.OnWheelSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						// Nothing depends on the minute, so only the index is stored before
						// notifying.
						minuteIndex = id;
						notifyTimeChanged();
					}

					@Override
					public void selecting(int id, String text) {
					}
				});

	}

	/**
	 * 设置 显示几个日期
	 */
	public void setChooseType(int type) {
		// The mode must be stored before setupWheels, because later update calls refill lists
		// according to this field.
		this.chooseType = type;
		setupWheels(type);
	}

	/**
	 * 设置显示的时间(yyyymmddhhmm00)
	 */
	public void setDateTime(String currentTime) {

		if(currentTime.equals("")){
			return;
		}
		// The expected layout is yyyymmddhhmm00: year at 0-4, month at 4-6, day at 6-8, hour at
		// 8-10 and minute at 10-12; the last two characters are not read.
		if(currentTime.length() != 14){
			return;
		}
		// Each field is matched against the current list without refilling it. A value not in the
		// list leaves that wheel's index unchanged, and the lists to its right are not rebuilt for
		// the new selection.
		for (int i = 0; i < years.size(); i++) {
			if (years.get(i).startsWith(currentTime.substring(0, 4))) {
				yearWheel.setDefault(i);
				yearIndex = i;
			}
		}
		for (int i = 0; i < months.size(); i++) {
			if (months.get(i).startsWith(currentTime.substring(4, 6))) {
				monthWheel.setDefault(i);
				monthIndex = i;
			}
		}
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).startsWith(currentTime.substring(6, 8))) {
				dayWheel.setDefault(i);
				dayIndex = i;
			}
		}
		for (int i = 0; i < hours.size(); i++) {
			if (hours.get(i).startsWith(currentTime.substring(8, 10))) {
				hourWheel.setDefault(i);
				hourIndex = i;
			}
		}
		for (int i = 0; i < minutes.size(); i++) {
			if (minutes.get(i).startsWith(currentTime.substring(10, 12))) {
				minuteWheel.setDefault(i);
				minuteIndex = i;
			}
		}
		// Reports the resulting selection even when no field matched.
		notifyTimeChanged();

	}

	/**
	 * Replaces any earlier listener; no callback is made until the next selection or setup.
	 */
	public void setmTimePickerListen(TimePickerListener mTimePickerListen) {
		this.timeListener = mTimePickerListen;
	}
}
