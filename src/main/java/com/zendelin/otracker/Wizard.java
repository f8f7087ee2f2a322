/*
 * First-run setup screen. A global-layout listener resizes, pads and hides parts of the layout
 * according to the root view's size in dp. OnProceed stores the picked date in default shared
 * preferences as periodStart, sets wizard to done, and then closes the screen. The listener is
 * never removed, so its adjustments are reapplied on every layout pass.
 */
package com.zendelin.otracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Wizard extends Activity  {

	private Context context;
	View v = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getApplicationContext();
		
		setContentView(R.layout.wizard);
		
		v = findViewById(R.id.wizard_bg);

		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			public void onGlobalLayout() {
				
				DisplayMetrics metrics;
				
				metrics = getResources().getDisplayMetrics();
				// Dividing the pixel size by density gives dp: a view 720 pixels wide at density
				// 2.0 is 360 dp, which falls in the 321 to 360 band below.
				int win_height = (int)(v.getHeight() / metrics.density);
				int win_width = (int)(v.getWidth() / metrics.density);
				
				// Widths up to 320 dp get the smallest text. The two width bands do not overlap,
				// so at most one of these two blocks runs.
				if (win_width < 321) {
					
					TextView tv = ((TextView)findViewById(R.id.wizard_header));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					
					tv = ((TextView)findViewById(R.id.wizard_intro1));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tv.setPadding(60, 0, 60, 0);
					
					tv = ((TextView)findViewById(R.id.wizard_intro2));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					tv.setPadding(60, 0, 60, 0);
					
					tv = ((TextView)findViewById(R.id.wizard_settinginfo));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}

				if (win_width < 361 && win_width > 320) {
					
					TextView tv = ((TextView)findViewById(R.id.wizard_header));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					
					tv = ((TextView)findViewById(R.id.wizard_intro1));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					tv.setPadding(60, 0, 60, 0);
					
					tv = ((TextView)findViewById(R.id.wizard_intro2));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					tv.setPadding(60, 0, 60, 0);
					
					tv = ((TextView)findViewById(R.id.wizard_settinginfo));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}

				// Above 480 dp the intro padding narrows to 30. Otherwise help1 collapses to zero
				// size and the screenshot and setting info are removed.
				if (win_width > 480) {
					findViewById(R.id.wizard_intro1).setPadding(30, 0, 30, 0);
					findViewById(R.id.wizard_intro2).setPadding(30, 0, 30, 0);
				}
				else {
					View help1 = findViewById(R.id.wizard_help1);
					LinearLayout.LayoutParams help1_params = (LinearLayout.LayoutParams)help1.getLayoutParams();
					
					TextView in1 = ((TextView)findViewById(R.id.wizard_intro1));
					TextView in2 = ((TextView)findViewById(R.id.wizard_intro2));
					
					// getISO3Country returns three-letter codes, so Spain and Italy match as ESP
					// and ITA. setTextSize(float) takes sp units.
					String country = getResources().getConfiguration().locale.getISO3Country();
					if ( country.equals("ESP") || country.equals("ITA") ) {
						in1.setTextSize(15);
						in2.setTextSize(15);
					}
					help1_params.height = 0;
					help1_params.width = 0;
					help1.setPadding(0, 0, 0, 0);


					findViewById(R.id.wizard_intro1).setPadding(10, 0, 10, 0);
					findViewById(R.id.wizard_intro2).setPadding(10, 0, 10, 0);
					
					findViewById(R.id.wizard_screenshot1).setVisibility(View.GONE);
					findViewById(R.id.wizard_settinginfo).setVisibility(View.GONE);
					
				}
				
				// This runs after the width checks, so a view taller than 900 dp restores help1
				// (350 px high and the view's full pixel width) and shows the screenshot and
				// setting info even when the width branch hid them.
				if (win_height > 900) {
					
					View help1 = findViewById(R.id.wizard_help1);
					LinearLayout.LayoutParams help1_params = (LinearLayout.LayoutParams)help1.getLayoutParams();
					
					help1_params.height = 350;
					help1_params.width = v.getWidth();
					help1.setPadding(30, 0, 30, 40);
					
					findViewById(R.id.wizard_screenshot1).setVisibility(View.VISIBLE);
					findViewById(R.id.wizard_settinginfo).setVisibility(View.VISIBLE);
					
				}
				
			};
			
		});
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle app_itemstate) {
		super.onSaveInstanceState(app_itemstate);
	}
	
	@Override
	protected void onPause (){ 
		super.onPause();
	}

	@Override
	protected void onResume() {   // this gets call at the start
		super.onResume();
	}
	

 
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public void OnProceed (View view){
		
		DatePicker dp = (DatePicker)findViewById(R.id.dpResult);
		int dp_day = dp.getDayOfMonth();
		// getMonth is zero-based, so month index 2 becomes 3 and prints as 03. The year prints
		// with four digits and the day is padded to two, so day 5 gives 05.
		int dp_month = dp.getMonth() + 1;
		int dp_year = dp.getYear();
		String retval = String.format("%04d.%02d.%02d", dp_year, dp_month, dp_day);
		
		// Uses the application context saved in onCreate.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		
		edit.putString("periodStart", retval);
		edit.putString("wizard", "done");		
		
		// apply writes asynchronously, so finish does not wait for the disk.
		edit.apply();
		
		finish();
	}
	
}
