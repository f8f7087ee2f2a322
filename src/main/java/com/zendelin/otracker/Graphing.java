package com.zendelin.otracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class Graphing extends Activity {

	View v = null;
	DBAdapter dbadapter = null;
	DateHelper datehelper = null;
	GraphView graphview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphing);

		v = findViewById(R.id.graphing);
		graphview = new GraphView(this);
		
        setTheme();
		
        
  //resize and set the graph view width to the smallest of the view size height or width     
        ViewTreeObserver vto = v.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener (
        new ViewTreeObserver.OnGlobalLayoutListener() { 

  @SuppressLint("NewApi")
@SuppressWarnings("deprecation")
@Override 
        public void onGlobalLayout() 
        { 
        int win_height = Graphing.this.v.getHeight(); 

     // set height of graphview layout
        View f = findViewById(R.id.graphing_graphpane_ll);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) f.getLayoutParams();
        View v;
        
        if(533 < CalendarView.universal_height_pixels) {
        	
        	//get the height of the title layout
        	 v = findViewById(R.id.graphingtitle_ll);	
        	 int height = v.getMeasuredHeight(); 
        	 
        	//get the height of the under graph TextView layout
        	v = findViewById(R.id.graphing_textbelowgraphpane_ll);	
        	height += v.getMeasuredHeight(); 
        	   	
        	//get the height of the radio groups layout
        	v = findViewById(R.id.graphing_radiogroups);	
        	height += v.getMeasuredHeight();
        	
        	//set the height of the graphview layout taking into account all theabove
        	params.height = win_height - height;
        	f.setLayoutParams(params);
        }
        else {
        	
        	 int height;
        	//get the height of the title layout
        	v = findViewById(R.id.graphingtitle_ll);	
        	 height = v.getMeasuredHeight(); 
        	    	        	   	
        	//get the height of the under graph TextView layout
        	v = findViewById(R.id.graphing_textbelowgraphpane_ll);	
        	height += v.getMeasuredHeight(); 
        	   	
        	//get the height of the radio groups layout
        	v = findViewById(R.id.graphing_radiogroups);	
        	height += v.getMeasuredHeight();
        	
        	//set the height of the graphview layout taking into account all theabove
        	params.height = win_height - height;
        	f.setLayoutParams(params); 	
        }
        
//size and set the graphview  
          GraphView graphview = (GraphView) findViewById (R.id.viewgraphing);
          graphview.setVisibility(View.VISIBLE);
          
          //view setup to enable transparency
          graphview.setZOrderOnTop(true);    
          graphview.getHolder().setFormat(PixelFormat.TRANSPARENT);
          
          int margin = 50;
      
          //set the width
          	params.width = (int) (CalendarView.universal_width_pixels * CalendarView.universal_density) - margin;	
        
          //square, set height == width
          if(params.height > params.width)
          	params.height = params.width;
          graphview.setLayoutParams(params); 
         
         
        if (Build.VERSION.SDK_INT < 16) { 
        	Graphing.this.v.getViewTreeObserver() 
            .removeGlobalOnLayoutListener(this); 
        } 
        else { 
        	Graphing.this.v.getViewTreeObserver() 
                .removeOnGlobalLayoutListener(this); 
        } 
        } 
        });
	}
	
	
    public void onRadioButton1Clicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.weight_rb:
                if (checked){
                	GraphView.graphtype = 1;
                		        	
                }
                break;
            case R.id.temperature:
                if (checked){
                	GraphView.graphtype = -1;
                }
                break;
            case R.id.weight_and_temp:
                if (checked){
                	GraphView.graphtype = 2;
                }
                break;  
          }
      
        GraphView graphview = (GraphView) findViewById (R.id.viewgraphing);
        graphview.setVisibility(View.VISIBLE);
        
        //view setup to enable transparency
        graphview.setZOrderOnTop(true);    
        graphview.getHolder().setFormat(PixelFormat.TRANSPARENT);
    
        
        graphview.DrawGraph(null);
    }
    
    
    public void onRadioButton2Clicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.time_30_days:
                if (checked){
                	GraphView.graphdays = 30;
                		        	
                }
                break;
            case R.id.time_90_days:
                if (checked){
                	GraphView.graphdays = 90;
                }
                break;
            case R.id.all:
                if (checked){
                	GraphView.graphdays = -1;
                }
                break;  
          }
        
        GraphView graphview = (GraphView) findViewById (R.id.viewgraphing);
        graphview.setVisibility(View.VISIBLE);
        
        //view setup to enable transparency
        graphview.setZOrderOnTop(true);    
        graphview.getHolder().setFormat(PixelFormat.TRANSPARENT);
    
        
        graphview.DrawGraph(null);
    }

    private void setTheme() {
    	//set the background and header depending on the theme

		LinearLayout llbackground = (LinearLayout) findViewById(R.id.graphing);
		LinearLayout llheader = (LinearLayout) findViewById(R.id.graphingtitle_ll);	
    	
        if(CalendarView.themenumber == CalendarView.THEME_PINK) {
			llbackground.setBackgroundResource(R.drawable.background_design_pink);
			llheader.setBackgroundResource(R.drawable.header_background_pinkd);
		}
        else if(CalendarView.themenumber == CalendarView.THEME_GREEN) {
		llbackground.setBackgroundResource(R.drawable.background_design_greend);
		llheader.setBackgroundResource(R.drawable.header_background_green3);
	}
       else if(CalendarView.themenumber == CalendarView.THEME_BROWN) {
		llbackground.setBackgroundResource(R.drawable.background_design_brown);
		llheader.setBackgroundResource(R.drawable.header_background_brown3);
	}
		else {
			llbackground.setBackgroundResource(R.drawable.background_design_blue);
			llheader.setBackgroundResource(R.drawable.header_background_blue);
	}
    	
    }
}
