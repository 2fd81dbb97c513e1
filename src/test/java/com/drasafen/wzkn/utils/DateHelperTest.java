package com.drasafen.wzkn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The shared pattern, the day checks and the query ranges sent to the server.
 */
public class DateHelperTest {

	private static long millis(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void patterns() throws Exception {
		long time = millis(2016, 3, 7, 8, 30);
		DateHelper.setPattern("yyyy/MM/dd HH:mm:ss");
		assertEquals("2016/03/07 08:30:00", DateHelper.getStringDatetime(time));
		DateHelper.setPattern("yy/MM/dd");
		String date = DateHelper.getStringDatetime(time);
		assertEquals("16/03/07", date);
		assertEquals("周一", DateHelper.getDayOfWeek(date));

		// a loader sets its own pattern on its worker thread
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				DateHelper.setPattern("HH:mm");
			}
		});
		loader.start();
		loader.join();
		assertEquals("16/03/07", DateHelper.getStringDatetime(time));

		assertEquals("2016-03-07 08:30-09:00", DateHelper.getRegisterDate(time, millis(2016, 3, 7, 9, 0)));
		assertEquals("2016-03-07 08:30", DateHelper.getRegisterDate(time, time));
	}

	@Test
	public void daysAndRanges() {
		long now = System.currentTimeMillis();
		assertTrue(DateHelper.isSameDay(now));
		assertFalse(DateHelper.isSameDay(now - 24 * 3600 * 1000L));

		Calendar today = Calendar.getInstance();
		long midnight = millis(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH), 0, 0) / 1000;
		long[] week = DateHelper.getStartToEnd(7);
		assertEquals(midnight + 7 * 86400, week[1], 3600);
		assertEquals(midnight - 7 * 86400, week[0], 3600);
		// the report list asks for the past 300 days
		long[] reports = DateHelper.getStartToEnd(300);
		assertTrue(reports[0] < now / 1000 - 299 * 86400L && reports[1] > now / 1000);
	}
}
