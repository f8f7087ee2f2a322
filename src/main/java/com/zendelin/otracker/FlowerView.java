package com.zendelin.otracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/* 
 * 
 *   Description: Class : FlowerView - Flower display for menstrual cycle
 * 
 */
public class FlowerView extends ImageView {
	
	/**
	 * These request codes come back to the host Activity's onActivityResult to tell which activity
	 * finished.
	 */
	public static final int MOOD_ACTIVITY_CREATE = 10; //used in identifying what activity has completed
	public static final int SYMPTOM_ACTIVITY_CREATE = 11; 
	public static final int INAPPBILLING_ACTIVITY_CREATE = 12; 
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * This is the last touch point in view pixels. It is stored by onTouchEvent because click
	 * listeners receive no coordinates.
	 */
	int xclickpos = 0;
	int yclickpos = 0;
	private float down_x, down_y;
	Context context = null;
	CalendarView calendarview = null;
	
	Bitmap bmp1 = null;
	Bitmap bmp2 = null;
	Bitmap bmp3 = null;
	Bitmap bmp4 = null;
	Bitmap bmp5 = null;
	Bitmap bmp6 = null;
	Bitmap bmp7 = null;
	Bitmap bmp8 = null;
	Bitmap bmp9 = null;
	Bitmap bmp_holiday = null;

	int colour;
	int pen_colour;
	int cycledaynum_colour;
	int periodlen = 0;
	int cyclelen = 0;
	int luteallen = 0;
	GregorianCalendar today; 
	
	//these describe the arc for the petal being drawn. Calculated for each.
	double halfangle = 0;
	double incangle = 0;
	double arclen = 0; 
	float arccenterradius = 0;
	public float ctx = 0; //center of flower
	public float cty = 0;
	
	//flower parameters
	float flowerradius = 0;
	float radius = 0;
	float textsize = 0;
	RectF textbase = new RectF(); //rectangle surrounding petal for text. Used for drawTextOnPath.
	
	//cycle population definition
	public String[] groupnamelist = {
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
	};
	public String[] backuprestoreoptions = {
			"1",
			"2",
			"3",
			"4",
			"5",
			"6"
	};
	/**
	 * The order must match groupnamelist, because the list pairs the two arrays by index and the
	 * switch below acts on that index.
	 */
	Integer[] imageid_ic = {
			R.drawable.startperiod, //start period
			R.drawable.icon_holiday, //holiday
			R.drawable.heart_redtr_40, //intimate icon
			R.drawable.inormal_blue, //mood icon
			R.drawable.is_normal_blue, //symptom icon
			R.drawable.thermometer, //temperature
			R.drawable.scales, //weight
			R.drawable.scales, // default to flag of local currency
	};
	Integer[] imageid_br = {
			R.drawable.vault, //backup to cloud
			R.drawable.save_to_sd, //backup to SD
			R.drawable.csv_export, //export to csv
			R.drawable.inormal_blue, //import
			R.drawable.restore_from_sd, //restore from SD
			R.drawable.csv_import, //import from csv
			R.drawable.csv_import, //import from csv
	};
	static int HIGHLIGHT = 1;
	
	DBAdapter dbadapter;
	private DateHelper datehelper;
	
	ApplicationExt mappext;
	
	/**
	* class to hold details of petals for later use when clicked on.
	*/
	class petal {
	/**
	 * Angles are in radians with y up and may exceed 2π after wrapping. startangle is always the
	 * larger bound.
	 */
	double startangle; //larger bounding angle of the petal
	double endangle; //smaller bounding angle of the petal
	int number; //number of this petal
	boolean highlighted;
	String date; //date this petal represents
	
	public petal() { //constructor
		startangle = 0.0;
		endangle = 0.0;
		number = 0;
		highlighted = false;
		date = null;
		}
	}
	/**
	 * These are filled by DrawFlower and read by both click handlers, so a click depends on the
	 * last draw's cycle and geometry.
	 */
	static petal[] p_info=null; //holds constructed list of petals.
	
	
	/**
	*  constructor: FLowerView. cotx = Activity calling 
	 */
	public FlowerView(Context cotx)
	{
		super(cotx);
		context = cotx;

		dbadapter = new DBAdapter(context);
		datehelper = new DateHelper();

		//Prepare icons for use
		bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_redtr_35);
		bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.note_basic_small);
		bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_active);
		bmp4 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_beach);
		bmp5 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_camping);
		bmp6 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_cultural);
		bmp7 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_family);
		bmp8 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_honeymoon);
		bmp9 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_mountains);
	}
	
/* constructor with attribute set. Called for example when instantiated via an XML file. */
public FlowerView(Context cotx, AttributeSet attributeSet) 
{ super(cotx, attributeSet);
context = cotx;

dbadapter = new DBAdapter(context);
datehelper = new DateHelper();

bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_redtr_35);
bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.note_basic_small);
bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_active);
bmp4 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_beach);
bmp5 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_camping);
bmp6 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_cultural);
bmp7 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_family);
bmp8 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_honeymoon);
bmp9 = BitmapFactory.decodeResource(getResources(), R.drawable.holiday_mountains);

mappext = new ApplicationExt();

setOnClickListener( new OnClickListener() { //set up the default onClick for this flower image

	public void onClick(View v) {
        // Screen y grows downward, so dy is flipped to make "above the centre" positive, as atan2
        // expects.
        double dx = xclickpos - ctx;
        double dy = cty - yclickpos;
        double len = Math.sqrt(dx*dx + dy*dy);

        //in here if an onClick event has been received. Outside the petals the cycle is changed,
        //inside a petal that petal is selected.
        if(len>flowerradius ) 
		{
        	//how the cycle is processed depends upon where the screen is clicked.
            if(dy > 0 ) 
            {
            	// Only taps outside the flower in its upper half change the cycle: right of centre
            	// moves forward, left moves back. Taps in the lower half outside the flower do
            	// nothing.
            	if (dx>0) 
            		CalendarView.cyclenumber++;
            	else
            		CalendarView.cyclenumber--;
            	UpdateFlowerHeader();
				invalidate();
            }
		}
            else 
            {
            	// atan2 returns (-π, π], measured anticlockwise from 3 o'clock with y up. Angles
            	// below incangle get 2π added, matching the lift DrawFlower applies to petal
            	// bounds that fall at or below incangle, so both sides are compared on the same
            	// scale.
            	double angle = Math.atan2(dy, dx);
            	if(angle<incangle)
            		angle = angle +2*Math.PI;
            	// Every petal's highlight is cleared first, so at most one petal is marked after
            	// the search.
            	int i=0;

            	//clear previously selected petals
            	for (int a=0;p_info[a]!=null;a++)
            	{
            		p_info[a].highlighted=false;
            	}
            	
            	i=0;
    			// This stops at the first null slot. A petal matches when endangle < angle <=
    			// startangle. If nothing matches, i ends on the null slot.
    			while(p_info[i]!=null)
    				if(p_info[i].startangle >= angle && p_info[i].endangle < angle)
    					break;
    				else
    					i++;
    			if(p_info[i]!=null)
    			{
    		    	p_info[i].highlighted=true;
    				mappext.setSelectedDate(p_info[i].date);
    				mappext.setDateSelected(true);
    		    	invalidate();

    				String userid = getResources().getString(R.string.userid);
    	    		//get and display the note for the selected date
        	    	getNote(p_info[i].date, userid);

    			}
            }
        }
});


/*
 * Catches the onlong click for the flower. If its outside the petals it passes straight to the
 * default onClick. If it's inside a petal it pops up the list of actions that can be carried
 * out. 
 */
