/*
 * Main screen of a world-time planner: the single Calendar m_cal holds the instant being viewed,
 * shown for the home city in the top panel and for every saved city in a grid through
 * MainViewCityAdaptor. Startup reads persisted data, restores any saved time, applies the theme
 * and starts the Google calendar wrapper; once a home city exists, OnInitCompleted builds the
 * panels, otherwise the user is sent to CityListView and the answer returns through
 * onActivityResult. Tapping any city opens a picker that sets m_cal in that city's zone and
 * redraws everything, while long presses open menus for holidays, weather, deleting or changing
 * the home city. Most changes save the time and recreate the activity, and a rearrange mode swaps
 * grid cells by drag and drop until Done saves or back discards the order.
 */
package com.valletor.worldtimeplanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MainView extends AppCompatActivity implements CalendarAPIInitInterface {
    /**
     * Shared instant for the whole screen; the home panel, the grid, the event list and the
     * launched activities all read it, and the time picker rewrites it.
     */
    private Calendar m_cal;
    /**
     * City panel last tapped or long-pressed; its CityData tag tells ShowTimePicker, QueryBox and
     * the delete path which city to use, so it must be set before they run.
     */
    private View m_activeTimeZoneLayout;
    /**
     * Grid adaptor, created only in OnInitCompleted; the picker, add-city, drag and reorder paths
     * all use it and need that method to have run first.
     */
    private MainViewCityAdaptor m_mainViewTimeZoneAdaptor;
    /**
     * Only set when the first-launch wait dialog is shown; OnGoogleCalInitCompleted dismisses it
     * when it is non-null.
     */
    private AlertDialog m_waitAlertDialog;
    /**
     * Set in onPause and cleared only in onCreate, so the delayed launch counter is skipped once
     * the screen has been paused.
     */
    private boolean m_isAppPaused = false;

    @Override
    protected void onPause() {
        m_isAppPaused = true;
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_isAppPaused = false;
        // Persisted data is read before any getter below, since the saved time, theme and home
        // city all come from it.
        WCPersistentData.GetInstance(getApplicationContext()).ReadPersistentData();
        long timeInMS = WCPersistentData.GetInstance(getApplicationContext()).GetLastSavedTime();
        m_cal = Calendar.getInstance();
        // Zero means no saved time, so m_cal keeps the current time from Calendar.getInstance().
        if (timeInMS != 0) {
            m_cal.setTimeInMillis(timeInMS);
        }

        // The stored theme is applied before super.onCreate and setContentView so the inflated
        // layout is styled with it.
        getTheme().applyStyle(WCPersistentData.GetInstance(getApplicationContext()).GetThemeId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CityData cityData = WCPersistentData.GetInstance(getApplicationContext()).GetHomeCity();
        //App is launched first time and google calendar api init has not been called it before
        if ((GoogleCalendarAPIWrapper.GetInstance().IsInitiazationDone() == false) && (cityData == null)) {
            // First launch with no home city: a wait dialog is shown and this activity is passed
            // as the listener, so OnGoogleCalInitCompleted runs when the wrapper finishes.
            AlertDialog.Builder waitAlertDialogBuilder = new AlertDialog.Builder(MainView.this, android.R.style.Theme_Material_Dialog_Alert);
            waitAlertDialogBuilder.setMessage("Initializing...");
            m_waitAlertDialog = waitAlertDialogBuilder.create();
            m_waitAlertDialog.show();
            GoogleCalendarAPIWrapper.GetInstance().Initialize(this, this);
        } else {
            // Otherwise no listener is passed and the completion step is called straight away
            // below.
            GoogleCalendarAPIWrapper.GetInstance().Initialize(this, null);
            // Asks for the home city first when none is stored yet.
            OnGoogleCalInitCompleted();
        }

        final Activity act = this;
        // Purchase setup is chained: init, then an inventory query, and only after that is the ad
        // loaded.
        InAppPurchaseWrapper.GetInstance(getApplicationContext()).Init(new InAppPurchaseWrapper.InitCompletedListener() {
            @Override
            public void OnPurchaseWrapperInitCompleted() {
                Log.d(CommonActivityActionHandler.TAG, "Purchase Item Init Completed");
                InAppPurchaseWrapper.GetInstance(getApplicationContext()).QueryItemsForPurchase(new InAppPurchaseWrapper.QueryPurchaseInventoryFinished() {
                    @Override
                    public void OnQueryPurchaseFinished() {
                        Log.d(CommonActivityActionHandler.TAG, "Query Purchase Finished");
                        CommonActivityActionHandler.LoadAdMob(act);
                    }
                });
            }
        });

        // With a saved time the launch counter is left alone and the stored time is reset through
        // SetTimeInMS(0).
        if (timeInMS > 0) {
            Log.d(CommonActivityActionHandler.TAG, "TimeInMS > 0");
            WCPersistentData.GetInstance(null).SetTimeInMS(0);
        } else {
            int TWO_SECS = 2000;
            // The launch count is updated two seconds after onCreate, and only if the screen has
            // not been paused by then.
            new CountDownTimer(TWO_SECS, TWO_SECS) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (m_isAppPaused)
                        return;

                    WCPersistentData wcpd = WCPersistentData.GetInstance(getApplicationContext());

                    // The count runs in a cycle: stored 4 becomes 5 and may prompt, and stored 5
                    // (no prompt last time) becomes 6, which is reset to 1.
                    wcpd.SetAppLaunchCount(wcpd.GetAppLaunchCount() + 1);
                    if (wcpd.GetAppLaunchCount() > 5) {
                        wcpd.SetAppLaunchCount(1);
                    }

                    // At 5 the rate prompt is shown only when DoRemindLater allows it; the count
                    // then drops to 0, so the next qualifying launch stores 1.
                    if (wcpd.GetAppLaunchCount() == 5) {
                        if (wcpd.DoRemindLater()) {
                            CommonActivityActionHandler.HandleRateUsAction(act);
                            wcpd.SetAppLaunchCount(0);
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(CommonActivityActionHandler.TAG, "OnConfiguration Changed");
        // The viewed time is stored before recreate() so the rebuilt screen is not reset to the
        // current time.
        WCPersistentData.GetInstance(null).SetTimeInMS(m_cal.getTimeInMillis());
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The purchase wrapper is released after the activity is torn down.
        InAppPurchaseWrapper.GetInstance(getApplicationContext()).DeInit();
    }

    /**
     * Fills the home panel for cityData from m_cal without changing m_cal: a copy of the instant
     * is moved into the city's zone for every field shown.
     */
    private void updateCurrentTimeZoneLayout(CityData cityData) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(m_cal.getTimeInMillis());
        final TimeZone timeZone = TimeZone.getTimeZone(cityData.timezoneStr);
        cal.setTimeZone(timeZone);

        TextView timeZoneTextView = findViewById(R.id.id_current_timezone_city);
        timeZoneTextView.setText(cityData.cityName);

        Date dateTime = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone(cityData.timezoneStr));

        // Daylight state picks the summer or standard long name used for the initials below.
        boolean isDST = timeZone.inDaylightTime(dateTime);

        TextView dateTextView = findViewById(R.id.id_current_Date);
        sdf.applyPattern("EEE, dd MMM yyyy");
        dateTextView.setText(sdf.format(dateTime));

        TextView timeTextView = findViewById(R.id.id_current_time);
        sdf.applyPattern("HH:mm");
        timeTextView.setText(sdf.format(dateTime));

        TextView timeZoneShortTextView = findViewById(R.id.id_current_timezone_short);
        String str = timeZone.getDisplayName(isDST, TimeZone.LONG);
        String displayName = new String();
        // The long zone name is turned into initials, one per space-separated word; for example
        // "India Standard Time" gives "IST". A single-word name is looked up again with isDST
        // false, and if that is still one word only its first character is shown.
        String[] strArr = str.split(" ");
        if (strArr.length == 1) {
            isDST = false;
            str = timeZone.getDisplayName(isDST, TimeZone.LONG);
            strArr = str.split(" ");
        }
        for (String s : strArr) {
            displayName += s.substring(0, 1);
        }
        timeZoneShortTextView.setText(displayName);

        LinearLayout timeZoneLayout = findViewById(R.id.id_current_timezone_layout);
        String bgTemplateDir = WCPersistentData.GetInstance(this).GetBGTemplateDir();
        try {
            // The copy is reset to the same instant and zone so HOUR_OF_DAY (0 to 23) is the
            // city's local hour used to pick the background image.
            cal.setTimeInMillis(dateTime.getTime());
            cal.setTimeZone(timeZone);
            timeZoneLayout.setBackground(CommonActivityActionHandler.getBackGroundImage(this,
                    cal.get(Calendar.HOUR_OF_DAY), bgTemplateDir,
                    CommonActivityActionHandler.bgImageList,
                    2));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("WorldCalenar", "Current Timezone Background updated");
        // The tag lets the click handlers find the city again through m_activeTimeZoneLayout.
        timeZoneLayout.setTag(cityData);
        timeZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers the tapped panel before ShowTimePicker reads its tag.
                m_activeTimeZoneLayout = view;

                ShowTimePicker();
            }

        });
        timeZoneLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                m_activeTimeZoneLayout = view;

                showHomeCityPopupMenu(view);
                return true;
            }
        });

        ImageView festivalIcon = timeZoneLayout.findViewById(R.id.id_festival_image_icon);
        // The holiday check runs asynchronously and hands back the icon view; the icon is shown
        // only for a non-empty result and hidden for null or empty.
        GoogleCalendarAPIWrapper.GetInstance().IsHolidayTodayAsync(this, festivalIcon,
                cityData.countryCode,
                new HolidayResult() {
                    @Override
                    public void OnHolidayResult(View v, List<HolidayResultData> resultList) {
                        ImageView imageView = (ImageView) v;
                        if (resultList == null || resultList.size() == 0) {
                            imageView.setVisibility(View.INVISIBLE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }, m_cal, TimeZone.getTimeZone(cityData.timezoneStr));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(CommonActivityActionHandler.TAG, "On ActivityResult" + requestCode);
        // Home city picked: the city and country extras are looked up in the database, stored as
        // home city and the screen is built; an intent without data falls through to the later
        // checks.
        if ((requestCode == CommonActivityActionHandler.RET_FROM_ADD_HOME_CITY) && (data != null)) {
            String city = data.getStringExtra(CommonActivityActionHandler.SELECTED_CITY);
            String country = data.getStringExtra(CommonActivityActionHandler.SELECTED_COUNTRY_NAME);
            if (city != null) {
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                try {
                    CityData cityData = databaseHelper.getCityData(city, country);
                    WCPersistentData.GetInstance(getApplicationContext()).SetHomeCity(cityData);
                    OnInitCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // No city in the result, so the home-city prompt is shown again until one is
                // chosen.
                OnGoogleCalInitCompleted();
            }

        } else if ((requestCode == CommonActivityActionHandler.RET_CONST_FROM_ADD_CITY) &&
                (data != null)) {
            String city = data.getStringExtra(CommonActivityActionHandler.SELECTED_CITY);
            String country = data.getStringExtra(CommonActivityActionHandler.SELECTED_COUNTRY_NAME);
            if (city != null) {
                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                try {
                    CityData cityData = databaseHelper.getCityData(city, country);
                    // AddCity returning false is reported as the city already being present, and
                    // the grid is left unchanged.
                    if (WCPersistentData.GetInstance(getApplicationContext()).AddCity(cityData)) {
                        m_mainViewTimeZoneAdaptor.UpdateData(WCPersistentData.
                                GetInstance(getApplicationContext()).GetCityDataArray(),
                                m_cal, true);
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainView.this, android.R.style.Theme_Material_Dialog_Alert);
                        alertDialogBuilder.setMessage(city + " already present");
                        alertDialogBuilder.setTitle("Error");
                        alertDialogBuilder.setPositiveButton("OK", null);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if ((requestCode == CommonActivityActionHandler.RET_CONST_FROM_DEL_CITIES) ||
                (requestCode == CommonActivityActionHandler.RET_CONST_FROM_COM_TIME) ||
                (requestCode == CommonActivityActionHandler.RET_CONST_FROM_SEL_BG)) {
            RefreshView(true);
        } else if (requestCode == CommonActivityActionHandler.RET_CONST_FROM_PURCHASE) {
            // Purchase results are forwarded to the purchase wrapper.
            InAppPurchaseWrapper.GetInstance(MainView.this).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CommonActivityActionHandler.RET_FROM_CALENDAR) {
            // Back from the calendar: only the event list is rebuilt, in its collapsed form.
            updateNextEventLayout(false);
        } else if (requestCode == CommonActivityActionHandler.RET_FROM_CUSTOMIZE_LOGO) {
            CommonActivityActionHandler.LoadAdMob(this);
        } else if (requestCode == CommonActivityActionHandler.RET_FROM_CALENDAR_OPTIONS) {
            RefreshView(false);
        } else {
            // Request codes not matched above go to the calendar wrapper.
            GoogleCalendarAPIWrapper.GetInstance().onActivityResult(this, requestCode, resultCode, data);
        }

        // The base class is called last for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for confirmation before deleting; the message uses the given view's tag but the Yes
     * handler deletes the city tagged on m_activeTimeZoneLayout, which is the view passed by the
     * only caller here.
     */
    public void QueryBox(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        CityData cityData = (CityData) view.getTag();
        alertDialogBuilder.setMessage("Delete " + cityData.cityName + " ?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int which) {
                CityData cityData = (CityData) m_activeTimeZoneLayout.getTag();
                // Deletion is by city name, after which the time is saved and the screen
                // recreated.
                WCPersistentData.GetInstance(getApplicationContext()).DeleteCity(cityData.cityName);

                RefreshView(true);
            }
        });

        alertDialogBuilder.setNegativeButton("No", null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens a date and time dialog for the city tagged on m_activeTimeZoneLayout, prefilled with
     * m_cal's instant as local time in that city.
     */
    public void ShowTimePicker() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        final View dateTimePickerView = getLayoutInflater().inflate(R.layout.time_picker_layout, null);

        alertDialogBuilder.setView(dateTimePickerView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        CityData cityData = (CityData) m_activeTimeZoneLayout.getTag();
        TimeZone tzone = TimeZone.getTimeZone(cityData.timezoneStr);
        // A calendar in the city's zone, for example, makes the pickers show that city's date and
        // hour rather than the device's.
        Calendar cal = Calendar.getInstance(tzone);
        cal.setTimeInMillis(m_cal.getTimeInMillis());
        DatePicker datePicker = dateTimePickerView.findViewById(R.id.id_date_picker);
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), null);

        TimePicker timePicker = dateTimePickerView.findViewById(R.id.id_time_picker);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        Button okButton = dateTimePickerView.findViewById(R.id.id_date_time_picker_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePicker datePicker = dateTimePickerView.findViewById(R.id.id_date_picker);
                TimePicker timePicker = dateTimePickerView.findViewById(R.id.id_time_picker);

                CityData cityData = (CityData) m_activeTimeZoneLayout.getTag();
                TimeZone tzone = TimeZone.getTimeZone(cityData.timezoneStr);
                // m_cal is moved to the tapped city's zone before its fields are set, so the
                // picked wall-clock time is read as local time there; choosing 09:00 on a city
                // tile sets the shared instant to 09:00 in that city and the other tiles follow.
                m_cal.setTimeZone(tzone);
                m_cal.set(Calendar.YEAR, datePicker.getYear());
                m_cal.set(Calendar.MONTH, datePicker.getMonth());
                m_cal.set(Calendar.DATE, datePicker.getDayOfMonth());
                m_cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                m_cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                // Seconds are zeroed so the chosen time is a whole minute.
                m_cal.set(Calendar.SECOND, 0);

                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
                sdf.setTimeZone(m_cal.getTimeZone());

                // The top panel is redrawn for the stored home city, whichever panel was tapped.
                updateCurrentTimeZoneLayout(WCPersistentData.GetInstance(getApplicationContext()).GetHomeCity());
                updateNextEventLayout(false);

                // The grid is refreshed with the new instant before the dialog closes.
                m_mainViewTimeZoneAdaptor.UpdateData(WCPersistentData.GetInstance(getApplicationContext()).GetCityDataArray(), m_cal, true);
                alertDialog.dismiss();
            }

        });

        Button cancelButton = dateTimePickerView.findViewById(R.id.id_date_time_picker_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Long-press menu for a grid city; the city is read from the view's tag when the menu opens,
     * and delete goes through QueryBox on m_activeTimeZoneLayout, which the long-click listener
     * set to the same view.
     */
    private void showTimeZoneCityPopupMenu(View view) {
        final PopupMenu popupMenu = new PopupMenu(this, view);
        final CityData cityData = (CityData) view.getTag();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.id_delete_city:
                        QueryBox(m_activeTimeZoneLayout);
                        break;
                    case R.id.id_holidays_city:
                        StartHolidayListActivity(cityData);
                        break;
                    case R.id.id_weather_city:
                        StartWeatherViewActivity(cityData);
                        break;
                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.timezone_context_menu);
        // Menu titles are rewritten to carry the city name, for example "Delete Paris".
        popupMenu.getMenu().findItem(R.id.id_holidays_city).setTitle(cityData.cityName + " holidays");
        popupMenu.getMenu().findItem(R.id.id_delete_city).setTitle("Delete " + cityData.cityName);
        popupMenu.getMenu().findItem(R.id.id_weather_city).setTitle(cityData.cityName + " weather");
        popupMenu.show();
    }

    /**
     * Long-press menu for the top panel; it uses the stored home city rather than the view's tag.
     */
    private void showHomeCityPopupMenu(View view) {
        final PopupMenu popupMenu = new PopupMenu(this, view);
        final CityData cityData = WCPersistentData.GetInstance(getApplicationContext()).GetHomeCity();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.id_weather_home_city:
                        StartWeatherViewActivity(cityData);
                        break;
                    case R.id.id_holidays_home_city:
                        StartHolidayListActivity(cityData);
                        break;
                    // Changing the home city reuses the first-launch picker and result code, so
                    // onActivityResult stores the new home city and rebuilds the screen.
                    case R.id.id_change_home_city: {
                        Intent intent = new Intent(getApplicationContext(), CityListView.class);
                        startActivityForResult(intent, CommonActivityActionHandler.RET_FROM_ADD_HOME_CITY);
                    }
                    break;
                }
                return true;
            }
        });
        popupMenu.inflate(R.menu.home_city_context_menu);
        popupMenu.getMenu().findItem(R.id.id_holidays_home_city).setTitle(cityData.cityName + " holidays");
        popupMenu.getMenu().findItem(R.id.id_weather_home_city).setTitle(cityData.cityName + " weather");
        popupMenu.show();
    }

    /**
     * Stores the viewed time and recreates the activity; the flag does not change what is done.
     */
    private void RefreshView(boolean isFestUpdateRequired) {
        Log.d(CommonActivityActionHandler.TAG, "RefreshView");
        WCPersistentData.GetInstance().SetTimeInMS(m_cal.getTimeInMillis());
        recreate();
    }

    /**
     * The compare screen gets the viewed instant in milliseconds and its return code leads to a
     * refresh.
     */
    public void OnMultiCityScrollSelected(View view) {
        Intent intent = new Intent(MainView.this, CompareTimeView.class);
        intent.putExtra(CommonActivityActionHandler.DATA_FOR_COMPARE_TIME, m_cal.getTimeInMillis());
        startActivityForResult(intent, CommonActivityActionHandler.RET_CONST_FROM_COM_TIME);
    }

    public void OnCalendarSelected(View view) {
        CommonActivityActionHandler.HandleCalendarOpenAction(MainView.this, m_cal);
    }

    public void OnAddNewCitySelected(View view) {
        CommonActivityActionHandler.HandleAddCityAction(MainView.this);
    }

    public void OnShareSelected(View view) {
        CommonActivityActionHandler.HandleShareAction(this, "com.valletor.worldtimeplanner.MainView");
    }

    /**
     * Rebuilds the event rows under the top panel; with showAll false the row limit is the stored
     * number of meetings, and when the meeting view is disabled the list stays empty.
     */
    private void updateNextEventLayout(boolean showAll) {
        LinearLayout linearLayout = findViewById(R.id.id_next_event_main_view_parent);
        linearLayout.removeAllViews();
        // Showing all passes no limit: ReadCalendarEvent keeps every row for a limit of zero.
        int numMeetingsToShow = showAll ? 0 : WCPersistentData.GetInstance().GetNumOfMeetingsInHome();
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    OnEventListClicked(view);
                }
                // Returning false leaves the touch unconsumed; ACTION_UP toggles the list between
                // its collapsed and expanded forms.
                return false;
            }
        });
        if (WCPersistentData.GetInstance(getApplicationContext()).IsMeetingViewInHomeEnabled()) {
            List<String> strCalEvents = CommonActivityActionHandler.ReadCalendarEvent(this, m_cal,
                    numMeetingsToShow);

            for (final String strCalEvent : strCalEvents) {
                TextView meetingView = (TextView) getLayoutInflater()
                        .inflate(R.layout.main_view_calendar_event, null, false);
                meetingView.setText(strCalEvent);
                meetingView.setSelected(true);
                linearLayout.addView(meetingView);
            }
        }
    }

    /**
     * Toggles the event list; a list whose row count is at or below the limit is expanded.
     */
    public void OnEventListClicked(View view) {
        LinearLayout linearLayout = findViewById(R.id.id_next_event_main_view_parent);

        // More rows than the set number of meetings counts as expanded, so a click collapses the
        // list; otherwise it expands it.
        if (linearLayout.getChildCount() > WCPersistentData.GetInstance().GetNumOfMeetingsInHome()) {
            updateNextEventLayout(false);
        } else {
            updateNextEventLayout(true);
        }
    }

    /**
     * Enters rearrange mode: the grid accepts drops that swap two cities, each cell gets the
     * adaptor's touch listener, and the event list and menu bar are swapped for the Done bar and
     * title.
     */
    public void EnableTouchAndDrag() {
        GridView gridView = findViewById(R.id.id_gridview_timezone_layout);
        gridView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                // The local state is the dragged cell as passed when the drag started; it may be
                // null, which is checked before a drop is handled.
                View v = (View) dragEvent.getLocalState();

                // The dragged cell is made visible again whenever the drag ends or leaves the
                // grid.
                if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED ||
                        dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    v.setVisibility(View.VISIBLE);
                }

                if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                    if (v == null) {
                        return false;
                    }
                    v.setVisibility(View.VISIBLE);
                    View dest = getViewAtPos(dragEvent.getX(), dragEvent.getY());

                    // A drop in a gap between cells gives no target and nothing is swapped.
                    if (dest != null &&
                            dest != findViewById(R.id.id_current_timezone_layout)) {
                        CityData[] cityDataset = m_mainViewTimeZoneAdaptor.getCityDataList();
                        int srcPos = 0, destPos = 0;
                        int counter = 0;

                        // Finds the list positions of the dragged cell and the target cell by
                        // their CityData tags; both default to 0 when no match is found. A drop on
                        // the dragged cell itself gives the same position twice.
                        for (CityData cityData : cityDataset) {
                            if (cityData.equals(v.getTag()) == true) {
                                srcPos = counter;
                            }
                            if (cityData.equals(dest.getTag()) == true) {
                                destPos = counter;
                            }
                            counter++;
                        }
                        // Swap example: for cities [A, B, C], dragging C onto A gives srcPos 2 and
                        // destPos 0, and the list becomes [C, B, A].
                        CityData srcCity = cityDataset[srcPos];
                        CityData destCity = cityDataset[destPos];
                        cityDataset[destPos] = srcCity;
                        cityDataset[srcPos] = destCity;

                        // The new order lives only in the adaptor until DisableTouchAndDrag saves
                        // or discards it.
                        m_mainViewTimeZoneAdaptor.UpdateData(cityDataset, m_cal, true);
                    } else {
                        Log.d(CommonActivityActionHandler.TAG, "NOT Ready to exchange");
                    }
                }
                return true;
            }
        });

        Log.d(CommonActivityActionHandler.TAG, "GridView Count: " + gridView.getCount());
        // Loops to the item count and hands each returned child view to the adaptor to add its
        // touch listener.
        for (int index = 0; index < gridView.getCount(); index++) {
            m_mainViewTimeZoneAdaptor.EnableTouchEventListener(gridView.getChildAt(index));
        }
        findViewById(R.id.id_next_event_main_view_parent).setVisibility(View.GONE);
        findViewById(R.id.id_main_view_menubar_layout).setVisibility(View.GONE);
        findViewById(R.id.id_done_rearrange_main_view_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.id_title_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first grid child containing the point, or null; drag coordinates and child getX
     * and getY are both relative to the grid.
     */
    private View getViewAtPos(float x, float y) {

        GridView gridView = findViewById(R.id.id_gridview_timezone_layout);
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View view = gridView.getChildAt(i);
            if (isPointInsideView(x, y, view)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Inequalities are strict, so a point exactly on an edge counts as outside.
     */
    private boolean isPointInsideView(float x, float y, View view) {
        float viewx = view.getX();
        float viewy = view.getY();
        // point is inside view bounds
        if ((x > viewx && x < (viewx + view.getWidth())) &&
                (y > viewy && y < (viewy + view.getHeight()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves rearrange mode: the Done button saves the adaptor's order, any other view reloads the
     * stored order and drops the swaps, then the normal layout is restored.
     */
    public void DisableTouchAndDrag(View v) {
        GridView gridView = findViewById(R.id.id_gridview_timezone_layout);
        if (v.getId() == R.id.id_done_rearrange_button) {
            Log.d(CommonActivityActionHandler.TAG, "view is done");
            WCPersistentData.GetInstance(getApplicationContext()).
                    SetCityDataArray(m_mainViewTimeZoneAdaptor.getCityDataList());
        } else {
            Log.d(CommonActivityActionHandler.TAG, "view is back");
            m_mainViewTimeZoneAdaptor.UpdateData(WCPersistentData.GetInstance(getApplicationContext()).
                    GetCityDataArray(), m_cal, true);
        }
        findViewById(R.id.id_title_layout).setVisibility(View.GONE);
        // Each cell's touch listener is removed again, mirroring the loop in EnableTouchAndDrag.
        for (int index = 0; index < gridView.getCount(); index++) {
            m_mainViewTimeZoneAdaptor.DisableTouchEventListener(gridView.getChildAt(index));
        }
        View view = findViewById(R.id.id_next_event_main_view_parent);
        view.setVisibility(View.VISIBLE);
        findViewById(R.id.id_done_rearrange_main_view_parent).setVisibility(View.GONE);
        findViewById(R.id.id_main_view_menubar_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Completion callback from the calendar wrapper, also called directly from onCreate and
     * onActivityResult; it builds the screen if a home city exists, otherwise prompts for one.
     */
    @Override
    public void OnGoogleCalInitCompleted() {
        Log.d(CommonActivityActionHandler.TAG, "OnGoogleCalInitCompleted");
        // Only the first-launch path created the wait dialog, so it may be null here.
        if (m_waitAlertDialog != null) {
            m_waitAlertDialog.dismiss();
        }
        CityData cityData = WCPersistentData.GetInstance(getApplicationContext()).GetHomeCity();
        if (cityData == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            alertDialogBuilder.setMessage("Please select a home city for your application");
            alertDialogBuilder.setTitle("Select Home City");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(getApplicationContext(), CityListView.class);
                    startActivityForResult(intent, CommonActivityActionHandler.RET_FROM_ADD_HOME_CITY);
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            OnInitCompleted();
        }
    }

    /**
     * Builds the main screen once a home city exists; permission requests do not block it, so the
     * panels, events and grid are built straight away.
     */
    private void OnInitCompleted() {
        WCPersistentData persistentData = WCPersistentData.GetInstance(getApplicationContext());

        // Calendar read and write permissions are requested in one request, with request code 1,
        // since a second request made while the first is pending is cancelled.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
        } else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.WRITE_CALENDAR}, 1);
        }

        // The top panel becomes visible only once a home city is known.
        findViewById(R.id.id_current_timezone_parent_layout).setVisibility(View.VISIBLE);
        updateCurrentTimeZoneLayout(persistentData.GetHomeCity());
        updateNextEventLayout(false);

        GridView gridView = findViewById(R.id.id_gridview_timezone_layout);
        CityData[] cities = persistentData.GetCityDataArray();
        // Tile long press opens the city menu and tap opens the time picker; both first record the
        // tile in m_activeTimeZoneLayout.
        m_mainViewTimeZoneAdaptor = new MainViewCityAdaptor(this, cities,
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        m_activeTimeZoneLayout = view;
                        showTimeZoneCityPopupMenu(view);
                        return true;
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_activeTimeZoneLayout = view;
                ShowTimePicker();
            }
        }, m_cal
        );
        gridView.setAdapter(m_mainViewTimeZoneAdaptor);
    }

    /**
     * The more-options menu gets the viewed instant in milliseconds.
     */
    public void OnMoreOptionsSelected(View view) {
        CommonActivityActionHandler.HandleMoreOptionsAction(this, view, true, m_cal.getTimeInMillis());
    }

    /**
     * Holiday list gets the city, country code, zone id and the viewed instant.
     */
    private void StartHolidayListActivity(CityData cityData) {
        Intent intent = new Intent(getApplicationContext(), HolidayListView.class);
        intent.putExtra(CommonActivityActionHandler.CITY_FOR_INTENT, cityData.cityName);
        intent.putExtra(CommonActivityActionHandler.COUNTRY_FOR_INTENT, cityData.countryCode);
        intent.putExtra(CommonActivityActionHandler.TIMEZONE_STR_FOR_INTENT, cityData.timezoneStr);
        intent.putExtra(CommonActivityActionHandler.TIME_IN_MS_FOR_INTENT, m_cal.getTimeInMillis());
        startActivity(intent);
    }

    /**
     * Weather view gets city, country code and zone id, but no time.
     */
    private void StartWeatherViewActivity(CityData cityData) {
        Intent intent = new Intent(getApplicationContext(), CityWeatherView.class);
        intent.putExtra(CommonActivityActionHandler.CITY_FOR_INTENT, cityData.cityName);
        intent.putExtra(CommonActivityActionHandler.COUNTRY_FOR_INTENT, cityData.countryCode);
        intent.putExtra(CommonActivityActionHandler.TIMEZONE_STR_FOR_INTENT, cityData.timezoneStr);
        startActivity(intent);
    }

    /**
     * Back from rearranging discards the new order because this view is not the Done button.
     */
    public void OnBackFromReorderSelected(View view) {
        DisableTouchAndDrag(view);
    }
}
