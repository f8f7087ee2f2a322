/*
 * Lets the user record one mood for the date held by ApplicationExt by picking from a table of
 * nine image buttons. onCreate chooses a layout from the theme preference, shows the date, creates
 * the DBAdapter and highlights the mood already stored for that date, then gives each image the
 * same toggle listener. An image counts as selected only by having the moods_image_selected
 * background, and oldview remembers the last highlighted image so that a new pick clears it. Save
 * deletes the stored mood for the date and user and then writes the index of the first highlighted
 * image, while Delete only removes it.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class AddMoods extends Activity {
	public static int numTitle = 1;
	/**
	 * Overwritten by every onCreate with today's date in the d/M/y pattern, so it holds the value
	 * from the most recently created instance.
	 */
	public static String curDate = "";
	public static String curText = "";

	/**
	 * Last image highlighted by a click or by populateMoods. Clearing it before a new highlight
	 * keeps at most one image selected. It is not reset on deselect, so it can point at an already
	 * plain image, and clearing that again changes nothing.
	 */
	private View oldview = null;
	/**
	 * Created only in getMoods during onCreate. saveState, populateMoods and the Delete menu
	 * action all depend on it existing.
	 */
	private DBAdapter dbadapter;
	private Cursor moods;
	/**
	 * Set to the id returned by createItem when that id is above -1, and null until such a save.
	 */
	private Long mRowId;
	/**
	 * Date key from ApplicationExt, used unchanged for the read, the delete and the insert.
	 * DateHelper converts it only for display.
	 */
	private String mSelectedDate;
	private SharedPreferences sp;
	private TextView datetext;
	private String sTheme;
	private Context context;
    /**
     * Read from the string resource; saveState and populateMoods read the same resource into
     * locals of their own.
     */
    String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
        userid = context.getResources().getString( R.string.userid );
		DateHelper dh = new DateHelper();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The key themeListPref defaults to blue when unset. The brown theme uses the autumn
		// layout, and setBackGround repeats the same four-way choice.
		sTheme = sp.getString("themeListPref", "blue");

		if (sTheme.equals("pink")) {
			setContentView(R.layout.add_moods_pink);
		} else if (sTheme.equals("green")) {
			setContentView(R.layout.add_moods_green);
		} else if (sTheme.equals("blue")) {
			setContentView(R.layout.add_moods_blue);
		} else if (sTheme.equals("brown")) {
			setContentView(R.layout.add_moods_autumn);
		}

		// Looked up after setContentView, because findViewById searches the content view that is
		// current at the time of the call.
		datetext = (TextView) findViewById(R.id.add_moods_date);
	
		long msTime = System.currentTimeMillis();
        Date curDateTime = new Date(msTime);
        // Day and month are written without zero padding, and a single y writes the full year,
        // with literal slashes between them.
        SimpleDateFormat formatter = new SimpleDateFormat("d'/'M'/'y");
		curDate = formatter.format(curDateTime);
		
		// The date may be null, in which case populateMoods opens no cursor and leaves every image
		// plain.
		mSelectedDate = ((ApplicationExt) this.getApplication()).getSelectedDate();
		datetext.setText(dh.ConvertDBDateToLocaleDate(context, mSelectedDate));
		// Must run before any listener or menu action, since it creates dbadapter and restores the
		// stored highlight.
		getMoods();
		setBackGround();
		// -------------------------------------------------------------
		// Back Button
		// -------------------------------------------------------------
		ImageView iwBack = (ImageView) findViewById(R.id.add_moods_back);
		// Leaves without saving, so any highlight change made since opening is dropped.
		iwBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// -------------------------------------------------------------
		// Normal Button
		// -------------------------------------------------------------
		ImageView iwMoods_normal = (ImageView) findViewById(R.id.moods_normal);
		iwMoods_normal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An image without a background is not selected, so clear the previous highlight,
				// highlight this image and remember it. Clicking a highlighted image removes its
				// highlight, which lets the user end with no mood selected.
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
		// Happy Button
		// -------------------------------------------------------------
		ImageView iwMoods_happy = (ImageView) findViewById(R.id.moods_happy);
		iwMoods_happy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same toggle as the normal image. The index stored for it comes from its place in
				// the table, not from this listener.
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
		// Sad Button
		// -------------------------------------------------------------
		findViewById(R.id.moods_sad).setOnClickListener(new View.OnClickListener() {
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
		// In Love Button
		// -------------------------------------------------------------
		findViewById(R.id.moods_inlove).setOnClickListener(new View.OnClickListener() {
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
		// Surprised Button
		// -------------------------------------------------------------
		findViewById(R.id.moods_surprised).setOnClickListener(new View.OnClickListener() {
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
		// Anxious Button
		// -------------------------------------------------------------
		findViewById(R.id.moods_anxious).setOnClickListener(new View.OnClickListener() {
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
		// Fatigued Button
		// -------------------------------------------------------------
		ImageView iwmoods_fatigued = (ImageView) findViewById(R.id.moods_fatigued);
		iwmoods_fatigued.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selecting here after a deselect elsewhere still clears oldview, which does
				// nothing visible if that image is already plain.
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
		// Sick Button
		// -------------------------------------------------------------
		ImageView iwMoods_sick = (ImageView) findViewById(R.id.moods_sick);
		iwMoods_sick.setOnClickListener(new View.OnClickListener() {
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
		// Confused Button
		// -------------------------------------------------------------
		ImageView iwmoods_confused = (ImageView) findViewById(R.id.moods_confused);
		iwmoods_confused.setOnClickListener(new View.OnClickListener() {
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

	private void getMoods() {
		// Creating the adapter here, before populateMoods, is what lets both the initial read and
		// the later menu actions use it.
		dbadapter = new DBAdapter(this);
		populateMoods(mSelectedDate);
	}

	/**
	 * Uses the same theme value as the layout choice. Green maps to background_design_greend and
	 * brown to background_design_brown.
	 */
	private void setBackGround() {
		RelativeLayout rlBackGround = (RelativeLayout) findViewById(R.id.note_mainlayout);

		if (sTheme.equals("pink")) {
			rlBackGround
					.setBackgroundResource(R.drawable.background_design_pink);
		} else if (sTheme.equals("green")) {
			rlBackGround
					.setBackgroundResource(R.drawable.background_design_greend);
		} else if (sTheme.equals("blue")) {
			rlBackGround
					.setBackgroundResource(R.drawable.background_design_blue);
		} else if (sTheme.equals("brown")) {
			rlBackGround
					.setBackgroundResource(R.drawable.background_design_brown);
		}
	}

	/**
	 * The highlight is not put in the bundle, so on recreation onCreate rebuilds it from the
	 * database and an unsaved pick is lost.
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
		inflater.inflate(R.menu.addmoods_menu, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Empty intent, passed with RESULT_CANCELED by both the save and the delete branch.
		Intent returnIntent = new Intent();
		switch (item.getItemId()){
		case R.id.menu_save:
			saveState();
			setResult(RESULT_CANCELED, returnIntent);
            finish();
		default:
			return super.onOptionsItemSelected(item);
		case R.id.menu_delete:
			// Removes this date's mood for the user without touching the highlight, then closes
			// the screen and returns true to mark the item handled.
			dbadapter.deleteItem( mSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.MOOD], userid );
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            return true;
		}
	}

	/**
	 * Replaces rather than updates. The old mood is deleted first, so if nothing is highlighted
	 * the date is left with no mood at all.
	 */
	private void saveState() {
        String userid = getResources().getString( R.string.userid );
		dbadapter.deleteItem( mSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.MOOD], userid ); 	  // Delete Item and re-add
 
		// Index of the current image counted row by row across the nine images, the same numbering
		// populateMoods uses to restore.
		int x = 0;
		TableLayout tblLayout = (TableLayout) findViewById(R.id.tableLayoutAddMoods);
		// Only table children 0, 2 and 4 are read as rows of three images, and the odd children
		// are skipped. The image at child 4, column 1 therefore gets x = 3 + 3 + 1 = 7.
		for(int i = 0; i < 6; i=i+2){
			TableRow row = (TableRow) tblLayout.getChildAt(i); 				// get required row
	    	for(int j = 0; j < 3; j++){
			    ImageView iwMoods = (ImageView) row.getChildAt(j);			// get All images in that row
				// A plain image just advances the index.
				if( iwMoods.getBackground() == null) { 
					++x;
					continue;
				} else {
					// Stores the index as decimal text, such as "7", under the mood item type.
					long id = dbadapter.createItem( userid, DBAdapter.ITEM_TYPE[DBAdapter.MOOD], Integer.toString(x), mSelectedDate );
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
	 * Reads the stored index for the date and highlights the matching image. Recording it in
	 * oldview lets the first click on another image clear it.
	 */
	private void populateMoods( String sSelectedDate ) {
		// A null date skips both the query and the highlight.
		if( sSelectedDate != null ) {
	        String userid = getResources().getString( R.string.userid );
			moods = dbadapter.getItemByDate( sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.MOOD], userid );
			int imood = -1;
			if( moods != null ) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no
				// itemvalue column.
				int colIndex = moods.getColumnIndexOrThrow("itemvalue");
				String retval = "-1";
				// If getString throws, for example when the cursor is not on a row, retval stays
				// "-1" and no image matches.
				try {
					retval = moods.getString(colIndex);
				} catch (Exception e) {
					// ignore
				}
				moods.close();
				// The stored text must be a decimal integer. parseInt throws NumberFormatException
				// on anything else.
				imood = Integer.parseInt(retval);
			}
			// Same numbering as saveState, so 7 selects child 4, column 1. A value of -1, or 9 and
			// above, highlights nothing.
			int x = 0;
			TableLayout tblLayout = (TableLayout) findViewById(R.id.tableLayoutAddMoods);
			for(int i = 0; i < 6; i=i+2){
				TableRow row = (TableRow) tblLayout.getChildAt(i); 				// get required row
		    	for(int j = 0; j < 3; j++){
		    		if( imood == x ) {
		    			ImageView iwMoods = (ImageView) row.getChildAt(j);		// get All images in that row
		    			iwMoods.setBackgroundResource(R.drawable.moods_image_selected );
		    			oldview = iwMoods;
		    		}
		    		// Advances for every image, highlighted or not, to keep the numbering aligned
		    		// with saveState.
		    		++x;
		    	}
			}
		}
	}
}