setOnLongClickListener(new OnLongClickListener() {

	public boolean onLongClick(View v) {

		final String userid;

    	double dx = xclickpos - ctx;
    	double dy = cty - yclickpos;
    	double len = Math.sqrt(dx*dx + dy*dy);
    	//in here if an onLongClick event has been received
    	if(len>flowerradius ) {
			// Returning false leaves the touch unconsumed, so the ordinary click runs and handles
			// the cycle change.
			return false;
    	}
    	else {
        	double angle = Math.atan2(dy, dx);
        	if(angle<incangle)
        		angle = angle + 2*Math.PI;
        	int i =0;
			
        	while(p_info[i]!=null) { //clear previously selected petals
				p_info[i].highlighted=false;
				i++;
			}
			i=0;
			while(p_info[i]!=null)
				if(p_info[i].startangle >= angle &&
						p_info[i].endangle < angle)
					break;
				else
					i++;
			if(p_info[i]!=null) {
				p_info[i].highlighted=true;
				mappext.setSelectedDate(p_info[i].date);
				mappext.setDateSelected(true);
		    	invalidate();
			}
			else
				return false;
			
			
			
			userid = getResources().getString(R.string.userid);
    		
			// The date is copied into a final local so the list and dialog callbacks still refer
			// to this petal after later taps reselect.
			final String dateofinterest = p_info[i].date;
	
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View viewList = inflater.inflate(R.layout.calendar_item_dialog, null);
			final Dialog dialogCalendarList = new Dialog(context);
			dialogCalendarList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogCalendarList.setContentView(viewList);
			dialogCalendarList.show();

			TextView tv_header = new TextView(context); //make title for Alert Dialog
			
			
		    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
		    	tv_header.setBackgroundResource(R.drawable.background_design_pink);
		    	// These slots are overwritten on every long press to match the theme. Any other
		    	// themenumber keeps whatever icons were set last.
		    	imageid_ic[3] = R.drawable.inormal_pink; //change image id 
		    	imageid_ic[4] = R.drawable.is_normal_pink; //change image id 
		    }
		    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
		    	tv_header.setBackgroundResource(R.drawable.background_design_green);
		    	imageid_ic[3] = R.drawable.inormal_green; //change image id 
		    	imageid_ic[4] = R.drawable.is_normal_green; //change image id 
		    }
		    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
		    	tv_header.setBackgroundResource(R.drawable.background_design_blue);
		    	imageid_ic[3] = R.drawable.inormal_blue; //change image id 
		    	imageid_ic[4] = R.drawable.is_normal_blue; //change image id 
		    }
		    else if (CalendarView.THEME_BROWN == CalendarView.themenumber) {
		    	tv_header.setBackgroundResource(R.drawable.header_background_brown3);
		    	imageid_ic[3] = R.drawable.inormal_brown; //change image id 
		    	imageid_ic[4] = R.drawable.is_normal_brown; //change image id 

		    }

		    //Set up the list with the previously set icons and titles.
			groupnamelist[0] = context.getString(R.string.start_period);
			groupnamelist[1] = context.getString(R.string.holiday);
			groupnamelist[2] = context.getString(R.string.intimate);
			groupnamelist[3] = context.getString(R.string.mood);
			groupnamelist[4] = context.getString(R.string.symptom);
			groupnamelist[5] = context.getString(R.string.temperature);
			groupnamelist[6] = context.getString(R.string.weight);
			
			CurrencyInfo cs = new CurrencyInfo(context);
			groupnamelist[7] = cs.GetCurrencySymbol() + " " + context.getString(R.string.inapppurchase);

			//Match up flag of country with the currency being used.
			String pngname = "flag_";
			pngname = pngname + cs.GetTwoDigitCountryCode().trim().toLowerCase();
			Resources resources = context.getResources();
			int resid = resources.getIdentifier(pngname, "drawable", context.getPackageName());
			// getIdentifier returns 0 when no drawable of that name exists.
			if(resid!=0) //if a resource hasn't been found don't replace the default image.
				imageid_ic[7] = resid;
			
			// The view must sit in an Activity, since the list adapter and the started activities
			// need one.
			Activity activity = (Activity) context;
			final CustomList la_adapter = new CustomList(activity, groupnamelist, imageid_ic);

			final ListView list = (ListView) viewList.findViewById(R.id.cal_item_listView);
			tv_header.setText(R.string.lvm_header);
			tv_header.setTextColor(getResources().getColor(R.color.white));
			tv_header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tv_header.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

			// The header goes on before setAdapter because older Android releases reject
			// addHeaderView after an adapter has been set.
			list.addHeaderView(tv_header);
			list.setAdapter(la_adapter);

			//setup the response when a listed item is clicked.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				final String userid = getResources().getString(R.string.userid);

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The header view added to the list takes position 0, so position-1
						// indexes groupnamelist and imageid_ic.
						final View vf = view;
				        //set up the appropriate action when an icon in the list is clicked. 
						//Some still have dialogs and so are split out into another function
				        switch (position-1) {
				        case 0: //Start period here.
				        	String value = dateofinterest;
				        	// The preference keeps yyyy-MM-dd with dots in place of hyphens, so
				        	// the format is yyyy.MM.dd.
				        	value = value.replace('-', '.');
				        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				        	SharedPreferences.Editor editor = settings.edit();
				            editor.putString("periodStart", value);
				            editor.apply();

				        	TextView txtTitle = (TextView)(view.findViewById(R.id.txt)); 
				        	value = context.getString(R.string.start_period) + "\nset to " + dateofinterest + ".";
				        	txtTitle.setText(value);
				        	break;
				        	
				        case 1: //Holiday
				        	
				        	TextView view_holiday = (TextView)(view.findViewById(R.id.txt)); 

				        	final Dialog commentdialog = new Dialog(context);
				        	SetDialogTheme(commentdialog);
				            commentdialog.setContentView(R.layout.reply);
				            commentdialog.setTitle(R.string.enter_number_of_days_holiday);
				            EditText et = (EditText) commentdialog.findViewById(R.id.body);
				            et.setHint("1");
				            et.setKeyListener(new DigitsKeyListener()); //allow just digits to be input.
				            
				            commentdialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									DateHelper dh = new DateHelper();
									String value = null;
									
						            EditText et = (EditText) commentdialog.findViewById(R.id.body);
						            String hintstr = et.getText().toString();
						            if(hintstr.equals("")) //if a number hasn't been entered use the hint to proceed with
						            	hintstr=et.getHint().toString();
						            // An empty box falls back to the hint of 1. DigitsKeyListener
						            // limits input to digits, so no sign or decimal point reaches
						            // parseInt.
						            int j = Integer.parseInt(hintstr); //number of days
						            if(j!=0) { //if the number input isnt 0 cycle through number of days inserting
									//calculate start date from date selected and number of days input
									hintstr = dateofinterest;
									long basedate = dh.convertDateStringToMillisec(hintstr);
									//create new date from base date and days required from dialog.
									String datesel = null;
				        			for(int k=0;k<j;k++) {
										// Whole calendar days are added, so a daylight-saving
										// change in the range neither repeats nor skips a day.
										long i = DateHelper.addDays(new Date(basedate), k).getTime();
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
										datesel = df.format(i);
										
										// Check if the item already exists
										Cursor cursor_holiday = dbadapter.getItemByDate(datesel, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY],userid);
										// Each day in the range is toggled on its own. Existing
										// holiday rows are deleted and missing ones created, so a
										// range over mixed days flips each day rather than setting
										// all of them.
										if (!cursor_holiday.moveToFirst()) {
											// Entry does not exists, add it
											dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY], "set", datesel);
											value = context.getString(R.string.holiday) + context.getString(R.string._set_for_);
										}
										else {
											// Entry already exists, delete it
											dbadapter.deleteItem(datesel, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY],userid);
											value = context.getString(R.string.holiday) + context.getString(R.string._cleared_from_);
										}
										cursor_holiday.close();
				        			}
								    commentdialog.dismiss();
									
									// value holds the text of the last day toggled only. For a
									// range, the label runs from the selected date to datesel, the
									// last day processed. For example, j = 3 labels the base day
									// through base + 2 days.
									if(j==1){ //just 1 day 
										value += dh.ConvertDBDateToLocaleDate(context, mappext.getSelectedDate());
									}
									else { //else range of days
										value += dh.ConvertDBDateToLocaleDate(context, mappext.getSelectedDate());
										value += " - ";
										value += dh.ConvertDBDateToLocaleDate(context, datesel);
									}
									
									TextView txtTitle = (TextView)(vf.findViewById(R.id.txt)); 
									txtTitle.setText(value);
									//update display
									invalidate();
						            }
						            else {
						               	//No number selected so close dialog
							            commentdialog.dismiss();
						            }
								} //end of onClick()
				            });
				            
				            commentdialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
								    commentdialog.dismiss();
								}
				            });
				            
				            commentdialog.show();
				            invalidate(); //update the display
				        	break;    
				        	
				        case 2: //Intimate. Read in DB and switch value.
				        	
				        	Cursor cursor_intimate = dbadapter.getItemByDate(dateofinterest, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE],userid);
				        	txtTitle = (TextView)(view.findViewById(R.id.txt)); 
							DateHelper dh = new DateHelper();

							if (!cursor_intimate.moveToFirst()) {
								// Entry does not exists, add it
								dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], "set", dateofinterest);
								value = context.getString(R.string.intimate) + context.getString(R.string._set_for_) + dh.ConvertDBDateToLocaleDate(context, dateofinterest) + ".";
								txtTitle.setText(value);
							}
							else {
								// Entry already exists, delete it
								dbadapter.deleteItem(dateofinterest, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE],userid);
								value = context.getString(R.string.intimate) + context.getString(R.string._cleared_from_) + dh.ConvertDBDateToLocaleDate(context, dateofinterest) + ".";
								txtTitle.setText(value);
							}
							cursor_intimate.close();
							//update display
							invalidate();
							break;    
							
				        case 3: //mood
							txtTitle = (TextView)(view.findViewById(R.id.txt)); 
							dh = new DateHelper();

							AddMoods();
					    	getNote(dateofinterest, userid); //set up the required icon.
					    	
							value = context.getString(R.string.mood) + context.getString(R.string._set_for_) + dh.ConvertDBDateToLocaleDate(context, dateofinterest) + ".";
							txtTitle.setText(value);
							//update display
							invalidate();
							break;    
								
				        case 4:    //symptoms
							txtTitle = (TextView)(view.findViewById(R.id.txt)); 
							dh = new DateHelper();

							AddSymptoms();
					    	getNote(dateofinterest, userid); //set up the required icon.

							value = context.getString(R.string.symptom) + context.getString(R.string._set_for_) + dh.ConvertDBDateToLocaleDate(context, dateofinterest) + ".";
							txtTitle.setText(value);
							//update display
							invalidate();
							break;    
				        case 5: //Temperature
				        	String wdatesel = "1961-03-06";
							final String sNAmerica = "98.4 \u2109";
							final String sRest = "36.8 \u2103";
				        	String hintstr = sRest;
				        	
							dbadapter.getItemByDate(wdatesel, DBAdapter.ITEM_TYPE[DBAdapter.TEMPERATURE],userid).close();
							// Units preference "0" selects Fahrenheit and pounds. Any other value
							// selects Celsius and kilograms.
							if(Prefs.GetTemperatureUnits(context).equals("0"))//if N.America then default to Fahrenheit
								hintstr = sNAmerica;

							final Dialog temperaturedialog = new Dialog(context);
							
							SetDialogTheme(temperaturedialog);

				            temperaturedialog.setContentView(R.layout.reply);
				            temperaturedialog.setTitle(R.string.enter_temperature);
				            
				            EditText et4 = (EditText) temperaturedialog.findViewById(R.id.body);
				            et4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				            et4.setHint(hintstr);

				            temperaturedialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
						            EditText et2 = (EditText) temperaturedialog.findViewById(R.id.body);
						            String hintstr = et2.getText().toString();
						            if(hintstr.equals("")) //if not entered use default hint preferences.
						            	hintstr=et2.getHint().toString();
						            // A value already carrying a ℉ or ℃ sign is stored as typed.
						            // Otherwise the unit from the preference is appended with a
						            // space.
						            if(hintstr.contains("\u2109") || (hintstr.contains("\u2103"))) //deg F or C 
						            {   // contained no action needed
						            }
						            else
						            { //add correct F / C on based on user preference
										if (Prefs.GetTemperatureUnits(context).equals("0"))
											hintstr = hintstr + " \u2109";
										else
											hintstr = hintstr + " \u2103";
						            }
									
						            getNote(UpdateNoteEntry(context.getString(R.string.temperature_),hintstr, DBAdapter.TEMPERATURE), userid); //update note entry.		    	

								    temperaturedialog.dismiss();
								    
									String value = context.getString(R.string.temperature) + context.getString(R.string._set_in_notes_);
									TextView txt = (TextView)(vf.findViewById(R.id.txt)); 
									txt.setText(value);
									//update display
									invalidate();
								}
				            });
				            
				            temperaturedialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
								    temperaturedialog.dismiss();
								}
				            });

				            temperaturedialog.show(); 
				        	break;
				        	
				        case 6: //weight
				        	wdatesel = "1961-03-06";
							final String sNAmerica_lbs = "132 lbs";
							final String sRest_Kg = "68 Kg";
				        	hintstr = sRest_Kg;
				        	
							// The hint shows the last weight saved under the fixed wdatesel row,
							// and only falls back to a unit default when none exists.
							Cursor cursor = dbadapter.getItemByDate(wdatesel, DBAdapter.ITEM_TYPE[DBAdapter.WEIGHT],userid);
							if (cursor.getCount() > 0)
							{
								cursor.moveToFirst();
								hintstr = cursor.getString(cursor.getColumnIndex("itemvalue"));
							}
							else
							{
								if(Prefs.GetWeightUnits(context).equals("0"))//if N.America then default to lbs
									hintstr = sNAmerica_lbs;
							}								
							cursor.close();
							final Dialog weightdialog = new Dialog(context);
							
							SetDialogTheme(weightdialog);

				            weightdialog.setContentView(R.layout.reply);
				            weightdialog.setTitle(R.string.enter_weight);
				            
				            EditText et3 = (EditText) weightdialog.findViewById(R.id.body);
				            et3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				            et3.setHint(hintstr);

				            weightdialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
						            EditText et2 = (EditText) weightdialog.findViewById(R.id.body);
						            String hintstr = et2.getText().toString();
						            if(hintstr.equals(""))
						            	hintstr=et2.getHint().toString();
						            
						            // Locale.ENGLISH keeps lower-casing independent of the device
						            // locale when testing for "lbs" and "kg".
						            String teststr = hintstr.toLowerCase(Locale.ENGLISH);
						            
						            if(teststr.contains("lbs") || (teststr.contains("kg"))) //pounds or kilos 
						            {   // contained no action needed
						            }
						            else
						            { //save as pounds or kilos depending upon user preference
										if (Prefs.GetWeightUnits(context).equals("0"))
											hintstr = hintstr + " lbs";
										else
											hintstr = hintstr + " Kg";
						            }
									
						            getNote(UpdateNoteEntry(context.getString(R.string.weight_),hintstr, DBAdapter.WEIGHT), userid);		    	
					            	
								    weightdialog.dismiss();
								    
									String value = context.getString(R.string.weight) + context.getString(R.string._set_in_notes_);
				    				TextView txt = (TextView)(vf.findViewById(R.id.txt)); 
				    				txt.setText(value);
									invalidate();
								}
				            });
				            
				            weightdialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
								    weightdialog.dismiss();
								}
				            });

				            weightdialog.show(); 
				        	break;
				        	
				        case 7: //Make in-app purchase
				        	PurchaseOptions();
					    	break;
				        }
					}
				}
			);
			String u = getResources().getString(R.string.userid);
			getNote(dateofinterest, u); //set up the required icon.
			
    	} //end of long press on petal
		return true;
	}
} );
    
}

