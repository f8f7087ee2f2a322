/*
 * Tests DBAdapter's rules for adding, finding and deleting day items, CalendarAdapter's day array
 * and row count under each first-day-of-week setting, and how stored holiday names map to
 * CalendarAdapter's holiday bits.
 */
package com.zendelin.otracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** DBAdapter rows, the month grid and the holiday bits. */
public class StoreRulesTest extends AppTest {

	@Test
	public void unknownTypeOrBlankValueIsRefused() {
		// createItem returns -1 for an unknown type, for a known type in the wrong case, and for a
		// value of only spaces. getItemByDate returns null rather than an empty cursor for an
		// unknown type, and a valid row yields a positive id.
		assertEquals(-1, db.createItem(userid, "Nope", "x", "2026-01-01"));
		assertEquals(-1, db.createItem(userid, "note", "x", "2026-01-01"));
		assertEquals(-1, db.createItem(userid, "Note", "  ", "2026-01-01"));
		assertNull(db.getItemByDate("2026-01-01", "Nope", userid));
		assertTrue(db.createItem(userid, "Note", "x", "2026-01-01") > 0);
	}

	@Test
	public void lookUpIsPerDateTypeAndUser() {
		// The rows differ by date, user and type, so the lookup and delete are shown to match on
		// all three together.
		db.createItem(userid, "Note", "mine", "2026-01-01");
		db.createItem(userid, "Note", "next day", "2026-01-02");
		db.createItem("other", "Note", "theirs", "2026-01-01");
		db.createItem(userid, "Mood", "3", "2026-01-01");

		assertOnlyRow("2026-01-01", "Note", "mine");
		db.deleteItem("2026-01-01", "Note", userid);
		assertEquals(0, db.getItemByDate("2026-01-01", "Note", userid).getCount());
		assertEquals(1, db.getItemByDate("2026-01-01", "Note", "other").getCount());
		assertEquals(1, db.getItemByDate("2026-01-01", "Mood", userid).getCount());

		// a row whose id has passed 10000 goes too
		android.content.ContentValues row = new android.content.ContentValues();
		// The row goes straight in through db.db with _id 20000, bypassing createItem.
		// deleteItemsAll must remove it as well, returning true when it deleted rows and false
		// once the table is empty.
		row.put("_id", 20000);
		row.put("userid", userid);
		row.put("date", "2026-01-03");
		row.put("itemid", "Note");
		row.put("itemvalue", "late");
		db.db.insert("OTrackerDaily", null, row);
		assertTrue(db.deleteItemsAll());
		assertEquals(0, db.getAllItems().getCount());
		assertFalse(db.deleteItemsAll());
	}

	/**
	 * Sets the first-day preference before building the adapter, for the given month of 2026
	 * anchored on its 15th.
	 */
	private CalendarAdapter grid(int month, String firstDay) {
		pref("FirstDayOfWeekListPref", firstDay);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, month, 15);
		return new CalendarAdapter(RuntimeEnvironment.getApplication(), c);
	}

	private String[] days(int month, String firstDay) {
		return grid(month, firstDay).days;
	}

	@Test
	public void monthGridFollowsTheFirstDayOfTheWeek() {
		// March 2026 starts on a Sunday, April 2026 on a Wednesday
		String[] mondayFirst = days(Calendar.MARCH, "1");
		// March 1 2026 is a Sunday. Weeks starting on Monday therefore need six leading blanks,
		// and 6 + 31 = 37 cells. Weeks starting on Sunday need none, so 31 cells.
		assertEquals(37, mondayFirst.length);
		assertEquals("", mondayFirst[5]);
		assertEquals("1", mondayFirst[6]);
		assertEquals("31", mondayFirst[36]);
		String[] sundayFirst = days(Calendar.MARCH, "0");
		assertEquals(31, sundayFirst.length);
		assertEquals("1", sundayFirst[0]);
		assertArrayEquals(new String[] { "", "", "1" }, java.util.Arrays.copyOf(days(Calendar.APRIL, "1"), 3));
		// April 1 is a Wednesday: two blanks with Monday first and three with Sunday first.
		// refreshDays returns the row count, and August's 37 cells need 6 rows of 7.
		assertArrayEquals(new String[] { "", "", "", "1" }, java.util.Arrays.copyOf(days(Calendar.APRIL, "0"), 4));
		// the rows count the leading blanks: August 2026 starts on a Saturday, 6 + 31 cells
		assertEquals(6, grid(Calendar.AUGUST, "0").refreshDays());
	}

	@Test
	public void holidayNamesMapToBitsAndUnknownNamesToBeach() {
		db.createItem(userid, "Holiday", "camping", "2026-01-01");
		db.createItem(userid, "Holiday", "Working", "2026-01-02");
		db.createItem(userid, "Holiday", "set", "2026-01-03");
		CalendarAdapter grid = new CalendarAdapter(RuntimeEnvironment.getApplication(), Calendar.getInstance());

		// "camping" and "Working" map to their own bits, the name "set" falls back to the beach
		// bit, and a date with no Holiday row gives 0.
		assertEquals(CalendarAdapter.HOLIDAY_CAMPING, grid.foundHoliday("2026-01-01", userid));
		assertEquals(CalendarAdapter.HOLIDAY_WORKING, grid.foundHoliday("2026-01-02", userid));
		assertEquals(CalendarAdapter.HOLIDAY_BEACH, grid.foundHoliday("2026-01-03", userid));
		assertEquals(0, grid.foundHoliday("2026-01-04", userid));
	}
}
