/*
 * Feeds a month grid of day cells to an Android grid view and draws each cell from prediction and
 * database lookups. The constructor moves the given calendar to the 1st of its month and calls
 * refreshDays, which fills days with leading blanks and then day numbers. getCount and getView
 * read only that array. For each day cell, getView builds a yyyy-MM-dd key and asks DateHelper for
 * period, ovulation and Shettles data. It asks the database for holiday, note, intimate and pill
 * entries, then shows or hides icons and layers the background through calItemSetBackground.
 */
package com.zendelin.otracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {
	/**
	 * Each holiday type has one bit, from bit 4 to bit 11, in the same order as the type names in
	 * foundHoliday. foundHoliday maps name index i to 1 << (i + 4), so index 2 gives 0x40,
	 * HOLIDAY_CAMPING.
	 */
	public static final int HOLIDAY_ACTIVITY = (0x00000010);
	public static final int HOLIDAY_BEACH = (0x00000020);
	public static final int HOLIDAY_CAMPING = (0x00000040);
	public static final int HOLIDAY_CULTURAL = (0x00000080);
	public static final int HOLIDAY_FAMILY = (0x00000100);
	public static final int HOLIDAY_HONEYMOON = (0x00000200);
	public static final int HOLIDAY_MOUNTAINS = (0x00000400);
	public static final int HOLIDAY_WORKING = (0x00000800);

	private Context context;
	private Cursor cursornote = null;
	private Cursor cursoritem = null;
	private Cursor cursoricon = null;
	/**
	 * Per-cell state that getView overwrites for each cell it binds, so between calls it describes
	 * only the most recently drawn cell. A period value of -1 means no period day, and
	 * calItemSetBackground treats anything above -1 as one.
	 */
	private long is_period_day = -1;
	private boolean bIsFertileDay = false;
	private boolean bIsOvulationDay = false;
	private int is_holiday = 0;
	/**
	 * Bits 9 and 10 (0x200 and 0x400) are the Shettles flags. The low eight bits (0xFF) hold the
	 * cycle day minus one, and 256 means no prediction.
	 */
	private int shettlespred = -1;
	/**
	 * month is the caller's own Calendar object, not a copy, and the constructor moves it to day
	 * 1. selectedDate is cloned before that move, so it keeps the original day, which getView uses
	 * to colour that day's number.
	 */
	private Calendar month;
	private Calendar selectedDate;

	/**
	 * Holds one entry per grid cell: an empty string for each leading blank, then the day numbers
	 * without zero padding. Its length is the cell count that getCount reports.
	 */
	public String[] days;

	/**
	 * 0 starts weeks on Sunday and 1 on Monday. refreshDays sets it from the preference, and
	 * resetSelected reuses the stored value.
	 */
	private int firstdayofweek = 0;

	private ApplicationExt mAppExt;
	/**
	 * Views of the cell being bound, fetched again from each cell's view in getView.
	 */
	private ImageView iw_fertile;
	private ImageView iwOvulation;
	private ImageView iwNote;
	private ImageView iwIntimate;
	private ImageView iwPill;
	private TextView iwShettles;
	private TextView tv_cycledaynum;

	private DBAdapter dbadapter;
	private SharedPreferences sp;

	public CalendarAdapter(final Context c, final Calendar monthCalendar) {
		super();
		this.context = c;
		dbadapter = new DBAdapter(context);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		mAppExt = ((ApplicationExt) c.getApplicationContext());

		month = monthCalendar;
		// The clone must come before the set below; otherwise selectedDate would also sit on day 1
		// and that day would get the current-day colour.
		selectedDate = (Calendar) monthCalendar.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);

		// items must exist before refreshDays runs, because refreshDays clears it.
		items = new ArrayList<String>();

		refreshDays();
	}

	private ArrayList<String> items;

	/**
	 * Pads single-character entries with a leading zero in place, so the caller's list changes
	 * too: "7" becomes "07".
	 */
	public void setItems(final ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		boolean bIsDateSelected = false;
		PreferenceManager.getDefaultSharedPreferences(context);
		View v = convertView;
		DateHelper dh = new DateHelper();
		// This user id scopes every database lookup made for the cell.
		String userid = context.getResources().getString(R.string.userid);

		final String date = days[position];

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
		}
		final TextView dayView = (TextView) v.findViewById(R.id.date);

		// A blank cell gives day 0, which a lenient Calendar rolls to the last day of the previous
		// month. The lookups below still run for it, but the blank branch hides every result.
		int iDay = (date == "" ? 0 : Integer.parseInt(date));
		Calendar cal = Calendar.getInstance();
		cal.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), iDay);
		Date dDate = cal.getTime();

		String dbdate;
		// Builds the database key in yyyy-MM-dd form, zero-padding one-digit days, so day 5 gives
		// the suffix -05.
		if (days[position].length() < 2) {
			dbdate = DateFormat.format("yyyy-MM", month)
					+ "-0" + days[position];
		} else {
			dbdate = DateFormat.format("yyyy-MM", month)
					+ "-" + days[position];
		}

		iw_fertile = (ImageView) v.findViewById(R.id.fertile_icon);
		iwOvulation = (ImageView) v.findViewById(R.id.ovulation_icon);
		iwNote = (ImageView) v.findViewById(R.id.note_corner_right_icon);
		iwIntimate = (ImageView) v.findViewById(R.id.intimate_icon);
		iwPill = (ImageView) v.findViewById(R.id.pill_icon);
		tv_cycledaynum = (TextView) v.findViewById(R.id.cycledaynum_text);
		iwShettles = (TextView) v.findViewById(R.id.shettles_icon);

		is_holiday = foundHoliday(dbdate, userid);
		is_period_day = dh.isPeriodDay(context, dDate);
		bIsOvulationDay = dh.isOvulationDay(context, dDate);

		shettlespred = dh.ShettlesPrediction(context, dDate);

		// A cell counts as fertile when either Shettles flag (0x200 or 0x400) is set and it is not
		// the ovulation day. Further down, the ovulation icon also takes the place of the fertile
		// one.
		if ((shettlespred & ((0x01 << 9) | (0x01 << 10))) > 0
				&& !bIsOvulationDay) {
			bIsFertileDay = true;
		} else {
			bIsFertileDay = false;
		}

		// Leading blank cells get the gray background, no click or focus, and every icon hidden.
		// This matters because a recycled view may still show icons from a day cell.
		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundResource(R.drawable.list_item_background_gray);

			iwOvulation.setVisibility(View.GONE);
			iw_fertile.setVisibility(View.GONE);
			iwIntimate.setVisibility(View.GONE);
			iwPill.setVisibility(View.GONE);
			iwNote.setVisibility(View.GONE);
			tv_cycledaynum.setVisibility(View.GONE);
			iwShettles.setVisibility(View.GONE);

			dayView.setText("");
		} else {
			// The highlight compares yyyy-MM-dd strings against the date held in ApplicationExt,
			// and is checked only when a date is marked selected there.
			if (mAppExt.getDateSelected()) {
				String sDateSelected = mAppExt.getSelectedDate();
				String sDateItem = dh.getDateStringFormatFromCalendar(cal,
						"yyyy-MM-dd");

				if (sDateSelected.equals(sDateItem) == true)
					bIsDateSelected = true;
			}
			// The day string is compared with the unpadded day of selectedDate, which matches
			// because days holds no zero padding.
			if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)
					&& month.get(Calendar.MONTH) == selectedDate
							.get(Calendar.MONTH)
					&& days[position].equals("" + selectedDate.get(Calendar.DAY_OF_MONTH))) {
				dayView.setTextColor(context.getResources().getColor(
						R.color.cal_item_text_color_currentday));
			} else {
				dayView.setTextColor(context.getResources().getColor(
						R.color.cal_item_text_color));
			}

			calItemSetBackground(v, bIsDateSelected, is_period_day, is_holiday);

			dayView.setText(days[position]);
			// Bit 10 shows the male sign and bit 9 the female sign. When both are set, the last
			// check overwrites the text with both signs, so keep the checks in this order.
			if ((shettlespred & ((0x01 << 9) | (0x01 << 10))) > 0
					&& CalendarView.has_shettles == true) {
				iwShettles.setVisibility(View.VISIBLE);
				if ((shettlespred & (0x01 << 10)) == (0x01 << 10)) {
					iwShettles.setText(Character.toString('\u2642'));
				}
				if ((shettlespred & (0x01 << 9)) == (0x01 << 9)) {
					iwShettles.setText(Character.toString('\u2640'));
				}
				if ((shettlespred & ((0x01 << 9) | (0x01 << 10))) == ((0x01 << 9) | (0x01 << 10))) {
					iwShettles.setText(Character.toString('\u2642')
							+ Character.toString('\u2640'));
				}
			} else {
				iwShettles.setVisibility(View.GONE);
			}

			if (bIsOvulationDay) {
				iwOvulation.setVisibility(View.VISIBLE);
				iw_fertile.setVisibility(View.GONE);
			} else {
				iwOvulation.setVisibility(View.GONE);
				if (bIsFertileDay) {
					iw_fertile.setVisibility(View.VISIBLE);
				} else {
					iw_fertile.setVisibility(View.GONE);
				}

			}

			// The note icon also appears for mood or symptom entries, since foundNote checks all
			// three types.
			if (foundNote(dbdate, userid)) {
				iwNote.setVisibility(View.VISIBLE);
			} else {
				iwNote.setVisibility(View.GONE);
			}
			// The low bits are shown one-based: 13 shows as "14". No prediction (256) shows a
			// blank.
			if (shettlespred != 256) {
				tv_cycledaynum.setText(Integer
						.toString((shettlespred & 0x00FF) + 1));
			} else {
				tv_cycledaynum.setText(" ");
			}
			if (FoundIntimate(dbdate, userid)) {
				iwIntimate.setVisibility(View.VISIBLE);
			} else {
				iwIntimate.setVisibility(View.GONE);
			}
			if (FoundPill(dbdate, userid)) {
				iwPill.setVisibility(View.VISIBLE);
			} else {
				iwPill.setVisibility(View.GONE);
			}
		}

		return v;
	}

	/**
	 * Stacks three layers, bottom to top: the holiday or theme background, the period fogging and
	 * the selection mask. It also tags the view with a bit set: 0x02 for a period day and, for a
	 * matched holiday, the holiday bit plus 0x01. A period day on a beach holiday therefore gets
	 * 0x23.
	 */
	private void calItemSetBackground(final View v,
			final boolean bIsDateSelected, final long is_period_day2,
			final int is_holiday2) {
		int tagval = 0x00;
		Drawable selectmask;
		Drawable foggingmask;
		Drawable backgroundmask;

		if (bIsDateSelected) {
			// Records this view in ApplicationExt as the selected cell's view.
			mAppExt.setSelectedCalendarItemView(v);

			selectmask = context.getResources().getDrawable(
					R.drawable.selected_mask);
		} else {
			selectmask = context.getResources().getDrawable(
					R.drawable.noselected_mask);
		}

		if (is_period_day2 > -1) {
			tagval |= 0x02;
			foggingmask = context.getResources().getDrawable(
					R.drawable.period_mask);
		} else {
			foggingmask = context.getResources().getDrawable(
					R.drawable.noperiod_mask);
		}

		if (is_holiday2 > 0) {
			// Values without a case, such as HOLIDAY_WORKING, take the default background and add
			// no holiday bits to the tag.
			switch (is_holiday2) {
			case (HOLIDAY_ACTIVITY): {
				tagval |= 0x11;
				backgroundmask = context.getResources().getDrawable(
						R.drawable.holiday_active);
			}
				break;
			case (HOLIDAY_BEACH):
				tagval |= 0x21;
				backgroundmask = context.getResources().getDrawable(
						R.drawable.holiday_beach);
				break;
			case (HOLIDAY_CAMPING):
				tagval |= 0x41;
				backgroundmask = context.getResources().getDrawable(
						R.drawable.holiday_camping);
				break;
			case (HOLIDAY_CULTURAL):
				tagval |= 0x81;
				backgroundmask = context.getResources().getDrawable(
						R.drawable.holiday_cultural);
				break;
			case (HOLIDAY_FAMILY):
				tagval |= 0x101;
				backgroundmask = context.getResources().getDrawable(
						R.drawable.holiday_family);
				break;
			case (HOLIDAY_HONEYMOON):
				tagval |= 0x201;
				backgroundmask = context.getResources().getDrawable(
						R.drawable.holiday_honeymoon);
				break;
			case (HOLIDAY_MOUNTAINS):
				tagval |= 0x401;
				backgroundmask = context.getResources().getDrawable(
						R.drawable.holiday_mountains);
				break;
			default:
				backgroundmask = context.getResources().getDrawable(
						R.drawable.item_background_lbluellr);
				break;
			}
		} else {
			// With no holiday the background follows the theme, and any theme other than pink,
			// green or blue gets the yellow background.
			if (CalendarView.themenumber == CalendarView.THEME_PINK) {
				backgroundmask = context.getResources().getDrawable(
						R.drawable.item_background_lpinklr);
			} else if (CalendarView.themenumber == CalendarView.THEME_GREEN) {
				backgroundmask = context.getResources().getDrawable(
						R.drawable.item_background_lgreenr);
			} else if (CalendarView.themenumber == CalendarView.THEME_BLUE) {
				backgroundmask = context.getResources().getDrawable(
						R.drawable.item_background_lbluellr);
			} else {
				backgroundmask = context.getResources().getDrawable(
						R.drawable.item_background_lyellowlr_v);

			}
		}

		v.setTag(tagval);

		Drawable[] layers = new Drawable[3];
		layers[0] = backgroundmask;
		layers[1] = foggingmask;
		layers[2] = selectmask;

		LayerDrawable layerdrawable = new LayerDrawable(layers);
		v.setBackgroundDrawable(layerdrawable);
	}

	/**
	 * Reads the first-day-of-week preference, rebuilds days and returns the number of grid rows
	 * needed. The default "1", or "Mon", starts weeks on Monday, and any other value starts them
	 * on Sunday. If reading the preference throws, for example when a non-string value is stored,
	 * ts keeps "Mon".
	 */
	public int refreshDays() {
		int ret;
		String ts = "Mon";
		try {
			ts = sp.getString("FirstDayOfWeekListPref", "1");
		} catch (Exception e) {
		}

		this.firstdayofweek = 0;
		if (ts.equals("Mon"))
			this.firstdayofweek = 1;

		if (ts.equals("1"))
			this.firstdayofweek = 1;

		items.clear();
		final int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		final int firstDay = month.get(Calendar.DAY_OF_WEEK);

		// Figure size of the array
		if (firstDay == 1) {
			// When the 1st is a Sunday, a Monday-start grid needs six blanks before it and a
			// Sunday-start grid needs none.
			days = new String[lastDay + (firstdayofweek * 6)];
		} else {
			// Otherwise there are firstDay - 1 - firstdayofweek blanks. A 1st on a Wednesday
			// (firstDay 4) gives 2 blanks when weeks start on Monday and 3 when they start on
			// Sunday.
			days = new String[lastDay + firstDay - (firstdayofweek + 1)];
		}

		int j = firstdayofweek;
		// Place empty dates at begin of each month
		if (firstDay > 1) {
			// This loop writes one blank more than needed; the day loop starts at j - 1 and
			// overwrites that cell with day 1.
			for (j = 0; j < firstDay - firstdayofweek; j++) {
				days[j] = "";
			}
		} else {
			for (j = 0; j < firstdayofweek * 6; j++) {
				days[j] = "";
			}
			// Sets j so that the day loop below starts at index 0 or index 6.
			j = firstdayofweek * 6 + 1; // sunday => 1, monday => 7
		}

		// put month days in order
		int dayNumber = 1;
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;
			dayNumber++;
		}

		// The rows hold the leading blanks and the days, so 6 blanks and 31 days give 37 cells and
		// 6 rows.
		if (days.length > 35) {
			ret = 6;
		} else if (days.length > 28) {
			ret = 5;
		} else {
			ret = 4;
		}
		return ret;
	}

	/**
	 * Rebuilds days the same way refreshDays does, but keeps the stored firstdayofweek without
	 * rereading the preference and returns no row count.
	 */
	public void resetSelected() {
		items.clear();
		final int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		final int firstDay = month.get(Calendar.DAY_OF_WEEK);

		// Figure size of the array
		if (firstDay == 1) {
			days = new String[lastDay + (6 * firstdayofweek)];
		} else {
			days = new String[lastDay + firstDay - (firstdayofweek + 1)];
		}

		int j = firstdayofweek;
		// Place empty dates at begin of each month
		if (firstDay > 1) {
			for (j = 0; j < firstDay - firstdayofweek; j++) {
				days[j] = "";
			}
		} else {
			for (j = 0; j < firstdayofweek * 6; j++) {
				days[j] = "";
			}
			j = firstdayofweek * 6 + 1; // sunday => 1, monday => 7
		}

		// put month days in order
		int dayNumber = 1;
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;
			dayNumber++;
		}
	}

	/**
	 * Returns true if the user has any note, mood or symptom entry on the date, and false for a
	 * null date. Each cursor is closed after its count is read, and the later queries still run
	 * after a hit.
	 */
	public boolean foundNote(final String sSelectedDate, final String userid) {
		boolean bItem = false;

		if (sSelectedDate != null) {
			cursornote = dbadapter.getItemByDate(sSelectedDate,
					DBAdapter.ITEM_TYPE[DBAdapter.NOTE], userid);
			if (cursornote != null) {
				if (cursornote.getCount() > 0) {
					bItem = true;
				}
				cursornote.close();
			}
			cursoricon = dbadapter.getItemByDate(sSelectedDate,
					DBAdapter.ITEM_TYPE[DBAdapter.MOOD], userid);
			if (cursoricon != null) {
				if (cursoricon.getCount() > 0) {
					bItem = true;
				}
				cursoricon.close();
			}
			cursoricon = dbadapter.getItemByDate(sSelectedDate,
					DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM], userid);
			if (cursoricon != null) {
				if (cursoricon.getCount() > 0) {
					bItem = true;
				}
				cursoricon.close();
			}
		}

		return bItem;
	}

	/**
	 * Returns 0 when there is no date, no cursor or no holiday row. Otherwise it returns the
	 * HOLIDAY_ flag whose name matches itemvalue, ignoring case, so "camping" gives 0x40. Text
	 * that matches none of the eight names gives HOLIDAY_BEACH.
	 */
	public int foundHoliday(final String sSelectedDate, final String userid) {
		int bitem = 0;

		if (sSelectedDate != null) {
			cursoritem = dbadapter.getItemByDate(sSelectedDate,
					DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY], userid);
			if (cursoritem != null) {

				if (cursoritem.getCount() > 0) {
					int colIndex = cursoritem.getColumnIndexOrThrow("itemvalue");
					String ts = cursoritem.getString(colIndex);

					String[] types = new String[9];
					types[0] = "Activity";
					types[1] = "Beach";
					types[2] = "Camping";
					types[3] = "Cultural";
					types[4] = "Family";
					types[5] = "Honeymoon";
					types[6] = "Mountains";
					types[7] = "Working";
					bitem = 1;
					int i;
					// Walks the names until the empty ninth slot stops it. With no match, i ends
					// at 8, which the null check below detects.
					for (i = -1; types[++i] != null;) {
						if (types[i].compareToIgnoreCase(ts) == 0) {
							bitem = (0x01 << (i + 4));
							break;
						}
					}
					if (types[i] == null) {
						// type not in the list -- return just something
						bitem = HOLIDAY_BEACH;
					}

				}
				cursoritem.close();
			}
		}

		return bitem;
	}

	/**
	 * Returns true if the user has an intimate entry on the date, and false for a null date.
	 * FoundPill below follows the same pattern for pill entries.
	 */
	public boolean FoundIntimate(final String sSelectedDate, final String userid) {
		boolean bItem = false;

		if (sSelectedDate != null) {
			cursoritem = dbadapter.getItemByDate(sSelectedDate,
					DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], userid);
			if (cursoritem != null) {
				if (cursoritem.getCount() > 0) {
					bItem = true;
				}
				cursoritem.close();
			}
		}

		return bItem;
	}

	public boolean FoundPill(final String sSelectedDate, final String userid) {
		boolean bItem = false;

		if (sSelectedDate != null) {
			cursoritem = dbadapter.getItemByDate(sSelectedDate,
					DBAdapter.ITEM_TYPE[DBAdapter.PILL], userid);
			if (cursoritem != null) {
				if (cursoritem.getCount() > 0) {
					bItem = true;
				}
				cursoritem.close();
			}
		}

		return bItem;
	}
}
