/*
 * Drives the backup and restore entries of the calendar's backup/restore list. The file and CSV
 * tests save the database under a typed name, empty the item table and restore from that file
 * through the file chooser. The server test runs a local backup server as a child process, then
 * checks the files it stored and the daily alarm that was set. The last tests check that the
 * server restore screen closes and that each purchase fails and leaves the paid flags off.
 */
package com.zendelin.otracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Jobs 13-17: backups to a file, to CSV and to the server, the server restore and purchases. */
public class BackupJobsTest extends AppTest {

	@Rule
	public TemporaryFolder serverDir = new TemporaryFolder();

	private CalendarView backupList() {
		CalendarView cal = calendar(null).get();
		shadowOf(cal).clickMenuItem(R.id.backuprestore);
		return cal;
	}

	/** Picks a file in the file chooser that the restore screen opened. */
	private static void choose(String name) {
		// The chooser is the latest alert dialog. Its items are matched by exact name and clicked
		// as a user tap would.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no " + name + " in the chooser");
	}

	@Test
	public void fileBackupRestoredIntoAnEmptiedDatabaseBringsTheRowsBack() {
		db.createItem(userid, "Note", "kept", "2026-05-05");
		CalendarView cal = backupList();
		// Entry 1 of the backup/restore list opens the file backup screen.
		pickFromList(ShadowDialog.getLatestDialog(), 1);
		BackupRestoreToSD backup = next(cal, BackupRestoreToSD.class);
		// The typed name becomes the file name: mine.otsd in the otracker/sd folder.
		reply("mine");

		File out = new File(Environment.getExternalStorageDirectory(), "otracker/sd/mine.otsd");
		assertTrue(out.exists());
		assertEquals("Backup saved as [" + out + "]", text(backup, R.id.textViewSDBackup));
		db.deleteItemsAll();

		shadowOf(cal).clickMenuItem(R.id.backuprestore);
		pickFromList(ShadowDialog.getLatestDialog(), 4);
		BackupRestoreToSD restore = next(cal, BackupRestoreToSD.class);
		// The proceed button is hidden before any file is chosen.
		assertEquals(View.GONE, restore.findViewById(R.id.SDRestore_proceed).getVisibility());
		choose("mine.otsd");
		assertEquals(out.toString(), text(restore, R.id.SDRestorefilename));
		restore.findViewById(R.id.SDRestore_proceed).performClick();

		assertTrue(restore.isFinishing());
		assertEquals(1, db.getItemByDate("2026-05-05", "Note", userid).getCount());
		assertEquals(1, db.getItemByDate("1961-03-06", "Paid", userid).getCount());
	}

	@Test
	public void csvExportRestoredIntoAnEmptiedDatabaseBringsTheRowsBack() throws Exception {
		db.createItem(userid, "Mood", "4", "2026-05-06");
		// The note holds a comma, double quotes and a newline, which the CSV quoting must carry
		// through a round trip.
		String note = "cramps, \"bad\"\nWeight: 60 lbs";
		db.createItem(userid, "Note", note, "2026-05-07");
		CalendarView cal = backupList();
		pickFromList(ShadowDialog.getLatestDialog(), 2);
		BackupRestoreCSV export = next(cal, BackupRestoreCSV.class);
		reply("all");

		File out = new File(Environment.getExternalStorageDirectory(), "otracker/csv/all.csv");
		assertEquals("Backup saved as [" + out + "]", text(export, R.id.textViewBackup));
		String csv = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// The header starts with an empty field, followed by each quoted column name.
		assertTrue(csv, csv.startsWith(",\"_id\",\"userid\",\"date\",\"itemid\",\"itemvalue\"\n"));
		assertTrue(csv, csv.contains(",\"" + userid + "\",\"2026-05-06\",\"Mood\",\"4\""));
		db.deleteItemsAll();

		shadowOf(cal).clickMenuItem(R.id.backuprestore);
		pickFromList(ShadowDialog.getLatestDialog(), 5);
		BackupRestoreCSV restore = next(cal, BackupRestoreCSV.class);
		choose("all.csv");
		restore.findViewById(R.id.CSVRestore_proceed).performClick();

		assertTrue(restore.isFinishing());
		assertEquals(1, db.getItemByDate("2026-05-06", "Mood", userid).getCount());
		// assertOnlyRow also checks that the restore added no second copy of the note.
		assertOnlyRow("2026-05-07", "Note", note);
	}

