/*
 * Base for the Robolectric tests. Before each test it resets the static state of CalendarView,
 * GraphView, FlowerView and ApplicationExt, because those values outlive a single test, and opens
 * a DBAdapter on the test application. The helpers then act as a user would: calendar starts the
 * main screen, next builds the activity just started, and tapDay, dayAction, pickFromList and
 * reply drive the grid and dialogs. idle and waitFor deliver queued main-looper work.
 */
package com.zendelin.otracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up: a fresh process state for each test, and the moves a user makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected String userid;
	protected DBAdapter db;

	@Before
	public void freshProcess() {
		// Turns off the platform's tracking of unclosed resources for the test process.
		dalvik.system.CloseGuard.setEnabled(false);
		CalendarView.viewas = -1;
		CalendarView.cyclenumber = 0;
		CalendarView.themenumber = 0;
		CalendarView.has_shettles = false;
		CalendarView.noadverts = false;
		CalendarView.adverts_not_allowed = false;
		CalendarView.ipchecked = false;
		GraphView.graphtype = 0;
		GraphView.min_weight = GraphView.min_temp = 100000;
		GraphView.max_weight = GraphView.max_temp = -1000;
		FlowerView.p_info = null;
		// ApplicationExt keeps its fields static, so clearing them through a throwaway instance
		// resets what every instance sees.
		ApplicationExt app = new ApplicationExt();
		app.setSelectedDate(null);
		app.setDateSelected(false);
		app.setSelectedCalendarItemView(null);
		userid = RuntimeEnvironment.getApplication().getString(R.string.userid);
		db = new DBAdapter(RuntimeEnvironment.getApplication());
	}

	protected void pref(String key, String value) {
		// commit writes at once, so an activity started right after reads the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	protected String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
	}

	/** Starts the calendar as after the first run (wizard done, period started on the given day). */
	protected ActivityController<CalendarView> calendar(String periodStart) {
		pref("wizard", "done");
		if (periodStart != null) pref("periodStart", periodStart);
		// setup runs create, start and resume; idle then delivers the messages those steps posted.
		ActivityController<CalendarView> c = Robolectric.buildActivity(CalendarView.class).setup();
		idle();
		return c;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for background work, running the main looper meanwhile. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Background threads get up to 15 seconds. Each 50 ms pause is followed by idle, so the
		// handler messages they post are delivered.
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
			idle();
		}
	}

	protected static <T extends Activity> T next(Activity from, Class<T> kind) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started intent names the expected class. That intent then builds
		// the activity, so its extras reach it.
		if (intent == null || !intent.getComponent().getClassName().equals(kind.getName()))
			throw new AssertionError("expected " + kind.getSimpleName() + ", started " + intent);
		T started = Robolectric.buildActivity(kind, intent).setup().get();
		idle();
		return started;
	}

	/** The grid cell of a day of the shown month. */
	protected static View cell(Activity cal, int day) {
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		// getView builds a new cell from the adapter, which works even for a cell the grid has not
		// laid out.
		return grid.getAdapter().getView(position(cal, day), null, grid);
	}

	protected static int position(Activity cal, int day) {
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The first cell whose label equals the day's number is taken.
			if (((CalendarAdapter) grid.getAdapter()).days[i].equals("" + day)) return i;
		}
		throw new AssertionError("no day " + day);
	}

	/** The cell a user touches: the grid's own child view of the day. */
	protected static View shownCell(Activity cal, int day) {
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		// Child views exist only for visible cells and are indexed from the first visible
		// position.
		View v = grid.getChildAt(position(cal, day) - grid.getFirstVisiblePosition());
		if (v == null) throw new AssertionError("day " + day + " is not shown");
		return v;
	}

	protected static void tapDay(Activity cal, int day) {
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		grid.performItemClick(shownCell(cal, day), position(cal, day), 0);
	}

	/** Long-presses a day and picks an entry of the day-action list (0 = start period). */
	protected static View dayAction(Activity cal, int day, int entry) {
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		grid.getOnItemLongClickListener().onItemLongClick(grid, shownCell(cal, day), position(cal, day), 0);
		// The long press opens the action list, which is then the latest dialog.
		return pickFromList(ShadowDialog.getLatestDialog(), entry);
	}

	protected static View pickFromList(Dialog dialog, int entry) {
		ListView list = (ListView) dialog.findViewById(R.id.cal_item_listView);
		// entry + 1 skips the list's first row, so entry 0 is the second row.
		View row = list.getAdapter().getView(entry + 1, null, list);
		list.performItemClick(row, entry + 1, 0);
		idle();
		return row;
	}

	/** Types into the latest reply dialog and presses OK. */
	protected static void reply(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.body)).setText(text);
		d.findViewById(R.id.ok).performClick();
		idle();
	}

	protected static View byText(View root, String text) {
		// Depth-first: returns the first TextView, in child order, whose text equals the given
		// text exactly, or null.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = byText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Asserts that the day holds exactly one row of the type, holding this value. */
	protected void assertOnlyRow(String date, String type, String value) {
		Cursor c = db.getItemByDate(date, type, userid);
		// Checking the count first makes duplicate rows fail here instead of passing on the first
		// row's value.
		assertEquals(date + " " + type, 1, c.getCount());
		assertEquals(value, c.getString(c.getColumnIndex("itemvalue")));
	}

	/** The points of the n-th path drawn on the canvas. */
	protected static List<ShadowPath.Point> drawnPath(android.graphics.Canvas canvas, int n) {
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		return ((ShadowLegacyPath) Shadow.extract(drawn.getDrawnPath(n))).getPoints();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String thisMonth(int day) {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence +1. For example, day 7 of the fifth month gives
		// yyyy-05-07.
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
	}
}
