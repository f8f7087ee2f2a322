package com.zendelin.otracker;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
	public static final String DATABASE_DATE_FORMAT = "yyyy.MM.dd"; 
	// OTracker use DATABASE_DATE_FORMAT format string all the time 
	// and this format string is used from where a date will go to DB
	
	public static final String STANDARD_DATE_FORMAT = "MM-dd-yyyy";
	/**
	 * 1*24*3600*1000 is 86,400,000, which fits in int arithmetic before widening to long.
	 */
	private static final long DAY_IN_MILLIS  =  1 * 24 * 3600 * 1000;

	public DateHelper() {}

	/**
	 * Returns the zero-based day within the period, or -1 when the date is before the start,
	 * outside the period, or the stored start does not parse.
	 */
	public long isPeriodDay(Context ctx, Date currentDate) {
		long bIsDay = -1;
		
        //Get the Cycle Length (# of days)
        String tmpstr = Prefs.GetCycleLen(ctx);
        int cyclelen;
        try {
        	cyclelen = Integer.parseInt(tmpstr);
        }
        catch (Exception e) {
           	try {
        		// If the whole string does not parse, only its first character is tried. "28 days"
        		// therefore gives 2, and a non-digit start falls back to 28.
        		String k = tmpstr.substring(0,1);
        		cyclelen =  Integer.parseInt(k);
        	}
        	catch (Exception e1) {
        		cyclelen = 28;
        	}

        }
        
        //Get the Period Length (# of days)
        tmpstr = Prefs.GetPeriodLen(ctx);
        int periodlen;
        try {
        	periodlen = Integer.parseInt(tmpstr);
        }
        catch (Exception e) {
        	try {
        		String k = tmpstr.substring(0,1);
        		periodlen =  Integer.parseInt(k);
        	}
        	catch (Exception e1) {
        		periodlen = 4;
        	}
        }
        
        //Get the Period Start day
        SimpleDateFormat dFormat = new SimpleDateFormat(DATABASE_DATE_FORMAT, Locale.ENGLISH);    	        
        long periodstart;    	
        try {
			periodstart = dFormat.parse(Prefs.GetPeriodStart(ctx)).getTime();
		} catch (ParseException e) {
			return bIsDay;
		}

		// Calculate # of days from starting date and
		// see if currentDate is a period day
		long timeincrement = currentDate.getTime() - periodstart;
		if (timeincrement >= 0) {
			long timefromstart = timeincrement / getDayInMillis();
			if ( timefromstart >= 0 ) {
			    // Zero-based day within the cycle. With cyclelen 28 and periodlen 4, day 30 gives
			    // 30 % 28 = 2, which is below 4 and so returned as period day 2.
			    if (( timefromstart ) % cyclelen < periodlen) {
			    	bIsDay = ( timefromstart ) % cyclelen;
			    }
			}
		}
		return bIsDay;
	}

	public int ShettlesPrediction( Context ctx, Date currentDate) {
		// 256 means no prediction: the start is blank or unparsable, or the date is not after the
		// start day.
		int result = 256;

		// Get Cycle Length. Default is 28
        String tmpstr = Prefs.GetCycleLen(ctx);
        int cyclelen;
        try {
        	cyclelen = Integer.parseInt(tmpstr);
        }
        catch (Exception e) {
           	try {
        		String k = tmpstr.substring(0,1);
        		cyclelen =  Integer.parseInt(k);
        	}
        	catch (Exception e1) {
        		cyclelen = 28;
        	}

        }		
		
		// Get Luteal phase length (length of last segment of shettles cycle).
		tmpstr = Prefs.GetLutealLen(ctx);

		int luteallen;
		try {
			luteallen = Integer.parseInt(tmpstr);
		} catch (Exception e) {
           	try {
        		String k = tmpstr.substring(0,1);
        		luteallen =  Integer.parseInt(k);
        	}
        	catch (Exception e1) {
        		luteallen = 4;
        	}
		}

		// Calc Ovulation day with Luteal length and Cycle Length.

		int ovulationday = cyclelen - (luteallen + 1);

		// Worked example: cyclelen 28 and luteallen 4 give ovulationday 28 - 5 = 23.
		String sPeriodStart = Prefs.GetPeriodStart(ctx);
		if (sPeriodStart.trim().length() > 0) {
			SimpleDateFormat dFormat = new SimpleDateFormat(
					DATABASE_DATE_FORMAT, Locale.ENGLISH);
			long periodstart;
			try {
				periodstart = dFormat.parse(sPeriodStart).getTime();
			} catch (ParseException e) {

				return result;
			}

			long timefromstart = (currentDate.getTime() - periodstart)
					/ getDayInMillis();
			// Truncating division makes times less than a day before the start count as 0, so the
			// start day itself is excluded here, unlike in isPeriodDay.
			if ((timefromstart) > 0) {
				long t = (timefromstart) % cyclelen;

				// The day value stays clear of the 0x200 and 0x400 flags for cycles of up to 256
				// days.
				result = (int) t;
				
				// The low eight bits hold the day in the cycle; 0x200 flags high and
				// 0x400 very high probability around the ovulation day.
				// From 5 to 2 days before ovulation day: high probability (0x200)
				if ((t >= ovulationday - 5) && (t <= ovulationday - 2)) {
					result |= 0x200;
				}

				// From 3 days before to 1 day after ovulation day: very high probability (0x400)
				if ((t >= ovulationday - 3)	&& (t <= ovulationday + 1)) {
					result |= 0x400;
				}
				
				// The first and second day after ovulation day: high probability (0x200)
				if ((t >= ovulationday + 1) && (t <= ovulationday + 2) ) {
					result |= 0x200;
				}
			}

		}
		
		return result;
	}

	public boolean isOvulationDay(Context ctx, Date currentDate) {
		boolean bIsDay = false;
		
        //Get the Cycle Length (# of days)
        String tmpstr = Prefs.GetCycleLen(ctx);
        int cyclelen;
        try {
        	cyclelen = Integer.parseInt(tmpstr);
        }
        catch (Exception e) {
           	try {
        		String k = tmpstr.substring(0,1);
        		cyclelen =  Integer.parseInt(k);
        	}
        	catch (Exception e1) {
        		cyclelen = 28;
        	}

        }
        
        // Get Luteal phase length (length of last segment of shettles cycle).
        tmpstr = Prefs.GetLutealLen(ctx);
        int luteallen;
        try {
        	luteallen = Integer.parseInt(tmpstr);
        }
        catch (Exception e) {
           	try {
        		String k = tmpstr.substring(0,1);
        		luteallen =  Integer.parseInt(k);
        	}
        	catch (Exception e1) {
        		luteallen = 4;
        	}
        }

        // Calc Ovulation day with Luteal length and Cycle Length.
        int ovulationday = cyclelen - (luteallen + 1);
        
		String sPeriodStart = Prefs.GetPeriodStart(ctx);
		if (sPeriodStart.trim().length() > 0) {
			SimpleDateFormat dFormat = new SimpleDateFormat(
					DATABASE_DATE_FORMAT, Locale.ENGLISH);
			long periodstart;
			try {
				periodstart = dFormat.parse(sPeriodStart).getTime();
			} catch (ParseException e) {

				return bIsDay;
			}

			long timefromstart = (currentDate.getTime() - periodstart)
					/ getDayInMillis();
			// Like ShettlesPrediction, the start day itself never matches.
			if ((timefromstart) > 0) {			
				    if (( (timefromstart) % cyclelen == ovulationday)) {
				    	bIsDay = true;
				    }
			}
		}
		
		return bIsDay;
	}
	
    // Return # of days from the query date from today.
	// query date should be in the format
	// given by STANDARD_DATE_FORMAT
	public int DaysDifferentFromToday(String query) {
		int i = 0;
		Calendar today = java.util.Calendar.getInstance();
		java.util.Calendar thedate = java.util.Calendar.getInstance();

		// Parses with the default locale.
		SimpleDateFormat format = new SimpleDateFormat(STANDARD_DATE_FORMAT);
		java.util.Date date;
		try {
			date = format.parse(query);
		} catch (ParseException e) {
			return i;
		}
		thedate.setTime(date);
		if (today != null && thedate != null) {
			// Each instant is divided separately, so this counts UTC day boundaries crossed, not
			// local calendar days. A query date in the past gives a positive count.
			i += today.getTimeInMillis() / getDayInMillis()
					- thedate.getTimeInMillis() / getDayInMillis();
		}
		
		return i;
	}
	
	public static Date addDays(Date d, int days)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.DATE, days);

		return cal.getTime();
	}
	
	public Date convertDateStringToDate(String sDate, String sFormat ) {
		Date date = null;
		try {
			date = new SimpleDateFormat(sFormat,Locale.ENGLISH).parse(sDate);
		} catch(ParseException e){
    		e.printStackTrace();
		}

		return date;
	}

	public long convertDateStringToMillisec(String sDate ) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH).parse(sDate);
		} catch(ParseException e){
    		e.printStackTrace();
		}

		return date.getTime();
	}

	public long convertDateIntsToMillisec(int year, int month, int day) {
		// The month is 1-based because MM reads it directly, unlike Calendar's 0-based months.
		String value = String.format("%04d-%02d-%02d", year, month, day);

		return convertDateStringToMillisec(value);
	}
	
	public String getDateStringFormatFromCalendar(Calendar cal, String sFormat) {
		SimpleDateFormat df = new SimpleDateFormat(sFormat);
	    String formattedDate = df.format(cal.getTime()); 
	    return formattedDate;
	}

	public String getCurrentDate(String sFormat) {
	    Calendar cal = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat(sFormat);
	    String formattedDate = df.format(cal.getTime());
	    return formattedDate;
	}

	public String ConvertDBDateToLocaleDate(Context ctx,String sDBDate) {
		Date date = new Date(convertDateStringToMillisec(sDBDate));

		return ( DateFormat.getDateFormat(ctx)).format(date);
	}
	
	public static String getDateFormatString(Context context) {
	    String value = Settings.System.getString(context.getContentResolver(), 
	        Settings.System.DATE_FORMAT);
	    // Settings values shorter than six characters fall back to STANDARD_DATE_FORMAT.
	    if (value == null || value.length() < 6) {
	        value = STANDARD_DATE_FORMAT;
	    }
	    return value;
	}
	
	public static long getDayInMillis() {
		return DAY_IN_MILLIS ;
	}

	
}
