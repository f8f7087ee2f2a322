/*
 * Restore screen opened with optional DoWhat and Theme intent extras. It prepares storage options
 * and a DBAdapter, shows its layout, and hides the proceed button when DoWhat is 1. The proceed
 * handler only closes the activity.
 */
package com.zendelin.otracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class RestoreFromGMServer extends Activity {	
	
	DBAdapter dbadapter;
	/**
	 * Stays -1 when the intent has no extras. If extras exist but lack DoWhat, Bundle.getInt
	 * returns 0, so the button stays visible.
	 */
	int dowhat = -1;
	
	int theme = -1;
	
	TextView tvViewBackup = null; 

	File result;
	private boolean cleardata = false; 
	
	DateHelper dh = new DateHelper();	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StorageOptions.determineStorageOptions();

		dbadapter = new DBAdapter(getApplicationContext());

		Bundle extras = getIntent().getExtras(); 
		
		if (extras != null) {
			
			this.dowhat = extras.getInt("DoWhat");
			this.theme = extras.getInt("Theme");
			
		}

		setContentView(R.layout.restore_from_gm_server);
		setTitle("Restore from GM Server");

		// hide the proceed button when dowhat is 1
		if (dowhat == 1)
			((Button)findViewById(R.id.GMSFREERestore_proceed)).setVisibility(View.GONE); 
		else
			((Button)findViewById(R.id.GMSFREERestore_proceed)).setVisibility(View.VISIBLE);
		
	}
	
		
	// onClick handler for proceed button...
	@SuppressLint("NewApi")
	public void OnGMSFreeProceed(View view) {
		// The public signature with a single View parameter is the form Android needs for click
		// handlers named in a layout.
		finish();
	}
}
