/*
 * Runs the app's main screen, which shows either a month grid or a cycle-based flower view, with a
 * note, mood and symptom panel for the selected day underneath. On first launch it seeds the
 * database with placeholder rows for every item type under a fixed sentinel date. From then on it
 * keeps the latest weight and temperature under that same sentinel date, and records the install
 * date there. Taps, long presses and list dialogs toggle per-day items such as pill, intimate and
 * holiday, then refresh the grid, note panel or flower view. Billing-service and purchase-query
 * callbacks set static purchase flags that later calls to SetupDisplays and the dialogs read.
 * SetupDisplays sizes the display and note area once layout has run, and onResume calls it again
 * each time the screen returns.
 */
package com.zendelin.otracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zendelin.otracker.utils.IabHelper;
import com.zendelin.otracker.utils.IabResult;
import com.zendelin.otracker.utils.Inventory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The activity stores itself and the application context in static fields, along with the month
 * header view and display settings, so other classes can reach them. Those fields also outlive any
 * single instance.
 */
@SuppressLint("NewApi")
public class CalendarView extends Activity
{
    public String[] WeekDays;

    private String datetoday;

    /**
     * Day strings produced by calendarUpdater and handed to the adapter through setItems each time
     * the runnable runs.
     */
    public ArrayList<String> items;
    /**
     * Root background view (R.id.mainbg). SetupDisplays hangs its one-shot layout listener on it
     * and measures the free note height from its height.
     */
    View v;

    /**
     * Month currently shown by the grid. The swipe handlers and onNewIntent move it, and the
     * long-press handlers read it to build the yyyy-MM-dd key for a tapped cell.
     */
    public Calendar month;
    public CalendarAdapter calendaradapter = null;
    FlowerView flower = null;

    /**
     * Main-thread handler. onCreate posts calendarUpdater to it so the runnable runs after
     * onCreate returns and the adapter already exists.
     */
    public Handler handler;

    private SharedPreferences sp;
    private String sTheme;
    private TextView mNoteText;
    // Set once the note header and icons have grown, so a later layout pass leaves them as they are.
    private boolean notegrown = false;
    /**
     * Static theme index (THEME_BLUE, GREEN, PINK or BROWN). onCreate sets it from the return
     * value of setTheme, and onActivityResult sets it again after settings close. The mood,
     * symptom and dialog styling all branch on it.
     */
    static int themenumber = 0;

    // Cursors ...
    private DBAdapter dbadapter;
    private Cursor cursor_note;
    private Cursor cursor_mood;
    private Cursor cursor_pill;
    private Cursor cursor_intimate;
    private Cursor cursor_holiday;
    /**
     * Holiday bit mask for the last tapped cell, as returned by foundHoliday. It is 0 when that
     * day has no holiday.
     */
    private int is_holiday;

    /**
     * Result of DateHelper.isPeriodDay for the last tapped cell. The long-press handler treats any
     * value above -1 as a period day.
     */
    private long bPeriodDay;

    /**
     * Display mode, either CALENDAR or FLOWER. It stays -1 until UpdateDisplayIcon or onResume
     * resolves it from the ViewAsPreference setting, where "1" selects FLOWER. Because it is
     * static, the choice survives a recreated activity.
     */
    public static int viewas = -1;
    /**
     * Signed number of months swiped away from the starting month. setNextMonth and
     * setPreviousMonth change it, and the flower header turns it into "current", "previous",
     * "next" or "N cycles ago/ahead" text.
     */
    public static int cyclenumber = 0;
    /**
     * Screen size in density-independent units plus the raw density. SetupDisplays writes them
     * each time it runs, so they hold values only after its first call.
     */
    public static int universal_width_pixels = 0;
    public static int universal_height_pixels = 0;
    public static double universal_density = 0;

    private ApplicationExt mappext;

    protected static final String TAG = null;
    /**
     * User id read from resources in onCreate. Every database query and insert in this activity
     * passes it.
     */
    public static String userid = null;
    CustomAlertDialogBuilder dialogbuilder;
    private static final int INAPPBILLING_ACTIVITY_CREATE = 1;

