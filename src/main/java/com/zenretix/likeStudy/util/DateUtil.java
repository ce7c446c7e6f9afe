/*
 * Date helpers that format millisecond times, compare a yyyy-MM-dd string with today, convert a
 * string between two patterns, name the weekday in Chinese and give the Monday and Sunday of the
 * current week. Unless a locale or format is passed in, the default locale and time zone apply.
 */
package com.zenretix.likeStudy.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String getTime(long time, String formatString) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		return sdf.format(new Date(time));
	}

	public static String getCurrentDateStr() {
		return getTime(System.currentTimeMillis(), "yyyy-MM-dd");
	}

	/**
	 * today <= dateStr (compared by day)
	 * @param dateStr "yyyy-MM-dd"; an empty or unreadable one gives false
	 */
	public static boolean todayMore(String dateStr) {
		boolean result = true;
		Date today = new Date();
		today.setTime(System.currentTimeMillis());
		Date date = getDatefromString(dateStr);
		if (date == null) {
			return false;
		}
		// Compares year, then month, then day of month; an equal day counts as true, so with the
		// same year and month, today 10 against day 12 or day 10 gives true and against day 9
		// gives false.
		if (today.getYear() < date.getYear()) {
			result = true;
		} else if (today.getYear() > date.getYear()) {
			result = false;
		} else {
			if (today.getMonth() < date.getMonth()) {
				result = true;
			} else if (today.getMonth() > date.getMonth()) {
				result = false;
			} else {
				if (today.getDate() > date.getDate()) {
					result = false;
				}else{
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Parses msg with formatStr1 in the given locale, then writes it with formatStr2 in the
	 * default locale; a parse failure gives an empty string.
	 */
	public static String changeStr2Date(String msg, String formatStr1,
			String formatStr2, Locale locale) {
		String result = "";
		SimpleDateFormat spd = new SimpleDateFormat(formatStr1, locale);
		SimpleDateFormat spd2 = new SimpleDateFormat(formatStr2);
		try {
			Date t = spd.parse(msg);
			result = spd2.format(t);
		} catch (ParseException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Returns the weekday of the given time in the default time zone as a Chinese name.
	 */
	public static String getWeek(long time) {
		String week = "";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			week = "星期一";
		} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			week = "星期二";
		} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			week = "星期三";
		} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			week = "星期四";
		} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			week = "星期五";
		} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			week = "星期六";
		} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			week = "星期天";
		} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			week = "星期六";
		} else {
			week = "无";
		}
		return week;
	}

	public static String getFirstDayOfWeek() {
		Calendar today = Calendar.getInstance();
		// DAY_OF_WEEK runs Sunday=1 to Saturday=7, so minus 2 gives days since Monday and Sunday's
		// -1 becomes 6; Wednesday (4) steps back 2 days.
		int day = today.get(Calendar.DAY_OF_WEEK) - 2;
		if (day == -1)
			day = 6;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The int product is at most 6 * 86,400,000 = 518,400,000, inside int range; the time of
		// day is kept but only the date is printed.
		Date date = new Date(today.getTimeInMillis() - day * 24 * 3600 * 1000);
		return sdf.format(date);
	}

	public static String getLastDayOfWeek() {
		Calendar today = Calendar.getInstance();
		// This gives 1 for Monday up to 7 for Sunday, and 7 - day days are added; Wednesday (4)
		// gives 3 and moves ahead 4 days, while Sunday moves 0.
		int day = today.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0)
			day = 7;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(today.getTimeInMillis() + (7 - day) * 24 * 3600 * 1000);
		return sdf.format(date);
	}

	/**
	 * 字符串转日期(格式yyyy-MM-dd)
	 * @param dateStr 需要转换的日期字符串
	 * @return 转换失败时返回null
	 */
	public static Date getDatefromString(String dateStr) {

		if (dateStr.isEmpty()) {
			Log.e("DateUtil", "日期格式 不对或位空(日期格式yyyy-MM-dd)");
			return null;
		} else {
			SimpleDateFormat dfmtTmp = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				// DateFormat.parse(String) accepts text after a leading match; a failure is logged
				// and leaves date null.
				date = dfmtTmp.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}
	}
	/**
	 * 字符串转日期
	 * @param dateStr 需要转换的日期字符串
	 * @param dfmtTmp 日期字符串的时间格式,需要和需要转换的日期字符串的时间格式相同
	 * @return 转换失败时返回null
	 */
	public static Date getDatefromString(String dateStr, SimpleDateFormat dfmtTmp) {

		if (dateStr.isEmpty()) {
			Log.e("DateUtil", "日期格式 不对或位空(日期格式yyyy-MM-dd)");
			return null;
		} else {
			Date date = null;
			try {
				// The caller's format decides pattern, locale and leniency, though the log message
				// above still names yyyy-MM-dd.
				date = dfmtTmp.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
		}
	}
}
