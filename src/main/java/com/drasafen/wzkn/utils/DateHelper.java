/*
 * Formats and parses dates through one SimpleDateFormat per thread whose pattern setPattern
 * replaces, and answers calendar questions in the device's default time zone. getStringDatetime
 * and getDayOfWeek use the calling thread's current pattern, so a thread must set its pattern
 * before calling them; getRegisterDate and getStartToEnd ignore it.
 */
package com.drasafen.wzkn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类。格式由setPattern设置，之后的格式化和解析都用它，所以每次格式化前先设置。
 * 格式按线程保存，加载器在后台线程设置格式不会改动界面线程正在用的格式。
 */
public class DateHelper {
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * Each thread starts with the yyyy-MM-dd pattern and then keeps the last pattern it applied,
	 * because a SimpleDateFormat holds mutable parse state and cannot be shared between threads.
	 */
	private static final ThreadLocal<SimpleDateFormat> FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		}
	};

	public static void setPattern(String pattern) {
		// The change affects only this thread and lasts for all its later calls, not just the next
		// one.
		FORMAT.get().applyPattern(pattern);
	}

	/**
	 * 按当前格式格式化毫秒时间
	 */
	public static String getStringDatetime(long millis) {
		return FORMAT.get().format(new Date(millis));
	}

	/**
	 * 是否是今天
	 */
	public static boolean isSameDay(long millis) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		// A day matches only when both the year and the day of the year match, so the same
		// calendar day in another year is false.
		return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 按当前格式解析日期，返回星期，如“周一”
	 */
	public static String getDayOfWeek(String date) {
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(FORMAT.get().parse(date));
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 lines it up
			// with WEEK, which starts with Sunday.
			return WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 预约日期及时间，如“2016-03-01 08:30-09:00”；起止相同（按号预约）时只显示一个时间
	 */
	public static String getRegisterDate(long fromMillis, long toMillis) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(fromMillis));
		// When both times are equal, only the start is shown, with no range.
		if (fromMillis != toMillis) {
			date += "-" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(toMillis));
		}
		return date;
	}

	/**
	 * 查询时间段（秒）：从今天零点前days天到今天零点后days天，
	 * 排班查询用到后面的日子，报告查询用到前面的日子
	 */
	public static long[] getStartToEnd(int days) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Example with days = 7: from is midnight seven days before today; adding 14 days gives
		// midnight seven days after today; both are divided by 1000 into seconds. With days = 0,
		// from equals to.
		day.add(Calendar.DAY_OF_MONTH, -days);
		long from = day.getTimeInMillis() / 1000;
		day.add(Calendar.DAY_OF_MONTH, 2 * days);
		long to = day.getTimeInMillis() / 1000;
		return new long[] { from, to };
	}
}
