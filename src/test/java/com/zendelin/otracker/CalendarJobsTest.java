/*
 * Drives CalendarView and the screens it opens: the first-start wizard and seed rows, month cell
 * marks and swipes, day taps, the holiday dialog, the legend dialog, note editing, the flower
 * view, help links and the advert frame. The helpers calendar, cell, tapDay, dayAction, reply,
 * next and idle are inherited. swipe and touch, defined here, send a bare down/up pair of
 * MotionEvents. CalendarView keeps cyclenumber, ipchecked, noadverts, adverts_not_allowed and
 * viewas in static fields, so their values carry from one activity built in a test to the next.
 */
package com.zendelin.otracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPath;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Jobs 1-7, 10, 18 and 19: the calendar screen and what it opens. */
public class CalendarJobsTest extends AppTest {

	@Test
	public void firstStartOpensWizardAndWritesSeedRows() {
		// With no period start set, the calendar starts Wizard and seeds one row per type, dated
		// 1961-03-06. The Initialdate row holds today in MM-dd-yyyy form. The week header starts
		// on Monday.
		CalendarView cal = Robolectric.buildActivity(CalendarView.class).setup().get();

		assertEquals(Wizard.class.getName(), shadowOf(cal).getNextStartedActivity().getComponent().getClassName());
		for (int i = 0; i < 10; i++) {
			// Only the first ten ITEM_TYPE entries are checked, and each type name serves as its
			// assertion's message.
			Cursor c = db.getItemByDate("1961-03-06", DBAdapter.ITEM_TYPE[i], userid);
			assertEquals(DBAdapter.ITEM_TYPE[i], 1, c.getCount());
		}
		Cursor first = db.getItemByDate("1961-03-06", "Initialdate", userid);
		assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(new Date()), first.getString(first.getColumnIndex("itemvalue")));
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(new Date()), text(cal, R.id.title));
		assertEquals("Mon", text(cal, R.id.weekday_text0));
		assertNotNull(cell(cal, 28));
	}

	// The wizard re-lays itself out on every pass on screens narrower than 480dp, so the
	// looper never idles there: it is shown on a tablet-sized screen.
	@Test
	@Config(qualifiers = "w600dp-h1000dp-xhdpi")
	public void wizardStoresThePeriodStart() {
		Wizard wizard = Robolectric.buildActivity(Wizard.class).setup().get();
		// the help panel spans the window, in pixels
		assertEquals(wizard.findViewById(R.id.wizard_bg).getWidth(), wizard.findViewById(R.id.wizard_help1).getLayoutParams().width);
		((DatePicker) wizard.findViewById(R.id.dpResult)).updateDate(2026, 10, 3);
		// DatePicker months are zero-based, so month 10 is stored as November: "2026.11.03".
		byText(wizard.getWindow().getDecorView(), "Proceed").performClick();

		assertEquals("2026.11.03", pref("periodStart"));
		assertEquals("done", pref("wizard"));
		assertTrue(wizard.isFinishing());
		// With wizard set to "done", a fresh calendar starts no other activity.
		CalendarView cal = Robolectric.buildActivity(CalendarView.class).setup().get();
		assertNull(shadowOf(cal).getNextStartedActivity());
	}

	@Test
	public void monthShowsPeriodFertileOvulationAndMarksAndSwipes() {
		db.createItem(userid, "Intimate", "set", thisMonth(20));
		db.createItem(userid, "Pill", "set", thisMonth(20));
		db.createItem(userid, "Note", "hello", thisMonth(20));
		// The period start is the 1st of this month, turned into the yyyy.MM.dd form that the
		// periodStart preference uses.
		ActivityController<CalendarView> c = calendar(thisMonth(1).replace('-', '.'));
		CalendarView cal = c.get();

		View first = cell(cal, 1);
		// Bit 2 of a cell's tag marks a period day. Day 1 has it and day 5, past the period, does
		// not.
		assertEquals(2, (Integer) first.getTag() & 2);
		// Cycle-day numbers shown on cells count from 1, so the 2nd of the month shows "2".
		assertEquals("2", ((TextView) cell(cal, 2).findViewById(R.id.cycledaynum_text)).getText().toString());
		assertEquals(0, (Integer) cell(cal, 5).getTag() & 2);
		// cycle 28, luteal 14: ovulation on cycle day 14, fertile days just before it
		assertEquals(View.VISIBLE, cell(cal, 14).findViewById(R.id.ovulation_icon).getVisibility());
		// Day 10 lies in the fertile run before ovulation on day 14. Day 20 lies after it and has
		// no fertile icon.
		assertEquals(View.VISIBLE, cell(cal, 10).findViewById(R.id.fertile_icon).getVisibility());
		assertEquals(View.GONE, cell(cal, 20).findViewById(R.id.fertile_icon).getVisibility());
		// Intimate, Pill and Note rows on day 20 each turn on their own icon. Day 21 has no rows
		// and shows none.
		View marked = cell(cal, 20);
		assertEquals(View.VISIBLE, marked.findViewById(R.id.intimate_icon).getVisibility());
		assertEquals(View.VISIBLE, marked.findViewById(R.id.pill_icon).getVisibility());
		assertEquals(View.VISIBLE, marked.findViewById(R.id.note_corner_right_icon).getVisibility());
		assertEquals(View.GONE, cell(cal, 21).findViewById(R.id.intimate_icon).getVisibility());

		String shown = text(cal, R.id.title);
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		// A right-to-left drag moves the title to the next month, and a left-to-right drag brings
		// back the month first shown.
		swipe(grid, grid.getWidth() - 5, 5);
		String nextMonth = text(cal, R.id.title);
		assertNotEquals(shown, nextMonth);
		swipe(grid, 5, grid.getWidth() - 5);
		assertEquals(shown, text(cal, R.id.title));

		// from the 31st a swipe goes one month on or back, not past it
		c.newIntent(new Intent().putExtra("date", "2026-01-31"));
		swipe(grid, grid.getWidth() - 5, 5);
		assertEquals("February 2026", text(cal, R.id.title));
		// From March 31 a backward swipe must land on February, not skip to January.
		c.newIntent(new Intent().putExtra("date", "2026-03-31"));
		swipe(grid, 5, grid.getWidth() - 5);
		assertEquals("February 2026", text(cal, R.id.title));

		// in a 35-day cycle, day 34 shows its number and no fertile mark
		Calendar start = Calendar.getInstance();
		// start is 33 days before the 1st, so the 1st is cycle day 34. With the cycle set to 35
		// the cycle has not wrapped, and 34 is shown rather than a restarted count.
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.add(Calendar.DAY_OF_MONTH, -33);
		pref("cycle", "35");
		CalendarView longer = calendar(new SimpleDateFormat("yyyy.MM.dd").format(start.getTime())).get();
		assertEquals("34", ((TextView) cell(longer, 1).findViewById(R.id.cycledaynum_text)).getText().toString());
		assertEquals(View.GONE, cell(longer, 1).findViewById(R.id.fertile_icon).getVisibility());
	}

	/**
	 * Sends only ACTION_DOWN at fromX and ACTION_UP at toX 100 ms later, both at y 50, with no
	 * move events in between. The grid has to recognise a swipe from that pair alone.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void tappingADayShowsItsNoteMoodAndSymptom() {
		db.createItem(userid, "Note", "cramps today", thisMonth(10));
		db.createItem(userid, "Mood", "2", thisMonth(10));
		CalendarView cal = calendar(null).get();

		// Tapping day 10 records it as the app's selected date and view. Its note fills the panel,
		// the mood icon shows, the symptom icon stays hidden, and the note-add icon is hidden
		// because a note exists.
		tapDay(cal, 10);

		ApplicationExt app = (ApplicationExt) cal.getApplication();
		assertEquals(thisMonth(10), app.getSelectedDate());
		assertNotNull(app.getSelectedCalendarItemView());
		assertEquals("cramps today", text(cal, R.id.note_text));
		assertEquals(View.VISIBLE, cal.findViewById(R.id.icon_mood).getVisibility());
		assertEquals(View.GONE, cal.findViewById(R.id.icon_symptom).getVisibility());
		assertEquals(View.GONE, cal.findViewById(R.id.icon_note_add).getVisibility());
	}

	@Test
	public void holidayOfThreeDaysWritesThreeFamilyRowsAndColoursThreeCells() {
		CalendarView cal = calendar(null).get();

		// Action 1 on day 10, answered with "3", writes a Holiday "Family" row on days 10, 11 and
		// 12 and returns the row whose text is checked below.
		View row = dayAction(cal, 10, 1);
		reply("3");

		for (int day = 10; day <= 12; day++) {
			assertOnlyRow(thisMonth(day), "Holiday", "Family");
			// The mask 0xFF1 keeps bit 0 and bits 4 to 11. The holiday bits must therefore match
			// exactly, while the period bit (2) and bits 1 to 3 are ignored.
			assertEquals(CalendarAdapter.HOLIDAY_FAMILY | 1, (Integer) cell(cal, day).getTag() & 0xFF1);
		}
		assertEquals(0, (Integer) cell(cal, 13).getTag() & 1);
		assertTrue(((TextView) row.findViewById(R.id.txt)).getText().toString().startsWith("Holiday set for"));
	}

	@Test
	public void legendDialogTogglesAndPurchaseLink() {
		CalendarView cal = calendar(null).get();

		cal.findViewById(R.id.periodinfoview).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.findViewById(R.id.messageDialog);
		// getSpans(0, 0) finds the span at the start of the text. It indents only the first line:
		// a positive margin for the first line and 0 for the rest.
		OTLeadingMarginSpan2[] indent = ((Spanned) message.getText()).getSpans(0, 0, OTLeadingMarginSpan2.class);
		assertTrue(indent[0].getLeadingMargin(true) > 0);
		assertEquals(0, indent[0].getLeadingMargin(false));
		assertEquals("Period", ((TextView) dialog.findViewById(R.id.textAlertTitle)).getText().toString());
		assertEquals("More info..", ((TextView) dialog.findViewById(R.id.linkMoreInfoDialog)).getText().toString());
		dialog.findViewById(R.id.btnDialogOk).performClick();
		assertFalse(dialog.isShowing());

		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Each long press toggles today's row. The first adds an Intimate row and the second
		// removes it, and the pill view adds a Pill row the same way.
		cal.findViewById(R.id.intimateinfoview).performLongClick();
		assertEquals(1, db.getItemByDate(day, "Intimate", userid).getCount());
		cal.findViewById(R.id.intimateinfoview).performLongClick();
		assertEquals(0, db.getItemByDate(day, "Intimate", userid).getCount());
		cal.findViewById(R.id.pillinfoview).performLongClick();
		assertEquals(1, db.getItemByDate(day, "Pill", userid).getCount());

		// A long press on the probability view starts InAppBilling, which next asserts.
		cal.findViewById(R.id.sexprobinfoview).performLongClick();
		next(cal, InAppBilling.class);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void noteTypedInNoteEditShowsOnThePanel() {
		ActivityController<CalendarView> c = calendar(null);
		CalendarView cal = c.get();
		// The mood icon's height is recorded before any tap so it can be compared after the pause
		// and resume.
		int icon = cal.findViewById(R.id.icon_mood).getLayoutParams().height;
		tapDay(cal, 7);

		cal.findViewById(R.id.icon_note_add).performClick();
		NoteEdit edit = next(cal, NoteEdit.class);
		((TextView) edit.findViewById(R.id.body)).setText("first note");
		edit.findViewById(R.id.ok).performClick();
		assertTrue(edit.isFinishing());
		// Pausing and resuming makes the calendar read the note again. idle runs the work it posts
		// before the panel is read.
		c.pause().resume();
		idle();

		assertEquals("first note", text(cal, R.id.note_text));
		// the icons grew once, on the first layout, and not again on resume
		assertEquals(icon, cal.findViewById(R.id.icon_mood).getLayoutParams().height);
		Cursor note = db.getItemByDate(thisMonth(7), "Note", userid);
		assertEquals(1, note.getCount());
	}

	@Test
	public void flowerShowsTheCycleAndSelectsAPetal() {
		CalendarView cal = calendar(thisMonth(1).replace('-', '.')).get();

		// The display-type icon swaps the grid for the flower and changes the title to "Current
		// cycle". idle lets that switch finish.
		cal.findViewById(R.id.icon_displaytype).performClick();
		idle();
		FlowerView flower = (FlowerView) cal.findViewById(R.id.viewflower);
		assertEquals(View.VISIBLE, flower.getVisibility());
		assertEquals("Current cycle", text(cal, R.id.title));
		// An explicit 600 by 600 layout and one draw give the flower a size before ctx, cty,
		// flowerradius and p_info are read.
		flower.layout(0, 0, 600, 600);
		flower.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));

		FlowerView.petal petal = FlowerView.p_info[3];
		// The touch aims at the middle angle of petal 3, half a radius from the centre. The sine
		// term is subtracted because screen y grows downward while the angles run
		// counter-clockwise.
		double a = (petal.startangle + petal.endangle) / 2, r = flower.flowerradius / 2;
		touch(flower, (float) (flower.ctx + Math.cos(a) * r), (float) (flower.cty - Math.sin(a) * r));
		assertEquals(petal.date, ((ApplicationExt) cal.getApplication()).getSelectedDate());
		assertTrue(petal.highlighted);

		// A tap in the top-right corner steps to the next cycle, so cyclenumber goes from 0 to 1.
		touch(flower, 595, 5);
		assertEquals("Next cycle", text(cal, R.id.title));
		assertEquals(1, CalendarView.cyclenumber);

		// a swipe to the right in the upper half moves one cycle on, not one more for its click
		long t = SystemClock.uptimeMillis();
		// The down, move and up events form one drag. cyclenumber must rise from 1 to 2 only, so
		// the drag's release must not also count as a tap.
		flower.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		flower.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 595, 5, 0));
		flower.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 595, 5, 0));
		idle();
		assertEquals(2, CalendarView.cyclenumber);

		// on a wide view the two arrows stay outside the flower, around its centre
		Canvas wide = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		flower.layout(0, 0, 600, 400);
		flower.draw(wide);
		// Every point of the first two paths drawn on the wide canvas must lie farther from the
		// centre than flowerradius.
		for (int arrow = 0; arrow < 2; arrow++)
			for (ShadowPath.Point p : drawnPath(wide, arrow))
				assertTrue(p.toString(), Math.hypot(p.getX() - flower.ctx, p.getY() - flower.cty) > flower.flowerradius);
	}

	/**
	 * Sends ACTION_DOWN and ACTION_UP at the same point 50 ms apart. It then idles so that work
	 * posted by the view has run before the caller asserts.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void helpOpensTheHelpPageWithThemeAndLocale() {
		CalendarView cal = calendar(null).get();

		// The help icon starts an ACTION_VIEW whose URL carries the theme "blue" and ends with the
		// locale en_US. The help menu item opens helpindex.php with the same theme.
		cal.findViewById(R.id.icon_help).performClick();
		Intent browse = shadowOf(cal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		String url = browse.getData().toString();
		assertTrue(url, url.contains("index.php?t=blue&w="));
		assertTrue(url, url.endsWith("&l=en_US"));

		shadowOf(cal).clickMenuItem(R.id.help);
		assertTrue(shadowOf(cal).getNextStartedActivity().getData().toString().contains("helpindex.php?t=blue"));
	}

	@Test
	public void advertFrameLoadsAfterTheAddressCheckUnlessAdFree() throws Exception {
		ActivityController<CalendarView> c = calendar(null);
		// The advert frame loads only once the address check has set ipchecked. Pausing and
		// resuming after that puts data naming show_app_ad.js into the WebView.
		waitFor(() -> CalendarView.ipchecked);
		c.pause().resume();
		WebView adverts = (WebView) c.get().findViewById(R.id.adverts);
		assertTrue(shadowOf(adverts).getLastLoadData().data.contains("show_app_ad.js"));

		// the inventory answer sets noadverts: adverts_not_allowed makes the app ad-free
		CalendarView.adverts_not_allowed = true;
		// With both flags set before the start, a new calendar never loads data into the adverts
		// WebView.
		CalendarView.noadverts = true;
		CalendarView adFree = calendar(null).get();
		assertNull(shadowOf((WebView) adFree.findViewById(R.id.adverts)).getLastLoadData());
	}
}
