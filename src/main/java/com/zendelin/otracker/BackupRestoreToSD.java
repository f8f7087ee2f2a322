/*
 * An activity that either copies the app's database file byte for byte to a ".otsd" file or merges
 * one back, chosen by the "DoWhat" extra: 0 means backup, anything else means restore. Backup asks
 * for a name in a dialog and copies the file at ApplicationExt.getDBPath() to /otracker/sd/ on
 * external storage. Restore lists only .otsd files; picking one shows its path and reveals the
 * proceed button. OnProceed_sd opens the chosen file through DBImportAdapter and adds each of its
 * rows that has no matching date, itemid and userid in the live database, optionally after
 * deleting all items.
 */
package com.zendelin.otracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class BackupRestoreToSD extends Activity  {

	/**
	 * Only 0 selects backup; the default -1, used when no extras arrive, opens restore.
	 */
	int dowhat = -1;
	int theme = -1;
	TextView tvViewBackup = null;
	
	/**
	 * Written by onCheckboxClicked and read in OnProceed_sd.
	 */
	private boolean cleardata = false;
	public static ArrayList<String> labels;
	public static ArrayList<String> mounts;

	
	DateHelper dh = new DateHelper();
	
	File result;
	
	DBAdapter dbadapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StorageOptions.determineStorageOptions();
		
		dbadapter = new DBAdapter(getApplicationContext());
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dowhat = extras.getInt("DoWhat");
			theme = extras.getInt("Theme");
		}
		
		// Backup
		if (dowhat ==0) {
			setContentView(R.layout.pref_backup_sd);		
			tvViewBackup = (TextView)findViewById(R.id.textViewSDBackup);
			setTitle(R.string.sd_card_backup);
			
			final Dialog saveasdialog = new Dialog(this);
			if (theme == CalendarView.THEME_PINK)
				saveasdialog.getWindow().setBackgroundDrawableResource(R.color.gm_theme_pink); 
			else if (theme == CalendarView.THEME_GREEN)
				saveasdialog.getWindow().setBackgroundDrawableResource(R.color.gm_theme_green); 
			else if (theme == CalendarView.THEME_BLUE)
				saveasdialog.getWindow().setBackgroundDrawableResource(R.color.gm_theme_blue); 
			else if (theme == CalendarView.THEME_BROWN)
				saveasdialog.getWindow().setBackgroundDrawableResource(R.color.gm_theme_brown); 
			
			saveasdialog.setContentView(R.layout.reply);  
			saveasdialog.setTitle(R.string.enter_file_name_for_saved_data_);
			EditText et = (EditText)saveasdialog.findViewById(R.id.body);
			// Used as the file name when the field is left empty, giving MyData_ plus the
			// timestamp plus ".otsd".
			String hintstr = "MyData_"+dh.getCurrentDate("yyyy_MM_dd_hh_mm_ss");
			et.setHint(hintstr);
			
			 View view_cancel = saveasdialog.findViewById(R.id.cancel);
			 view_cancel.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 tvViewBackup.setText(R.string.backup_to_sd_card_cancelled);
				     saveasdialog.dismiss();
				 }
 	     	});
			 
			View view = saveasdialog.findViewById(R.id.ok);
			view.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 	EditText et = (EditText)saveasdialog.findViewById(R.id.body);
					 	String filename = et.getText().toString();
					 	if (filename.equals(""))
					 		filename = et.getHint().toString();
					 	
						File sdcard = Environment.getExternalStorageDirectory();
						File path = new File(sdcard.getAbsolutePath() + "/otracker/sd/");
						try {
							path.mkdirs();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Set name and path
						File out_filename = new File(Environment.getExternalStorageDirectory() + "/otracker/sd/" + filename+".otsd");
						String src_filename = ApplicationExt.getDBPath();
						FileInputStream fin;
						FileOutputStream fout;
						try {
							// Both streams open before any copying, so a missing source file fails
							// before an output file is created.
							fin = new FileInputStream(src_filename);						
							fout = new FileOutputStream(out_filename);

							// Only len bytes go out each pass, so the last short read is not
							// padded; a 10000-byte database copies as 4096, 4096 and 1808 bytes,
							// and read returns -1 at the end.
							byte[] buffer = new byte[4096];
							int len;
							while ((len = fin.read(buffer)) != -1) {
							    fout.write(buffer, 0, len);
							}
							fout.close();
							fin.close();
							
					 	} catch (Exception e) {
					 		// An error opening or copying either file shows the failure text and
					 		// returns before the success message.
					 		tvViewBackup.setText(R.string.backup_to_sd_card_failed_);
					 		saveasdialog.dismiss();
					 		return;
					 	}
						
						String info = getString(R.string.backup_saved_as_)+out_filename.toString()+"]";
						tvViewBackup.setText(info);
						saveasdialog.dismiss();
				 }
 	     	});
			
        	saveasdialog.show();
 
		} 
		// Restore
		else {
			setContentView(R.layout.pref_restore_sd);
			setTitle(R.string.sd_restore);

			File dir = new File(Environment.getExternalStorageDirectory() + "/otracker/sd/");
			
			try {
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}

			FileDialog filedialog_sd = new FileDialog(this,dir);
			// Only files with this ending are offered, which matches the name the backup writes.
			filedialog_sd.setFileEndsWith(".otsd");
			filedialog_sd.addFileListener(new FileDialog.FileSelectedListener() {
				public void fileSelected(File file) {

					result = file;
					TextView tv_info = (TextView) findViewById(R.id.SDRestorefilename);
					tv_info.setText(result.toString());
					Button proceed_btn = (Button)findViewById(R.id.SDRestore_proceed);
					
					proceed_btn.setVisibility(View.VISIBLE);					
				}
			});

			filedialog_sd.setSelectDirectoryOption(false);
			filedialog_sd.showDialog();
	
			
		}		
	}
	
    public void onCheckboxClicked(View view) {
        cleardata = ((CheckBox) view).isChecked();           
    }
	
    public void OnCancel(View view) {
		finish();
	}
    
	/**
	 * Reads the chosen path from the TextView, not from the result field, then merges and closes
	 * the activity.
	 */
	public void OnProceed_sd(View view) {
		TextView tv_filename = (TextView) findViewById(R.id.SDRestorefilename);
		String filename = tv_filename.getText().toString();
		
		DBImportAdapter dbia = new DBImportAdapter(getBaseContext(),filename);
		Cursor cursor = dbia.getAllItems();
		// ret is false when the backup has no rows or could not be read (a null cursor). Clearing
		// is then skipped, so an empty or unreadable backup never wipes current items.
		boolean ret = cursor != null && cursor.moveToFirst();
		
		// Delete all items
		if ((cleardata) && (ret)) {
			dbadapter.deleteItemsAll();			
		}
		
		while (ret) {			
			String dbdate = cursor.getString(cursor.getColumnIndex("date"));
			String dbitemtype = cursor.getString(cursor.getColumnIndex("itemid"));
			
			String userid = cursor.getString(cursor.getColumnIndex("userid"));
			// A row counts as present when an item with the same date, itemid and userid already
			// exists.
			Cursor c = dbadapter.getItemByDate(dbdate, dbitemtype,userid);

			if (c!=null) {
				// A row is inserted only when no match exists, so current values win over the
				// backup's. A null cursor skips the row.
				if (!c.moveToFirst()) {
					String value = cursor.getString(cursor.getColumnIndex("itemvalue"));
					dbadapter.createItem(userid, dbitemtype, value, dbdate);
				}
				
				c.close();
			}

			// The loop ends when moveToNext returns false after the last row.
			ret = cursor.moveToNext();
		}
		
		if (cursor != null) cursor.close();
		// Finishes whether or not any rows were imported, including after an empty or unreadable
		// backup.
		finish();			

	}	
	

}
