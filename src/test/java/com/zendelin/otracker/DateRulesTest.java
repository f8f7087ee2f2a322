/*
 * Checks DateHelper's period-day, ovulation and Shettles answers for January 2026 dates against
 * the preferences written with pref. The cycle length of 28 and luteal phase of 14 used below are
 * the values in effect when only periodStart is set.
 */
package com.zendelin.otracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** DateHelper: period, ovulation and Shettles days from the settings. */
public class DateRulesTest extends AppTest {

	private final DateHelper dh = new DateHelper();
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * clear() zeroes the time fields, so each date is midnight of that day and the day differences
	 * come out whole.
	 */
	private static Date jan(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.JANUARY, day);
		return c.getTime();
	}

	@Test
	public void periodDaysCountFromTheStartAndWrapEachCycle() {
		pref("periodStart", "2026.01.01");
		// isPeriodDay returns the zero-based day within the period, or -1. January 1 gives 0 and
		// January 4 gives 3, while January 5 is past a four-day period. January 31 is 30 days in,
		// which wraps at 28 to 2. A day before the start gives -1.
		assertEquals(0, dh.isPeriodDay(ctx, jan(1)));
		assertEquals(3, dh.isPeriodDay(ctx, jan(4)));
		assertEquals(-1, dh.isPeriodDay(ctx, jan(5)));
		assertEquals(2, dh.isPeriodDay(ctx, jan(31)));
		assertEquals(-1, dh.isPeriodDay(ctx, DateHelper.addDays(jan(1), -1)));
	}

	@Test
	public void unreadableSettingsFallBack() {
		pref("periodStart", "not a date");
		// An unparseable start date makes every answer fall back: no period day, Shettles 256 and
		// no ovulation.
		assertEquals(-1, dh.isPeriodDay(ctx, jan(1)));
		assertEquals(256, dh.ShettlesPrediction(ctx, jan(5)));
		assertFalse(dh.isOvulationDay(ctx, jan(14)));

		pref("periodStart", "2026.01.01");
		pref("periodDays", "x");
		// An unparseable periodDays keeps the four-day period: January 4 is in and January 5 is
		// out.
		assertEquals(3, dh.isPeriodDay(ctx, jan(4)));
		assertEquals(-1, dh.isPeriodDay(ctx, jan(5)));
		// only the first digit of "3 weeks" is read
		pref("periodDays", "3 weeks");
		// Reading just the "3" of "3 weeks" shortens the period to three days, so January 4 drops
		// out.
		assertEquals(-1, dh.isPeriodDay(ctx, jan(4)));
	}

	@Test
	public void ovulationAndShettlesBitsAroundOvulation() {
		pref("periodStart", "2026.01.01");
		// cycle 28, luteal 14: ovulation on cycle day 13 (zero-based)
		assertTrue(dh.isOvulationDay(ctx, jan(14)));
		assertFalse(dh.isOvulationDay(ctx, jan(13)));
		assertTrue(dh.isOvulationDay(ctx, DateHelper.addDays(jan(14), 28)));
		// Shettles results carry the zero-based cycle day in the low bits, and 0x200 and 0x400 are
		// set on some days around ovulation. Cycle day 0 gives 256. January 8 gives 7. January 31
		// is 30 days in, which wraps at 28 to 2.
		assertEquals(256, dh.ShettlesPrediction(ctx, jan(1)));
		assertEquals(7, dh.ShettlesPrediction(ctx, jan(8)));
		assertEquals(8 | 0x200, dh.ShettlesPrediction(ctx, jan(9)));
		assertEquals(10 | 0x200 | 0x400, dh.ShettlesPrediction(ctx, jan(11)));
		assertEquals(13 | 0x400, dh.ShettlesPrediction(ctx, jan(14)));
		assertEquals(15 | 0x200, dh.ShettlesPrediction(ctx, jan(16)));
		assertEquals(20, dh.ShettlesPrediction(ctx, jan(21)));
		assertEquals(2, dh.ShettlesPrediction(ctx, jan(31)));
	}
}
