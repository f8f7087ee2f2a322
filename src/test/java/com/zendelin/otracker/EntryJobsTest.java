/*
 * Tests the mood and symptom pickers, weight entry and its graph, and the settings screen's view
 * choice, all reached from a day tapped on the calendar. The pickers save one row per day and
 * type: saving again replaces the row and delete removes it. GraphView keeps weightposn,
 * data_weight and graphdays in static fields, and the graph tests set or read them directly.
 */
package com.zendelin.otracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Jobs 8, 9, 11 and 12: moods, symptoms, graphs and settings. */
public class EntryJobsTest extends AppTest {

	@Test
	public void moodPickedIsSavedShownAndDeleted() {
		CalendarView cal = calendar(null).get();
		tapDay(cal, 9);
		dayAction(cal, 9, 3);
		AddMoods moods = next(cal, AddMoods.class);

		// The sad mood is saved as "2" and confused as "8". The chosen face gets a background and
		// the others have none.
		moods.findViewById(R.id.moods_sad).performClick();
		shadowOf(moods).clickMenuItem(R.id.menu_save);
		assertOnlyRow(thisMonth(9), "Mood", "2");
		// getNote refreshes the panel for day 9, so the mood icon reflects the saved row.
		cal.getNote(thisMonth(9));
		assertEquals(View.VISIBLE, cal.findViewById(R.id.icon_mood).getVisibility());

		// Built with no intent, the second picker still shows and updates day 9's mood. Its
		// preselected face is read from the stored row.
		AddMoods again = Robolectric.buildActivity(AddMoods.class).setup().get();
		assertNotNull(again.findViewById(R.id.moods_sad).getBackground());
		assertNull(again.findViewById(R.id.moods_happy).getBackground());
		again.findViewById(R.id.moods_confused).performClick();
		assertNull(again.findViewById(R.id.moods_sad).getBackground());
		shadowOf(again).clickMenuItem(R.id.menu_save);
		assertOnlyRow(thisMonth(9), "Mood", "8");
		shadowOf(again).clickMenuItem(R.id.menu_delete);
		assertEquals(0, db.getItemByDate(thisMonth(9), "Mood", userid).getCount());
	}

	@Test
	public void symptomPickedIsSavedAndReplaced() {
		CalendarView cal = calendar(null).get();
		tapDay(cal, 9);
		dayAction(cal, 9, 4);
		AddSymptoms symptoms = next(cal, AddSymptoms.class);

		// Dizzy is saved as "11" and rash as "3". The second save replaces the first, and only the
		// last tapped symptom keeps its background.
		symptoms.findViewById(R.id.symptom_dizzy).performClick();
		shadowOf(symptoms).clickMenuItem(R.id.menu_save);
		assertOnlyRow(thisMonth(9), "Symptom", "11");

		AddSymptoms again = Robolectric.buildActivity(AddSymptoms.class).setup().get();
		again.findViewById(R.id.symptom_rash).performClick();
		assertNull(again.findViewById(R.id.symptom_dizzy).getBackground());
		shadowOf(again).clickMenuItem(R.id.menu_save);
		assertOnlyRow(thisMonth(9), "Symptom", "3");
	}

