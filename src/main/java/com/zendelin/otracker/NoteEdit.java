/*
 * Edits the single note row of one day. onCreate takes the day from ApplicationExt, or today if
 * none is set, then loads any existing note and remembers its row id. OK runs saveState, which
 * deletes, updates or creates that row; Cancel leaves the database untouched.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the note of ApplicationExt's selected date, or of today when none is selected. OK saves
 * and closes; an emptied note deletes the row. Cancel closes without saving.
 */
public class NoteEdit extends Activity {

	private DBAdapter dbadapter;
	private EditText mBodyText;
	private String mSelectedDate;
	private String userid;
	/**
	 * -1 marks that the day has no note row yet.
	 */
	private long mRowId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);

		userid = getResources().getString(R.string.userid);
		dbadapter = new DBAdapter(this);
		mSelectedDate = ((ApplicationExt) getApplication()).getSelectedDate();
		if (mSelectedDate == null) mSelectedDate = new DateHelper().getCurrentDate("yyyy-MM-dd");
		setTitle(new DateHelper().ConvertDBDateToLocaleDate(this, mSelectedDate));

		mBodyText = (EditText) findViewById(R.id.body);
		Cursor note = dbadapter.getItemByDate(mSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], userid);
		if (note != null) {
			if (note.getCount() > 0) {
				mRowId = note.getLong(note.getColumnIndexOrThrow(DBAdapter.KEY_ROWID));
				mBodyText.setText(note.getString(note.getColumnIndexOrThrow(DBAdapter.KEY_ITEMVALUE)));
			}
			note.close();
		}

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveState();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void saveState() {
		String body = mBodyText.getText().toString();
		// Whitespace-only text counts as empty: an existing row is deleted and no new row is
		// created.
		if (body.trim().equals("")) {
			if (mRowId != -1) dbadapter.deleteItem(mRowId);
		} else if (mRowId != -1) {
			dbadapter.updateItem(mRowId, userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], body, mSelectedDate);
		} else {
			// Keeping the new id makes a later save in this activity update the row instead of
			// adding a second one.
			mRowId = dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], body, mSelectedDate);
		}
	}
}
