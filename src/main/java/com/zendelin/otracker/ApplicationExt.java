package com.zendelin.otracker;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The application object. Callers reach it both through getApplication() and through
 * new ApplicationExt(), so its state is static and shared by every instance.
 */
public class ApplicationExt extends Application {

	private static String dbpath;
	private static String selecteddate;
	private static boolean dateselected = false;
	private static View selectedcalendaritemview;
	private static String usertheme = "blue";
	private static String emailaddress;
	private static int screenwidth = 0;

	public void setDBPath(String path) {
		dbpath = path;
	}

	/**
	 * @return path of the open database file, which the file backup copies
	 */
	public static String getDBPath() {
		return dbpath;
	}

	/**
	 * @param date the selected day as yyyy-MM-dd
	 */
	public void setSelectedDate(String date) {
		selecteddate = date;
	}

	public String getSelectedDate() {
		return selecteddate;
	}

	public void setDateSelected(boolean selected) {
		dateselected = selected;
	}

	public boolean getDateSelected() {
		return dateselected;
	}

	public void setSelectedCalendarItemView(View v) {
		selectedcalendaritemview = v;
	}

	public View getSelectedCalendarItemView() {
		return selectedcalendaritemview;
	}

	public void setUserTheme(String theme) {
		usertheme = theme;
	}

	public String getUserTheme() {
		return usertheme;
	}

	public static void setEmailAddress(String email) {
		emailaddress = email;
	}

	/**
	 * Reads the display metrics, keeps the screen width in pixels and returns the orientation.
	 */
	public int getScreenOrientation(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenwidth = metrics.widthPixels;
		return ctx.getResources().getConfiguration().orientation;
	}

	public int getScreenWidth() {
		return screenwidth;
	}
}