	private Process startServer() throws Exception {
		String url = RuntimeEnvironment.getApplication().getString(R.string.backup_server_url);
		// Takes the port from the URL's end. For example, a URL ending in :8080/ gives 8080.
		String port = url.replaceAll(".*:(\\d+)/$", "$1");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/backupserver/BackupServer.java", port, serverDir.getRoot().getPath());
		pb.redirectErrorStream(true);
		// The server runs as its own Java process, launched from a source file with the port and
		// the storage folder as arguments.
		Process server = pb.start();
		// the server prints one line once it listens
		server.getInputStream().read();
		return server;
	}

	private PrefsBackupServiceGMServer backupScreen(String email, String password, int hour) {
		CalendarView cal = backupList();
		pickFromList(ShadowDialog.getLatestDialog(), 0);
		PrefsBackupServiceGMServer screen = next(cal, PrefsBackupServiceGMServer.class);
		((TextView) screen.findViewById(R.id.editTextEmail)).setText(email);
		((TextView) screen.findViewById(R.id.editTextPassword)).setText(password);
		TimePicker time = (TimePicker) screen.findViewById(R.id.backupTimePicker);
		// The backup time is set to the given hour and minute 5; the alarm is later checked
		// against it.
		time.setCurrentHour(hour);
		time.setCurrentMinute(5);
		return screen;
	}

	@Test
	public void serverBackupStoresDigestEmailAndDataAndTheAlarmUploadsAgain() throws Exception {
		Process server = startServer();
		try {
			PrefsBackupServiceGMServer screen = backupScreen("ann@example.org", "secret", 21);
			screen.findViewById(R.id.buttonBackupGMSaveBackup).performClick();

			File account = new File(serverDir.getRoot(), "ann@example.org");
			// The three uploads run on background threads, so the test polls until the server has
			// written each file.
			waitFor(() -> new File(account, "data.db").exists() && new File(account, "pwdigest").exists()
					&& new File(account, "email").exists());
			waitFor(() -> text(screen, R.id.textViewBackup).contains("saved on the secure server"));
			String digest = new String(Files.readAllBytes(new File(account, "pwdigest").toPath()), "UTF-8");
			// The server holds the SHA-1 hex of the password, not the password itself.
			assertEquals(new BackupRestore(screen).Sha1Hash("secret"), digest);
			// the stored digest is not shown when the screen opens again
			PrefsBackupServiceGMServer reopened = Robolectric.buildActivity(PrefsBackupServiceGMServer.class).setup().get();
			assertFalse(text(reopened, R.id.textViewBackup).contains(digest));
			assertEquals("ann@example.org", new String(Files.readAllBytes(new File(account, "email").toPath()), "UTF-8"));
			// The uploaded data matches the database file at getDBPath byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(ApplicationExt.getDBPath()).toPath()),
					Files.readAllBytes(new File(account, "data.db").toPath()));

			AlarmManager am = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
			// With the time set to 21:05, the next alarm triggers at 21:05 and repeats daily.
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(5, at.get(Calendar.MINUTE));
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

			// Deleting the copy and then firing the alarm's pending intent shows that the
			// broadcast alone uploads the data again.
			new File(account, "data.db").delete();
			alarm.operation.send();
			idle();
			waitFor(() -> new File(account, "data.db").exists());
		} finally {
			// Stops the server even when an assertion fails.
			server.destroy();
		}
	}

	@Test
	public void serverRestoreScreenClosesOnProceed() {
		CalendarView cal = backupList();
		pickFromList(ShadowDialog.getLatestDialog(), 3);
		RestoreFromGMServer restore = next(cal, RestoreFromGMServer.class);

		// Only closing is checked: proceed finishes the activity.
		restore.findViewById(R.id.GMSFREERestore_proceed).performClick();
		assertTrue(restore.isFinishing());
	}

	@Test
	public void purchasesStayUnpaid() {
		CalendarView cal = calendar(null).get();
		assertFalse(CalendarView.has_shettles);
		// No day cell shows the icon while the purchase is not owned.
		for (int day = 1; day <= 28; day++)
			assertEquals(View.GONE, cell(cal, day).findViewById(R.id.shettles_icon).getVisibility());

		// Entry 7 of the day-action list opens the shop screen.
		dayAction(cal, 10, 7);
		InAppBilling shop = next(cal, InAppBilling.class);
		// Every purchase button ends in the same inventory failure toast. Resetting first makes
		// each check see only its own toast.
		for (int id : new int[] { R.id.purchase_no_ads, R.id.purchase_shettles, R.id.donate }) {
			ShadowToast.reset();
			shop.findViewById(id).performClick();
			idle();
			assertEquals("Query inventory failure. (IAB)", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(CalendarView.has_shettles);
		assertFalse(CalendarView.noadverts);
		assertFalse(CalendarView.developerdonation);
	}
}
