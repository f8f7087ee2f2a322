/*
 * Starts the app's launcher activity under Robolectric and prints what its first screen shows, and
 * it asserts nothing. The launcher is found through the package manager, set up, and the main
 * looper is idled. Then the month title, the weekday header, the grid cells seven per line, the
 * note line and the next started activity are written to standard output.
 */
package com.zendelin.otracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as the launcher does and prints what its first screen shows. Not a test of its
 * own (not named *Test): run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the app leaves cursors open; keep their warnings off the printed screen
		dalvik.system.CloseGuard.setEnabled(false);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// The first resolved activity is taken as the launcher. The list is empty and get(0)
		// throws if the manifest declares none.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling runs the work the activity posted during setup, so the views printed below hold
		// their final text.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + launcher.getSimpleName() + " ==");
		System.out.println("Month:    " + text(activity, R.id.title));
		StringBuilder week = new StringBuilder();
		// The seven weekday labels are printed right-aligned in 5-character columns.
		for (int id : new int[] { R.id.weekday_text0, R.id.weekday_text1, R.id.weekday_text2, R.id.weekday_text3,
				R.id.weekday_text4, R.id.weekday_text5, R.id.weekday_text6 })
			week.append(String.format("%5s", text(activity, id)));
		System.out.println(week);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each cell afresh, so no view is reused
			// between positions.
			View cell = grid.getAdapter().getView(i, null, grid);
			String day = ((TextView) cell.findViewById(R.id.date)).getText().toString();
			// Blank leading cells get no mark. A cell whose tag is 0 gets a space, and any
			// non-zero tag gets "*".
			String mark = day.isEmpty() ? "" : (Integer) cell.getTag() == 0 ? " " : "*";
			row.append(String.format("%5s", day + mark));
			// Every seventh cell ends a printed line. The last, partial row is printed after the
			// loop.
			if (i % 7 == 6) {
				System.out.println(row);
				row.setLength(0);
			}
		}
		if (row.length() > 0) System.out.println(row);
		System.out.println("(* period day)");
		System.out.println("Note " + text(activity, R.id.note_date) + ": " + text(activity, R.id.note_text));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// On a first start this names the activity the launcher opened, such as the wizard.
		System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
