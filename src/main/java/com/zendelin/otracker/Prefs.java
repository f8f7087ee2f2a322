/*
 * Shows the settings screen and gives static read access to the stored settings. onCreate loads
 * the preferences from settings_free and keeps references to six list preferences. onResume writes
 * each one's summary from the stored value and registers this activity as a change listener, which
 * onPause removes again, so onSharedPreferenceChanged refreshes summaries only while the screen is
 * in front. The static Get methods read the default SharedPreferences and return the stored string
 * or a fixed default, leaving any parsing to callers.
 */
package com.zendelin.otracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Each OPT_ name is the key a value is stored under, and the matching _DEF is returned when
	 * nothing is stored; the KEY_LIST_ aliases hold the same strings, so the change handler and
	 * the getters look at the same entries.
	 */
	private static final String OPT_HOLIDAY = "Holidaytypelistpref";
    private static String OPT_HOLIDAY_DEF = "Family";
    private static final String KEY_LIST_HOLIDAY = OPT_HOLIDAY;
    
	private static final String OPT_WIZARD = "wizard";
    private static final String OPT_WIZARD_DEF = "0";
    
    private static final String OPT_VIEW = "ViewAsPreference";
    private static String OPT_VIEW_DEF = "0";
    private static final String KEY_LIST_VIEW = OPT_VIEW;
    
    private static final String OPT_CYCLELEN = "cycle";
    private static final String OPT_CYCLELEN_DEF = "28";
    
    private static final String OPT_PERIODLEN = "periodDays";
    private static final String OPT_PERIODLEN_DEF = "4";
    
    private static final String OPT_LUTEALLEN = "lutealDays";
    private static final String OPT_LUTEALLEN_DEF = "14";

    private static final String OPT_FDAYWEEK = "FirstDayOfWeekListPref";
    private static String OPT_FDAYWEEK_DEF = "1";
    public static final String KEY_LIST_DOWEEK = OPT_FDAYWEEK;

    private static final String OPT_WEIGHTUNITS = "WeightUnitsListPref";
    private static String OPT_WEIGHTUNITS_DEF = "0";
    public static final String KEY_LIST_WEIGHTUNITS = OPT_WEIGHTUNITS;

    private static final String OPT_TEMPERATUREUNITS = "TemperatureUnitsListPref";
    private static String OPT_TEMPERATUREUNITS_DEF = "1";
    public static final String KEY_LIST_TEMPERATUREUNITS = OPT_TEMPERATUREUNITS;

    /**
     * periodStart has no fixed default; GetPeriodStart fills it with the current time on each
     * call.
     */
    private static final String OPT_PERIODSTART = "periodStart";
    @SuppressWarnings("unused")
	private static String OPT_PERIODSTART_DEF;

    private static final String OPT_THEME = "themeListPref";
    private static String OPT_THEME_DEF = "1";
    public static final String KEY_LIST_THEME = OPT_THEME;
 
    private ListPreference mListPreference_view;
    private ListPreference mListPreference_holiday;
    private ListPreference mListPreference_weightunits;
    private ListPreference mListPreference_temperatureunits;
    private ListPreference mListPreference_doweek;
    private ListPreference mListPreference_theme;
    
    /**
     * Read from the launching intent's "DoWhat" extra; it stays 0 when the intent carries no
     * extras.
     */
    int dowhat = 0;
    String theme = null;
    PreferenceScreen preferenceScreen = null;
    
    /**
     * Replaced by GetPeriodStart with a fresh Calendar for the default locale on every call.
     */
    public static Calendar month;
    
    /**
     * Resource loaded by PF; it names the same settings_free screen that onCreate loads.
     */
    private static int prefs = R.xml.settings_free;
    
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Preferences are added only when DoWhat is 0, which is also the case when the activity
		 // starts without extras; the findPreference lookups below read from the screen loaded
		 // here.
		 Bundle extras = getIntent().getExtras();
			
		    if(extras !=null)
		    {
		        dowhat = extras.getInt("DoWhat");
		        theme = extras.getString("Theme");
		    }
		    
		    if(dowhat == 0) {
		    	addPreferencesFromResource(R.xml.settings_free);
		    }
		 
		    // Each lookup is cast to ListPreference, so each key must name a list preference in
		    // the loaded screen.
		    mListPreference_theme = (ListPreference)getPreferenceScreen().findPreference(OPT_THEME);
		    mListPreference_doweek = (ListPreference)getPreferenceScreen().findPreference(OPT_FDAYWEEK);
		    mListPreference_weightunits = (ListPreference)getPreferenceScreen().findPreference(OPT_WEIGHTUNITS);
		    mListPreference_temperatureunits = (ListPreference)getPreferenceScreen().findPreference(OPT_TEMPERATUREUNITS);
		    mListPreference_view = (ListPreference)getPreferenceScreen().findPreference(KEY_LIST_VIEW);
		    mListPreference_holiday = (ListPreference)getPreferenceScreen().findPreference(KEY_LIST_HOLIDAY);
		 
}
	@SuppressWarnings("deprecation")
	private void onCreatePreferenceActivity(){
	 	addPreferencesFromResource(R.xml.settings_free);
	} 
	
	@SuppressLint("NewApi")
	private void onCreatePreferenceFragment(){
	    getFragmentManager().beginTransaction().replace(android.R.id.content,
		   new PF()).commit();
	}

	@SuppressLint("NewApi")
	public static class PF extends PreferenceFragment{

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(prefs);
	    }
	}
	
    /**
     * Summaries are rewritten each time the screen comes to the front. For view, weight,
     * temperature and first day of week, the stored string "0" picks the first label and any other
     * value picks the second; for example, the default temperature unit "1" shows Celsius and the
     * default weight unit "0" shows pounds.
     */
    @Override
    protected void onResume() {
            super.onResume();
if(GetView(this).equals("0"))
    mListPreference_view.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string._viewascalendar));
