package com.zendelin.otracker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <b>GraphView</b>
 * 
 * This class handles the drawing and display of the graphs in the graphview tab of the 
 * O-Tracker app. It creates an array of temperature and weight data points and then draws
 * them when the "DrawGraph" method is called.
 **/
public class GraphView extends SurfaceView implements SurfaceHolder.Callback {
    	//Graph settings and parsed data are static so that they are shared by all instances.
    	public  static int 		graphtype 			= 0;
    	public  static int 		graphdays 			= 30;
    	static 	Context 		context 			= null;
    	static 	int 			colour, pen_colour;
    	public  static temp_entry	data_temp		[] = null;
    	public  static weight_entry	data_weight		[] = null;
    	public  static int		tempposn			= 0, weightposn = 0;
    	public  static double	min_weight 			= 100000, max_weight = -1000;
    	public  static double	min_temp   			= 100000, max_temp   = -1000;
    	public  static long 	oldestday  			= 0;					//oldest recorded day number
    	public  static boolean	dataready			= false;
    	static 	DateHelper 		datehelper;			//handles date conversions
    	private Paint 			paint 				= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    	private SurfaceHolder 	sh;					//SurfaceView related classes
    	private DBAdapter		dbadapter;			//As well, declare local database reference	
        int 					xpos				= 0, ypos = 0;
        int		 				numrecords			= 0;

	  /**
	   * This constructor loads no data and does not create datehelper.
	   */
	  public GraphView(Context ctx) {
		  super(ctx);
		  context = ctx;
		  sh = getHolder();
		  sh.addCallback(this);
		  dbadapter = new DBAdapter(context);
	  }

	  /** Loads the temperature and weight entries from the database. */
	  public GraphView(Context ctx, AttributeSet attrs) {
		  super(ctx, attrs);
		  context = ctx;
		  sh = getHolder();
		  sh.addCallback(this);
		  dbadapter = new DBAdapter(context);
		  datehelper = new DateHelper();

		  Cursor cursor = dbadapter.getItemList(DBAdapter.ITEM_TYPE[DBAdapter.NOTE]);	
		  Calendar cal = Calendar.getInstance();	//now timestamp
		  // oldestday starts as the current time in milliseconds, not a day number. The check
		  // below can only lower it to a real day number.
		  oldestday = cal.getTimeInMillis();
		  if(cursor != null){
				numrecords = cursor.getCount();
				// Both arrays are sized to the record count because one record may hold both
				// readings. Slots from tempposn or weightposn onward stay null.
				data_temp   = new temp_entry   [numrecords];
				data_weight = new weight_entry [numrecords];
				// An empty list has no row to read, so the loop is skipped.
				boolean loop = cursor.moveToFirst();
				tempposn    = 0;
				weightposn  = 0;
				min_weight = min_temp = 100000;
				max_weight = max_temp = -1000;
				String weightprefix      = context.getString(R.string.weight_);
				String temperatureprefix = context.getString(R.string.temperature_);
				while(loop){
					String tmpstr = cursor.getString(cursor.getColumnIndexOrThrow("itemvalue"));
					String date   = cursor.getString(cursor.getColumnIndexOrThrow("date"));
					// A day number is the date in milliseconds divided by one day's length,
					// truncated. Entries are matched to plot days by this value.
					int    dt     = (int)(datehelper.convertDateStringToMillisec(date)/(DateHelper.getDayInMillis()));
					// Dates that convert to zero or less never count as the oldest day.
					if((dt > 0) && (dt < oldestday)){
						oldestday = dt;
					}

					int j = tmpstr.indexOf(temperatureprefix); 
					if(j != -1){
						String ts = tmpstr.substring(j+temperatureprefix.length());
						int k = ts.length(), l;
						// The scan keeps digits, spaces and dots and stops at the first other
						// character. For example, "36.7 C" keeps "36.7 ", which parseDouble
						// accepts after trimming.
						for(l=0; l<k; l++){
							if((ts.charAt(l) != ' ') && (ts.charAt(l) != '.') && ((ts.charAt(l) < '0') || (ts.charAt(l) > '9'))){
								break;
							}
						}
						String s = ts.substring(0, l);
						// An empty or malformed number throws and is skipped, so the position
						// counter only advances on a stored entry.
						try{
							double v = Double.parseDouble(s);
							// The headroom is applied each time an extreme is beaten. For example,
							// 36.5 then 37.0 leaves min 36.4 and max 37.1.
							if(v < min_temp) min_temp = v - 0.1;	//allow a little headroom
							if(v > max_temp) max_temp = v + 0.1;	//do
							data_temp[tempposn++] = new temp_entry(v, dt);
						}catch(NumberFormatException e){
						} 
					}
					j = tmpstr.indexOf(weightprefix); 
					if(j != -1){
						String ts = tmpstr.substring(j+weightprefix.length());
						int k = ts.length(), l;
						for(l=0; l<k; l++){
							if((ts.charAt(l) != ' ') && (ts.charAt(l) != '.') && ((ts.charAt(l) < '0') || (ts.charAt(l) > '9'))){
								break;
							}
						}
						String s = ts.substring(0, l);
						try{
							double v = Double.parseDouble(s);
							if(v < min_weight) min_weight = v - 1.0;	//allow a little headroom
							if(v > max_weight) max_weight = v + 1.0;	//do
							data_weight[weightposn++] = new weight_entry(v, dt);
						}catch(NumberFormatException e){
						}
					}
					loop = cursor.moveToNext();
				}
				cursor.close();
				// Drawing with null makes DrawGraph lock the surface. It draws nothing until the
				// surface exists.
				DrawGraph(null);
				return;
		  }
	  }

