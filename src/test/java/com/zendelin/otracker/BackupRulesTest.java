/*
 * Tests the CSV restore screen, the SHA-1 password digest and a backup attempt that gets no answer
 * from a server, each against the inherited db and userid. The two CSV tests go through
 * restoreCsv: it writes the file, drives the restore screen to the end and leaves the checks on db
 * to the test.
 */
package com.zendelin.otracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The CSV restore's checks, the password digest and an unreachable backup server. */
public class BackupRulesTest extends AppTest {

	/**
	 * Writes content as UTF-8 to otracker/csv/in.csv under external storage and starts
	 * BackupRestoreCSV with DoWhat set to 1. It then clicks list position 1 in the latest alert
	 * dialog, ticks the clear box when clearFirst is true, and presses proceed. The restore has
	 * run by the time the activity is returned.
	 */
	private BackupRestoreCSV restoreCsv(String content, boolean clearFirst) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "otracker/csv");
		// mkdirs comes first because FileOutputStream throws when the parent directory does not
		// exist.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "in.csv"));
		out.write(content.getBytes("UTF-8"));
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackupRestoreCSV.class).putExtra("DoWhat", 1);
		BackupRestoreCSV restore = Robolectric.buildActivity(BackupRestoreCSV.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// The checkbox is found by its visible label, so changing that wording breaks this lookup.
		if (clearFirst) ((CheckBox) byText(restore.getWindow().getDecorView(), "Clear the current data first")).performClick();
		restore.findViewById(R.id.CSVRestore_proceed).performClick();
		return restore;
	}

	@Test
	public void csvWithAnotherHeaderChangesNothingEvenWhenClearing() throws Exception {
		db.createItem(userid, "Note", "stays", "2026-02-02");
		// The header names "id" rather than "_id". The stored row is expected to survive even
		// though clearing was ticked, so a wrong header has to stop the restore before anything is
		// deleted.
		restoreCsv(",\"id\",\"userid\",\"date\",\"itemid\",\"itemvalue\"\n,\"1\",\"" + userid + "\",\"2026-02-03\",\"Note\",\"new\"\n", true);

		assertEquals(1, db.getAllItems().getCount());
		assertEquals(0, db.getItemByDate("2026-02-03", "Note", userid).getCount());
	}

	@Test
	public void csvRowsReplaceTheStoredItemAndAddNewOnes() throws Exception {
		db.createItem(userid, "Note", "old", "2026-02-02");
		db.createItem(userid, "Pill", "set", "2026-02-01");
		// Row 7 has the same date and type as the stored Note, so "old" becomes "new". Row 8 adds
		// a Mood. Clearing is off, so the Pill row, which the file does not mention, stays.
		restoreCsv(",\"_id\",\"userid\",\"date\",\"itemid\",\"itemvalue\"\n"
				+ ",\"7\",\"" + userid + "\",\"2026-02-02\",\"Note\",\"new\"\n"
				+ ",\"8\",\"" + userid + "\",\"2026-02-04\",\"Mood\",\"5\"\n", false);

		assertOnlyRow("2026-02-02", "Note", "new");
		assertEquals(1, db.getItemByDate("2026-02-04", "Mood", userid).getCount());
		assertEquals(1, db.getItemByDate("2026-02-01", "Pill", userid).getCount());
	}

	@Test
	public void passwordDigestIsLowerCaseSha1Hex() {
		// The digest of "abc" is the standard SHA-1 test vector, written as 40 lower-case hex
		// digits.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				new BackupRestore(RuntimeEnvironment.getApplication()).Sha1Hash("abc"));
	}

	@Test
	public void backupWithNoServerSaysTheServerIsBusy() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefsBackupServiceGMServer.class);
		PrefsBackupServiceGMServer screen = Robolectric.buildActivity(PrefsBackupServiceGMServer.class, intent).setup().get();
		((TextView) screen.findViewById(R.id.editTextEmail)).setText("bob@example.org");
		// The email typed in the field is expected on the user row even though the backup itself
		// fails.
		screen.findViewById(R.id.buttonBackupGMSaveBackup).performClick();

		// waitFor polls until the status view shows the busy text, because the backup answers
		// asynchronously.
		waitFor(() -> text(screen, R.id.textViewBackup).equals("Server busy, please retry in a minute."));
		Cursor user = db.getUserByUserId(userid);
		assertEquals("bob@example.org", user.getString(user.getColumnIndex("email")));
	}
}
