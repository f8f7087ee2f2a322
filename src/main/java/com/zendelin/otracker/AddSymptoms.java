/*
 * Lets the user record one symptom for the date held by ApplicationExt by picking from a table of
 * twelve image buttons, storing it under the SYMPTOM item type. onCreate chooses a layout from the
 * theme preference, shows the date, creates the DBAdapter and highlights the symptom already
 * stored, then gives each image a toggle listener. An image counts as selected only by having the
 * moods_image_selected background, and oldview tracks the last one so that a new pick clears it.
 * Save replaces the stored symptom with the index of the first highlighted image, while Delete
 * removes it.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddSymptoms extends Activity {
	public static int numTitle = 1;
	/**
	 * Overwritten by every onCreate with today's date in the d/M/y pattern, so it holds the value
	 * from the most recent instance.
	 */
	public static String curDate = "";
	public static String curText = "";
	/**
	 * Application context, passed to DateHelper only to format the date for display.
	 */
	private Context mContext;
	/**
	 * Last highlighted image, set by clicks and by populateSymptoms. It is not cleared on
	 * deselect, so a later pick may clear an image that is already plain, which does nothing
	 * visible.
	 */
	private View oldview = null;

	/**
	 * Created in getSymptoms. The Save and Delete menu actions and populateSymptoms all need it,
	 * so it must be created before any of them run.
	 */
	private DBAdapter dbadapter;
	/**
	 * Opened and closed inside populateSymptoms.
	 */
	private Cursor symptom;
	/**
	 * Updated only when createItem returns an id above -1.
	 */
	private Long mRowId;
	private SharedPreferences sp;

	private String sTheme;
	private TextView mDateText;
	/**
	 * Date key from ApplicationExt, used unchanged for the read, the delete and the insert.
	 */
	private String mSelectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		DateHelper dh = new DateHelper();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The key themeListPref defaults to blue when unset. The brown theme loads the autumn
		// layout.
		sTheme = sp.getString("themeListPref", "blue");

		if (sTheme.equals("pink")) {
			setContentView(R.layout.add_symptoms_pink);
		} else if (sTheme.equals("green")) {
			setContentView(R.layout.add_symptoms_green);
		} else if (sTheme.equals("blue")) {
			setContentView(R.layout.add_symptoms_blue);
		} else if (sTheme.equals("brown")) {
			setContentView(R.layout.add_symptoms_autumn);
		}

		// Must follow setContentView, because the lookup searches the current content view.
		mDateText = (TextView) findViewById(R.id.add_symptoms_date);

		long msTime = System.currentTimeMillis();
        Date curDateTime = new Date(msTime);
        // Day and month are written without zero padding, and a single y writes the full year.
        SimpleDateFormat formatter = new SimpleDateFormat("d'/'M'/'y");
		curDate = formatter.format(curDateTime);

		// May be null, in which case populateSymptoms loads nothing and leaves every image plain.
		mSelectedDate = ((ApplicationExt) this.getApplication()).getSelectedDate();

		mDateText.setText(dh.ConvertDBDateToLocaleDate(mContext, mSelectedDate));
		// Runs before the listeners are attached and before any menu can open, so dbadapter exists
		// for them.
		getSymptoms();
		setBackGround();
		// -------------------------------------------------------------
		// Back Button
		// -------------------------------------------------------------
		findViewById(R.id.add_symptoms_back).setOnClickListener(new View.OnClickListener() {
			// Closes without saving, discarding any highlight changes.
			public void onClick(View v) {
				finish();
			}
		});

		// -------------------------------------------------------------
		// Normal Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_normal).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No background means not selected, so clear the earlier highlight, highlight this
				// image and remember it. A second click on the same image clears it, so the user
				// can leave no symptom chosen.
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

		// -------------------------------------------------------------
		// Headache Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_headache).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as the normal image. The stored index depends on the image's
				// position in the table, not on this listener.
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

		// -------------------------------------------------------------
		// Cramp Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_cramps).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

		// -------------------------------------------------------------
		// Breast Sensitivity Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_breastsensitivity)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Same single-selection toggle, indented differently but with identical
						// logic.
						if( v.getBackground() == null ) {
			                if( oldview != null ) {
			                	oldview.setBackgroundResource(0);
		                    }
			                v.setBackgroundResource(R.drawable.moods_image_selected );
			                oldview = v;
						} else {
							v.setBackgroundResource(0);
						}
					}
				});
		// -------------------------------------------------------------
		// Constipation Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_constipation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});
		// -------------------------------------------------------------
		// Acne Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_acne).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

		// -------------------------------------------------------------
		// Rash Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_rash).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If this image was the one restored by populateSymptoms, oldview already points
				// here, so a click clears it.
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});
		// -------------------------------------------------------------
		// Nausia Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_nausia).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

		// -------------------------------------------------------------
		// Tummy Rash Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_tummyrash).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

		// -------------------------------------------------------------
		// Sweety Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_sweaty).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});
		// -------------------------------------------------------------
		// Fever Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_fever).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deselecting here leaves oldview on this image, and the next pick elsewhere
				// clears it again without visible effect.
				if( v.getBackground() == null ) {
	                if( oldview != null ) {
	                	oldview.setBackgroundResource(0);
                    }
	                v.setBackgroundResource(R.drawable.moods_image_selected );
	                oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

		// -------------------------------------------------------------
		// Dizzy Button
		// -------------------------------------------------------------
		findViewById(R.id.symptom_dizzy).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getBackground() == null ) {
			        if( oldview != null ) {
			        	oldview.setBackgroundResource(0);
                    }
			        v.setBackgroundResource(R.drawable.moods_image_selected );
			        oldview = v;
				} else {
					v.setBackgroundResource(0);
				}
			}
		});

	}

	private void getSymptoms() {
		// The only place dbadapter is created. It then restores the highlight for mSelectedDate.
		dbadapter = new DBAdapter(this);
		populateSymptoms( mSelectedDate );
	}

	/**
	 * Uses the same theme value as the layout choice. Green maps to background_design_greend and
	 * brown to background_design_brown.
	 */
	private void setBackGround() {
		RelativeLayout rlBackGround = (RelativeLayout) findViewById(R.id.note_mainlayout);

		if (sTheme.equals("pink")) {
			rlBackGround.setBackgroundResource(R.drawable.background_design_pink);
		} else if (sTheme.equals("green")) {
			rlBackGround.setBackgroundResource(R.drawable.background_design_greend);
		} else if (sTheme.equals("blue")) {
			rlBackGround.setBackgroundResource(R.drawable.background_design_blue);
		} else if (sTheme.equals("brown")) {
			rlBackGround.setBackgroundResource(R.drawable.background_design_brown);
		}
	}

	/**
	 * The highlight is not stored in the bundle, so a recreated activity rebuilds it from the
	 * database and loses any unsaved pick.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Reuses the mood screen's menu resource, so the menu_save and menu_delete ids match
		// there.
		inflater.inflate(R.menu.addmoods_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Read on each menu action. It is the same value saveState reads for itself.
		String userid = getResources().getString( R.string.userid );
		switch (item.getItemId()) {
		case R.id.menu_save:
			// Replaces the stored symptom and closes. setResult is not called here, so the caller
			// receives the activity's default result.
			saveState();
            finish();
		default:
			return super.onOptionsItemSelected(item);
		case R.id.menu_delete:
			// Removes this date's symptom for the user, then closes and returns true to mark the
			// item handled.
			dbadapter.deleteItem( mSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM], userid );
            finish();
            return true;
		}
	}
	
	/**
	 * Deletes first and inserts after, so with nothing highlighted the date ends up with no
	 * symptom.
	 */
	private void saveState() {
        String userid = getResources().getString( R.string.userid );
		dbadapter.deleteItem( mSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM], userid ); 	  // Delete Item and re-add
 
		// Row-major index over the twelve images. populateSymptoms uses the same numbering to
		// restore a saved value.
		int x = 0;
		TableLayout tblLayout = (TableLayout) findViewById(R.id.tableLayoutAddSymptoms);
		// Reads table children 0, 2, 4 and 6 as rows of three images and skips the odd ones. The
		// image at child 6, column 2 gets x = 9 + 2 = 11.
		for(int i = 0; i < 8; i=i+2){
			TableRow row = (TableRow) tblLayout.getChildAt(i); 				// get required row
	    	for(int j = 0; j < 3; j++){
			    ImageView iwsymptom = (ImageView) row.getChildAt(j);		// get All images in that row
				// A plain image only advances the index.
				if( iwsymptom.getBackground() == null) { 
					++x;
					continue;
				} else {
					// Stores the index as decimal text, such as "11", for this date and user.
					long id = dbadapter.createItem( userid, DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM],  Integer.toString(x), mSelectedDate );
					// An id of -1 or below leaves mRowId unchanged, but the earlier delete has
					// still taken effect.
					if( id > -1 ) {
						mRowId = id;
					}
					// Only the first selected image is stored.
					return;
				}
	    	}
		}
	}
	
	
	/**
	 * Reads the stored symptom index and highlights the matching image. Setting oldview lets the
	 * first click on another image clear it.
	 */
	private void populateSymptoms( String sSelectedDate ) {
		// With a null date there is no query and nothing is highlighted.
		if( sSelectedDate != null ) {
	        String userid = getResources().getString( R.string.userid );
			symptom = dbadapter.getItemByDate( sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM], userid );
			int value = -1;
			if( symptom != null ) {
				// getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no
				// itemvalue column.
				int colIndex = symptom.getColumnIndexOrThrow("itemvalue");
				String retval = "-1";
				// A failing getString, for example on a cursor with no current row, leaves "-1",
				// which matches no image.
				try {
					retval = symptom.getString(colIndex);
				} catch (Exception e) {
				}
				symptom.close();
				// The stored text must be a decimal integer. parseInt throws NumberFormatException
				// otherwise.
				value = Integer.parseInt(retval);
			}
	
			// Same numbering as saveState. A value of -1, or 12 and above, highlights nothing.
			int x = 0;
			TableLayout tblLayout = (TableLayout) findViewById(R.id.tableLayoutAddSymptoms);
			for(int i = 0; i < 8; i=i+2){
				TableRow row = (TableRow) tblLayout.getChildAt(i); 				// get required row
		    	for(int j = 0; j < 3; j++){
		    		// Compares before incrementing. With value 4, the match happens at child 2,
		    		// column 1, where x is 4, and x then becomes 5.
		    		if( value == x++ ) {
		    			row.getChildAt(j).setBackgroundResource(R.drawable.moods_image_selected );
		    			// Remembered so that the first click on a different image clears this
		    			// restored highlight.
		    			oldview = row.getChildAt(j);
		    		}
		    	}
			}
		}
	}
}