/**
 * Touch handler for Flower. 
 * @param event the motion event received.
 * 
 * Swipes are picked up and the cycle view changed. Taps are also picked up.
 */
@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base handler runs first so that click and long-click detection still see every
		// event. The end of a swipe reaches it as a cancel, so the swipe is not a click as well.
		MotionEvent base = MotionEvent.obtain(event);
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() - down_x > getWidth()/3)
			base.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(base);
		base.recycle();
		float dh = getHeight()/2;
		// A swipe must cover more than a third of the view width. Which half of the height it
		// started in chooses forward or back.
		float dw = getWidth()/3;
		
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				down_x = event.getX();
				down_y = event.getY();
				xclickpos = (int)(event.getX());
				yclickpos = (int)(event.getY());
				break;
			}
	
			case MotionEvent.ACTION_MOVE: {
				float dx = event.getX() - down_x;
				xclickpos = (int)(event.getX());
				yclickpos = (int)(event.getY());
				break;
			}
	
			case MotionEvent.ACTION_UP: {
				float dx = event.getX() - down_x;
				
				//if we move right > dw: in the top half go to the next cycle, otherwise go to the last cycle.
				if(dx > dw) {
					// Only a rightward swipe is acted on: starting in the top half moves to the
					// next cycle, starting in the bottom half to the previous one.
					if (down_y < dh ) {
		            	CalendarView.cyclenumber++;
		            	UpdateFlowerHeader();
		            	
						invalidate();
						// Returning false after a swipe reports the gesture as not consumed.
						return(false);
					}
					if (down_y >= dh ) {
		            	CalendarView.cyclenumber--;
		            	UpdateFlowerHeader();
						invalidate();
						return(false);
					}
				}
				
				break;
			}
	
			default: {
				break;
			}
		}
		
		return(true);
	}

	/**
	 * Draws the flower when the view is drawn.
	 */
	@Override
	protected void onDraw(final Canvas canvas) 
	{
		if(canvas!=null)
		{
			DrawFlower(canvas);
		}
	}
	
	/**
	 * This is the controller for the flower 
	 * 
	 * Initialises variables. Draws the flower by calling drawpetal.
	 */
	void DrawFlower(final Canvas canvas) 
	{
		// A null canvas draws nothing and leaves p_info and the geometry unchanged.
		if(canvas!=null)
		{
			int[] colourary = {0xff5391cf, 0xff54b780, 0xffe090be, 0xffd97500};
			int height = canvas.getHeight();
			int width = canvas.getWidth();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.FILL);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
	 
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String theme = sp.getString("themeListPref", "blue");
			colour = colourary[0]; //blue theme
			if(theme.equals("pink"))
				colour = colourary[2];
			if(theme.equals("green"))
				colour = colourary[1];
			if(theme.equals("brown"))
				colour = colourary[3];

	    	//calculate pen colours from the base colour.
	    	float[] hsl = {0, 0, 0};
	    	// The three colours come from one base. The pen colour is the hue turned 180°; the
	    	// fill is 0.2 lighter; the day-number colour is the turned hue at 0.4 darker than the
	    	// fill. For 0xff5391cf, hue is 210 and lightness about 0.57, so the pen hue is 30, the
	    	// fill lightness 0.77 and the text lightness 0.37.
	    	RGBToHSL(colour, hsl);
	    	float tempfloat = hsl[0];
	    	hsl[0]+=180;
	    	if(hsl[0]>360)
	    		hsl[0]-=360;
	    	// HSLToRGB returns no alpha, so full opacity is ORed in.
	    	pen_colour=HSLToRGB(hsl)|0xff000000; // gives a pen colour complementary to the base colour
			  	
	    	//change HSL to use a lighter shade of the base colour
		  	hsl[0] = tempfloat;
		  	hsl[2]+=0.2;
		  	if(hsl[2]>1)
		  		hsl[2]=1;
			paint.setColor(HSLToRGB(hsl)|0xff000000);
			
			//change HSL to use a contrasting colour to the base colour
	    	hsl[0] = hsl[0] + 180;
	      	if(hsl[0]>360)
	      		hsl[0]-=360;
		  	hsl[2]-=0.4;
		  	if(hsl[2]<0.0)
		  		hsl[2]=0;
		  	cycledaynum_colour=HSLToRGB(hsl)|0xff000000;
		  	
		  	//get cycle and period duration information from preferences
		  	String tmpstr = Prefs.GetCycleLen(context);
			// If the whole string does not parse, only its first character is tried, so "5d" gives
			// 5. A first character that is not a digit falls back to the default.
			try {
				cyclelen = Integer.parseInt(tmpstr);
			} 
			catch (Exception e) {
				try{
					String k = tmpstr.substring(0,1);
					cyclelen = Integer.parseInt(k);
				}
				catch (Exception e1) {
					cyclelen = 28;
				}
			}
			tmpstr = Prefs.GetPeriodLen(context);
			try {
				periodlen = Integer.parseInt(tmpstr);
			} 
			catch (Exception e) {
				try{
					String k = tmpstr.substring(0,1);
					periodlen = Integer.parseInt(k);
				}
				catch (Exception e1) {
					periodlen = 4;
				}
			}
			tmpstr = Prefs.GetLutealLen(context);
			try {
				luteallen = Integer.parseInt(tmpstr);
			} 
			catch (Exception e) {
				try{
					String k = tmpstr.substring(0,1); //take first # or use default
					luteallen = Integer.parseInt(k);
				}
				catch (Exception e1) {
					luteallen = 14;
				}
			}
			
			GregorianCalendar currentdate = (GregorianCalendar) GregorianCalendar.getInstance(Locale.getDefault());
			today = (GregorianCalendar) GregorianCalendar.getInstance(Locale.getDefault());
			
			// This shifts the reference date by whole cycles. For example, cyclenumber -2 with
			// cyclelen 28 moves it back 56 days.
			currentdate.add(GregorianCalendar.DATE, CalendarView.cyclenumber * cyclelen);
			Date date = currentdate.getTime();
			
			// The prediction packs flags above the low eight bits. Masking with 0xFF keeps a day
			// offset of 0..255, which is subtracted so the first petal falls on the start of the
			// cycle.
			int cycletoday = datehelper.ShettlesPrediction(context, date);
			cycletoday &= 0xFF;
			currentdate.add(GregorianCalendar.DATE, - cycletoday);
			
			//initialise the petal details array.
			if( p_info==null || p_info.length<(cyclelen+1) )
				p_info = new petal[cyclelen+1]; // Destroy the old array and create new one with a slot for each petal (day of cycle)
			
			// p_info is static and shared by every FlowerView. It is replaced only when it is
			// shorter than cyclelen+1; a new array leaves one null slot after the last petal for
			// the search loops.
			int daynumber = 1; //cycle day number to be passed to drawpetal and looped through below
			int p_info_count = 0; //tracks which petal in series is being processed. Used to insert the readback petal details.

			// radius is half the height less 2dp, and a further 10dp less when it would exceed
			// 240dp. textsize is a twelfth of that. The petals stop a text height inside, leaving
			// a ring for the day numbers.
			ctx = width/2; //scale to use to centre flower
			cty = height/2;
			radius = (height)/2;
			radius = radius - 2*metrics.density;
			if((radius/metrics.density)>240) //reduce the size for larger tablets
				radius = radius - 10*metrics.density;
			
			textsize = radius/12; //set size of text for days of cycle
			flowerradius = radius - (textsize+2); //this is the extreme perimeter of the petals
	    	
			//draw full circle in a lighter shade of the colour selected
			canvas.drawCircle(ctx, cty, radius, paint);

			//Change to stroke mode for drawing the circular arrows.
			paint.setStrokeWidth(2);
	    	paint.setStyle(Paint.Style.STROKE);
	    	
			paint.setColor(colour);
			
			Path arrow_cw = new Path();
			// The arrows sit in the band from radius+1.5 to radius+2 text heights. tsa 50 gives
			// 310° in Canvas angles, clockwise from 3 o'clock, which is upper right. tsa 130 gives
			// 230°, which is upper left.
			int tsa = 50;//top->right arrow
			int sweep = 15;//sweep angle of arrow head
			float arrowperp = (float) (textsize*0.75); //length of lines added to mark extended arrow head
			float radius_inner = (float) (radius+textsize*1.5);
			float radius_outer = (float) (radius+textsize*2.);
			double ta = (360-tsa) * Math.PI / 180;
			float sx = (float) (ctx+(Math.cos(ta)*radius_outer));
			float sy = (float) (cty+(Math.sin(ta)*radius_outer));
			arrow_cw.moveTo(sx, sy);
			
			sx = (float) (ctx+(Math.cos(ta)*radius_inner));
			sy = (float) (cty+(Math.sin(ta)*radius_inner));
			arrow_cw.lineTo(sx, sy);
			
			RectF oval_inner = new RectF();
			RectF oval_outer = new RectF();
			// Top and bottom are assigned the wrong way round here. sort() swaps them so that top
			// < bottom before the oval is used.
			oval_inner.bottom = cty - radius_inner;
			oval_inner.left = ctx - radius_inner;
			oval_inner.top = cty + radius_inner;
			oval_inner.right = ctx + radius_inner;
			oval_inner.sort();
			
			oval_outer.bottom = cty - radius_outer;
			oval_outer.left = ctx - radius_outer;
			oval_outer.top = cty + radius_outer;
			oval_outer.right = ctx + radius_outer;
			oval_outer.sort();

			arrow_cw.addArc(oval_inner, (float) (360-tsa), sweep);

		    ta = (360-tsa+sweep) * Math.PI / 180;
		    sx = (float) (ctx+(Math.cos(ta)*(radius_inner-arrowperp)));
		    sy = (float) (cty+(Math.sin(ta)*(radius_inner-arrowperp)));
			arrow_cw.lineTo(sx, sy);
			ta = (360-(tsa-sweep*1.25)) * Math.PI / 180;
		    sx = (float) (ctx+(Math.cos(ta)*(radius_inner+radius_outer)/2));
		    sy = (float) (cty+(Math.sin(ta)*(radius_inner+radius_outer)/2));
			arrow_cw.lineTo(sx, sy);
		    ta = (360-tsa+sweep) * Math.PI / 180;
		    sx = (float) (ctx+(Math.cos(ta)*(radius_outer+arrowperp)));
		    sy = (float) (cty+(Math.sin(ta)*(radius_outer+arrowperp)));
			arrow_cw.lineTo(sx, sy);

		    ta = (360-tsa+sweep) * Math.PI / 180;
		    sx = (float) (ctx+(Math.cos(ta)*radius_outer));
		    sy = (float) (cty+(Math.sin(ta)*radius_outer));
			arrow_cw.lineTo(sx, sy);
			arrow_cw.addArc(oval_outer, (float) (360-tsa+sweep), -sweep);

			canvas.drawPath(arrow_cw, paint);
			
			arrow_cw = new Path();
			tsa = 130;//top->left arrow
			// Negating the sweep mirrors the head, so the left arrow points anticlockwise.
			sweep = -sweep;//sweep angle of arrow head
			ta = (360-tsa) * Math.PI / 180;
			sx = (float) (ctx+(Math.cos(ta)*radius_outer));
			sy = (float) (cty+(Math.sin(ta)*radius_outer));
			arrow_cw.moveTo(sx, sy);
			sx = (float) (ctx+(Math.cos(ta)*radius_inner));
			sy = (float) (cty+(Math.sin(ta)*radius_inner));
			arrow_cw.lineTo(sx, sy);

			arrow_cw.addArc(oval_inner, (float) (360-tsa), sweep);

		        ta = (360-tsa+sweep) * Math.PI / 180;
		        sx = (float) (ctx+(Math.cos(ta)*(radius_inner-arrowperp)));
		        sy = (float) (cty+(Math.sin(ta)*(radius_inner-arrowperp)));
				arrow_cw.lineTo(sx, sy);
				ta = (360-(tsa-sweep*1.25)) * Math.PI / 180;
		        sx = (float) (ctx+(Math.cos(ta)*(radius_inner+radius_outer)/2));
		        sy = (float) (cty+(Math.sin(ta)*(radius_inner+radius_outer)/2));
				arrow_cw.lineTo(sx, sy);
		        ta = (360-tsa+sweep) * Math.PI / 180;
		        sx = (float) (ctx+(Math.cos(ta)*(radius_outer+arrowperp)));
		        sy = (float) (cty+(Math.sin(ta)*(radius_outer+arrowperp)));
				arrow_cw.lineTo(sx, sy);

			    ta = (360-tsa+sweep) * Math.PI / 180;
			    sx = (float) (ctx+(Math.cos(ta)*radius_outer));
			    sy = (float) (cty+(Math.sin(ta)*radius_outer));
				arrow_cw.lineTo(sx, sy);
				
				arrow_cw.addArc(oval_outer, (float) (360-tsa+sweep), -sweep);

				canvas.drawPath(arrow_cw, paint);

			
			//change to fill mode for drawing the petals.
	    	paint.setStrokeWidth(2);
	    	paint.setStyle(Paint.Style.FILL);

	      // Each petal gets an equal slice of the circle. Worked values for cyclelen 28 and
	      // flowerradius 200: incangle is 0.224, the first arclen is 22.4, arccenterradius is
	      // 177.6, and the final arclen is 19.9, which is the radius of the rounded petal tip.
	      incangle = 2*Math.PI / cyclelen;
			arclen = (float) ((incangle/2)*flowerradius);
			halfangle = incangle/2;
			// The centre of the tip is pulled in by one half-width so the semicircular end stays
			// near flowerradius.
			arccenterradius = flowerradius - (float)arclen;
			arclen = (float) ((incangle/2)*arccenterradius);
			
			//define rectangle to use for the text displayed, must surround petal being used.
			// Has to be defined in terms of maximum size so that text doesn't flip when on
			// other side of flower.
			textbase.bottom = cty - radius;
			textbase.left = ctx - radius;
			textbase.right = ctx + radius;
			textbase.top = cty + radius;
			textbase.sort();

			//angle of the first petal; each following petal is incangle further on
			double totalangle = 1.5*Math.PI;
			// mathangle π/2 points to 12 o'clock with y up, the same direction as totalangle 1.5π
			// in screen coordinates with y down.
			double mathangle = Math.PI/2; //0 degrees for Math to aid clicking on petals

			/**
			 * Loop around for cycle and draw the petals.
			 */
			while(daynumber<=cyclelen) //cycle around 1,2,3... cyclelen. One for each day
			{
				DrawPetal(totalangle, currentdate, luteallen, daynumber, canvas, metrics);

				// Petals run clockwise on screen, so in the y-up angle used for clicks each petal
				// ends incangle below where it starts.
				double endangle = mathangle - incangle;
				// An end angle at or below zero is lifted by 2π, so no bound is negative. Clicks
				// on the right of the top petal then compare against values near 2π.
				if(endangle<=0.0)
					endangle = endangle + 2*Math.PI;
				// A start angle at or below incangle is lifted together with its end, so the pair
				// stays one petal wide.
				if(mathangle<=incangle)
					mathangle = mathangle + 2*Math.PI;
				if(p_info[p_info_count]==null)
					p_info[p_info_count] = new petal();
				// The bounds are stored as max/min because the wrap can swap them. With cyclelen
				// 4, incangle is π/2: petal 0 becomes (2π, 5π/2], then petal 1 (3π/2, 2π], petal 2
				// (π, 3π/2] and petal 3 (π/2, π].
				p_info[p_info_count].startangle = Math.max(mathangle, endangle);
				p_info[p_info_count].endangle = Math.min(mathangle, endangle);
				p_info[p_info_count].date =  (String) android.text.format.DateFormat.format("yyyy-MM-dd", currentdate);
				p_info[p_info_count].number = p_info_count++;
				mathangle = endangle;
				currentdate.add(GregorianCalendar.DATE, 1);
				totalangle = totalangle+incangle;
				daynumber++;
			}		
		
			
			// If a date has been clicked on calendar, highlight it on the flower
			if (mappext.getDateSelected()) { //if user has has selected a date
				
				String selecteddate = mappext.getSelectedDate();
				int i=0;
				while(p_info[i]!=null) //step through, check for selected date.
				{
					if(selecteddate.equals(p_info[i].date)) //set colour to draw on flower.
	    			{
						// The angle is rebuilt from the petal index in the same way the drawing
						// loop advanced it, so the outline lands on the drawn petal.
						totalangle = 1.5*Math.PI + incangle*p_info[i].number;
						if(p_info[i].highlighted==true)
							DrawPetalHighlight(HIGHLIGHT, totalangle, canvas);
	    			}
					i++;
				}
			}
		}//end of if canvas != null
		
	
	}
	
	
	/****************************************************************************************
	 * function DrawPetal
	 * Description: Changes colour and draws the appropriate petal to flower.
	 * @param totalangle the angle from base petal so we know where to draw this one
	 * @param currentdate the date used to get the dates for this petal
	 * @param luteallen the length of the luteal phase in days
	 * @param daynumber the day number of this petal
	 * @param canvas  the canvas we are writing to
	 * @param metrics display metrics used to scale text positions by density
	 * 
	 */
	public void DrawPetal(double totalangle, GregorianCalendar currentdate, int luteallen, int daynumber, final Canvas canvas, DisplayMetrics metrics)
	{
		boolean drawnote = false;
		boolean drawholiday = false;
		// This is a zero-based petal index, compared below with daynumber-1. For example, cyclelen
		// 28 with luteallen 14 gives 13, which is the petal labelled 14.
		int ovulationday = cyclelen-(luteallen+1);
		float dx = (float) (Math.cos(totalangle-Math.PI/2)*textsize/2);
		float dy = (float) (Math.sin(totalangle-Math.PI/2)*textsize/2);
		float cos, sin, cosha, sinha;
		float x, y;
		int fillcolour;
		String datestr = (String) android.text.format.DateFormat.format("MM-dd", currentdate);
		String dbdatestr = (String) android.text.format.DateFormat.format("yyyy-MM-dd", currentdate);
		Cursor cursorintimate = dbadapter.getItemByDate(dbdatestr, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE],CalendarView.userid);
		Cursor cursornote = dbadapter.getItemByDate(dbdatestr, DBAdapter.ITEM_TYPE[DBAdapter.NOTE],CalendarView.userid);
		// The note icon shows when a day has a note, a mood or a symptom entry.
		if(cursornote != null){
			if(cursornote.getCount() > 0)
				drawnote = true;
			cursornote.close();
		}

		Cursor cursoricon = dbadapter.getItemByDate(dbdatestr, DBAdapter.ITEM_TYPE[DBAdapter.MOOD],CalendarView.userid);
		if(cursoricon != null){
			if(cursoricon.getCount() > 0)
				drawnote = true;
			cursoricon.close();
		}
		cursoricon = dbadapter.getItemByDate(dbdatestr, DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM],CalendarView.userid);
		if(cursoricon != null){
			if(cursoricon.getCount() > 0)
				drawnote = true;
			cursoricon.close();
		}

		Cursor cursorholiday = dbadapter.getItemByDate(dbdatestr, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY],CalendarView.userid);
		if(cursorholiday != null){
			if (cursorholiday.getCount() > 0) {
						drawholiday = true;
						String ts = cursorholiday.getString(cursorholiday.getColumnIndexOrThrow("itemvalue"));
						// The trailing null ends the search. An unknown type stops at index 8 and,
						// like "Working", uses the default holiday icon.
						String[] types = {"Activity", "Beach", "Camping", "Cultural", "Family", "Honeymoon", "Mountains", "Working", null};
						
						//find the holiday type, stopping at the terminating null
						int i = 0;
						while(types[i] != null && types[i].compareToIgnoreCase(ts) != 0)
							i++;
						
						switch(i)
						{
						case 0:
							bmp_holiday = bmp3;
							break;
						case 1:
							bmp_holiday = bmp4;
							break;
						case 2:
							bmp_holiday = bmp5;
							break;
						case 3:
							bmp_holiday = bmp6;
							break;
						case 4:
							bmp_holiday = bmp7;
							break;
						case 5:
							bmp_holiday = bmp8;
							break;
						case 6:
							bmp_holiday = bmp9;
							break;
						case 7: //working uses the default icon
						default:
							bmp_holiday = bmp3;
							break;
						}
						if(null == types[i])
							bmp_holiday = bmp3;
				}
				cursorholiday.close();
		}
        cos = (float) Math.cos(totalangle);
        sin = (float) Math.sin(totalangle);
        cosha = (float) Math.cos(halfangle + totalangle);
        sinha = (float) Math.sin(halfangle + totalangle);
        
		x = (int) (ctx + arccenterradius*cosha);
		y = (int) (cty + arccenterradius*sinha);
		Path petal = new Path();
		
		petal.reset();
		petal.moveTo(ctx, cty);
		float ep1x = (ctx + arccenterradius*cos);
		float ep1y = (cty + arccenterradius*sin);
		petal.lineTo(ep1x, ep1y);

		RectF oval = new RectF();
		
		// The oval is a square of half-side arclen centred on the tip point. After sort(), addArc
		// draws the 180° cap starting at perpangle.
		oval.bottom = (float) arclen + y;
		oval.left = x - (float) arclen;
		oval.right = (float) arclen + x;
		oval.top = y - (float) arclen;
		oval.sort();		
		// perpangle is in degrees, clockwise from 3 o'clock as Canvas arcs expect, and sits at
		// right angles to the petal's leading edge.
		float perpangle = (float) ((Math.PI/2 + totalangle) * 180 / Math.PI) + 180;

		petal.addArc(oval, perpangle, 180);
		petal.lineTo(ctx, cty);

		paint.setColor(pen_colour);
		
		fillcolour = 0xff808080; // Grey in hex
		
	    // Later tests override earlier ones, so green and ovulation win over the period colour
	    // where ranges overlap. With ovulation index 13, green covers indexes 8..12 and 14..15.
	    if(daynumber-1<periodlen)
	    	fillcolour = 0xff9c4866;
	    if(daynumber-1==ovulationday)
	    	fillcolour = 0xff0080cc;
	    if(daynumber-1>ovulationday-6 && daynumber-1<ovulationday)
	    	fillcolour = 0xff008000;
	    if(daynumber-1>ovulationday && daynumber-1<ovulationday+3)
	    	fillcolour = 0xff008000;
		paint.setShader(new LinearGradient(ctx + flowerradius*cosha, cty + flowerradius*sinha , ctx, cty,
				fillcolour, 0xffBBBBBB, Shader.TileMode.CLAMP)); 
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(petal, paint);

		paint.setStyle(Paint.Style.STROKE); //this gives thick border lines to the petals
		paint.setShader(null);
		canvas.drawPath(petal, paint);

		petal.reset();
		// The inner petal, at 30% of the flower radius, carries the prediction colour.
		int ra_shettles = (int) (flowerradius * 0.3);
		x = (int) (ctx + ra_shettles*cosha);
		y = (int) (cty + ra_shettles*sinha);
		float arclen2 = (float) ((incangle/2)*ra_shettles);
		
		oval = new RectF();
		oval.bottom = y + arclen2;
		oval.left = x - arclen2;
		oval.right = x + arclen2;
		oval.top = y - arclen2;
		oval.sort();
		
		petal.moveTo(ctx, cty);
		float ep3x = (ctx + ra_shettles*cos);
		float ep3y = (cty + ra_shettles*sin);
		petal.lineTo(ep3x, ep3y);
		
		petal.addArc(oval, perpangle, 180);

		petal.lineTo(ctx, cty);

		paint.setColor(pen_colour);

		if(CalendarView.has_shettles)
		{
			// This is the same window as the green petals: five indexes before ovulation through
			// two after. For ovulation 13 that is indexes 8..15.
			if(daynumber-1>ovulationday-6 && daynumber-1<ovulationday+3) // fertile window
			{
				Date date = currentdate.getTime();
				int predict = datehelper.ShettlesPrediction(context, date);
				// Bit 0x200 gives the wet colour and bit 0x400 the dry colour. When both are set,
				// the split gradient below replaces either single colour.
				if((predict&0x200)>0) { //wet
					fillcolour = 0xffFFAAAA;
					paint.setShader(new LinearGradient(ep3x, ep3y , ctx, cty,
							fillcolour, fillcolour, Shader.TileMode.CLAMP)); 
				}
				if((predict&0x400)>0) { //dry
					fillcolour = 0xffAAAAFF;
					paint.setShader(new LinearGradient(ep3x, ep3y , ctx, cty,
							fillcolour, fillcolour, Shader.TileMode.CLAMP)); 
				}
				if((predict&0x600) == 0x600) //between wet and dry
				{
					  paint.setShader(new LinearGradient(ep3x, ep3y , ctx, cty,
				        		new int[] {0xffFFAAAA, 0xffFFAAAA, 0xffAAAAFF, 0xffAAAAFF, 0xffAAAAFF, 0xffAAAAFF}, null, Shader.TileMode.CLAMP));	
				}
			}
			else {
				fillcolour = 0xff888888; // Grey in hex
				paint.setShader(new LinearGradient(ep3x, ep3y , ctx, cty,
						fillcolour, fillcolour, Shader.TileMode.CLAMP));
			}
		}
		else
		{
			fillcolour = 0xff888888; // Grey in hex
			paint.setShader(new LinearGradient(ep3x, ep3y , ctx, cty,
					fillcolour, fillcolour, Shader.TileMode.CLAMP));
		}
		
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(petal, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setShader(null);
		canvas.drawPath(petal, paint);

		petal.reset();
		
		//add the path for the text to go along
		Path pathtext = new Path();
		paint.setStyle(Paint.Style.FILL);
		// The text arc runs over this petal's slice of textbase. Because textbase is the full
		// circle, the text direction stays the same all round.
		float sa = (float) (180*totalangle / Math.PI);
		float ia = (float) (180*incangle / Math.PI);
		pathtext.addArc(textbase, sa, ia);
		
		// The number turns white on today's date, whatever the time of day.
		if (dbdatestr.equals(android.text.format.DateFormat.format("yyyy-MM-dd", today).toString()))
			paint.setColor(0xffffffff); // If today, set text to white
		else
			paint.setColor(cycledaynum_colour);
		paint.setTextSize(textsize);
		paint.setTextAlign(Paint.Align.CENTER);
		String daynumtext =Integer.toString(daynumber); 
		
		// The 13.33dp vertical offset pushes the day number inward from the outer arc.
		canvas.drawTextOnPath(
				daynumtext,
				pathtext, 0, (float) (13.33*metrics.density), paint);

		Path pathtext1 = new Path();
		paint.setStyle(Paint.Style.FILL);
		// The date runs from 33.33dp out along the petal's start edge to the tip centre, shifted
		// half a text height sideways by dx, dy.
		pathtext1.moveTo(ctx +((int)(33.33*metrics.density * cos)+dx), (int)(cty + 33.33*metrics.density * sin+dy));
		pathtext1.lineTo(ctx + arccenterradius*cosha+dx, cty + arccenterradius*sinha+dy);
		paint.setColor(0xffffffff); // draw text in white to show up against fill colour
		paint.setTextSize(textsize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawTextOnPath(
				datestr,
				pathtext1, 0,  (float) (13.33*metrics.density), paint);

				
		float ep2x = (float) (ctx +arccenterradius * Math.cos(incangle+totalangle));
		float ep2y = (float) (cty +arccenterradius * Math.sin(incangle+totalangle));
		
		// len is the gap between this petal's edge point and the next one's, less 7px. Icons are
		// scaled so their width fits it.
		double len = (Math.sqrt((ep2y - ep1y) * (ep2y - ep1y) + (ep2x - ep1x) * (ep2x - ep1x)) - 7.0);
		// beta is in degrees and turns each icon across the petal's centre line.
		float beta = (float) (totalangle*180/Math.PI + 90 + halfangle*180/Math.PI);
		if (drawnote){
			Matrix mat = new Matrix();
			// Matrix steps apply in call order: centre the bitmap on the origin, rotate, scale,
			// then move it onto the petal's centre line.
			mat.postTranslate(-bmp2.getWidth() / 2, -bmp2.getHeight() / 2);
			mat.postRotate(beta);
			mat.postScale((float) (len / bmp2.getWidth()), (float) (len / bmp2.getWidth()), 0, 0);
			// The icons are spaced along the centre line: the note at tip+2, holiday at tip-10 and
			// intimate at tip-30, so they do not overlap.
			mat.postTranslate(ctx + (arccenterradius+2)*cosha, cty + (arccenterradius+2)*sinha); // Center of the rotated image.
			canvas.drawBitmap(bmp2, mat,null);	
		}
		
		if (drawholiday){
			Matrix mat = new Matrix();
			mat.postTranslate(-bmp_holiday.getWidth() / 2, -bmp_holiday.getHeight() / 2);
			mat.postRotate(beta);
			mat.postScale((float) (len / bmp_holiday.getWidth()), (float) (len / bmp_holiday.getWidth()), 0, 0);
			mat.postTranslate(ctx + (arccenterradius-10)*cosha, cty + (arccenterradius-10)*sinha); // Center of the rotated image.
			canvas.drawBitmap(bmp_holiday, mat,null);	
		}
		
		if (cursorintimate != null && cursorintimate.getCount() > 0) {
			Matrix mat = new Matrix();
			// The intimate icon is 3px smaller and scaled on both axes to a len square, regardless
			// of its aspect ratio.
			len -= 3;
			mat.postTranslate(-bmp1.getWidth() / 2, -bmp1.getHeight() / 2);
			mat.postRotate(beta);
			mat.postScale((float) (len / bmp1.getWidth()), (float) (len / bmp1.getHeight()), 0, 0);
			mat.postTranslate(ctx + (arccenterradius-30)*cosha, cty + (arccenterradius-30)*sinha); // Center of the rotated image.
			canvas.drawBitmap(bmp1, mat,null);	
		}
		if (cursorintimate != null) cursorintimate.close();
		
		petal.close();

	}
			
	/****************************************************************************************
	 * function DrawPetalHighlight
	 * Description: Draws the outline of a petal, highlighted or in the pen colour.
	 * 
	 * @param dowhat Switch whether we are just unhighlighting, or highlighting an already selected petal.
	 * 0 = unhighlight
	 * 1 = highlight
	 * @param totalangle the angle of the petal to outline
	 * @param canvas the canvas we are writing to
	 */
	
	void DrawPetalHighlight(int dowhat, double totalangle, final Canvas canvas)
	{		
		// This geometry must stay identical to the outer petal in DrawPetal, or the outline will
		// not sit on the petal.
		float cos = (float) Math.cos(totalangle);
		float sin = (float) Math.sin(totalangle);
		float cosha = (float) Math.cos(halfangle + totalangle);
		float sinha = (float) Math.sin(halfangle + totalangle);
		float x = (int) (ctx + arccenterradius*cosha);
		float y = (int) (cty + arccenterradius*sinha);

		Path petal = new Path();
		petal.moveTo(ctx, cty);
		float ep1x = (ctx + arccenterradius*cos);
		float ep1y = (cty + arccenterradius*sin);
		petal.lineTo(ep1x, ep1y);

		RectF oval = new RectF();
		oval.bottom = (float) arclen + y;
		oval.left = x - (float) arclen;
		oval.right = (float) arclen + x;
		oval.top = y - (float) arclen;
		oval.sort();		
		float perpangle = (float) ((Math.PI/2 + totalangle) * 180 / Math.PI) + 180;

		petal.addArc(oval, perpangle, 180);
		petal.lineTo(ctx, cty);

		// Only the value HIGHLIGHT gives orange; any other value redraws the outline in the pen
		// colour.
		if(dowhat == HIGHLIGHT)
		{
			paint.setColor(0xffff8000); // Orange in hex
		}
		else
		{
			paint.setColor(pen_colour);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setShader(null);
		canvas.drawPath(petal, paint);
	}
	
	/** Convert RGB (Red, Green, Blue) to HSL (Hue, Saturation, Lightness)
	 */
	public static void RGBToHSL(int rgb, float[] hsl) {
	    // The masks drop alpha. Each channel becomes a 0..1 float.
	    float r = ((rgb & 0x00FF0000) >> 16) / 255f;
	    float g = ((rgb & 0x0000FF00) >> 8) / 255f;
	    float b = ((rgb & 0x000000FF) >> 0) / 255f;        

	    float max = Math.max(Math.max(r, g), b);
	    float min = Math.min(Math.min(r, g), b);
	    float c = max - min;

	    float h_ = 0;
	    if (c == 0) h_ = 0;
	    else if (max == r) {
	        // Hue lands in [0, 6) sextants. A negative red-sector value is wrapped by adding 6, so
	        // h is in [0, 360).
	        h_ = (g - b) / c;
	        if (h_ < 0) h_ += 6;
	    } else if (max == g)
	        h_ = (b - r) / c + 2;
	    else if (max == b)
	        h_ = (r - g) / c + 4;

	    float h = 60 * h_;    

	    // Grey input (c = 0) gives hue and saturation 0, which avoids dividing by zero.
	    float l = 0.5f * (max + min);
	    float s;
	    if (c == 0)
	        s = 0;
	    else
	        s = c / (1 - Math.abs(2 * l - 1));
	    
	    hsl[0] = h; hsl[1] = s; hsl[2] = l;
	}

	/**
	 * Convert HSL (Hue, Saturation, Lightness) to RGB (Red, Green, Blue)
	 * @return r << 16 | g << 8 | b,  a single integer containing all these values
	 */
	int HSLToRGB(float[] hsl) {
	    float h = hsl[0];
	    float s = hsl[1];
	    float l = hsl[2];

	    // c is the chroma. h_mod2 is h/60 reduced modulo 2 for h/60 in [0, 6), which x needs for
	    // the middle component.
	    float c = (1 - Math.abs(2 * l - 1)) * s;

	    float h_ = h / 60;
	    float h_mod2 = h_;
	    if (h_mod2 >= 4) h_mod2 -= 4;
	    else if (h_mod2 >= 2) h_mod2 -= 2;
	    float x = c * (1 - Math.abs(h_mod2 - 1));

	    float r_, g_, b_;
	    if (h_ < 1) { r_ = c; g_ = x; b_ = 0; } else
	    if (h_ < 2) { r_ = x; g_ = c; b_ = 0; } else
	    if (h_ < 3) { r_ = 0; g_ = c; b_ = x; } else
	    if (h_ < 4) { r_ = 0; g_ = x; b_ = c; } else
	    if (h_ < 5) { r_ = x; g_ = 0; b_ = c; } else
	    	{ r_ = c; g_ = 0; b_ = x; }

	    // m lifts all three channels so the lightness comes out right. The +0.5 rounds to the
	    // nearest of 0..255.
	    float m = l - 0.5f * c;

	    int r = (int) ((r_ + m) * 255 + 0.5f);
	    int g = (int) ((g_ + m) * 255 + 0.5f);
	    int b = (int) ((b_ + m) * 255 + 0.5f);
	    
	    // No alpha is set; callers add it.
	    return r << 16 | g << 8 | b;
	}

    /** Set the background colour of the dialog to reflect the chosen theme.
     * Called when a Dialog has been created prior to it being displayed
     * @param dlg the input Dialog
     * 
     */
	int SetDialogTheme(Dialog dlg)
	{
	    // Theme 0 is blue, 1 green and 2 pink; anything else is brown. The flower itself takes its
	    // colour from themeListPref, not from this number.
	    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
        	dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_pink); 
	    }
	    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
	    	dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_green);
	    }
	    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
	    	dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_blue);//sky blue
	    }
	    else {
	    	dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_brown);
	    }
		return(0);
	}
	
	/** Get a note by DATE and update the page with this info
	 * @param sSelectedDate
	 */
	void getNote(String sSelectedDate, String userid) {
		Cursor cursor_note = dbadapter.getItemByDate(sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.NOTE],userid );
		
		DateHelper dh = new DateHelper();
		// The context must be the Activity whose layout holds these three views.
		ImageView iwAddnote = (ImageView) ((Activity)getContext()).findViewById(R.id.icon_note_add);
		TextView twNoteText = (TextView) ((Activity)getContext()).findViewById(R.id.note_text);
		TextView twDateText = (TextView) ((Activity)getContext()).findViewById(R.id.note_date);
		
		// The date is shown even when the cursor is null. The mood and symptom icons are refreshed
		// for the same date.
		twDateText.setText(dh.ConvertDBDateToLocaleDate(context, sSelectedDate));
		
		if(cursor_note!=null) {
			
			if (cursor_note.getCount() > 0) {
				twNoteText.setText(cursor_note.getString(cursor_note.getColumnIndexOrThrow("itemvalue")));
				
				// Check for empty text, and if its the case, then display add notes icon
				if (twNoteText.getText().toString().trim().equals("")) {
					iwAddnote.setVisibility(View.VISIBLE);
				} else {
					iwAddnote.setVisibility(View.GONE);
				}
			} else {
				// Show note icon
				iwAddnote.setVisibility(View.VISIBLE);
				twNoteText.setText("");
			}
			cursor_note.close();
		}
		getMood(sSelectedDate);
		getSymptom(sSelectedDate);
	}
	
	/** Get mood icon unique to the user for population
	 * @param sSelectedDate
	 */
	protected void getMood(String sSelectedDate) {
		
		String userid = getResources().getString(R.string.userid);
		Cursor cursor_mood = dbadapter.getItemByDate(sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.MOOD],userid);

		if(cursor_mood!=null) {
			ImageView iwMood = (ImageView) ((Activity)getContext()).findViewById(R.id.icon_mood);
			if (cursor_mood.getCount() > 0) {
				int moodvalue = cursor_mood.getInt(cursor_mood.getColumnIndexOrThrow("itemvalue"));
				// Values 0..8 pick an icon. Any other value keeps the previous image but still
				// shows it.
				switch (moodvalue)
				{
				case 0: //Normal
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.inormal_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.inormal_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.inormal_blue);
				    }
				    else {
					iwMood.setImageResource(R.drawable.inormal_brown);
				    }
					break;
				case 1: //Happy
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ihappy_smile_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ihappy_smile_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.ihappy_smile_blue);
				    }
				    else {
					iwMood.setImageResource(R.drawable.ihappy_smile_brown);
				    }
					break;
				case 2: //Sad
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.isad_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.isad_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.isad_blue);
				    }
				    else {
				    	iwMood.setImageResource(R.drawable.isad_brown);
				    }
					break;
				case 3: //Love
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ilove_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ilove_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.ilove_blue);
				    }
				    else {
				    	iwMood.setImageResource(R.drawable.ilove_brown);
				    }
					break;
				case 4: //Surprised
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.isuprised_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.isuprised_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.isuprised_blue);
				    }
				    else {
				    	iwMood.setImageResource(R.drawable.isuprised_brown);
				    }
					break;
				case 5: //Anxious
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ianxious_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ianxious_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.ianxious_blue);
				    }
				    else {
				    	iwMood.setImageResource(R.drawable.ianxious_brown);
				    }
					break;
				case 6: //Fatigued
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ifatigued_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.ifatigued_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.ifatigued_blue);
				    }
				    else {
				    	iwMood.setImageResource(R.drawable.ifatigued_brown);
				    }
					break;
				case 7: //Sick
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.isick_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.isick_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.isick_blue);
				    }
				    else {
				    	iwMood.setImageResource(R.drawable.isick_brown);
				    }
					break;
				case 8: //Confused
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.iconfused_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
					iwMood.setImageResource(R.drawable.iconfused_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
						iwMood.setImageResource(R.drawable.iconfused_blue);
				    }
				    else {
				    	iwMood.setImageResource(R.drawable.iconfused_brown);
				    }
					break;
				}
				iwMood.setVisibility(View.VISIBLE);
			} else {
				iwMood.setVisibility(View.GONE);
			}
			cursor_mood.close();
		}	
	}

	/** Get symptom icon unique to the user for population
	 * @param sSelectedDate
	 */
	protected void getSymptom(String sSelectedDate) {
		String userid = getResources().getString(R.string.userid);
		Cursor cursor_mood = dbadapter.getItemByDate(sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM],userid);
		
		if (cursor_mood!=null) {
			ImageView iv_symptom = (ImageView) ((Activity)getContext()).findViewById(R.id.icon_symptom);
			if (cursor_mood.getCount() > 0) {
				int moodvalue = cursor_mood.getInt(cursor_mood.getColumnIndexOrThrow("itemvalue"));
				// Values 0..11 pick an icon. Any other value keeps the previous image but still
				// shows it.
				switch (moodvalue)
				{
				case 0: //Normal
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_normal_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_normal_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_normal_blue);
				    }
				    else {
				    	iv_symptom.setImageResource(R.drawable.is_normal_brown);
				    }
					break;
				case 1: //Headache
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_headache_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_headache_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_headache_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_headache_brown);
				    }
					break;
				case 2: //Cramps
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_cramps_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_cramps_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_cramps_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_cramps_brown);
				    }
					break;
				case 3: //Rash
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_rash_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_rash_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_rash_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_rash_brown);
				    }
					break;
				case 4: //Sore Breasts
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_breastsensitivity_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_breastsensitivity_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_breastsensitivity_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_breastsensitivity_brown);
				    }
					break;
				case 5: //Acne
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_acne_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_acne_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_acne_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_acne_brown);
				    }
					break;
				case 6: //Constipation
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_constipation_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_constipation_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_constipation_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_constipation_brown);
				    }
					break;
				case 7: //Nausia
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_nausia_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_nausia_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_nausia_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_nausia_brown);
				    }
					break;
				case 8: //Sweaty
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_sweaty_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_sweaty_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_sweaty_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_sweaty_brown);
				    }
					break;
				case 9: //Fever
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_fever_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_fever_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_fever_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_fever_brown);
				    }
					break;
				case 10: //Tummy rash
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_tummyrash_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_tummyrash_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_tummyrash_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_tummyrash_brown);
				    }
					break;
				case 11: //Dizzyness
				    if (CalendarView.THEME_PINK == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_dizzy_pink);
				    }
				    else if (CalendarView.THEME_GREEN == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_dizzy_green);
				    }
				    else if (CalendarView.THEME_BLUE == CalendarView.themenumber) {
				    	iv_symptom.setImageResource(R.drawable.is_dizzy_blue);
				    }
				    else { 
				    	iv_symptom.setImageResource(R.drawable.is_dizzy_brown);
				    }
					break;
				}
				iv_symptom.setVisibility(View.VISIBLE);
			} else {
				iv_symptom.setVisibility(View.GONE);
			}
			cursor_mood.close();
		}
	}
	
	
	/** For combining entry into existing notes
	 * @param precursor
	 * @param info
	 * @param index
	 */
	String UpdateNoteEntry(String precursor, String info, int index) {
		DateHelper dh = new DateHelper();
		String userid = getResources().getString(R.string.userid);
		String wdatesel = "1961-03-06";
		String datesel; //holds date of current note being operated on.
		
		// The note goes on the date chosen on the flower or calendar, or on today when none is
		// selected.
		if(mappext.getDateSelected())
			datesel = mappext.getSelectedDate();
		else
			datesel = dh.getCurrentDate("yyyy-MM-dd");
		
		//create the temperature/weight entry
		Cursor cursor = dbadapter.getItemByDate(wdatesel, DBAdapter.ITEM_TYPE[index], userid);
		// wdatesel is a fixed key, not a real day. Deleting before creating keeps exactly one
		// latest value per item type there.
		if(cursor.getCount()>0) { //remove earlier entry
			dbadapter.deleteItem(wdatesel, DBAdapter.ITEM_TYPE[index], userid);
		}
		cursor.close();
		
		dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[index], info, wdatesel);
		
		cursor = dbadapter.getItemByDate(datesel, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], userid);
		Calendar c = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String time = df.format(c.getTime());

		// An existing note gets a new line appended. For example, "abc" becomes "abc\n<precursor>
		// 68 Kg <added at> 14:05:09.", with the time in 24-hour HH:mm:ss.
		if(cursor.getCount()>0) {
			String note = cursor.getString(cursor.getColumnIndexOrThrow("itemvalue"));
			note = note + "\n" + precursor 
				+ " " + info + " " + context.getString(R.string._added_at_) + " " + time + ".";
			long row = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			if(row == -1)
			{
				long rowId = dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], note, datesel);
				if (rowId == -1) {
					Log.e("saveState", "Failed to create Note");
				}	
			}
			else
			{
			if (!dbadapter.updateItem(row, userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], note, datesel)) {
				Log.e("saveState", "Failed to update Note");
				}
			}
		} else {
			// A new note starts with a line break, so the first entry has the same layout as
			// entries appended later.
			String note = "\n" + precursor 
					+ " " + info + " " + context.getString(R.string._added_at_) + " " + time + ".";
			long rowId = dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], note, datesel);
			if (rowId == -1) {
				Log.e("saveState", "Failed to create Note");
			}
		}
		cursor.close();
		// The note's date is returned so callers can pass it straight to getNote and refresh the
		// note panel.
		return datesel;
	}
	
	final void AddMoods() {
		// The result goes to the host Activity, not to this view.
		Intent i = new Intent(context, AddMoods.class);
		((Activity)context).startActivityForResult(i, MOOD_ACTIVITY_CREATE);
	}
	final void AddSymptoms() {
		Intent i = new Intent(context, AddSymptoms.class);
		((Activity)context).startActivityForResult(i, SYMPTOM_ACTIVITY_CREATE);
	}
	final void PurchaseOptions() {
		Intent i = new Intent(context, InAppBilling.class);
		((Activity)context).startActivityForResult(i, INAPPBILLING_ACTIVITY_CREATE);
	}

	/**
	 * Update the header title to reflect the difference from the current cycle
	 */
	private void UpdateFlowerHeader() {
		// 0 is the current cycle and ±1 the previous or next cycle. Larger offsets show their
		// size, so -3 reads as 3 cycles ago.
		if(CalendarView.cyclenumber==0)
			CalendarView.month_in_header.setText(R.string.current_cycle);
		if(CalendarView.cyclenumber==-1)
			CalendarView.month_in_header.setText(R.string.previous_cycle);
		if(CalendarView.cyclenumber<-1)
		{
			Integer i = Math.abs(CalendarView.cyclenumber);
			String str = context.getString(R.string._cycles_ago_pre) + i.toString() + context.getString(R.string._cycles_ago_);
			CalendarView.month_in_header.setText(str);
		}
		if(CalendarView.cyclenumber==1)
			CalendarView.month_in_header.setText(R.string.next_cycle);
		if(CalendarView.cyclenumber>1)
		{
			Integer i = Math.abs(CalendarView.cyclenumber);
			CalendarView.month_in_header.setText(i.toString() + context.getString(R.string._cycles_ahead_));
		}
	}
}