	@Test
	public void weightEntriesGoToTheNotesAndTheGraph() {
		CalendarView cal = calendar(null).get();
		tapDay(cal, 3);
		// Action 6 asks for a weight, and "60" is written into day 3's note as "Weight: 60 lbs
		// added at …". The blank answer for day 4 leaves the last weight, stored on the 1961-03-06
		// seed date, at "60 lbs".
		dayAction(cal, 3, 6);
		reply("60");
		tapDay(cal, 4);
		dayAction(cal, 4, 6);
		reply("");

		assertTrue(text(cal, R.id.note_text).contains("Weight: 60 lbs added at"));
		Cursor last = db.getItemByDate("1961-03-06", "Weight", userid);
		assertEquals("60 lbs", last.getString(last.getColumnIndex("itemvalue")));

		cal.findViewById(R.id.icon_graphs).performClick();
		Graphing graphing = next(cal, Graphing.class);
		GraphView graph = (GraphView) graphing.findViewById(R.id.viewgraphing);
		// weightposn counts 2 points, and the second point holds 60.
		assertEquals(2, GraphView.weightposn);
		assertEquals(60.0, GraphView.data_weight[1].weight, 0.001);
		graph.DrawGraph(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		assertEquals("Weight", text(graphing, R.id.graphingtitle));
		assertTrue(((RadioButton) graphing.findViewById(R.id.weight_rb)).isChecked());
		// Weight is the selected series, and the temperature choice is disabled.
		assertFalse(graphing.findViewById(R.id.temperature).isEnabled());

		graphing.findViewById(R.id.time_90_days).performClick();
		assertEquals(90, GraphView.graphdays);
	}

	@Test
	public void graphPlotsEachReadingAtItsDateLabel() {
		// an hour east of UTC, where a reading's day and the plotted day were numbered apart
		TimeZone zone = TimeZone.getDefault();
		// The default zone is changed for this test only and is restored in finally, so other
		// tests still run in the zone they started with.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
		try {
			CalendarView cal = calendar(null).get();
			// no rows at all, as a restore that clears first can leave it: nothing to graph
			db.deleteItemsAll();
			// deleteItemsAll removes the seed rows too. Opening graphs on an empty table must
			// leave weightposn at 0 instead of failing.
			cal.findViewById(R.id.icon_graphs).performClick();
			next(cal, Graphing.class);
			assertEquals(0, GraphView.weightposn);

			DateHelper dh = new DateHelper();
			// Weights are read from Note rows of the form "Weight: N lbs". One is dated four days
			// ago and one today.
			db.createItem(userid, "Note", "Weight: 62 lbs", dh.getDateStringFormatFromCalendar(ago(4), "yyyy-MM-dd"));
			db.createItem(userid, "Note", "Weight: 60 lbs", dh.getCurrentDate("yyyy-MM-dd"));
			GraphView.graphdays = 30;
			cal.findViewById(R.id.icon_graphs).performClick();
			GraphView graph = (GraphView) next(cal, Graphing.class).findViewById(R.id.viewgraphing);
			Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
			graph.DrawGraph(canvas);

			// 30 days get a date label every 2 days: four days ago is label 13, today label 15
			List<Float> labels = new ArrayList<Float>();
			// The path painted 0xFF3333FF is the weight line. Any other two-point vertical path is
			// taken as a date label tick, and a 30-day span ticked every 2 days gives 16 of them,
			// for day offsets 0 to 30.
			List<ShadowPath.Point> weights = null;
			ShadowLegacyCanvas drawn = Shadow.extract(canvas);
			for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) {
				List<ShadowPath.Point> path = drawnPath(canvas, i);
				if (drawn.getDrawnPathPaint(i).getColor() == 0xFF3333FF) weights = path;
				else if (path.size() == 2 && path.get(0).getX() == path.get(1).getX()) labels.add(path.get(0).getX());
			}
			assertEquals(16, labels.size());
			assertEquals(2, weights.size());
			assertEquals(13, nearest(labels, weights.get(0).getX()));
			assertEquals(15, nearest(labels, weights.get(1).getX()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Returns now minus the given days with the time of day kept. Only the date part is used by
	 * the caller.
	 */
	private static Calendar ago(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	/**
	 * Returns the index of the x closest to x. Because the comparison is strict, a tie keeps the
	 * lower index, and an empty list returns 0.
	 */
	private static int nearest(List<Float> xs, float x) {
		int best = 0;
		for (int i = 1; i < xs.size(); i++)
			if (Math.abs(xs.get(i) - x) < Math.abs(xs.get(best) - x)) best = i;
		return best;
	}

	@Test
	public void choosingTheFlowerInSettingsShowsItOnTheNextStart() {
		CalendarView cal = calendar(null).get();
		shadowOf(cal).clickMenuItem(R.id.settings);
		Prefs prefs = next(cal, Prefs.class);
		ListPreference view = (ListPreference) prefs.getPreferenceScreen().findPreference("ViewAsPreference");
		// Each list preference's summary reads "Current value is" followed by the chosen entry,
		// and it changes as soon as setValue is called.
		assertEquals("Current value is Calendar", view.getSummary().toString());
		ListPreference units = (ListPreference) prefs.getPreferenceScreen().findPreference("WeightUnitsListPref");
		assertEquals("Current value is Pounds", units.getSummary().toString());

		view.setValue("1");
		assertEquals("Current value is Flower", view.getSummary().toString());
		// viewas is static and outlives the first calendar, so it is set to -1 before the next
		// start. After that the next start shows the flower and hides the grid.
		CalendarView.viewas = -1;
		CalendarView again = calendar(null).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.viewflower).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.gridview).getVisibility());
		assertEquals("Current cycle", ((TextView) again.findViewById(R.id.title)).getText().toString());
	}
}