	@Override
 	public void surfaceCreated(SurfaceHolder holder) {  	
 		Canvas canvas = sh.lockCanvas();
 		DrawGraph(canvas);
 		sh.unlockCanvasAndPost(canvas);
 	}
 	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
		Canvas canvas = sh.lockCanvas();
		DrawGraph(canvas);
		sh.unlockCanvasAndPost(canvas);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    	super.onTouchEvent(event);
	    	DrawGraph(null);
	        return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DrawGraph(canvas);
	}


	/**
	 * A null canvas means this method locks the surface itself. It returns without drawing if the
	 * surface is not ready.
	 */
	public void DrawGraph(Canvas canvas){
 		boolean unlockcanvas = false;
 		if(canvas == null){
 			canvas = sh.lockCanvas();
 			if(canvas == null) return;
 			unlockcanvas = true;
 		} 
 		
 		paint.setPathEffect(null);
 		paint.setAntiAlias(true);
 		paint.setStrokeWidth(1);
 		paint.setStyle(Paint.Style.FILL);
 		
		//Pick the colour that belongs to the current theme
		int colourary[] = {0xFF5391CF, 0xFF54B780, 0xFFE090BE, 0x00D97500};
		colour = colourary[0];
		if(CalendarView.themenumber==CalendarView.THEME_PINK) colour = colourary[2];
		if(CalendarView.themenumber==CalendarView.THEME_GREEN) colour = colourary[1];
		if(CalendarView.themenumber==CalendarView.THEME_BROWN) colour = colourary[3];
	 	int h = canvas.getHeight(), w = canvas.getWidth();

	 	//inverse colour using the HSL colour scheme
	 	float hsl[] = new float[3]; hsl[0] = 0.0f; hsl[1] = 0.0f; hsl[2] = 0.0f;
	 	RGBToHSL(colour, hsl);
	 	float tempfloat = hsl[0];
	 	
	 	// The pen takes the opposite hue, wrapped into 0 to 360. For example, 0xFF5391CF has hue
	 	// 210, so the pen hue is 30.
	 	hsl[0] += 180.0f;
	 	if(hsl[0] > 360.0f) hsl[0] -= 360.0f;
	 	pen_colour = 0xFF000000 | HSLToRGB(hsl);
	 	// Hue is restored and the fill is lightened by 0.2, clamped at 1.
	 	hsl[0] = tempfloat;
	 	hsl[2] += 0.2;
	 	if(hsl[2] > 1.0f) hsl[2] = 1.0f;
	 	paint.setColor(0xFF000000 | HSLToRGB(hsl));

	 	hsl[0] += 180.0f;
	 	if(hsl[0] > 360.0f) hsl[0] -= 360.0f;
	 	int textcolour1 = 0xFF444444;

	 	hsl[2] += 0.2;
	 	if(hsl[2] > 1.0f) hsl[2] = 1.0f;
	 	int axiscolour1 = 0xFF444444;

	 	Path  pt1;
	 	//create a 22.12.99 date rectangle to determine text dimensions
	 	Rect bounds = new Rect();
        int  fontsize = (int) (12*CalendarView.universal_density);
	 	// The local xpos and ypos start at the margin and hide the fields of the same name.
	 	int  margin   = (int) (5*CalendarView.universal_density), ypos = margin, xpos = margin, xwidth = 0, j;
	 	String text = "22.12.99";							//dd.mm.yy
	    paint.getTextBounds(text, 0, text.length(), bounds);
        // This reserves space for a date drawn vertically (its width), one line height and two
        // margins.
        int bottommargin    = bounds.width() + bounds.height() + margin*2;
        float text_half_height = (float) (bounds.height()/2.0);
        
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFCBCBBC);				
	 	canvas.drawRect(0, 0, w, h, paint);

  		View rootview = ((Activity) context).getWindow().getDecorView().findViewById(R.id.graphing);
  		final RadioButton rb_t = (RadioButton)rootview.findViewById(R.id.temperature);      	
  		final RadioButton rb_w = (RadioButton)rootview.findViewById(R.id.weight_rb);      	
  		final RadioButton rb_wt = (RadioButton)rootview.findViewById(R.id.weight_and_temp);      	
  		final TextView heading = (TextView)rootview.findViewById(R.id.graphingtitle);
  		heading.setText(R.string.temperature_and_weight);

  	    // Graph type 0 lets the data choose: -1 is temperature only, 1 is weight only and 2 is
  	    // both. Each kind needs at least two entries. Once set, the choice is not revisited here.
  	    if(graphtype == 0){
	  		if((tempposn > 1) && (weightposn < 2)){
	  			rb_t.setEnabled(true);
	  			rb_t.setChecked(true);
	  			rb_w.setEnabled(false);
	  			rb_wt.setEnabled(false);
  				heading.setText(R.string.temperature);
  				graphtype = -1;
	  		}
	  		if((tempposn < 2) && (weightposn > 1)){
	  			rb_w.setEnabled(true);
	  			rb_w.setChecked(true);
	  			rb_t.setEnabled(false);
	  			rb_wt.setEnabled(false);
  				heading.setText(R.string.weight);
  				graphtype = 1;
	  		}
	  		// With both kinds available this check runs last and wins, and both graphs are drawn.
	  		if((tempposn > 1) && (weightposn > 1)){
	  			rb_w.setEnabled(true);
	  			rb_wt.setChecked(true);
	  			rb_t.setEnabled(true);
	  			rb_wt.setEnabled(true);
  				heading.setText(R.string.temperature_and_weight);
  				graphtype = 2;
	  		}
  		}

  		//height of one graph panel; both graphs share the space when shown together
  		int displayheight;
  		if(graphtype == 0) displayheight = h - bottommargin;
  		else               displayheight = (h - bottommargin) / Math.abs(graphtype);
  		canvas.drawRect(0, 0, w, displayheight, paint);
  		if(displayheight < h - bottommargin){
  			hsl[2] += 0.4;
  			if(hsl[2] > 1.0f) hsl[2] = 1.0f;
  			paint.setColor(0xFFAAAAAA);
  			// The lower panel starts half a text height above the split so its first label fits.
  			displayheight = (int)(displayheight - text_half_height);
  			canvas.drawRect(0, displayheight+1, w, h, paint);
  		}

  		//check if we have enough data
  		if((tempposn < 2) && (weightposn < 2)){
        	String text1 = context.getString(R.string.nothing_to_graph_);
        	// Line breaks may be \n or \r\n.
        	String lines[] = text1.split("\\r?\\n");
            for (int k = 0; k < lines.length; k++){

            	if(w > 500) paint.setTextSize(fontsize*1.75f);
            	else        paint.setTextSize(fontsize*1.25f);
            	paint.getTextBounds(lines[k], 0, lines[k].length(), bounds);
                // Lines are spaced 1.5 text heights apart.
                float p = (float)(bounds.height() * 1.5 * (k+1));	//gap each line by 1.5* line height
	 	        pt1 = new Path();
	 	        pt1.moveTo(((w/2-bounds.width()/2)), ypos + p + displayheight/2);
	 	        pt1.lineTo(((w/2-bounds.width()/2) + bounds.width()), ypos + p + displayheight/2);
	 	        paint.setStyle(Paint.Style.FILL);
	 	        paint.setPathEffect(null);
 	            paint.setColor(0xFFFFFFFF); 
   	            canvas.drawTextOnPath(lines[k], pt1, 0, 0, paint);
            }

        }else{
 	    	// This is a sample label used to size the label column xwidth.
 	    	String text1 = "277.9";
	 	    paint.setTextSize(fontsize);
	 	    paint.getTextBounds(text1, 0, text1.length(), bounds);
	        if(bounds.width() > xwidth) xwidth = bounds.width();
	 	    
	 	    int steps;
	 	    float yrange = 0;
	 	    double yinc, tinc, winc;
	 	    double temprange = max_temp - min_temp;
	 	    float  dt, dx, dy, dw;
	 	    int    dwt;
	 	 	//Draw temperature data if we have it!
	 	    if((graphtype == -1) || (graphtype == 2)){
			  	 paint.setStyle(Paint.Style.FILL);
				 paint.setTextSize(fontsize);
			  	 if(graphtype == -1) heading.setText(R.string.temperature);
			 	 steps = 12;
			 	 // Each pass drops two tics until the label spacing is at least one text height.
			 	 // The first pass uses 10 steps. For a range of 2.0 that gives tinc 0.2.
			 	 do{
			 		 steps -= 2;		//use only every 2nd element
			 		 tinc = temprange/steps;
			 		 // Below 0.1 the step is fixed at 0.1 and steps is recounted from the range.
			 		 // For example, a range of 0.6 gives (int)(6+0.5) = 6 steps.
			 		 if(tinc < 0.1){
			 			 //only accept 0.1 deg steps
			 			 steps = (int) ((max_temp - min_temp)/0.1 + 0.5);
			 			 tinc  = 0.1;
			 		 }
			 		 // displayheight and steps+1 are both ints, so this divides in whole pixels
			 		 // before widening. For example, 400/(10+1) gives 36.
			 		 yinc = displayheight / (steps+1);
			 	 }while(yinc < bounds.height());	//no point in dimensioning text if it is too big to fit on the screen
			 	 paint.setTextAlign(Paint.Align.CENTER);
			 	 for(int i = 0; i <= steps; i++){
			         text1 = String.format("%2.1f", (max_temp - tinc*i));
			 	     paint.getTextBounds(text1, 0, text1.length(), bounds);

			 	     //Draw the tic label
			 	     pt1 = new Path();
			 	     // After the loop, yrange keeps the offset of the last tic (yinc*steps), and
			 	     // the temperature line below reuses it as its full plotting height.
			 	     yrange = (float)(yinc*i);	//vertical offset of this tic
			 	     pt1.moveTo(xpos, bounds.height()+ypos+yrange);
			 	     pt1.lineTo(bounds.width()+xpos, bounds.height()+ypos+yrange);
				 	 paint.setStyle(Paint.Style.FILL);
				 	 paint.setPathEffect(null);
			 	     paint.setColor(0xFFFFFFFF); 
				     canvas.drawTextOnPath(text1, pt1, 0, 0, paint);

				     //and draw grid lines from top of graph
				     pt1 = new Path();
				 	 paint.setColor(axiscolour1);
			     	 paint.setStyle(Paint.Style.STROKE);
			         pt1.moveTo((bounds.width()+xpos + margin), (ypos + text_half_height + yrange));
			         pt1.lineTo((w             + margin), (ypos + text_half_height + yrange));
			 	     paint.setPathEffect(new DashPathEffect(new float[]{10,5,5,5}, 3.0f));
			         canvas.drawPath(pt1, paint);
			 	 }
			 }
	 	    
	 	 	//Draw weight data if we have it!
	 	    if((graphtype == 1) || (graphtype == 2)){
			   	 if(graphtype == 1) heading.setText(R.string.weight);
			  	 paint.setStyle(Paint.Style.FILL);
				 paint.setTextSize(fontsize);
			 	 
			 	 // bounds was overwritten by the last temperature label, so the sample is measured
			 	 // again.
			 	 text1 = "277.9";
				 paint.setTextSize(fontsize);
			 	 paint.getTextBounds(text1, 0, text1.length(), bounds);
			 	 steps = 12;
			 	 double weightrange;
			 	 do{
				 	 weightrange = max_weight - min_weight;
			 		//dimension the weight so it starts AND ends on a tic mark
			 		steps -= 2;		//use only every 2nd element
			 		winc = weightrange/steps;				//weight gap between tics
			 		// Weight tics are never finer than 0.5. Steps is recounted from the range
			 		// rounded to 0.5 units, and winc is then recomputed from that count.
			 		if(winc < 0.5){
			 			//only show 0.5 steps
					    steps = (int) ((max_weight - min_weight)/0.5 + 0.5);
				 	    weightrange = max_weight - min_weight;
				 		winc = weightrange/steps;
			 		}
			 		// The weight spacing divides by steps rather than steps+1, and it also
			 		// truncates to whole pixels.
			 		yinc = displayheight / steps;
			 	}while(yinc < bounds.height());	//no point in dimensioning text if it is too big to fit on the screen

			    paint.setTextAlign(Paint.Align.CENTER);
			 	for(int i = 0; i <= steps; i++){
			         text1 = String.format("%2.1f", (max_weight - winc*i));
			 	     paint.getTextBounds(text1, 0, text1.length(), bounds);

			 	     //Draw the tic label
			 	     pt1 = new Path();
			 	     dy = (float)((yinc*i));
			 	     if(graphtype == 2){
				 	     // In the combined view, weight labels start below the temperature panel
				 	     // plus one text height.
				 	     pt1.moveTo(xpos, displayheight+ypos+bounds.height()+dy+2.0f*text_half_height);
				 	     pt1.lineTo(bounds.width()+xpos, displayheight+ypos+bounds.height()+dy+2.0f*text_half_height);
			 	     }else{
				 	     pt1.moveTo(xpos, dy+bounds.height()+ypos);
				 	     pt1.lineTo(bounds.width()+xpos, dy+bounds.height()+ypos);
			 	     }
				 	 paint.setStyle(Paint.Style.FILL);
				 	 paint.setPathEffect(null);
   		        	 paint.setColor(textcolour1); 
				 	 canvas.drawTextOnPath(text1, pt1, 0, 0, paint);

				 	 //and draw grid lines from top of graph
				 	 pt1 = new Path();
				  	 paint.setColor(axiscolour1);
				     paint.setStyle(Paint.Style.STROKE);
				     if(graphtype == 2){
				         pt1.moveTo((bounds.width()+xpos + margin), (displayheight + ypos + text_half_height + dy + 2.0f*text_half_height));
				         pt1.lineTo((w             + margin), (displayheight + ypos + text_half_height + dy + 2.0f*text_half_height));
				     }else{
				         pt1.moveTo((bounds.width()+xpos + margin), (ypos + text_half_height + dy));
				         pt1.lineTo((w             + margin), (ypos + text_half_height + dy));
				     }
				 	 paint.setPathEffect(new DashPathEffect(new float[]{10,5,5,5}, 3.0f));
				     canvas.drawPath(pt1, paint);
				 }
	 	    }
	 	    
			//Now for the dated tics on the x axis
		 	int datesteps = 15;	//start by divide up the chart into 15 segments
		 	// A span of -1 means back to the oldest record. The computed span is stored back, so
		 	// later draws reuse it instead of recomputing it.
		 	if(graphdays == -1){
				 Calendar cal = Calendar.getInstance();				//now timestamp
				 long daymillisec = DateHelper.getDayInMillis();
				 long runningday  = datehelper.convertDateStringToMillisec(datehelper.getDateStringFormatFromCalendar(cal, "yyyy-MM-dd"))/daymillisec;
				 graphdays        = (int) (runningday - oldestday);
		 	}
		 	// Under 15 days there is one tic per day. A span of 0 skips the date axis and the data
		 	// lines below.
		 	if(graphdays < 15) datesteps = graphdays;
		 	int xinc = (w)/(graphdays+1);
		 	
		 	if(graphdays > 0){
		 		//number of days older we should graph
		 		Calendar cal1 = Calendar.getInstance();		//now timestamp
		 		Calendar cal2 = Calendar.getInstance();		//now timestamp
		 		Calendar cal3 = Calendar.getInstance();		//now timestamp
		 		// All three calendars start the same number of days back. cal1 walks the date
		 		// labels, cal2 the temperature days and cal3 the weight days.
		 		cal1.add(Calendar.DAY_OF_MONTH, -graphdays);	//start this many days ago
		 		cal2.add(Calendar.DAY_OF_MONTH, -graphdays);	//start this many days ago
		 		cal3.add(Calendar.DAY_OF_MONTH, -graphdays);	//start this many days ago
		 		SimpleDateFormat dateformatter = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
		 		SimpleDateFormat isoformatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		 		for(int i = 0; i <= datesteps; i++){
		 			// The step is whole days by integer division. For example, 30 days over 15
		 			// tics advances 2 days per label. The first label is the start day.
			 	    text1     = dateformatter.format(cal1.getTime());
		 			cal1.add(Calendar.DAY_OF_MONTH, graphdays/datesteps);	//advance by one date step
			 	    paint.getTextBounds(text1, 0, text1.length(), bounds);

			 	    //Draw the date vertically along the bottom
			 	    pt1 = new Path();
			 	    // Columns begin after the label column plus one text height. Each label sits at
			 	    // the x of the day it names, as the data lines below place their points.
			 	    dt = xpos + xwidth + bounds.height() + xinc*(graphdays/datesteps)*i;
			 	    pt1.moveTo(dt, h-margin);
			 	    pt1.lineTo(dt, (h-(bounds.width()+margin)));
				 	paint.setStyle(Paint.Style.FILL);
			     	paint.setPathEffect(null);
				    canvas.drawTextOnPath(text1, pt1, 0, 0, paint);
			 	    
			 	    //and draw grid lines from top of graph
			 	    pt1 = new Path();
			     	paint.setStyle(Paint.Style.STROKE);
			         pt1.moveTo((dt - text_half_height), (h - (bounds.width()+margin*2)));
			         pt1.lineTo((dt - text_half_height), (margin));
			     	paint.setPathEffect(new DashPathEffect(new float[]{10,5,5,5}, 3.0f));
			         canvas.drawPath(pt1, paint);
		 		}
		 		
		 		//graph temperature data
		 		xinc = (w)/(graphdays+1);
			 	if((graphtype == -1) || (graphtype == 2)){
				      Path p1 = new Path();				//draw our a graph of the temperature
				      int   first = 0;
					  for(int i = 0; i <= graphdays; i++){
			 		       Date date = cal2.getTime();
				 	       text1     = dateformatter.format(cal1.getTime());
					 	   paint.getTextBounds(text1, 0, text1.length(), bounds);
						    float tr = (float)(max_temp - min_temp);
						    // The day is numbered as the entries are, from its local date.
						    int   dat = (int)(datehelper.convertDateStringToMillisec(isoformatter.format(date)) / DateHelper.getDayInMillis());
						    // Every entry on the matching day is added at the same x, so several
						    // readings on one day draw a vertical stroke.
						    for(j = 0; j < tempposn; j++){
						    	dwt = data_temp[j].daynum;
						    	if(dwt == dat){
						    		float ti = (float)(max_temp - data_temp[j].temperature);
									 	// The value is placed by its distance below max_temp. For
									 	// example, with max 37.1, min 36.4 and value 36.75, it
									 	// sits halfway down yrange.
									 	dt   = ti/tr * yrange + text_half_height + ypos;
									 	dx   = xpos + xwidth + bounds.height() + xinc*i;
									    // The first matched point starts the path. Later points
									    // join it, so days with no reading are bridged by a
									    // straight segment.
									    if(first++ == 0){
									        	p1.moveTo(dx, dt);
									     }else{
										        	p1.lineTo(dx, dt);
										 }
						    	}
						    }
							//now do the next day
					      	cal2.add(Calendar.DAY_OF_MONTH, +1);
					  }
					  paint.setColor(0xFFFF44FF);
				      paint.setStyle(Paint.Style.STROKE);
				      paint.setStrokeWidth(2.0f);
					  paint.setPathEffect(new CornerPathEffect(10));
					  canvas.drawPath(p1, paint);
			 	}
			 	
			 	if((graphtype == 1) || (graphtype == 2)){
					 Path p1 = new Path();				//draw our a graph of the weight
					 int   first = 0;
					 for(int i = 0; i <= graphdays; i++){
			    		 Date date = cal3.getTime();
				 	     text1     = dateformatter.format(cal1.getTime());
					 	 paint.getTextBounds(text1, 0, text1.length(), bounds);

					 	 float tr    = (float)(max_weight - min_weight);
					 	 int   dat = (int)(datehelper.convertDateStringToMillisec(isoformatter.format(date)) / DateHelper.getDayInMillis());
					 	 for(j = 0; j < weightposn; j++){
				 	   		 dwt = data_weight[j].daynum;
					 		 if(dwt == dat){
									 	dw   = (float)(max_weight - data_weight[j].weight);
									 	// Unlike temperature, weight is scaled to the whole panel
									 	// height.
									 	dw   =  dw/tr * displayheight;
									 	dx   = bounds.height() + xinc*i + xpos + xwidth;
									 	
									 	if(graphtype == 2){
										 // In the combined view the weight line drops below the
										 // temperature panel plus one and a half text heights.
										 dt =  dw + 3.0f*text_half_height + ypos + displayheight;
									 	}else{
										 dt =  dw + ypos + text_half_height;
									 	}
									 	if(first++ == 0){
									 		p1.moveTo(dx, dt);
									 	}else{
									 		p1.lineTo(dx, dt);
									 	}
					 		 }
					      }
				      //now do the next day
				      cal3.add(Calendar.DAY_OF_MONTH, +1);
					 }
				     paint.setColor(0xFF3333FF);
				     paint.setStyle(Paint.Style.STROKE);
				     paint.setStrokeWidth(2.0f);
					 paint.setPathEffect(new CornerPathEffect(10));
				     canvas.drawPath(p1, paint);
			 	}
		 	}
		}

		// Only a canvas locked here is posted. A canvas passed in by the caller is left to the
		// caller.
		if(unlockcanvas) sh.unlockCanvasAndPost(canvas);  
	}
	
 
    
    
	/**
	* Converts a colour from RGB colour scheme to HSL COLOR scheme
	*
	* @param rgb - integer representation of the colour
	* @param hsl - receives the hue, saturation and lightness
	*/
	public static void RGBToHSL(int rgb, float[] hsl){
	   // Alpha is ignored, and each channel is scaled to 0 to 1.
	   float r = ((((0x00FF0000 & rgb) >> 16)) / 255.0f);
	   float g = ((((0x0000FF00 & rgb) >>  8))  / 255.0f);
	   float b = (((0x000000FF & rgb) >>  0))  / 255.0f;
	   float max = Math.max(Math.max(r, g), b);
	   float min = Math.min(Math.min(r, g), b);
	   float c = (max-min);
	   float h_ = 0.0f, h;
	  
	   if (c == 0.0f) {
	        h_ = 0.0f;
	   }else if (max == r) {
	        h_ = ((g - b) / c);
	        // A negative sector is wrapped so hue stays in 0 to 360.
	        if (h_ < 0.0f) h_ += 6.0f;
	   }else if (max == g) {
	        h_ = 2.0f + (b - r) / c;
	   }else if (max == b) {
	        h_ = 4.0f + (r - g) / c;
	   }
	   h = 60.0f*h_;
	   float l = 0.5f * (max + min);
	   float s;
	   if (c == 0.0f) {
		   s = 0.0f;
	   } else {
		   // Saturation is chroma divided by the widest chroma possible at this lightness.
		   s = (c / (1 - Math.abs(2.0f*l - 1)));
	   }
	   hsl[0] = h;
	   hsl[1] = s;
	   hsl[2] = l;
	}
	
	/**
	* Converts a colour from HSL colour scheme to an RGB colour
	*
	* @param hsl - hue, saturation and lightness
	* @return integer representation of the colour, without alpha
	*/
	static int HSLToRGB(float[] hsl){
	   float h = hsl[0];
	   float s = hsl[1];
	   float l = hsl[2];
	   float c = (1.0f - Math.abs(2.0f*l-1))*s;
	   float h_ = h/60.0f;
	   float h_mod2 = h_;
	   // This reduces the sector to h_ mod 2 for hue in 0 to 360.
	   if(h_mod2 >= 4.0f) h_mod2 -= 4.0f; else if(h_mod2 >= 2.0f) h_mod2 -= 2.0f;
	   float x = c*(1.0f-Math.abs(h_mod2-1.0f));
	   float r_,g_,b_;
	   if(h_ < 1.0f){
	     r_=c; g_=x; b_=0.0f;
	   }else if (h_ < 2.0f){
	     r_=x; g_=c; b_=0.0f;
	   }else if (h_ < 3.0f){
	     r_=0.0f; g_=c; b_=x;
	   }else if (h_ < 4.0f){
	     r_=0.0f; g_=x; b_=c;
	   }else if (h_ < 5.0f){
	     r_=x; g_=0.0f; b_=c;
	   }else{
	     r_=c; g_=0.0f; b_=x;
	   }
	   float m     = l -0.5f * c;
	   // Adding 0.5 rounds each channel to the nearest of 0 to 255.
	   int   r     = (int)(((r_ + m) * 255) + 0.5f);
	   int   g     = (int)(((g_ + m) * 255) + 0.5f);
	   int   b     = (int)(((b_ + m) * 255) + 0.5f);
	   // There is no alpha in the result, so callers OR in 0xFF000000.
	   return((r << 16) | (g << 8) | b);
	}
		 
		
 
} //end of class