else
    mListPreference_view.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string._viewasflower));

if(GetWeightUnits(this).equals("0"))
    mListPreference_weightunits.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string.mass_pounds));
else
	    mListPreference_weightunits.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string.mass_kilos));

			
	if(GetTemperatureUnits(this).equals("0"))
	    mListPreference_temperatureunits.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string.temp_f));
	else
	    mListPreference_temperatureunits.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string.temp_c));
	
	// The theme summary uses the label of the selected entry, not the stored value, so the stored
	// value must be one of the list's entries.
	mListPreference_theme.setSummary(getString(R.string.current_value_is_) + mListPreference_theme.getEntry().toString());
	
	if(GetFirstDayWeek(this).equals("0"))
	    mListPreference_doweek.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string.sunday));
	else				
	    mListPreference_doweek.setSummary(getString(R.string.current_value_is_) + getResources().getString(R.string.monday));
	    
	// Here the holiday summary shows the raw stored value from GetHoliday (default "Family"),
	// while onSharedPreferenceChanged later shows the entry label instead.
	mListPreference_holiday.setSummary(getString(R.string.current_value_is_) + GetHoliday(this));

	      
			// Registering here and unregistering in onPause keeps the listener paired across each
			// resume and pause.
			getPreferenceScreen().getSharedPreferences()
	    .registerOnSharedPreferenceChangeListener(this);
	    
    } 

    @Override
    protected void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                    String key) {

        // Each key is tested separately and at most one test matches; keys with no list preference
        // here, such as cycle or periodDays, change nothing.
        if (key.equals(KEY_LIST_VIEW)) {
                mListPreference_view.setSummary(getString(R.string.current_value_is_) + mListPreference_view.getEntry().toString());
        }
        if (key.equals(KEY_LIST_THEME)) {
            mListPreference_theme.setSummary(getString(R.string.current_value_is_) + mListPreference_theme.getEntry().toString());
    }
        if (key.equals(KEY_LIST_HOLIDAY)) {
            mListPreference_holiday.setSummary(getString(R.string.current_value_is_) + mListPreference_holiday.getEntry().toString());
    }
        if (key.equals(KEY_LIST_DOWEEK)) {
                mListPreference_doweek.setSummary(getString(R.string.current_value_is_) + mListPreference_doweek.getEntry().toString());
        }
        if (key.equals(KEY_LIST_WEIGHTUNITS)) {
            mListPreference_weightunits.setSummary(getString(R.string.current_value_is_) + mListPreference_weightunits.getEntry().toString());
    }
        if (key.equals(KEY_LIST_TEMPERATUREUNITS)) {
                mListPreference_temperatureunits.setSummary(getString(R.string.current_value_is_) + mListPreference_temperatureunits.getEntry().toString());
        }

}
    /**
     * Returns "0" when the wizard key has never been written.
     */
    public static String GetWizard(Context context) {
    	String sPrefWizard = null;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	sPrefWizard = settings.getString(OPT_WIZARD,OPT_WIZARD_DEF);
    	return sPrefWizard;
    }
    
    
    /**
     * Values are kept as strings, so callers convert them; with nothing saved this returns "28",
     * GetPeriodLen returns "4" and GetLutealLen returns "14".
     */
    public static String GetCycleLen(Context context) {
    	String sCycleLen = null;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	sCycleLen = settings.getString(OPT_CYCLELEN, OPT_CYCLELEN_DEF);
    	return sCycleLen;
    }
    
    public static String GetPeriodLen(Context context) {
    	String sPeriodLen = null;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	sPeriodLen = settings.getString(OPT_PERIODLEN,OPT_PERIODLEN_DEF);
    	return sPeriodLen;
    }
    
    /**
     * "0" selects the calendar summary in onResume; any other stored value selects the flower one.
     */
    public static String GetView(Context context) {
    	SharedPreferences settings;
    	String sPrefView = null;
    	settings = PreferenceManager.getDefaultSharedPreferences(context);
    	sPrefView = settings.getString(OPT_VIEW,OPT_VIEW_DEF);
    	return sPrefView;
    }

    public static String GetHoliday(Context context) {
    	SharedPreferences settings;
    	String sPrefHoliday = null;
    	settings = PreferenceManager.getDefaultSharedPreferences(context);
    	sPrefHoliday = settings.getString(OPT_HOLIDAY,OPT_HOLIDAY_DEF);
    	return sPrefHoliday;
    }
    
    
    public static String GetLutealLen(Context context) {
    	String sLutealLen = null;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	sLutealLen = settings.getString(OPT_LUTEALLEN,OPT_LUTEALLEN_DEF);
    	return sLutealLen;
    } 
    
