/*
 * An activity that either exports every stored item to a CSV file or imports items from one,
 * chosen by the "DoWhat" extra: 0 means backup, and any other value, including the default -1 when
 * no extras arrive, means restore. Backup asks for a file name in a dialog, then writes a header
 * of quoted column names and one quoted line per row under /otracker/csv/ on external storage.
 * Restore shows a file picker; the picked path is put in a TextView and the proceed button is
 * revealed. OnProceed reads that path back, checks the header, optionally clears all items, and
 * then inserts or replaces each row.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class BackupRestoreCSV extends Activity  {

	/**
	 * Only 0 selects backup, so a missing extra leaves -1 and opens the restore screen.
	 */
	int dowhat = -1;
	/**
	 * Matched against the four CalendarView theme constants to colour the dialog; any other value
	 * keeps the default background.
	 */
	int theme = -1;
	TextView tvViewBackup = null;
	
	/**
	 * Set by onCheckboxClicked and read by OnProceed, so the box must be ticked before proceeding
	 * to clear old items.
	 */
	private boolean cleardata = false;
	public static ArrayList<String> labels;
	public static ArrayList<String> mounts;

	
	DateHelper dh = new DateHelper();
	
	/**
	 * Set when a file is picked; OnProceed reads the path from the TextView instead of this field.
	 */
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
			setContentView(R.layout.pref_backup_csv);		
			tvViewBackup = (TextView)findViewById(R.id.textViewBackup);
			setTitle(R.string.csv_backup);
			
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
			saveasdialog.setTitle(R.string.enter_name_for_csv_file_);
			EditText et = (EditText)saveasdialog.findViewById(R.id.body);
			// The hint doubles as the default name: if the field is left empty, the OK handler
			// uses it, giving MyData_ plus the timestamp plus ".csv".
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
				 @SuppressLint("NewApi")
				 public void onClick(View v) {
									 
					 	EditText et = (EditText)saveasdialog.findViewById(R.id.body);
					 	String filename = et.getText().toString();
					 	if (filename.equals(""))
					 		filename = et.getHint().toString();
					 	
						File sdcard = Environment.getExternalStorageDirectory();
						File path = new File(sdcard.getAbsolutePath() + "/otracker/csv/");
						try {
							// mkdirs returns false instead of throwing. A failure here shows
							// up when the output stream is opened.
							path.mkdirs();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Set name and path
						File out_filename = new File(Environment.getExternalStorageDirectory() + "/otracker/csv/" + filename+".csv");
						
						FileOutputStream fout;
						
						try {
							fout = new FileOutputStream(out_filename);	
							Cursor cursor = dbadapter.getAllItems();
							// A null or empty cursor writes nothing, but the empty file is still
							// created and closed and the success message is still shown.
							if ((cursor != null) && (cursor.moveToFirst())) {
								
								int count = cursor.getColumnCount();

								// Write columns
								String fileline = "";
								// Every field, the first included, gets a comma in front, so each
								// line starts with a comma; columns _id and userid give
								// ,"_id","userid". Restore relies on this and expects an empty
								// first field.
								for(int i=0;i<count;i++) {
									fileline = fileline + ",\""+cursor.getColumnName(i)+"\"";	
								}
								fileline = fileline + "\n";
								

								byte[] buffer = fileline.getBytes(Charset.forName("UTF-8"));
								fout.write(buffer);
								
								while (!cursor.isAfterLast()) {
									fileline = "";
									// A quote inside a value is doubled, so commas, quotes and line
									// breaks stay inside their field.
									for(int i=0;i<count;i++) {
										// A null column value becomes the text "null", because
										// String.valueOf on a null String returns that text.
										fileline = fileline + ",\""+String.valueOf(cursor.getString(i)).replace("\"", "\"\"")+"\"";	
									}
									fileline = fileline + "\n";
									
									byte[] buffer1 = fileline.getBytes(Charset.forName("UTF-8"));
									fout.write(buffer1);
									cursor.moveToNext();
								}
							}							
							if (cursor != null) cursor.close();
						 	fout.close();							 	
					 	} catch (Exception e) {
					 		// An error while opening, querying or writing shows the failure text
					 		// and returns before the success message.
					 		tvViewBackup.setText(R.string.backup_to_csv_file_failed);
							saveasdialog.dismiss();
							return;
					 	}
						
						// The success text is the resource string followed by the full output path
						// and a closing bracket.
						String info = getString(R.string.backup_saved_as_)+out_filename.toString()+"]";
						tvViewBackup.setText(info);
						saveasdialog.dismiss();
				 }
 	     	});
			
        	saveasdialog.show();
 
		} 
		// Restore
		else {
			setContentView(R.layout.pref_restore_csv);
			setTitle(R.string.csv_restore);

			File dir = new File(Environment.getExternalStorageDirectory() + "/otracker/csv/");
			
			try {
				dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// No file-ending filter is set, so any file in the folder can be picked.
			FileDialog filedialog_csv = new FileDialog(this,dir);
			filedialog_csv.addFileListener(new FileDialog.FileSelectedListener() {
				public void fileSelected(File file) {

					result = file;
					TextView tv_info = (TextView) findViewById(R.id.CSVRestorefilename);
					tv_info.setText(result.toString());
					Button proceed_btn = (Button)findViewById(R.id.CSVRestore_proceed);
					
					// The proceed button stays hidden until a file is picked, so OnProceed
					// normally finds a path in the TextView.
					proceed_btn.setVisibility(View.VISIBLE);					
				}
			});

			filedialog_csv.setSelectDirectoryOption(false);
			filedialog_csv.showDialog();
	
			
		}		
	}
	
    public void onCheckboxClicked(View view) {
        cleardata = ((CheckBox) view).isChecked();           
    }	
	
	public void OnCancel(View view) {
		finish();
	}	
	
	/**
	 * Imports the file named in the TextView and then closes the activity. The header must split
	 * on plain commas into an empty field followed by "_id", "userid", "date", "itemid" and
	 * "itemvalue" in that order; extra columns after these are allowed. A mismatch imports
	 * nothing. A header with fewer than six fields throws, and the outer catch swallows it.
	 */
	public void OnProceed(View view) {
		TextView tv_filename = (TextView) findViewById(R.id.CSVRestorefilename);
		String filename = tv_filename.getText().toString();
		
		try {
			FileInputStream fin = new FileInputStream(filename);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
			try {
				String line = reader.readLine();
				if (line != null) {
					String[] rowdata = line.split(",");
					if ( (rowdata[0].equals("")) && 
							(rowdata[1].equals("\"_id\"")) &&
							(rowdata[2].equals("\"userid\"")) &&
							(rowdata[3].equals("\"date\"")) &&
							(rowdata[4].equals("\"itemid\"")) &&
							(rowdata[5].equals("\"itemvalue\"")) ) {
					
						try {
							// Clearing happens only after the header has matched, so a wrong file
							// leaves the data untouched.
							if (cleardata)
								dbadapter.deleteItemsAll();
							
							while ((line = reader.readLine()) != null) {
								// splitRow may read further lines from the same reader when a
								// quoted field holds a line break, so the while loop continues
								// after the whole record. For the line ,"5","1","d","3","a ""b""",
								// field 0 is empty and field 5 is "a ""b""".
								String[] rowdata1 = splitRow(line, reader);
								
								// Strips one surrounding quote from each end of a field, e.g. "7"
								// becomes 7, and turns each doubled quote back into one. Field 1
								// (_id) is read but never used.
								for(int i=0;i<6;i++) {
									// A row with fewer than six fields throws here; the outer
									// catch ends the import, keeps the rows already written and
									// finishes.
									rowdata1[i] = rowdata1[i].replaceAll("^\"|\"$", "").replace("\"\"", "\"");
								}
								
								// Check if there is already an item
								Cursor c = dbadapter.getItemByDate(rowdata1[3], rowdata1[4],rowdata1[2]);
								if (c!=null) {									
									if (c.moveToFirst()) {
										dbadapter.deleteItem(rowdata1[3], rowdata1[4], rowdata1[2]);
										dbadapter.createItem(rowdata1[2], rowdata1[4], rowdata1[5], rowdata1[3]);
									} else {
										dbadapter.createItem(rowdata1[2], rowdata1[4], rowdata1[5], rowdata1[3]);
									}
									c.close();
								} else {
									dbadapter.createItem(rowdata1[2], rowdata1[4], rowdata1[5], rowdata1[3]);
								}
							}
						} catch (IOException e) {
							try {
								fin.close();	
							} catch (IOException ee) {
								
							}
						} finally {
							try {
								fin.close();	
							} catch (IOException e) {
								
							}
						}
					}
				} else {
					// Empty file: leave the activity open
					return;
				}
			}
			finally {
				try {
					fin.close();
				} catch (IOException e) {
					
				}
			}
		} catch (Exception e) {			
		}		
		// Reached after a successful import, a header mismatch or any swallowed exception; only an
		// empty file skips it.
		finish();			

	}

	/**
	 * Splits a row on the commas outside quotes, keeping each field's quotes. A quoted field that
	 * holds a line break goes on over the next lines of the reader.
	 */
	private static String[] splitRow(String line, BufferedReader reader) throws IOException {
		// Each field builds up in field. quoted tracks whether the scan is inside a pair of
		// quotes.
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; ; i++) {
			if (i == line.length()) {
				// Only an open quote pulls in the next line. At the end of the input, the partial
				// field is kept as it stands.
				String more = quoted ? reader.readLine() : null;
				if (more == null) break;
				field.append('\n');
				line = more;
				// Set to -1 so the loop's i++ restarts the scan at index 0 of the new line.
				i = -1;
				continue;
			}
			char ch = line.charAt(i);
			// A doubled quote toggles twice and so leaves the state unchanged. For "a,b",c the
			// comma inside the quotes is kept, giving "a,b" and c.
			if (ch == '"') quoted = !quoted;
			if (ch == ',' && !quoted) {
				fields.add(field.toString());
				field.setLength(0);
			} else field.append(ch);
		}
		// The last field is always added, so an empty line yields one empty field and a trailing
		// comma yields a final empty field.
		fields.add(field.toString());
		return fields.toArray(new String[0]);
	}
}