    /**
     * Purchase flags set by the inventory query and by other code. The "2014"-style flags below
     * are static, so they keep their values across instances until the next query runs.
     */
    public static boolean has_shettles = false;
    static boolean noadverts = false;
    static boolean adverts_not_allowed = false;
    static boolean cansecurebackup = false;
    static boolean has_articles = false;
    static boolean developerdonation = false;
    DateHelper dh;
    private int firstdayofweek;
    static boolean ipchecked = false;
    static Handler iphandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData().getString("message");
        }
    };
    /**
     * Static handle to the running activity. The long-press on the sex-probability legend uses it
     * as the context for launching the billing screen.
     */
    static Activity calviewactivity;
    public static Context context;
    /**
     * X position where the touch on the grid went down. The ACTION_UP branch compares it with the
     * release position to detect a swipe.
     */
    private float downXValue;
    private float currentX;
    /**
     * Static title view that shows "MMMM yyyy" in calendar mode or a cycle label in flower mode.
     * refreshCalendarDisplay and SetupDisplays both write it.
     */
    public static TextView month_in_header;

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on CHANGE_SETTINGS, so
     * a symptom code that matches the billing code causes no conflict.
     */
    private static final int SYMPTOM_ACTIVITY_CREATE = 1;
    private static final int ACTIVITY_CREATE = -1;
    private static final int MOOD_ACTIVITY_CREATE = 0;
    private static final int CHANGE_SETTINGS = 10;
    /**
     * Bits for a grid cell's tag. Bit 1 marks a holiday and bit 2 a period day, and holiday-type
     * bits from foundHoliday (0x10 and up) are ORed in above them.
     */
    static final int IS_HOLIDAY = 1;
    static final int IS_PERIOD = 2;
    /**
     * Month grid. Its touch listener handles swipes, its click listener selects a day, and its
     * long-click listener opens the per-day action list.
     */
    GridView gridview;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context goes into a static field first because the listeners and helpers
        // below read CalendarView.context rather than the activity.
        CalendarView.context = getApplicationContext();
        calviewactivity = this;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        userid = getResources().getString(R.string.userid);
        dh = new DateHelper();
        dbadapter = new DBAdapter(this);
        // A wizard value of "0" (the default) means first run. The wizard starts, and alongside it
        // one "primer" row per item type is written under the sentinel date, so later
        // sentinel-date lookups find a row.
        if (sp.getString("wizard", "0").equals("0")) {
            Intent i = new Intent(this, Wizard.class);
            startActivity(i);
            Integer j = 0;
            // DBAdapter.ITEM_TYPE ends with a null entry, so this loop writes exactly one
            // placeholder for each real type and then stops.
            while (DBAdapter.ITEM_TYPE[j] != null) {
                dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[j++], "primer", "1961-03-06");
            }
            // The sentinel INITIALDATE row then has its value replaced with today's date in the
            // standard format. The row key stays the sentinel date, and the value becomes the
            // install date.
            Cursor cursor = dbadapter.getItemByDate("1961-03-06", DBAdapter.ITEM_TYPE[DBAdapter.INITIALDATE], userid);
            if (cursor != null) {
                j = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                dbadapter.updateItem(j, userid, DBAdapter.ITEM_TYPE[DBAdapter.INITIALDATE], dh.getCurrentDate(DateHelper.STANDARD_DATE_FORMAT), "1961-03-06");
                cursor.close();
            }
        }
        // If the INITIALDATE lookup throws, the primer rows are written and the lookup is retried.
        // This also rebuilds the seed on devices where the wizard flag is set but the rows are
        // absent.
        try {
            cursor_note = dbadapter.getItemByDate("1961-03-06", DBAdapter.ITEM_TYPE[DBAdapter.INITIALDATE], userid);
        }
        catch(Exception e) {
            Integer j = 0;
            while (DBAdapter.ITEM_TYPE[j] != null) {
                dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[j++], "primer", "1961-03-06");
            }
            cursor_note = dbadapter.getItemByDate("1961-03-06", DBAdapter.ITEM_TYPE[DBAdapter.INITIALDATE], userid);
        }
        if (cursor_note != null) {
            String initialdate;
            // Reading the itemvalue column can fail on its own even when the cursor exists. The
            // same reseed-and-retry path covers that case before the install date is used.
            try {
                initialdate = cursor_note.getString(cursor_note.getColumnIndexOrThrow("itemvalue"));
            }
            catch(Exception e) {
                Integer j = 0;
                while (DBAdapter.ITEM_TYPE[j] != null) {
                    dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[j++], "primer", "1961-03-06");
                }
                cursor_note = dbadapter.getItemByDate("1961-03-06", DBAdapter.ITEM_TYPE[DBAdapter.INITIALDATE], userid);
                initialdate = cursor_note.getString(cursor_note.getColumnIndexOrThrow("itemvalue"));
            }
            dh.DaysDifferentFromToday(initialdate);
        }

        if (!cansecurebackup) {
            backuprestoreoptions[0] = getString(R.string.secure_backup_to_gm_server_paid_version_only_);
            backuprestoreoptions[3] = getString(R.string.secure_restore_from_gm_server_paid_version_only_);
        }
        // Android requires requestWindowFeature to run before setContentView. Moving it below the
        // layout call would throw at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mappext = (ApplicationExt) getApplicationContext();
        mappext.getScreenOrientation(CalendarView.context);

        // Fills the six backup/restore labels in the same order as the cases in
        // BackupRestoreDialog: secure backup, SD backup, CSV export, secure restore, SD restore,
        // CSV import.
        backuprestoreoptions[0] = getString(R.string.secure_backup_to_gm_server);
        backuprestoreoptions[1] = getString(R.string.backup_to_sd_card);
        backuprestoreoptions[2] = getString(R.string.output_in_csv_format);
        backuprestoreoptions[3] = getString(R.string.secure_restore_from_gm_server);
        backuprestoreoptions[4] = getString(R.string.restore_from_sd_card);
        backuprestoreoptions[5] = getString(R.string.restore_from_csv);

        // The displayed month starts at the current date in the device locale. Swipes and
        // onNewIntent later move it.
        month = Calendar.getInstance(Locale.getDefault());
        // Ad content loads only when no ad-free purchase is recorded and the background IP check
        // has finished. It is a small HTML page with a script loaded into a transparent WebView.
        if (!noadverts && ipchecked) {

            // Setup advert viewer ...

            WebView wv = (WebView) findViewById(R.id.adverts);
            if (wv != null) {
                wv.getSettings().setJavaScriptEnabled(true);
                wv.setBackgroundColor(0x00);
                String html = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='https://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
                wv.loadData(html, "text/html", "utf-8");
            }
        }

        // Theme name from preferences, defaulting to "blue". setTheme and SetDialogTheme treat any
        // name other than pink, green or brown as blue.
        sTheme = sp.getString("themeListPref", "blue");

        setContentView(R.layout.calendar);
        // setTheme finds mainbg and header with findViewById, so it has to run after
        // setContentView. Its return value is the starting theme index.
        themenumber = setTheme(sTheme);
        // Also resolves viewas from preferences when it is still -1, so the icon shown matches the
        // mode that SetupDisplays will use.
        UpdateDisplayIcon();
        v = findViewById(R.id.mainbg);

        // Time to setup in-app billing mechanism ...

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the bind intent to the store package makes the system bind only that app's
        // billing service. mServiceConn receives the binder, and onDestroy unbinds it.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        Keys k = new Keys();

        // IabHelper setup runs asynchronously. Only a successful setup goes on to query inventory,
        // and mGotInventoryListener then updates the purchase flags and redraws.
        iabhelper = new IabHelper(this, k.Get_IAB_Key());
        iabhelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    iabhelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });

        // Check the device IP address in the background

        GetIPThread ipthread = new GetIPThread(context);
        // The IP check runs on a background thread so network work never blocks the UI thread.
        // onResume starts another one each time the screen returns.
        Thread ipt = new Thread(ipthread);
        ipt.start();

        // Initialize calendar
        month_in_header = (TextView) findViewById(R.id.title);
        // Initial header text, for example "March 2024"-style month name and year, formatted from
        // month. In flower mode SetupDisplays later replaces it with a cycle label.
        month_in_header.setText(DateFormat.format("MMMM yyyy", month));
        // Open the note editor when the add-note icon or the note text is clicked
        ImageView imageview = (ImageView) findViewById(R.id.icon_note_add);
        // Both the add-note icon and the note text open the note editor. The icon is hidden
        // whenever the selected day already has a non-blank note.
        imageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createNote();
            }
        });
        mNoteText = (TextView) findViewById(R.id.note_text);
        mNoteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createNote();
            }
        });

        // The list is created before calendarUpdater is posted, since the runnable clears it on
        // its first line.
        items = new ArrayList<String>();

        // Get and show today's date
        datetoday = dh.getCurrentDate("yyyy-MM-dd");
        // Today becomes the selected date, but the "date selected" flag is not set here. Handlers
        // that check getDateSelected therefore fall back to datetoday until the user taps a cell.
        mappext.setSelectedDate(datetoday);
        getNote(datetoday);

        // The adapter takes the same Calendar instance as month, so changes made by setNextMonth
        // or onNewIntent reach the grid on its next refreshDays.
        calendaradapter = new CalendarAdapter(this, month);
        gridview = (GridView) findViewById(R.id.gridview);

        gridview.setAdapter(calendaradapter);
        handler = new Handler();
        // Posting defers the runnable until onCreate has returned. By then calendaradapter has
        // been assigned, so the runnable's null check passes.
        handler.post(calendarUpdater);
        final TextView settings_icon = (TextView) findViewById(R.id.settings_icon);
        // The settings icon opens the options menu. In calendar mode the grid is refreshed right
        // after, without waiting for a menu choice.
        settings_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu(); // This is the options menu that opens when the menu button is pressed
                if (viewas == CALENDAR)
                    refreshCalendarDisplay();
            }
        });

        View iconflipswap = findViewById(R.id.icon_displaytype);
        iconflipswap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two display modes, then redraws. SetupDisplays swaps which
                // of the grid or flower gets size and visibility, and UpdateDisplayIcon shows the
                // icon for the other mode.
                if (viewas == FLOWER) viewas = CALENDAR;
                else viewas = FLOWER;
                refreshCalendarDisplay();
                SetupDisplays();
                UpdateDisplayIcon();
            }
        });

        // Calendar legend info dialogs ...

        TextView tvp = (TextView) findViewById(R.id.periodinfoview);
        // Each legend entry opens an info dialog with its own title, text, icon and "more info"
        // link string. Several entries also carry a long-press toggle.
        tvp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sText = context.getResources().getString(R.string.period_info);
                showCustomDialog(getString(R.string.period_info_title), sText, R.drawable.item_background_vperiod_legend_25, R.string.period_more_info_link);
            }
        });
        TextView tvf = (TextView) findViewById(R.id.fertileinfoview);
        tvf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sText = context.getResources().getString(R.string.fertile_info);
                showCustomDialog(getString(R.string.fertile_info_title), sText, R.drawable.green_ball_small_25, R.string.fertile_more_info_link);
            }
        });
        TextView tvo = (TextView) findViewById(R.id.ovulationinfoview);
        tvo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sText = context.getResources().getString(R.string.ovulation_info);
                showCustomDialog(getString(R.string.ovulation_info_title), sText, R.drawable.lblue_ball_small_25, R.string.ovulation_more_info_link);
            }
        });
        TextView tvi = (TextView) findViewById(R.id.intimateinfoview);
        tvi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = context.getResources().getString(R.string.intimate_info);
                showCustomDialog(getString(R.string.intimate_info_title), text, R.drawable.heart_redtr_35, R.string.intimate_more_info_link);
            }
        });
        // A long press toggles the intimate flag for the selected day, or for today if no cell has
        // been tapped. An existing row is deleted and a missing one is created with value "set".
        // Afterwards whichever display is active is redrawn.
        tvi.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String datesel;
                if (mappext.getDateSelected()) datesel = mappext.getSelectedDate();
                else datesel = datetoday;

                String userid = getResources().getString(R.string.userid);
                cursor_intimate = dbadapter.getItemByDate(datesel, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], userid);
                // moveToFirst returns false on an empty cursor. No row for that date and type
                // therefore means the flag is currently off.
                if (!cursor_intimate.moveToFirst())
                    dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], "set", datesel);
                else dbadapter.deleteItem(datesel, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], userid);
                cursor_intimate.close();
                if (viewas == CALENDAR)
                    refreshCalendarDisplay();
                else {
                    FlowerView flower = (FlowerView) findViewById(R.id.viewflower);
                    flower.invalidate();
                }
                return true;
            }
        });
        TextView tvprediction = (TextView) findViewById(R.id.sexprobinfoview);
        tvprediction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sText = context.getResources().getString(R.string.girlboy_probability_info);
                showCustomDialog(getString(R.string.girlboy_probability_info_title), sText, R.drawable.icon_gender, R.string.pill_more_info_link);
            }
        });
        tvprediction.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without the has_shettles purchase, a long press opens the purchase screen. With
                // it, the long press only redraws the current display.
                if (!has_shettles) {                        // If no Shettles purchase, then show purchase options ...
                    Intent i = new Intent(calviewactivity, InAppBilling.class);
                    startActivityForResult(i, INAPPBILLING_ACTIVITY_CREATE);
                }
                else {
                    if (viewas == CALENDAR)
                        refreshCalendarDisplay();
                    else {
                        FlowerView flower = (FlowerView) findViewById(R.id.viewflower);
                        flower.invalidate();
                    }
                }
                return true;
            }
        });
        final TextView tvPill = (TextView) findViewById(R.id.pillinfoview);
        tvPill.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String sText = context.getResources().getString(R.string.pill_info);
                showCustomDialog(getString(R.string.pill_info_title), sText, R.drawable.pill_25, R.string.pill_more_info_link);
            }
        });
        // Same toggle pattern as the intimate legend, applied to the PILL item type for the
        // selected day or today.
        tvPill.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String datesel;
                if (mappext.getDateSelected()) datesel = mappext.getSelectedDate();
                else datesel = datetoday;

                cursor_pill = dbadapter.getItemByDate(datesel, DBAdapter.ITEM_TYPE[DBAdapter.PILL], userid);
                if (!cursor_pill.moveToFirst())
                    dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.PILL], "set", datesel);
                else dbadapter.deleteItem(datesel, DBAdapter.ITEM_TYPE[DBAdapter.PILL], userid);
                if (viewas == CALENDAR)
                    refreshCalendarDisplay();
                else {
                    FlowerView flower = (FlowerView) findViewById(R.id.viewflower);
                    flower.invalidate();
                }
                cursor_pill.close();
                return true;
            }
        });

        // A swipe of more than a third of the grid's width changes month. For a 720 px wide grid
        // the threshold is 240 px, so a release 300 px left of the press (-300 < -240) moves to
        // the next month. A move right of the same size goes to the previous month.
        gridview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downXValue = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        currentX = event.getX();
                        if (currentX - downXValue < -(v.getWidth() / 3)) {
                            setNextMonth();
                            refreshCalendarDisplay();
                            SetupDisplays();
                        }
                        else if (currentX - downXValue > (v.getWidth() / 3)) {
                            setPreviousMonth();
                            refreshCalendarDisplay();
                            SetupDisplays();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the grid's own item click and
                // long-click handling still receive the same touches.
                return false;
            }
        });

        // Tapping a day selects it. The previous selection's highlight is removed, the tapped
        // cell's highlight is applied, the date is stored in ApplicationExt, and the note, mood
        // and symptom panel reloads for that date.
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView date = (TextView) v.findViewById(R.id.date);

                // Cells whose date text is empty do nothing. Only numbered days build a date key.
                if ((date instanceof TextView) && (!date.getText().equals(""))) {
                    Intent intent = new Intent();

                    String day = date.getText().toString();
                    DateHelper dh = new DateHelper();
                    // Single-digit days are zero-padded so the key matches yyyy-MM-dd. Day "7"
                    // becomes "07", which gives "yyyy-MM-07".
                    if (day.length() == 1) {
                        day = "0" + day;
                    }

                    // Return chosen date as string format '2010-11-16'
                    String sDay = DateFormat.format("yyyy-MM", month) + "-" + day;

                    // Computes the period state and holiday mask for the tapped day into the
                    // shared fields. The long-press handler also builds the cell's tag from these
                    // fields.
                    bPeriodDay = dh.isPeriodDay(CalendarView.context, dh.convertDateStringToDate(sDay, "yyyy-MM-dd"));
                    is_holiday = foundHoliday(sDay, getResources().getString(R.string.userid));
                    // ApplicationExt holds the last highlighted cell view. Its background is
                    // rebuilt unselected before the new cell is highlighted, so only one cell
                    // shows the selection mask at a time.
                    View vLast = mappext.getSelectedCalendarItemView();
                    if (vLast != null) calItemSetBackground(vLast, false);

                    calItemSetBackground(v, true);
                    mappext.setSelectedCalendarItemView(v);
                    mappext.setDateSelected(true);
                    mappext.setSelectedDate(sDay);
                    getNote(sDay);
                    getMood(sDay);

                    intent.putExtra("date", sDay);
                    // Sets RESULT_OK with the chosen date as a "date" extra. A caller that started
                    // this activity for a result receives that date when it finishes.
                    setResult(RESULT_OK, intent);
                }
            }
        });

        // Long click on a calendar item brings up a dialog listing a number of options

        gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
            // A long press selects the day the same way a tap does, but also stores a fresh tag
            // bit mask on the cell. It then opens a list dialog of per-day actions: period start,
            // holiday, intimate, mood, symptom, temperature, weight and purchases.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                DateHelper dh = new DateHelper();
                final TextView date = (TextView) v.findViewById(R.id.date);

                if ((date instanceof TextView) && (!date.getText().equals(""))) {
                    String day = date.getText().toString();
                    if (day.length() == 1) {
                        day = "0" + day;
                    }

                    // Return chosen date as string format '2010-11-16'
                    String sDay = DateFormat.format("yyyy-MM", month) + "-" + day;

                    bPeriodDay = dh.isPeriodDay(CalendarView.context, dh.convertDateStringToDate(sDay, "yyyy-MM-dd"));
                    is_holiday = foundHoliday(sDay, getResources().getString(R.string.userid));
                    View vLast = mappext.getSelectedCalendarItemView();
                    if (vLast != null) calItemSetBackground(vLast, false);

                    int j = 0;
                    // Builds the cell tag. A period day with a Beach holiday gives IS_PERIOD (2) |
                    // (IS_HOLIDAY 1 + 0x20), which is 0x23. calItemSetBackground later reads bit 2
                    // for the period mask and bits 0xFF0 for the holiday type.
                    if (bPeriodDay > -1) j |= IS_PERIOD;
                    if (is_holiday > 0) j |= IS_HOLIDAY + is_holiday;
                    v.setTag(j);

                    mappext.setSelectedCalendarItemView(v);
                    mappext.setDateSelected(true);
                    mappext.setSelectedDate(sDay);
                }

                // The dialog reuses the calendar_item_dialog layout, which BackupRestoreDialog
                // also fills with a different adapter.
                View viewList = getLayoutInflater().inflate(R.layout.calendar_item_dialog, null);
                Dialog dialogCalendarList = new Dialog(CalendarView.this);
                dialogCalendarList.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogCalendarList.setContentView(viewList);
                dialogCalendarList.show();

                // Set listview header

                TextView tv = new TextView(context);
                // Index 1 of the icon array becomes the holiday picture for the holiday type
                // chosen in preferences. An unrecognised type leaves whatever icon is already
                // there.
                String holidaytype = sp.getString("Holidaytypelistpref", "Family");
                if (holidaytype.equals("Activity")) imageid_ic[1] = R.drawable.holiday_active;
                if (holidaytype.equals("Beach")) imageid_ic[1] = R.drawable.holiday_beach;
                if (holidaytype.equals("Camping")) imageid_ic[1] = R.drawable.holiday_camping;
                if (holidaytype.equals("Cultural")) imageid_ic[1] = R.drawable.holiday_cultural;
                if (holidaytype.equals("Family")) imageid_ic[1] = R.drawable.holiday_family;
                if (holidaytype.equals("Honeymoon")) imageid_ic[1] = R.drawable.holiday_honeymoon;
                if (holidaytype.equals("Mountains")) imageid_ic[1] = R.drawable.holiday_mountains;

                // Indexes 3 and 4 (mood and symptom) get the neutral icon for the current theme,
                // and the header gets the theme background. An unknown theme number leaves the
                // header unstyled.
                if (THEME_PINK == themenumber) {
                    tv.setBackgroundResource(R.drawable.background_design_pink);
                    imageid_ic[3] = R.drawable.inormal_pink;
                    imageid_ic[4] = R.drawable.is_normal_pink;
                }
                else if (THEME_GREEN == themenumber) {
                    tv.setBackgroundResource(R.drawable.background_design_green);
                    imageid_ic[3] = R.drawable.inormal_green;
                    imageid_ic[4] = R.drawable.is_normal_green;
                }
                else if (themenumber == THEME_BLUE) {
                    tv.setBackgroundResource(R.drawable.background_design_blue);
                    imageid_ic[3] = R.drawable.inormal_blue;
                    imageid_ic[4] = R.drawable.is_normal_blue;
                }
                else if (THEME_BROWN == themenumber) {
                    tv.setBackgroundResource(R.drawable.header_background_brown3);
                    imageid_ic[3] = R.drawable.inormal_brown;
                    imageid_ic[4] = R.drawable.is_normal_brown;
                }
                CurrencyInfo cs = new CurrencyInfo(context);

                groupnamelist[0] = getString(R.string.start_period);
                groupnamelist[1] = getString(R.string.holiday);
                groupnamelist[2] = getString(R.string.intimate);
                groupnamelist[3] = getString(R.string.mood);
                groupnamelist[4] = getString(R.string.symptom);
                groupnamelist[5] = getString(R.string.temperature);
                groupnamelist[6] = getString(R.string.weight);
                // The purchase entry label is prefixed with the local currency symbol from
                // CurrencyInfo.
                groupnamelist[7] = cs.GetCurrencySymbol() + " " + getString(R.string.purchase_options);

                // Looks up a flag drawable named "flag_" plus the lower-case two-letter country
                // code. getIdentifier returns 0 when no such drawable exists, and in that case
                // index 7 keeps its previous icon.
                String pngname = "flag_" + cs.GetTwoDigitCountryCode().trim().toLowerCase();
                Resources resources = context.getResources();
                final int resid = resources.getIdentifier(pngname, "drawable", context.getPackageName());

                if (resid != 0) imageid_ic[7] = resid;
                CustomList la_adapter = new CustomList(CalendarView.this, groupnamelist, imageid_ic);
                ListView list = (ListView) viewList.findViewById(R.id.cal_item_listView);
                tv.setText(R.string.lvm_header);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                tv.setGravity(Gravity.CENTER);
                // The header view occupies list position 0, so every item's position is one higher
                // than its index in groupnamelist. The switch below subtracts 1 to undo that, and
                // a tap on the header itself (-1) falls to default.
                list.addHeaderView(tv);
                list.setAdapter(la_adapter);
                list.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String datesel;
                        if (mappext.getDateSelected()) datesel = mappext.getSelectedDate();
                        else datesel = datetoday;
                        final View vf = view;
                        switch (position - 1) {
                            // Stores the chosen date as the period start preference, with dashes
                            // turned into dots ("yyyy-MM-dd" becomes "yyyy.MM.dd"). It then
                            // rewrites the list row to confirm the choice and refreshes the grid.
                            case 0: { // Period start ...
                                String value = datesel;
                                value = value.replace('-', '.');
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("periodStart", value);
                                editor.apply();
                                TextView txtTitle = (TextView) view.findViewById(R.id.txt);
                                value = getString(R.string.start_period) + "\n" + "set to " + datesel + ".";
                                txtTitle.setText(value);
                                refreshCalendarDisplay();
                                break;
                            }
                            case 1: { // Holiday
                                final TextView txtHoliday = (TextView) view.findViewById(R.id.txt);
                                // Opens a themed dialog asking how many consecutive holiday days
                                // to toggle, starting from the selected date.
                                final Dialog commentdialog = new Dialog(CalendarView.this);
                                SetDialogTheme(commentdialog);
                                commentdialog.setContentView(R.layout.reply);
                                commentdialog.setTitle(R.string.enter_number_of_days_holiday);

                                final EditText et = (EditText) commentdialog.findViewById(R.id.body);
                                et.setHint("1");
                                // The default DigitsKeyListener accepts only the digits 0-9, with
                                // no sign or decimal point, so the text reaching parseInt is a
                                // plain non-negative number.
                                et.setKeyListener(new DigitsKeyListener());
                                final View btnok = commentdialog.findViewById(R.id.ok);
                                btnok.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DateHelper dh = new DateHelper();
                                        String value = null;
                                        final EditText et = (EditText) commentdialog.findViewById(R.id.body);
                                        String hintstr = et.getText().toString();
                                        // Empty input or a count of 0 simply closes the dialog
                                        // without touching the database.
                                        if (hintstr.equals("")) {
                                            commentdialog.dismiss();
                                        }
                                        else {
                                            int j = Integer.parseInt(hintstr);
                                            if (j != 0) {
                                                if (mappext.getDateSelected()) hintstr = mappext.getSelectedDate();
                                                else hintstr = datetoday;
                                                // The start date is the selected date, or today if
                                                // no cell has been tapped. Day k of the loop is that
                                                // start plus k whole days, so an entry of 3 toggles
                                                // the start day and the two days after it.
                                                long basedate = dh.convertDateStringToMillisec(hintstr);
                                                String datesel = null;
                                                for (int k = 0; k < j; k++) {
                                                    // Whole calendar days are added, so a daylight-saving
                                                    // change in the span neither repeats nor skips a day.
                                                    long i = DateHelper.addDays(new Date(basedate), k).getTime();
                                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                                    datesel = df.format(i);
                                                    cursor_holiday = dbadapter.getItemByDate(datesel, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY], userid);
                                                    // Each day is toggled independently. A day without a
                                                    // holiday row gets one tagged with the preferred
                                                    // holiday type, and a day that has one loses it. A
                                                    // range can therefore end up partly set and partly
                                                    // cleared.
                                                    if (!cursor_holiday.moveToFirst()) {
                                                        String holidaytype = Prefs.GetHoliday(context);
                                                        dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY], holidaytype, datesel);
                                                        value = getString(R.string.holiday) + getString(R.string._set_for_);
                                                    }
                                                    else {
                                                        dbadapter.deleteItem(datesel, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY], userid);
                                                        value = getString(R.string.holiday) + getString(R.string._cleared_from_);
                                                    }
                                                    cursor_holiday.close();
                                                }
                                                // Redraws the grid cells and notifies the adapter so
                                                // the new holiday backgrounds appear while the list
                                                // dialog stays open.
                                                gridview.invalidateViews();
                                                commentdialog.dismiss();
                                                calendaradapter.notifyDataSetChanged();

                                                // The confirmation shows the range from the selected
                                                // date to the last day processed, and the wording
                                                // ("set" or "cleared") reflects only that last day's
                                                // toggle.
                                                value += dh.ConvertDBDateToLocaleDate(context, mappext.getSelectedDate()) + " - "
                                                        + dh.ConvertDBDateToLocaleDate(context, datesel);
                                                TextView txt = (TextView) vf.findViewById(R.id.txt);
                                                txt.setText(value);
                                            }
                                            else commentdialog.dismiss();
                                        }
                                    }
                                });
                                final View btncancel = commentdialog.findViewById(R.id.cancel);
                                btncancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commentdialog.dismiss();
                                    }
                                });
                                commentdialog.show();
                                refreshCalendarDisplay();
                                break;
                            }
                            case 2: { // Intimate
                                // Toggles the intimate flag for the chosen date, as the legend
                                // long press does, and reports the outcome with the date in local
                                // format.
                                cursor_intimate = dbadapter.getItemByDate(datesel, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], userid);
                                TextView txtTitle = (TextView) view.findViewById(R.id.txt);
                                DateHelper dh = new DateHelper();
                                if (!cursor_intimate.moveToFirst()) {
                                    dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], "set", datesel);
                                    String value = getString(R.string.intimate) + getString(R.string._set_for_)
                                            + dh.ConvertDBDateToLocaleDate(context, datesel) + ".";
                                    txtTitle.setText(value);
                                }
                                else {
                                    dbadapter.deleteItem(datesel, DBAdapter.ITEM_TYPE[DBAdapter.INTIMATE], userid);
                                    String value = getString(R.string.intimate) + getString(R.string._cleared_from_)
                                            + dh.ConvertDBDateToLocaleDate(context, datesel) + ".";
                                    txtTitle.setText(value);
                                }
                                cursor_intimate.close();
                                refreshCalendarDisplay();
                                break;
                            }
                            case 3: { // Moods
                                TextView txtTitle = (TextView) view.findViewById(R.id.txt);
                                DateHelper dh = new DateHelper();
                                // Opens the mood picker. The row text says the mood was set as
                                // soon as the picker opens, whatever the user then chooses.
                                AddMoods();
                                String value = getString(R.string.mood) + getString(R.string._set_for_)
                                        + dh.ConvertDBDateToLocaleDate(context, datesel) + ".";
                                txtTitle.setText(value);
                                break;
                            }
                            case 4: { // Symptoms
                                TextView txtTitle = (TextView) view.findViewById(R.id.txt);
                                DateHelper dh = new DateHelper();
                                AddSymptoms();
                                String value = getString(R.string.symptom) + getString(R.string._set_for_)
                                        + dh.ConvertDBDateToLocaleDate(context, datesel) + ".";
                                txtTitle.setText(value);
                                break;
                            }
                            case 5: { // Temperature

                                // The hint defaults to a Celsius value and switches to a
                                // Fahrenheit one when the temperature unit preference is "0".
                                String hintstr = "36.8 ℃";
                                String wdatesel = "1961-03-06";
                                dbadapter.getItemByDate(wdatesel, DBAdapter.ITEM_TYPE[DBAdapter.TEMPERATURE], userid).close();
                                if (Prefs.GetTemperatureUnits(context).equals("0")) hintstr = "98.4 ℉";

                                final Dialog temperaturedialog = new Dialog(CalendarView.this);
                                SetDialogTheme(temperaturedialog);
                                temperaturedialog.setContentView(R.layout.reply);
                                temperaturedialog.setTitle(R.string.enter_temperature);

                                final EditText et = (EditText) temperaturedialog.findViewById(R.id.body);
                                et.setHint(hintstr);
                                // The numeric keyboard with a decimal flag allows readings such as
                                // 36.9 while blocking letters, so the unit suffix is added by code
                                // below.
                                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                                View btnok = temperaturedialog.findViewById(R.id.ok);
                                btnok.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String hintstr;
                                        final EditText et = (EditText) temperaturedialog.findViewById(R.id.body);
                                        hintstr = et.getText().toString();
                                        // Leaving the field empty accepts the hint as the reading.
                                        if (hintstr.equals("")) {
                                            hintstr = et.getHint().toString();
                                        }
                                        // When neither degree sign is present, the preferred unit
                                        // is appended. An input of 37.1 with the Celsius
                                        // preference is stored as "37.1 ℃".
                                        if (!(hintstr.contains("℉")) && (!hintstr.contains("℃"))) {
                                            if (Prefs.GetTemperatureUnits(context).equals("0")) hintstr += " ℉";
                                            else hintstr += " ℃";
                                        }

                                        // Process note by adding data as an entry to the existing note ...

                                        String selecteddate = UpdateNoteEntry(getString(R.string.temperature_), hintstr, DBAdapter.TEMPERATURE);
                                        // UpdateNoteEntry returns the date it wrote to. Reloading
                                        // that note shows the appended line straight away.
                                        getNote(selecteddate);
                                        gridview.invalidateViews();
                                        temperaturedialog.dismiss();
                                        if (calendaradapter != null) calendaradapter.notifyDataSetChanged();

                                        String value = getString(R.string.temperature) + getString(R.string._set_in_notes_);
                                        TextView txt = (TextView) vf.findViewById(R.id.txt);
                                        txt.setText(value);
                                    }
                                });
                                View btncancel = temperaturedialog.findViewById(R.id.cancel);
                                btncancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        temperaturedialog.dismiss();
                                    }
                                });
                                temperaturedialog.show();
                                break;
                            }
                            case 6: { // Weight
                                String wdatesel = "1961-03-06";
                                String hintstr = "68 Kg";
                                // The weight hint shows the last saved weight, read from the
                                // sentinel-date WEIGHT row that UpdateNoteEntry rewrites after
                                // each entry.
                                Cursor cursor = dbadapter.getItemByDate(wdatesel, DBAdapter.ITEM_TYPE[DBAdapter.WEIGHT], userid);
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    hintstr = cursor.getString(cursor.getColumnIndex("itemvalue"));
                                    // A row still holding the "primer" seed value means no weight
                                    // has been entered yet, so the hint falls back to a kilogram
                                    // default. With no row at all, a pounds default is used when
                                    // the unit preference is "0".
                                    if (hintstr.equalsIgnoreCase("primer")) hintstr = "68 Kg";
                                }
                                else if (Prefs.GetWeightUnits(context).equals("0")) hintstr = "132 lbs";
                                cursor.close();

                                final Dialog weightdialog = new Dialog(CalendarView.this);
                                SetDialogTheme(weightdialog);
                                weightdialog.setContentView(R.layout.reply);
                                weightdialog.setTitle(R.string.enter_weight);

                                final EditText et = (EditText) weightdialog.findViewById(R.id.body);
                                et.setHint(hintstr);
                                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                                View btnok = weightdialog.findViewById(R.id.ok);
                                btnok.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String hintstr;
                                        final EditText et = (EditText) weightdialog.findViewById(R.id.body);
                                        hintstr = et.getText().toString();
                                        if (hintstr.equals("")) {
                                            hintstr = et.getHint().toString();
                                        }
                                        // Lower-casing with Locale.ENGLISH keeps the "lbs"/"kg"
                                        // test independent of the device locale, whose case rules
                                        // could map letters differently. The original text is kept
                                        // as entered.
                                        String teststr = hintstr.toLowerCase(Locale.ENGLISH);
                                        // If neither unit word appears, the preferred unit is
                                        // appended. An input of 70 with the non-"0" preference is
                                        // stored as "70 Kg".
                                        if (!(teststr.contains("lbs")) && (!teststr.contains("kg"))) {
                                            if (Prefs.GetWeightUnits(context).equals("0")) hintstr += " lbs";
                                            else hintstr += " Kg";
                                        }

                                        // Process weight by adding an entry to the existing note ...

                                        String selecteddate = UpdateNoteEntry(getString(R.string.weight_), hintstr, DBAdapter.WEIGHT);
                                        getNote(selecteddate);

                                        weightdialog.dismiss();
                                        if (calendaradapter != null) calendaradapter.notifyDataSetChanged();

                                        String value = getString(R.string.weight) + getString(R.string._set_in_notes_);
                                        TextView txt = (TextView) vf.findViewById(R.id.txt);
                                        txt.setText(value);
                                    }
                                });
                                View btncancel = weightdialog.findViewById(R.id.cancel);
                                btncancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        weightdialog.dismiss();
                                    }
                                });
                                weightdialog.show();
                                break;
                            }
                            // Opens the billing screen with the same request code as the legend
                            // long press. Its result is not processed here.
                            case 7: { // purchase options
                                PurchaseOptions();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                // Returning true consumes the long press, so the grid does not also deliver a
                // normal item click for it.
                return true;
            }
        });

        // Show help when help icon in header is clicked. Run in browser as just info. ...

        View icon_help = findViewById(R.id.icon_help);
        // Builds a help page address carrying the user theme, screen width, content height and
        // current locale as query parameters, and opens it in an external browser.
        icon_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String theme = mappext.getUserTheme();
                Rect rect = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int height = window.findViewById(Window.ID_ANDROID_CONTENT).getHeight();
                Locale current = context.getResources().getConfiguration().locale;
                String str = "https://help.example/O-Tracker/index.php?t=" + theme + "&w=" + mappext.getScreenWidth()
                        + "&h=" + height + "&l=" + current;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                startActivity(browserIntent);
            }
        });

        // Show graphs

        View icon_graphs = findViewById(R.id.icon_graphs);
        // Opens the graphing screen. No request code is used, so nothing comes back to this
        // activity.
        icon_graphs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Graphing.class);
                startActivity(i);
            }
        });
    }

    /**
     * Rebuilds a grid cell's background from its tag bit mask as three stacked layers: base
     * (holiday picture or theme colour), period fog, and selection mask. LayerDrawable draws the
     * array in order, so the selection mask sits on top.
     */
    private void calItemSetBackground(View v, boolean bSelected) {

        // Does nothing before the adapter exists.
        if (calendaradapter == null) return;
        // The cast requires the cell's tag to be an Integer bit mask, like the one the long-press
        // handler stores.
        int tag = (int) v.getTag();
        Drawable selectmask, foggingmask, backgroundmask;
        if (bSelected) selectmask = context.getResources().getDrawable(R.drawable.selected_mask);
        else selectmask = context.getResources().getDrawable(R.drawable.noselected_mask);

        // Bit IS_PERIOD selects the period fog layer. Otherwise a "no period" layer keeps the
        // layer count fixed at three.
        if ((tag & IS_PERIOD) == IS_PERIOD) foggingmask = context.getResources().getDrawable(R.drawable.period_mask);
        else foggingmask = context.getResources().getDrawable(R.drawable.noperiod_mask);

        if ((tag & IS_HOLIDAY) == IS_HOLIDAY) {
            // Get holiday background ...
            switch (tag & 0xFF0) {
                // The holiday type bits (tag & 0xFF0) are matched against the CalendarAdapter
                // holiday constants. A mask that matches none falls back to the light-blue cell
                // background.
                case CalendarAdapter.HOLIDAY_ACTIVITY:
                    backgroundmask = context.getResources().getDrawable(R.drawable.holiday_active);
                    break;
                case CalendarAdapter.HOLIDAY_BEACH:
                    backgroundmask = context.getResources().getDrawable(R.drawable.holiday_beach);
                    break;
                case CalendarAdapter.HOLIDAY_CAMPING:
                    backgroundmask = context.getResources().getDrawable(R.drawable.holiday_camping);
                    break;
                case CalendarAdapter.HOLIDAY_CULTURAL:
                    backgroundmask = context.getResources().getDrawable(R.drawable.holiday_cultural);
                    break;
                case CalendarAdapter.HOLIDAY_FAMILY:
                    backgroundmask = context.getResources().getDrawable(R.drawable.holiday_family);
                    break;
                case CalendarAdapter.HOLIDAY_HONEYMOON:
                    backgroundmask = context.getResources().getDrawable(R.drawable.holiday_honeymoon);
                    break;
                case CalendarAdapter.HOLIDAY_MOUNTAINS:
                    backgroundmask = context.getResources().getDrawable(R.drawable.holiday_mountains);
                    break;
                default:
                    backgroundmask = context.getResources().getDrawable(R.drawable.item_background_lbluellr);
            }
        }
        else {
            // Without the holiday bit, the base layer follows the theme. Every theme number other
            // than pink, green or blue uses the yellow variant.
            if (themenumber == THEME_PINK) backgroundmask = context.getResources().getDrawable(R.drawable.item_background_lpinklr);
            else if (themenumber == THEME_GREEN) backgroundmask = context.getResources().getDrawable(R.drawable.item_background_lgreenr);
            else if (themenumber == THEME_BLUE) backgroundmask = context.getResources().getDrawable(R.drawable.item_background_lbluellr);
            else backgroundmask = context.getResources().getDrawable(R.drawable.item_background_lyellowlr_v);
        }

        Drawable[] layers = {backgroundmask, foggingmask, selectmask};
        LayerDrawable layerdrawable = new LayerDrawable(layers);
        v.setBackgroundDrawable(layerdrawable);
    }

    // Refresh current calendar month display

    public void refreshCalendarDisplay()
    {
        // The header is rewritten before the adapter rebuilds its days so the title and grid
        // describe the same month. Weekday headers follow last.
        month_in_header.setText(DateFormat.format("MMMM yyyy", month));
        calendaradapter.refreshDays();
        calendaradapter.notifyDataSetChanged();
        setDayHeaders();
    }

    // Sets calendar header in user selected format

    private void setDayHeaders()
    {
        // Skips header setup until the adapter exists, which also means the weekday views have
        // been inflated.
        if (calendaradapter != null) {
            TextView weekday_text0 = (TextView) findViewById(R.id.weekday_text0);
            TextView weekday_text1 = (TextView) findViewById(R.id.weekday_text1);
            TextView weekday_text2 = (TextView) findViewById(R.id.weekday_text2);
            TextView weekday_text3 = (TextView) findViewById(R.id.weekday_text3);
            TextView weekday_text4 = (TextView) findViewById(R.id.weekday_text4);
            TextView weekday_text5 = (TextView) findViewById(R.id.weekday_text5);
            TextView weekday_text6 = (TextView) findViewById(R.id.weekday_text6);

            // The preference is stored as "1" for Monday or "0" for Sunday, and an older "Mon"
            // value is also accepted. Any other value produces Sunday-first headers.
            String ts = "Mon";
            try {
                ts = sp.getString("FirstDayOfWeekListPref", "1");   // Sunday = 0 Monday = 1
            }
            catch(Exception e) {}
            firstdayofweek = 0;
            if (ts.equals("Mon")) firstdayofweek = 1;      // monday
            if (ts.equals("1")) firstdayofweek = 1;      // monday

            // For Sunday-first, weekday6 moves to the front and the rest shift right one column.
            // Monday-first lists weekday0 to weekday6 in order.
            if (firstdayofweek == 0) { // sunday first
                weekday_text0.setText(R.string.weekday6);
                weekday_text1.setText(R.string.weekday0);
                weekday_text2.setText(R.string.weekday1);
                weekday_text3.setText(R.string.weekday2);
                weekday_text4.setText(R.string.weekday3);
                weekday_text5.setText(R.string.weekday4);
                weekday_text6.setText(R.string.weekday5);
            }
            else if (firstdayofweek == 1) { // monday first
                weekday_text0.setText(R.string.weekday0);
                weekday_text1.setText(R.string.weekday1);
                weekday_text2.setText(R.string.weekday2);
                weekday_text3.setText(R.string.weekday3);
                weekday_text4.setText(R.string.weekday4);
                weekday_text5.setText(R.string.weekday5);
                weekday_text6.setText(R.string.weekday6);
            }
        }
    }

    /**
     * Shows an info dialog through CustomAlertDialogBuilder. The builder's OK image has to be
     * wired after create() and show(), because the dismiss handler needs the created dialog.
     */
    protected void showCustomDialog(String title, String msg, int icon, int moreInfoLink)
    {
        dialogbuilder = new CustomAlertDialogBuilder(CalendarView.this);
        dialogbuilder.setIcon(icon);
        dialogbuilder.setTitle(title);
        dialogbuilder.setMessage(msg);
        dialogbuilder.setMoreInfoLink(moreInfoLink, CalendarView.this);

        final AlertDialog dialog = dialogbuilder.create();
        dialog.show();
        ImageView ivOk = dialogbuilder.mButtonOk;
        ivOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the note for a date into the panel: the date is shown in local format, then the note
     * text, then mood and symptom icons. The cursor is closed before getMood opens its own, and a
     * null cursor skips the note part but still updates the icons.
     */
    void getNote(String sSelectedDate)
    {
        cursor_note = dbadapter.getItemByDate(sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], userid);

        DateHelper dh = new DateHelper();
        ImageView iwAddnote = (ImageView) findViewById(R.id.icon_note_add);
        TextView twNoteText = (TextView) findViewById(R.id.note_text);
        TextView twDateText = (TextView) findViewById(R.id.note_date);
        twDateText.setText(dh.ConvertDBDateToLocaleDate(context, sSelectedDate));
        if (cursor_note != null) {
            if (cursor_note.getCount() > 0) {
                twNoteText.setText(cursor_note.getString(cursor_note.getColumnIndexOrThrow("itemvalue")));
                // The add-note icon is shown only when the note is missing or blank after
                // trimming. A non-blank note hides it, leaving the note text as the way into the
                // editor.
                if (twNoteText.getText().toString().trim().equals("")) iwAddnote.setVisibility(View.VISIBLE);
                else iwAddnote.setVisibility(View.GONE);
            }
            else {
                iwAddnote.setVisibility(View.VISIBLE);
                twNoteText.setText("");
            }
            cursor_note.close();
        }
        getMood(sSelectedDate);
        getSymptom(sSelectedDate);
    }

    /**
     * Picks the mood icon for a date from the MOOD row's integer value and the current theme. With
     * no row the icon is hidden.
     */
    protected void getMood(String sSelectedDate)
    {
        String userid = getResources().getString(R.string.userid);
        cursor_mood = dbadapter.getItemByDate(sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.MOOD], userid);
        if (cursor_mood != null) {
            ImageView iwMood = (ImageView) findViewById(R.id.icon_mood);
            if (cursor_mood.getCount() > 0) {
                int moodvalue = cursor_mood.getInt(cursor_mood.getColumnIndexOrThrow("itemvalue"));
                // Values 0 to 8 each map to a mood picture in four theme colours. Any other value
                // leaves the previous picture in place but still makes the icon visible.
                switch (moodvalue) {
                    // case 0 is default mood (none set) ...
                    case 0:
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.inormal_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.inormal_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.inormal_blue);
                        else iwMood.setImageResource(R.drawable.inormal_brown);
                        break;
                    // Happy
                    case 1:
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.ihappy_smile_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.ihappy_smile_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.ihappy_smile_blue);
                        else iwMood.setImageResource(R.drawable.ihappy_smile_brown);
                        break;

                    //Sad
                    case 2:
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.isad_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.isad_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.isad_blue);
                        else iwMood.setImageResource(R.drawable.isad_brown);
                        break;

                    // Love
                    case 3:
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.ilove_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.ilove_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.ilove_blue);
                        else iwMood.setImageResource(R.drawable.ilove_brown);
                        break;

                    // Surprised
                    case 4:
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.isuprised_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.isuprised_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.isuprised_blue);
                        else iwMood.setImageResource(R.drawable.isuprised_brown);
                        break;

                    case 5:  // Anxious
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.ianxious_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.ianxious_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.ianxious_blue);
                        else iwMood.setImageResource(R.drawable.ianxious_brown);
                        break;

                    case 6: // Fatigued
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.ifatigued_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.ifatigued_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.ifatigued_blue);
                        else iwMood.setImageResource(R.drawable.ifatigued_brown);
                        break;

                    case 7:
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.isick_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.isick_green);
                        else if (sTheme.equals("blue")) iwMood.setImageResource(R.drawable.isick_blue);
                        else iwMood.setImageResource(R.drawable.isick_brown);
                        break;

                    case 8: // Confused
                        if (THEME_PINK == themenumber) iwMood.setImageResource(R.drawable.iconfused_pink);
                        else if (THEME_GREEN == themenumber) iwMood.setImageResource(R.drawable.iconfused_green);
                        else if (themenumber == THEME_BLUE) iwMood.setImageResource(R.drawable.iconfused_blue);
                        else iwMood.setImageResource(R.drawable.iconfused_brown);
                        break;
                }
                iwMood.setVisibility(View.VISIBLE);
            }
            else iwMood.setVisibility(View.GONE);
            cursor_mood.close();
        }
    }

    /**
     * Same pattern as getMood for the SYMPTOM item type. Values 0 to 11 pick a themed symptom
     * picture, and no row hides the icon.
     */
    protected void getSymptom(String sSelectedDate)
    {
        String userid = getResources().getString(R.string.userid);
        cursor_mood = dbadapter.getItemByDate(sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.SYMPTOM], userid);
        if (cursor_mood != null) {
            ImageView iv_symptom = (ImageView) findViewById(R.id.icon_symptom);

            if (cursor_mood.getCount() > 0) {
                int moodvalue = cursor_mood.getInt(cursor_mood.getColumnIndexOrThrow("itemvalue"));
                switch (moodvalue) {
                    // case 0 is default symptom (none set) ...
                    case 0:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_normal_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_normal_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_normal_blue);
                        else iv_symptom.setImageResource(R.drawable.is_normal_brown);
                        break;

                    // Headache
                    case 1:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_headache_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_headache_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_headache_blue);
                        else iv_symptom.setImageResource(R.drawable.is_headache_brown);
                        break;

                    //Cramps
                    case 2:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_cramps_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_cramps_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_cramps_blue);
                        else iv_symptom.setImageResource(R.drawable.is_cramps_brown);
                        break;

                    // Rash
                    case 3:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_rash_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_rash_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_rash_blue);
                        else iv_symptom.setImageResource(R.drawable.is_rash_brown);
                        break;

                    // Breast Sensitivity
                    case 4:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_breastsensitivity_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_breastsensitivity_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_breastsensitivity_blue);
                        else iv_symptom.setImageResource(R.drawable.is_breastsensitivity_brown);
                        break;

                    case 5:  // Acne
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_acne_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_acne_green);
                        else if (sTheme.equals("blue")) iv_symptom.setImageResource(R.drawable.is_acne_blue);
                        else iv_symptom.setImageResource(R.drawable.is_acne_brown);
                        break;

                    case 6: // Constipation
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_constipation_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_constipation_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_constipation_blue);
                        else iv_symptom.setImageResource(R.drawable.is_constipation_brown);
                        break;

                    case 7:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_nausia_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_nausia_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_nausia_blue);
                        else iv_symptom.setImageResource(R.drawable.is_nausia_brown);
                        break;

                    case 8:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_sweaty_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_sweaty_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_sweaty_blue);
                        else iv_symptom.setImageResource(R.drawable.is_sweaty_brown);
                        break;

                    case 9:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_fever_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_fever_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_fever_blue);
                        else iv_symptom.setImageResource(R.drawable.is_fever_brown);
                        break;

                    case 10:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_tummyrash_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_tummyrash_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_tummyrash_blue);
                        else iv_symptom.setImageResource(R.drawable.is_tummyrash_brown);
                        break;

                    case 11:
                        if (THEME_PINK == themenumber) iv_symptom.setImageResource(R.drawable.is_dizzy_pink);
                        else if (THEME_GREEN == themenumber) iv_symptom.setImageResource(R.drawable.is_dizzy_green);
                        else if (themenumber == THEME_BLUE) iv_symptom.setImageResource(R.drawable.is_dizzy_blue);
                        else iv_symptom.setImageResource(R.drawable.is_dizzy_brown);
                        break;
                }
                iv_symptom.setVisibility(View.VISIBLE);
            }
            else iv_symptom.setVisibility(View.GONE);
            cursor_mood.close();
        }
    }

    /**
     * Moves month to the first day of the next month and counts one cycle forward. From the last
     * month of the year it wraps to the first month of the following year.
     */
    protected void setNextMonth()
    {
        // Comparing with getActualMaximum(MONTH) rather than a literal makes the wrap point follow
        // the calendar's own last month.
        if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
            cyclenumber++;
        }
        else {
            // Day 1 keeps a late day (e.g. the 31st) from overflowing into the month after.
            month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1);
            cyclenumber++;
        }
    }

    /**
     * Mirror of setNextMonth. It moves to day 1 of the previous month, wraps from the first month
     * to the last month of the year before, and counts one cycle back.
     */
    protected void setPreviousMonth()
    {
        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
            cyclenumber--;
        }
        else {
            month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) - 1, 1);
            cyclenumber--;
        }
    }

    /**
     * Rebuilds the adapter's item list with day indexes 0 to 30. Each index is added when
     * nextInt(10) returns 7, 8 or 9, a three-in-ten chance, so each run gives a different set.
     */
    public Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            items.clear();

            // Add events
            for (int i = 0; i < 31; i++) {
                if (new Random().nextInt(10) > 6) {
                    items.add(Integer.toString(i));
                }
            }

            // The null check covers a run before the adapter is assigned. In practice onCreate
            // posts the runnable only after creating the adapter.
            if (calendaradapter != null) {
                calendaradapter.setItems(items);
                calendaradapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * These launchers open the note editor, mood picker, symptom picker and billing screen for a
     * result. onActivityResult processes only CHANGE_SETTINGS, so their results are ignored here.
     */
    private void createNote()
    {
        Intent i = new Intent(this, NoteEdit.class);
        startActivityForResult(i, ACTIVITY_CREATE);
    }

    private void AddMoods()
    {
        Intent i = new Intent(this, AddMoods.class);
        startActivityForResult(i, MOOD_ACTIVITY_CREATE);
    }

    private void AddSymptoms()
    {
        Intent i = new Intent(this, AddSymptoms.class);
        startActivityForResult(i, SYMPTOM_ACTIVITY_CREATE);
    }

    private void PurchaseOptions()
    {
        Intent i = new Intent(this, InAppBilling.class);
        startActivityForResult(i, INAPPBILLING_ACTIVITY_CREATE);
    }

    /**
     * Called after a started activity finishes and before onResume. Updating themenumber here lets
     * the onResume call to SetupDisplays restyle dialogs and icons with the new theme.
     */
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent intent)
    {
        super.onActivityResult(requestcode, resultcode, intent);
        // Maps the stored theme name to its index. Names other than pink, green or brown become
        // THEME_BLUE, the same fallback setTheme uses.
        if (requestcode == CHANGE_SETTINGS) { // execute when the settings menu is exited ...
            sTheme = sp.getString("themeListPref", "blue"); // If the theme has changed, keep track of it
            if (sTheme.equals("pink")) themenumber = THEME_PINK;
            else if (sTheme.equals("green")) themenumber = THEME_GREEN;
            else if (sTheme.equals("brown")) themenumber = THEME_BROWN;
            else themenumber = THEME_BLUE;
        }
    }

    // Sets control backgrounds according to user chosen theme ...

    private int setTheme(String sTheme)
    {
        // Applies the named theme's backgrounds to the main layout and header, records the name in
        // ApplicationExt, and returns the theme index. It does not write the static themenumber
        // field, so callers that need it updated assign the result themselves.
        int themenumber;
        LinearLayout llbackground = (LinearLayout) findViewById(R.id.mainbg);
        LinearLayout llheader = (LinearLayout) findViewById(R.id.header);

        mappext.setUserTheme(sTheme);

        if (sTheme.equals("pink")) {
            llbackground.setBackgroundResource(R.drawable.background_design_pink);
            llheader.setBackgroundResource(R.drawable.header_background_pinkd);
            themenumber = THEME_PINK;
        }
        else if (sTheme.equals("green")) {
            llbackground.setBackgroundResource(R.drawable.background_design_greend);
            llheader.setBackgroundResource(R.drawable.header_background_green3);
            themenumber = THEME_GREEN;
        }
        else if (sTheme.equals("brown")) {
            llbackground.setBackgroundResource(R.drawable.background_design_brown);
            llheader.setBackgroundResource(R.drawable.header_background_brown3);
            themenumber = THEME_BROWN;
        }
        else {
            llbackground.setBackgroundResource(R.drawable.background_design_blue);
            llheader.setBackgroundResource(R.drawable.header_background_blue);
            themenumber = THEME_BLUE;
        }
        return themenumber;
    }

    final int shettles_purchase_request = 1001;

    /**
     * Lays out the screen for the current mode. It reapplies the theme, sets legend font sizes
     * from locale and width, sizes and shows either the grid or the flower, then queues a one-time
     * listener that gives the note body the height left over. It always returns 0.
     */
    int SetupDisplays()
    {
        int fontsize;

        setTheme(sp.getString("themeListPref", "blue"));

        // Setup display and legend text size according to country code & screen width

        Locale current = getResources().getConfiguration().locale;
        // The three-letter ISO country code (for example "DEU") selects smaller legend fonts for
        // locales whose labels run longer.
        String country = current.getISO3Country();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in dp. A 1080 px screen at density 3.0 gives 360. For RUS, ITA or DEU, 360 (> 359)
        // sets legend text to 10 and anything below 321 sets it to 8. Other countries change size
        // only below 321, to 10.
        int width = (int) (metrics.widthPixels / metrics.density);
        universal_width_pixels = width;
        universal_height_pixels = (int) (metrics.heightPixels / metrics.density);
        universal_density = metrics.density;

        // Adjust text size according to country and screen width
        if (country.equals("RUS") || country.equals("ITA") || country.equals("DEU")) {
            if (width > 359) {
                fontsize = 10;
                for (int i = 0; i < legend_ids.length; i++) {
                    TextView legendtext = (TextView) findViewById(legend_ids[i]);
                    legendtext.setTextSize(fontsize);
                }
            }
            else if (width < 321) {
                fontsize = 8;
                for (int i = 0; i < legend_ids.length; i++) {
                    TextView legendtext = (TextView) findViewById(legend_ids[i]);
                    legendtext.setTextSize(fontsize);
                }
            }
        }
        else if (width < 321) {
            fontsize = 10;
            for (int i = 0; i < legend_ids.length; i++) {
                TextView legendtext = (TextView) findViewById(legend_ids[i]);
                legendtext.setTextSize(fontsize);
            }
        }

        int height;
        // In calendar mode the flower is hidden and shrunk to 0×0 so it takes no space. The grid
        // and weekday header get the full pixel width with wrap-content height.
        if (viewas == CALENDAR) {
            FlowerView flower = (FlowerView) findViewById(R.id.viewflower);
            flower.setVisibility(View.INVISIBLE);
            month_in_header = (TextView) findViewById(R.id.title);
            month_in_header.setText(DateFormat.format("MMMM yyyy", month));
            width = 0;
            height = 0;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            flower.setLayoutParams(layoutParams);

            GridView vcalendar = (GridView) findViewById(R.id.gridview);
            vcalendar.setVisibility(View.VISIBLE);
            width = metrics.widthPixels;
            layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            vcalendar.setLayoutParams(layoutParams);

            LinearLayout dow_header = (LinearLayout) findViewById(R.id.weekdayheader);
            dow_header.setVisibility(View.VISIBLE);
            dow_header.setLayoutParams(layoutParams);
            // The note reloads for the date stored in ApplicationExt, keeping the panel in step
            // with the selected cell after mode or month changes.
            getNote(((ApplicationExt) getApplication()).getSelectedDate());
            refreshCalendarDisplay();
        }
        else {
            FlowerView flower = (FlowerView) findViewById(R.id.viewflower);
            flower.setVisibility(View.VISIBLE);        // make flower view visible

            month_in_header = (TextView) findViewById(R.id.title);
            // Flower header text follows cyclenumber: 0 gives current, -1 previous, 1 next. Values
            // such as -3 become "3" plus the "cycles ago" text, and 4 becomes "4" plus "cycles
            // ahead".
            if (cyclenumber == 0) month_in_header.setText(R.string.current_cycle);
            if (cyclenumber == -1) month_in_header.setText(R.string.previous_cycle);
            if (cyclenumber < -1) {
                Integer i = Math.abs(cyclenumber);
                String str = i.toString() + getString(R.string._cycles_ago_);
                month_in_header.setText(str);
            }
            if (cyclenumber == 1) month_in_header.setText(R.string.next_cycle);
            if (cyclenumber > 1) {
                Integer i = Math.abs(cyclenumber);
                month_in_header.setText(i.toString() + getString(R.string._cycles_ahead_));
            }

            LinearLayout flowerlayout = (LinearLayout) findViewById(R.id.flowerlayout);
            // On screens shorter than 641 dp the flower is a square 50 px narrower than the screen
            // with 25 px padding each side. A 720 px wide screen gets a 670×670 flower. Taller
            // screens use the full width.
            if ((metrics.heightPixels / metrics.density) < 641) {
                width = metrics.widthPixels - 50;
                height = metrics.widthPixels - 50;
                flowerlayout.setPadding(25, 0, 25, 0);
            }
            else {
                width = metrics.widthPixels;
                height = metrics.widthPixels;
                flowerlayout.setPadding(0, 0, 0, 0);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            flower.setLayoutParams(layoutParams);

            // The grid and weekday header are hidden and given 0×0 layout parameters so the flower
            // takes the vertical space.
            GridView vcalendar = (GridView) findViewById(R.id.gridview);
            vcalendar.setVisibility(View.INVISIBLE);  // make grid view invisible

            width = 0;
            height = 0;
            layoutParams = new LinearLayout.LayoutParams(width, height);
            vcalendar.setLayoutParams(layoutParams);

            LinearLayout dow_header = (LinearLayout) findViewById(R.id.weekdayheader);
            dow_header.setVisibility(View.INVISIBLE);
            dow_header.setLayoutParams(layoutParams);
            flower.invalidate();
        }

        // Layout sizes are known only after a layout pass. This listener waits for one, then
        // measures header, display, legend and ad heights to find how much room the note body can
        // have.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Starts from the root view's height and subtracts each measured block in turn.
                // What remains becomes the note body height.
                int win_height = v.getHeight();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = (int) (metrics.widthPixels / metrics.density);
                int fontsize = 16;
                Locale current = getResources().getConfiguration().locale;
                String country = current.getISO3Country();
                // Legend and weekday text use 16 sp on wide screens, or 14 sp for RUS, applied
                // only when the width test below passes.
                if (country.equals("RUS")) fontsize = 14;

                // In flower mode only the flower's height is subtracted. In calendar mode the grid
                // and weekday header heights are subtracted instead, since the inactive view has
                // been set to 0×0.
                win_height -= findViewById(R.id.header).getHeight();
                if (viewas == FLOWER) win_height -= findViewById(R.id.viewflower).getHeight();
                else {
                    win_height -= findViewById(R.id.gridview).getHeight();
                    win_height -= findViewById(R.id.weekdayheader).getHeight();
                }

                // Adjust legend text size and note area size according to screen width
                if (width > 400) {
                    // Only screens wider than 400 dp get the larger legend, weekday, note header
                    // and note date text.
                    for (int i = 0; i < legend_ids.length; i++) {
                        TextView legendtext = (TextView) findViewById(legend_ids[i]);
                        legendtext.setTextSize(fontsize);
                    }

                    TextView tv = (TextView) findViewById(R.id.weekday_text0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    TextView tv1 = (TextView) findViewById(R.id.weekday_text1);
                    tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    TextView tv2 = (TextView) findViewById(R.id.weekday_text2);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    TextView tv3 = (TextView) findViewById(R.id.weekday_text3);
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    TextView tv4 = (TextView) findViewById(R.id.weekday_text4);
                    tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    TextView tv5 = (TextView) findViewById(R.id.weekday_text5);
                    tv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    TextView tv6 = (TextView) findViewById(R.id.weekday_text6);
                    tv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    TextView tv7 = (TextView) findViewById(R.id.note_header);
                    tv7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    TextView tv8 = (TextView) findViewById(R.id.note_date);
                    tv8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }

                // Adjust note area according to screen height

                win_height -= findViewById(R.id.gridview_legend).getHeight();
                // The note header height is subtracted on both branches. The branch with more than
                // 400 px left over first enlarges the header and icons.
                View nh = findViewById(R.id.llnote_header);
                LinearLayout.LayoutParams nh_params = (LinearLayout.LayoutParams) nh.getLayoutParams();
                // With more than 400 px to spare, the note header (on density 1.0 only) and the
                // mood and symptom icons grow by 10 px, once for this screen's views.
                if (win_height > 400 && !notegrown) {
                    notegrown = true;
                    if (metrics.density == 1.0f) {
                        nh_params.height = nh_params.height + 10;              // make note header taller
                    }
                    nh.setLayoutParams(nh_params);

                    View ni = findViewById(R.id.icon_mood);
                    LinearLayout.LayoutParams ni_params = (LinearLayout.LayoutParams) ni.getLayoutParams();
                    ni_params.height = ni_params.height + 10;
                    ni_params.width = ni_params.width + 10;
                    ni.setLayoutParams(ni_params);

                    ni = findViewById(R.id.icon_symptom);
                    ni_params = (LinearLayout.LayoutParams) ni.getLayoutParams();
                    ni_params.height = ni_params.height + 10;
                    ni_params.width = ni_params.width + 10;
                    ni.setLayoutParams(ni_params);

                    ni = findViewById(R.id.note_header);
                    LinearLayout.LayoutParams nht_params = (LinearLayout.LayoutParams) ni.getLayoutParams();
                    nht_params.setMargins(40, 0, 0, 0);
                    ni.setLayoutParams(nht_params);
                    nht_params.height = nht_params.height + 10;

                    // The header height read here is the one from the current layout pass, before
                    // the new layout parameters take effect.
                    win_height -= nh.getHeight();
                }
                else win_height -= nh.getHeight();

                // Without an ad-free purchase, the ad frame's height is also taken away from the
                // note area.
                if (!noadverts) {
                    View ad = findViewById(R.id.adverts_frame);
                    win_height -= ad.getHeight();
                }

                View f = findViewById(R.id.ll_note_body);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) f.getLayoutParams();
                // The remaining height becomes the note body's fixed height. On a 1200 px root
                // with 900 px of other blocks the note body gets 300 px.
                params.height = win_height;
                f.setLayoutParams(params);
                // Removing the listener makes it run only once per registration. Each
                // SetupDisplays call adds a new one, so a later mode change measures again.
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The return value carries no information. Callers ignore it.
        return 0;
    }

    // Called if activity brought into foreground with new intent

    @Override
    public void onNewIntent(Intent intent)
    {
        // The new intent must carry a "date" extra in yyyy-MM-dd form, since the split and
        // parseInt calls below expect three numeric parts.
        String selectedDate = intent.getStringExtra("date");
        String[] dateArr = selectedDate.split("-"); // date format is 2011-08-22
        // Calendar months are zero-based, so the month part is reduced by one ("08" becomes index
        // 7). Only month moves here. onResume, which follows onNewIntent, runs SetupDisplays to
        // redraw.
        month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1, Integer.parseInt(dateArr[2]));
    }

    /**
     * Inflates the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu resource supplies settings, backup/restore and help items.
        // onOptionsItemSelected handles them.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Six placeholder labels, replaced in onCreate with the localized backup and restore options
     * in dialog order.
     */
    public String[] backuprestoreoptions = { "1", "2", "3", "4", "5", "6" };

    /**
     * Shows the backup and restore list in the same dialog layout as the day action list, with the
     * theme's header background. Each entry starts its screen with a "DoWhat" extra and the
     * current theme index. It always returns 0.
     */
    int BackupRestoreDialog()
    {
        View viewList = getLayoutInflater().inflate(R.layout.calendar_item_dialog, null);
        Dialog dialogCalendarList = new Dialog(this);
        dialogCalendarList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCalendarList.setContentView(viewList);
        dialogCalendarList.show();

        // Set listview header
        TextView tv = new TextView(context);
        if (themenumber == THEME_PINK) {
            tv.setBackgroundResource(R.drawable.background_design_pink);
            imageid_ic[3] = R.drawable.inormal_pink;
            imageid_ic[4] = R.drawable.is_normal_pink;
        }
        else if (themenumber == THEME_GREEN) {
            tv.setBackgroundResource(R.drawable.background_design_green);
            imageid_ic[3] = R.drawable.inormal_green;
            imageid_ic[4] = R.drawable.is_normal_green;
        }
        else if (themenumber == THEME_BLUE) {
            tv.setBackgroundResource(R.drawable.background_design_blue);
            imageid_ic[3] = R.drawable.inormal_blue;
            imageid_ic[4] = R.drawable.is_normal_blue;
        }
        else if (themenumber == THEME_BROWN) {
            tv.setBackgroundResource(R.drawable.header_background_brown3);
            imageid_ic[3] = R.drawable.inormal_brown;
            imageid_ic[4] = R.drawable.is_normal_brown;
        }
        // Labels come from backuprestoreoptions and icons from imageid_br, matched by index.
        CustomList la_adapter = new CustomList(CalendarView.this, backuprestoreoptions, imageid_br);
        ListView list = (ListView) viewList.findViewById(R.id.cal_item_listView);
        tv.setText(R.string.data_save_restore_options);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tv.setGravity(Gravity.CENTER);
        list.addHeaderView(tv);

        list.setAdapter(la_adapter);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 skips the header row. Cases 0-2 back up or export with DoWhat 0,
                // and cases 3-5 restore or import with DoWhat 1.
                switch (position - 1) { // Take out one item for header ...
                    case 0:
                        Intent intent = new Intent(context, PrefsBackupServiceGMServer.class);
                        intent.putExtra("DoWhat", 0);
                        intent.putExtra("Theme", themenumber);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(context, BackupRestoreToSD.class);
                        intent.putExtra("DoWhat", 0);
                        intent.putExtra("Theme", themenumber);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(context, BackupRestoreCSV.class);
                        intent.putExtra("DoWhat", 0);
                        intent.putExtra("Theme", themenumber);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(context, RestoreFromGMServer.class);
                        // The secure restore screen receives DoWhat 3 when cansecurebackup is
                        // false and 1 when it is true.
                        if (!cansecurebackup) intent.putExtra("DoWhat", 3);
                        else intent.putExtra("DoWhat", 1);
                        intent.putExtra("Theme", themenumber);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(context, BackupRestoreToSD.class);
                        intent.putExtra("DoWhat", 1);
                        intent.putExtra("Theme", themenumber);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(context, BackupRestoreCSV.class);
                        intent.putExtra("DoWhat", 1);
                        intent.putExtra("Theme", themenumber);
                        startActivity(intent);
                        break;
                }
            }
        });

        return 0;
    }

    /**
     * precursor labels the note line and index picks the item type: DBAdapter.WEIGHT or
     * DBAdapter.TEMPERATURE.
     */
    String UpdateNoteEntry(String precursor, String info, int index)
    {
        // Records a weight or temperature reading. The type's sentinel-date row is replaced with
        // the new value so the next dialog can use it as a hint, and a time-stamped line is
        // appended to the selected day's note. It returns the date the note was written for.
        String datesel;
        String userid = getResources().getString(R.string.userid);
        String wdatesel = "1961-03-06";

        // Falls back to today when no cell has been tapped, matching the other per-day actions.
        if (mappext.getDateSelected()) datesel = mappext.getSelectedDate();
        else datesel = datetoday;

        // Remove previously written entry ...

        Cursor cursor = dbadapter.getItemByDate(wdatesel, DBAdapter.ITEM_TYPE[index], userid);
        // Deleting before creating leaves one sentinel-date row for this item type, holding only
        // the newest value.
        if (cursor.getCount() > 0) dbadapter.deleteItem(wdatesel, DBAdapter.ITEM_TYPE[index], userid);
        cursor.close();

        // Write latest info to the latest location ...
        dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[index], info, wdatesel);

        // The reading is then added to the note for the chosen day, with the current time in
        // 24-hour HH:mm:ss form.
        cursor = dbadapter.getItemByDate(datesel, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], userid);
        Calendar c = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time = sdf.format(c.getTime());
        if (cursor.getCount() > 0) {
            String note = cursor.getString(cursor.getColumnIndexOrThrow("itemvalue"));
            // An existing note gains a new line such as "<label> 70 Kg <added-at text> 14:05:09.",
            // keeping the earlier note text above it.
            note += "\n" + precursor + " " + info + " " + getString(R.string._added_at_) + " " + time + ".";
            long row = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            if (row == -1) {
                if (dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], note, datesel) == -1)
                    Log.e("saveState", "Failed to create Note");
            }
            else if (!dbadapter.updateItem(row, userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], note, datesel))
                Log.e("saveState", "Failed to update Note");
        }
        else {
            // With no note yet, a new one is created that starts with two blank lines before the
            // entry.
            String note = "\n\n" + precursor + " " + info + " " + getString(R.string._added_at_) + " " + time + ".";
            if (dbadapter.createItem(userid, DBAdapter.ITEM_TYPE[DBAdapter.NOTE], note, datesel) == -1)
                Log.e("saveState", "Failed to create Note");
        }
        cursor.close();
        return datesel;
    }

    int SetDialogTheme(Dialog dlg)
    {
        // Any theme other than pink, green or blue gets the brown background.
        if (themenumber == THEME_PINK) dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_pink);
        else if (themenumber == THEME_GREEN) dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_green);
        else if (themenumber == THEME_BLUE) dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_blue);
        else dlg.getWindow().setBackgroundDrawableResource(R.color.gm_theme_brown);

        return 0;
    }

    /**
     * Resolves viewas from preferences if it is still unset, then sets the display-type icon to
     * the mode a tap would switch to. A flower image shows in calendar mode and a calendar image
     * in flower mode. It returns the theme index used.
     */
    int UpdateDisplayIcon()
    {
        int theme;

        if (viewas == -1) {
            if (sp.getString("ViewAsPreference", "0").equals("1")) viewas = FLOWER; // View as fixed cycle (flower)
            else viewas = CALENDAR; // View as calendar
        }

        View v = findViewById(R.id.icon_displaytype);
        // In calendar mode the flower picture depends on the theme. In flower mode every theme
        // shows the same calendar picture.
        if (viewas == CALENDAR) { // calendar set so show appropriate flower image
            switch (themenumber)  {
                case THEME_GREEN:
                    v.setBackgroundResource(R.drawable.theme_1_flower);
                    theme = THEME_GREEN;
                    break;
                case THEME_PINK:
                    v.setBackgroundResource(R.drawable.theme_0_flower);
                    theme = THEME_PINK;
                    break;
                case THEME_BROWN:
                    v.setBackgroundResource(R.drawable.theme_2_flower);
                    theme = THEME_BROWN;
                    break;
                default:
                    v.setBackgroundResource(R.drawable.theme_3_flower);
                    theme = THEME_BLUE;
                    break;
            }
        }
        else { // flower view set so set appropriate calendar display
            switch (themenumber)  {
                case THEME_GREEN:
                    v.setBackgroundResource(R.drawable.theme_0_calendar);
                    theme = THEME_GREEN;
                    break;
                case THEME_PINK:
                    v.setBackgroundResource(R.drawable.theme_0_calendar);
                    theme = THEME_PINK;
                    break;
                case THEME_BROWN:
                    v.setBackgroundResource(R.drawable.theme_0_calendar);
                    theme = THEME_BROWN;
                    break;
                default:
                    v.setBackgroundResource(R.drawable.theme_0_calendar);
                    theme = THEME_BLUE;
                    break;
            }
        }
        return theme;
    }

    /**
     * Returns a holiday mask for a date: 0 for no holiday row, 0x10 << i when the stored type
     * matches entry i of the list, or CalendarAdapter.HOLIDAY_BEACH for an unrecognised type. A
     * null date returns 0.
     */
    public int foundHoliday(String sSelectedDate, String userid)
    {
        int bitem = 0;
        Cursor cursoritem;

        if (sSelectedDate != null) {
            cursoritem = dbadapter.getItemByDate(sSelectedDate, DBAdapter.ITEM_TYPE[DBAdapter.HOLIDAY], userid);
            if (cursoritem != null) {
                if (cursoritem.getCount() > 0) {
                    String ts = cursoritem.getString(cursoritem.getColumnIndexOrThrow("itemvalue"));
                    // The array has nine slots but only eight names. The null in the last slot
                    // ends the search loop.
                    String types[] = new String[9];
                    types[0] = "Activity";
                    types[1] = "Beach";
                    types[2] = "Camping";
                    types[3] = "Cultural";
                    types[4] = "Family";
                    types[5] = "Honeymoon";
                    types[6] = "Mountains";
                    types[7] = "Working";

                    bitem = 1;
                    int i = -1;
                    // Pre-increment starts i at 0. The comparison ignores case, so "beach" and
                    // "Beach" both give 0x10 << 1, which is 0x20, and "Working" at index 7 gives
                    // 0x800.
                    while (types[++i] != null) {
                        if (types[i].compareToIgnoreCase(ts) == 0) {
                            bitem = 0x10 << i;
                            break;
                        }
                    }
                    // When the loop stops on the null terminator, no type matched, so the Beach
                    // constant is used.
                    if (types[i] == null) {
                        bitem = CalendarAdapter.HOLIDAY_BEACH;
                    }
                }
                cursoritem.close();
            }
        }
        return bitem;
    }

    /**
     * Handles the three menu entries. Settings opens Prefs for a result so the theme can be
     * reloaded, backup/restore shows the list dialog, and help opens the help page in a browser.
     * Unknown items return false so the framework can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retval = true;
        Intent intent;
        switch (item.getItemId()) {

            // Pressing 'Settings' menu item takes you to the user settings

            case R.id.settings:
                intent = new Intent(CalendarView.context, Prefs.class);
                // Prefs receives DoWhat 1 when the has_shettles purchase is present and 0
                // otherwise.
                if (!has_shettles) intent.putExtra("DoWhat", 0);
                else intent.putExtra("DoWhat", 1);
                intent.putExtra("Theme", sTheme);
                intent.putExtra("requestCode", CHANGE_SETTINGS); // To identify caller later
                startActivityForResult(intent, CHANGE_SETTINGS); // So that onActivityResult is called when settings finish and a changed theme can be re-loaded
                break;

            // Pressing 'Backup / Restore' menu item will bring up a dialog allowing the user
            // to select a backup or restore option

            case R.id.backuprestore:
                // BackupRestoreDialog always returns 0, so this reports the item as handled.
                retval = BackupRestoreDialog() == 0;
                break;
            case R.id.help:
                // Same help address as the header icon, but with the help index page and this
                // activity's locale lookup.
                String theme = mappext.getUserTheme();
                Rect rect = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int height = window.findViewById(Window.ID_ANDROID_CONTENT).getHeight();
                Locale current = getResources().getConfiguration().locale;
                String str = "https://help.example/O-Tracker/helpindex.php?t=" + theme + "&w=" + mappext.getScreenWidth()
                        + "&h=" + height + "&l=" + current;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                startActivity(browserIntent);
                break;
            default:
                retval = false;
                break;
        }
        return (retval);
    }

    /**
     * Runs each time the screen comes forward, including after onCreate and after any started
     * activity returns. It restarts the IP check, resolves viewas, lays out the display, and
     * reloads ads when allowed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        GetIPThread ipthread = new GetIPThread(context);
        Thread ipt = new Thread(ipthread);
        ipt.start();
        // The same preference lookup as in UpdateDisplayIcon. It matters if a static reset left
        // viewas at -1.
        if (viewas == -1) {
            if (sp.getString("ViewAsPreference", "0").equals("1")) viewas = FLOWER; // View as fixed cycle (flower)
            else viewas = CALENDAR; // View as calendar
        }

        // Rebuilds theme, sizes and the note area. Because onActivityResult runs first, a theme
        // changed in settings is already in themenumber here.
        SetupDisplays();

        if (!noadverts && ipchecked) {
            WebView wv = (WebView) findViewById(R.id.adverts);
            if (wv!=null) {
                wv.getSettings().setJavaScriptEnabled(true);
                wv.setBackgroundColor(0x00);
                String html = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='https://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
                wv.loadData(html, "text/html", "utf-8");
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The service is unbound only when a connection was made, since unbindService for a
        // connection that was never bound throws.
        if (mservice != null) unbindService(mServiceConn);
    }

    // --------------------------------------------------------------------------------------------------------------
    // In-app billing library support
    // --------------------------------------------------------------------------------------------------------------

    IInAppBillingService mservice;
    /**
     * Helper that wraps billing setup and inventory queries. onCreate creates it with the key from
     * Keys.
     */
    IabHelper iabhelper;
    /**
     * Theme indexes shared by setTheme, onActivityResult, the icon and dialog styling, and the
     * extras passed to backup screens.
     */
    static final int THEME_BLUE = 0;
    static final int THEME_GREEN = 1;
    static final int THEME_PINK = 2;
    static final int THEME_BROWN = 3;
    /**
     * Values for viewas. UpdateDisplayIcon maps the ViewAsPreference value "1" to FLOWER and
     * everything else to CALENDAR.
     */
    static final int CALENDAR = 0;
    static final int FLOWER = 1;
    /**
     * Eight placeholder labels for the day action list. The long-press handler replaces them each
     * time, and their order matches the switch cases 0 to 7 there.
     */
    public String[] groupnamelist = { "1", "2", "3", "4", "5", "6", "7", "8" };

    /**
     * Icons for the day action list, matched by index to groupnamelist. At runtime index 1 becomes
     * the holiday type, 3 and 4 the themed mood and symptom icons, and 7 the country flag when one
     * exists.
     */
    Integer[] imageid_ic = { R.drawable.startperiod, R.drawable.icon_holiday, R.drawable.heart_redtr_40,
            R.drawable.inormal_blue, R.drawable.is_normal_blue, R.drawable.thermometer, R.drawable.scales,
            R.drawable.scales };
    /**
     * Icons for the backup and restore list, matched by index to backuprestoreoptions.
     */
    Integer[] imageid_br = { R.drawable.vault, R.drawable.save_to_sd, R.drawable.csv_export, R.drawable.inormal_blue,
            R.drawable.restore_from_sd, R.drawable.csv_import, R.drawable.csv_import };

    /**
     * Legend views whose text size SetupDisplays and its layout listener adjust for locale and
     * screen width.
     */
    int[] legend_ids = { R.id.periodinfoview, R.id.fertileinfoview, R.id.ovulationinfoview, R.id.intimateinfoview,
            R.id.notesinfoview, R.id.pillinfoview, R.id.sexprobinfoview, R.id.settings_icon };

    String iabqueryresult = null;

    /**
     * Receives the billing service binder once binding succeeds and clears it on disconnect.
     * onDestroy checks mservice to decide whether to unbind.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mservice = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mservice = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Handles the inventory query started after billing setup. A failure shows two long toasts,
     * one generic and one with the helper's message. Success sets the purchase flags and rebuilds
     * the layout.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
                int duration = Toast.LENGTH_LONG;
                CharSequence text = "Query inventory failure.(2994)";
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                text = result.getMessage();
                toast = Toast.makeText(context, text, duration);
                toast.show();
            }
            else {
                // If purchased, then store purchase status ...

                if (inventory.getPurchase("otracker_shettles_payment") != null) CalendarView.has_shettles = true;
                else CalendarView.has_shettles = false;
                // Each flag is set true when a purchase for that product exists and false
                // otherwise, so a refunded or missing purchase clears a flag set earlier.
                if (inventory.getPurchase("otracker_fertility_issues_articles") != null) CalendarView.has_articles = true;
                else CalendarView.has_articles = false;

                // Ads are turned off either by the ad-free purchase or by adverts_not_allowed.
                // SetupDisplays then re-measures the note area without the ad frame.
                if ((inventory.getPurchase("otracker_advert_free_2014") != null) || adverts_not_allowed) CalendarView.noadverts = true;
                else CalendarView.noadverts = false;
                SetupDisplays();
            }
        }
    };

}