/**
 * With nothing saved, the result is the current time in milliseconds since the epoch, taken fresh
 * on each call, so two calls on an empty store return different values; each call also replaces
 * the static month and the stored default.
 */
public static String GetPeriodStart(Context context) {
    	
    	SharedPreferences prefs;
    	String sPrefPeriodStart = null;
    	month = Calendar.getInstance(Locale.getDefault());
    	Date dDate = month.getTime();
    	
    	OPT_PERIODSTART_DEF = String.valueOf(dDate.getTime());

    	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	sPrefPeriodStart = prefs.getString((OPT_PERIODSTART),OPT_PERIODSTART_DEF);
    	
    	return sPrefPeriodStart;
    }

/**
 * Returns "1" when no theme has been chosen.
 */
public static String GetTheme(Context context) {
	
	SharedPreferences prefs;
	String sPrefTheme = null;

	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	sPrefTheme = prefs.getString((OPT_THEME),OPT_THEME_DEF);
	
	return sPrefTheme;

}

/**
 * "0" maps to the Sunday summary and anything else to Monday, so the default "1" shows Monday.
 */
public static String GetFirstDayWeek(Context context) {
	
	SharedPreferences prefs;
	String sPrefFDayWeek = null;

	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	sPrefFDayWeek = prefs.getString((OPT_FDAYWEEK),OPT_FDAYWEEK_DEF);
	
	return sPrefFDayWeek;

}

/**
 * The default "0" is shown as pounds in onResume; any other value is shown as kilos.
 */
public static String GetWeightUnits(Context context) {
	
	SharedPreferences prefs;
	String sPrefWeightUnits = null;

	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	sPrefWeightUnits = prefs.getString((OPT_WEIGHTUNITS),OPT_WEIGHTUNITS_DEF);
	
	return sPrefWeightUnits;

}

/**
 * The default "1" is shown as Celsius in onResume; only "0" is shown as Fahrenheit.
 */
public static String GetTemperatureUnits(Context context) {
	
	SharedPreferences prefs;
	String sPrefTemperatureUnits = null;

	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	sPrefTemperatureUnits = prefs.getString((OPT_TEMPERATUREUNITS),OPT_TEMPERATUREUNITS_DEF);
	
	return sPrefTemperatureUnits;

}

}
