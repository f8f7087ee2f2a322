/*
 * Settings screen for server backup: it loads the stored user row into the e-mail, password and
 * time picker fields, and either button saves them back through DBAdapter, hashing a newly typed
 * password first. When the chosen time differs from the stored one it schedules an Alarm, and the
 * second button also starts backups through BackupRestore. Background work reports through the
 * static _handler, which writes to the static tvViewBackup using the static context, so onCreate
 * must have set both before a message arrives. saveUserData must run before setBroadcastReceiver,
 * because it builds the mBackupTime string that setBroadcastReceiver compares.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * This class handles the Backup Setting Activity of the application. 
 * Here you can set the e-mail address, password and backup time.
 */
public class PrefsBackupServiceGMServer extends Activity 	
{
	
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
	
	// Here's what we need to display for text messages on screen
	public static Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			String message = (String) msg.getData().get("backupmsg");
			
			if (message.equals("-2"))
				message = context.getString(R.string.server_busy_please_retry_in_a_minute);
			
			if (message.equals("10"))
				message = context.getString(R.string.encrypted_password_saved_on_zendelin_secure_server);
			
			if (message.equals("11"))
				message = context.getString(R.string.email_address_saved_on_zendelin_secure_server);
			
			if (message.equals("14")) {
				message = context.getString(R.string.encrypted_data_saved_on_zendelin_secure_server);
				
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvViewBackup.getWindowToken(), 0);
			}

			tvViewBackup.setText(message);
			
			super.handleMessage(msg);
		}
	
	};
	
	private DBAdapter dbadapter;
	
	// handling TextViews and EditText on the screen
	private EditText		etEmailText;
	private EditText		etPWText;
	/**
	 * Static so the static _handler can reach it, which means it points at the view of the most
	 * recently created instance.
	 */
	private static TextView tvViewBackup;
	private TimePicker 		tpBackupTime;
	
	// user data fields
	private String 			mUserID;
	private String 			mBackupTime;
	private String 			mBackupTimeOrig;
	
	private Cursor 			cursorUser = null;
	private String 			emailorig;
	private String 			mPW;
	private String 			mPWDigest;
	/**
	 * Digest loaded from the database, written back unchanged when a save brings no new password.
	 */
	private String 			mPWDigestOrig;
	private String 			email;
	/**
	 * Bit flags passed to createUser and updateUser. Bit 0 is set by a newly typed password or by
	 * an e-mail that differs from the stored one. Nothing in this class clears it, so once set it
	 * stays set for later saves on the same instance.
	 */
	private int				mUpdated;
	
	private String 			mLog; 
	private ApplicationExt 	mAppExt;
	
	private Long 			mRowId;
	
	/**
	 * Set from getBaseContext in onCreate, and used by _handler to resolve strings and to get the
	 * input method service.
	 */
	private static Context context;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUserID = getResources().getString(R.string.userid);
		
		context = getBaseContext(); 
		dbadapter = new DBAdapter(this);
		
		setContentView(R.layout.pref_backup_gmserver_service);
		
		etEmailText = (EditText)findViewById(R.id.editTextEmail);
		etPWText = (EditText)findViewById(R.id.editTextPassword);
		tpBackupTime = (TimePicker)findViewById(R.id.backupTimePicker);
		// Follows the device's 12 or 24 hour setting.
		tpBackupTime.setIs24HourView(DateFormat.is24HourFormat(this));
		
		// default to the current hour
		Calendar c = java.util.Calendar.getInstance();
		tpBackupTime.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));

		tvViewBackup = (TextView)findViewById(R.id.textViewBackup);

		// set view with user data if filed
		getUserData(mUserID);
		
		mAppExt = (ApplicationExt)getApplicationContext();
		
		View button = findViewById(R.id.buttonBackupGMSave);
		button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				// Both buttons do nothing while the e-mail field is empty. Saving comes first so
				// that mBackupTime is filled before setBroadcastReceiver compares it.
				if (etEmailText.getText().toString().length() > 0) {
					saveUserData();
				
					setBroadcastReceiver();
				}
			};
		});
	
		button = findViewById(R.id.buttonBackupGMSaveBackup);
		button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				if (etEmailText.getText().toString().length() > 0) {
					saveUserData();
					
					setBroadcastReceiver();

					// Backups start only after the user row has been saved.
					backupData();
				}
			};
		});
			
		TimePicker.OnTimeChangedListener timelistener = new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				
				System.out.println("What time is it? " +
						view.getCurrentHour() + ":" + view.getCurrentMinute());
				
				// Any change on the picker hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tpBackupTime.getWindowToken(), 0);

			}		
		};
		
		tpBackupTime.setOnTimeChangedListener(timelistener);
		
	}
	
	private void getUserData(String sUserID) {
		
		if (sUserID != null) {
			
			// From the cursor's current row this reads the email, pwdigest, backuptime and _id
			// columns, and the cursor is closed before returning.
			cursorUser = dbadapter.getUserByUserId(sUserID);
			
			if (cursorUser.getCount() > 0) {
				
				emailorig = cursorUser.getString(cursorUser.getColumnIndexOrThrow("email"));
				etEmailText.setText(emailorig);

				mPWDigestOrig = cursorUser.getString(cursorUser.getColumnIndexOrThrow("pwdigest"));  
				
				if (mPWDigestOrig != null) {
					// A stored non-empty digest is never shown. The field gets the six-asterisk
					// mask instead, and saveUserData treats that mask as meaning no new password
					// was typed.
					if (mPWDigestOrig.length() > 0) 
						etPWText.setText("******"); 
				}
				else {
					mPWDigestOrig = "Password";
					etPWText.setText(mPWDigestOrig);
				}
							

				mBackupTimeOrig = cursorUser.getString(cursorUser.getColumnIndexOrThrow("backuptime"));
				tvViewBackup.setText("");
								
				// mRowId stays null when no row exists, and that makes saveUserData create a user
				// instead of updating one.
				mRowId = cursorUser.getLong(cursorUser.getColumnIndexOrThrow("_id"));
				
				// Without a stored time the picker keeps the current hour that onCreate set.
				if (mBackupTimeOrig != null && !mBackupTimeOrig.equals("")) {
					setTimePickerBackupTime();
				}

			}
			if (cursorUser != null) 
				cursorUser.close();
			
		}
		
	}
	
	/* 
	 * Display the backup time in the the timepicker 
	 **/
	private void setTimePickerBackupTime() { 

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date date = null;
			try {
				// The HH:mm pattern turns a stored "7:05" into 07:05, so the picker is set to hour
				// 7, minute 5.
				date = sdf.parse(mBackupTimeOrig);
			} catch (android.net.ParseException e) {
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			// set time picker to specifed time
			Calendar c = java.util.Calendar.getInstance();
			c.setTime(date);

			tpBackupTime.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			tpBackupTime.setCurrentMinute(c.get(Calendar.MINUTE));
	}
	
	/**
	 * Save User data to database.
	 * */
	private void saveUserData () {
		
		email = etEmailText.getText().toString();

		// A hash is computed only when the field is non-empty and is not the mask. Otherwise the
		// stored digest is kept.
		if (etPWText.getText().toString().length() > 0 && !(etPWText.getText().toString().equals("******")) ) {
			mPWDigest = convertPassword2Digest(etPWText.getText().toString());
			mUpdated = 1;
		}
		else {
			mPWDigest = mPWDigestOrig;
		}
		
		if (emailorig == null) {
			mUpdated |= 0x0001;
		}
		else {
			if (!emailorig.equals(email)) {
				mUpdated |= 0x0001;			// email changed bit0 on
			}
			
		}
		
		ApplicationExt.setEmailAddress(email);
		
		// create time string, 24-hour
		mBackupTime = tpBackupTime.getCurrentHour().toString() + ":";
		int t = tpBackupTime.getCurrentMinute();
		// pad it with 0's for minutes < 10
		if (t < 10)  
			mBackupTime += "0" + t;
		else {
			mBackupTime += t;
			}
		
		// With no row loaded or created yet, a user row is inserted and its id is kept, so that
		// later saves take the update branch.
		if (mRowId == null){
			
			long id = dbadapter.createUser(mUserID, email, mPWDigest, mBackupTime, mUpdated);
			if (id > 0) {
				mRowId = Long.valueOf(id);
				tvViewBackup.setText(R.string._user_data_created_);
				
				etPWText.setText("");
			}
			else {
				mLog = "** Failed to create User **";
				Log.e("saveState", mLog);
				tvViewBackup.setText(mLog);
			}
		}
		else {
		
			boolean upd = dbadapter.updateUser(mRowId, mUserID, email, mPWDigest, mBackupTime, mUpdated);
			if (!upd) {
				mLog = "** Failed to update User **";
				Log.e("saveState", mLog);
				tvViewBackup.setText(mLog);
			}
			else {
				tvViewBackup.setText(R.string._user_data_updated_);
				etPWText.setText("");   // clear pw
			}
		
		}
	}
	
	/**
	 * Set the broadcast receiver for the backup service
	 * Only then if the time has changed.
	 * */
	private void setBroadcastReceiver() {

		// The comparison is a plain string comparison against the time loaded at startup, so
		// "7:05" and "07:05" count as different times.
		if (!mBackupTime.equals(mBackupTimeOrig)) {  // compare for times
			
			Date da = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(da);

			// extract hours and minutes and seconds into seconds
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			int minutes = cal.get(Calendar.MINUTE);
			int seconds = cal.get(Calendar.SECOND);
			int t = minutes * 60 + seconds + hours * (60 * 60);
			
			String parts[] = mBackupTime.split(":");
			hours = Integer.valueOf(parts[0]);
			int backupTotal = Integer.valueOf(parts[1]) * 60 + hours * (60 * 60);
			
			// seconds until the backup time
			int timeToStart;
			if (backupTotal < t) {
				timeToStart = (24 * 60 * 60) - t + backupTotal;
			} else {
				timeToStart = backupTotal - t;
			}

			// Scheduling is left to Alarm.SetAlarm, which receives this activity as both
			// arguments.
			Alarm alarm = new Alarm();
			alarm.SetAlarm(this, PrefsBackupServiceGMServer.this);
		    
			tvViewBackup.setText(R.string._alarm_set_for_backup_);
		}
		
	}
	
	/** Generate a digest value using SHA-1 and convert to string
	 * */
	private String convertPassword2Digest(String pw) {
		
		Context threadcontext = this.getApplicationContext();
		// The hashing itself is done by BackupRestore.Sha1Hash, with an instance built on the
		// application context.
		BackupRestore backup = new BackupRestore(threadcontext);
		
		return backup.Sha1Hash(pw);
		
	}
	
	private void backupData() {
		
		Context threadcontext = this.getApplicationContext();
		BackupRestore backup_p = new BackupRestore(threadcontext);
		BackupRestore backup_d = new BackupRestore(threadcontext);
		BackupRestore backup_u = new BackupRestore(threadcontext);
		
		// Three separate BackupRestore instances are used, each started with its own selector (0,
		// 1 and 3) and with this activity.
		backup_p.StartBackup(0, this);
		backup_d.StartBackup(1, this);
		backup_u.StartBackup(3, this);
		
	}

}
