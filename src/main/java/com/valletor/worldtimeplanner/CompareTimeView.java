/*
 * Shows the home city and saved cities side by side with a horizontally scrolling time grid, and
 * can overlay calendar meeting labels on that grid. onCreate picks the starting time and builds
 * the city column; once that column is laid out, CreateTimerRecycleView reads its row heights and
 * builds the time grid to match them. When meeting view is enabled, ListenScrollForMeetingUpdate
 * repositions a fixed set of label views over the visible cells each time scrolling stops, using
 * GetCalendarEvent to query the calendar provider per cell. Any change that needs a rebuild stores
 * m_cal's time and calls recreate(), and the new instance reads that time back in onCreate.
 */
package com.valletor.worldtimeplanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CompareTimeView extends AppCompatActivity {
    /**
     * Number of days the time grid covers; it also sets the initial scroll position in
     * CreateTimerRecycleView.
     */
    static int GRID_DAY_COUNT = 10;
    /**
     * Time the grid is centred on; it is written back to persistent storage before each recreate()
     * so the new instance opens at the same time.
     */
    Calendar m_cal;
    /**
     * Meeting label views, created once in onCreate and reused; they are filled in by
     * ListenScrollForMeetingUpdate and blanked whenever the scroll state changes.
     */
    List<TextView> m_textViewList;
    /**
     * Result of one calendar lookup for one grid cell; isMeetingNow is false and the other fields
     * are left null or unset when no event overlaps the cell.
     */
    class MeetingInfo {
        public boolean isMeetingNow;
        public String meetingTitle;
        public Date endTime;
        public Date startTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView so that the inflated layout uses it.
        getTheme().applyStyle(WCPersistentData.GetInstance(getApplicationContext()).GetThemeId(), true);
        setContentView(R.layout.activity_compare_time_view);

        long timeInMS = WCPersistentData.GetInstance(getApplicationContext()).GetLastSavedTime();
        m_cal = Calendar.getInstance();
        // A non-zero stored time comes from a recreate() triggered inside this screen; otherwise
        // the start time comes from the launching intent, and a missing extra gives 0 (the epoch).
        if (timeInMS != 0) {
            m_cal.setTimeInMillis(timeInMS);
        }
        else
        {
            Intent intent = getIntent();
            if(intent != null) {
                m_cal.setTimeInMillis(intent.getLongExtra(CommonActivityActionHandler.DATA_FOR_COMPARE_TIME, 0));
            }
        }

        createTimeZoneView();
        CommonActivityActionHandler.LoadAdMob(this);
        // Stores zero through the same setter that RefreshView and onConfigurationChanged use
        // before recreate().
        WCPersistentData.GetInstance(null).SetTimeInMS(0);

        m_textViewList = new ArrayList<TextView>();
        RelativeLayout relativeLayout = findViewById(R.id.id_timezone_relativeLayout);
        // Five labels are built only when meeting view is enabled; otherwise the list stays empty
        // and the scroll handler has nothing to clear.
        if(WCPersistentData.GetInstance().IsMeetingViewInCompareViewEnabled())
        {
            for(int i = 0; i < 5; i++)
            {
                // The theme wrapper makes these labels, which are built in code rather than
                // inflated, follow the chosen theme; their position and size are set later with
                // setX, setY and setWidth.
                TextView textView = new TextView(new ContextThemeWrapper(getApplicationContext(), WCPersistentData.GetInstance(getApplicationContext()).GetThemeId()));
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                m_textViewList.add(textView);
                relativeLayout.addView(textView);
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Saves the current time before recreate() so the rebuilt screen opens at the same time
        // and not at the intent's time.
        WCPersistentData.GetInstance(null).SetTimeInMS(m_cal.getTimeInMillis());
        super.onConfigurationChanged(newConfig);
        recreate();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CommonActivityActionHandler.RET_CONST_FROM_ADD_CITY && data != null) {
            String selectedCity = data.getStringExtra(CommonActivityActionHandler.SELECTED_CITY);
            String selectedCountryName = data.getStringExtra(CommonActivityActionHandler.SELECTED_COUNTRY_NAME);
            if (selectedCity != null) {
                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                try {
                    CityData cityData = dbHelper.getCityData(selectedCity, selectedCountryName);
                    // Add the city if it is not present
                    if (WCPersistentData.GetInstance(getApplicationContext()).AddCity(cityData)) {
                       RefreshView();
                    }
                    else
                    {
                        // Already present case
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                        alertDialogBuilder.setMessage(selectedCity + " already present");
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == CommonActivityActionHandler.RET_CONST_FROM_DEL_CITIES ||
                requestCode == CommonActivityActionHandler.RET_CONST_FROM_SEL_BG ||
                requestCode == CommonActivityActionHandler.RET_FROM_CALENDAR_OPTIONS ||
                requestCode == CommonActivityActionHandler.RET_FROM_CALENDAR ) {
            RefreshView();

        }
        else if(requestCode == CommonActivityActionHandler.RET_FROM_CUSTOMIZE_LOGO)
        {
            CommonActivityActionHandler.LoadAdMob(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createTimeZoneView() {
        ArrayList<CityData> cityDataList = new ArrayList<CityData>();
        CityData homeCity = WCPersistentData.GetInstance(getApplicationContext()).GetHomeCity();
        // The home city always occupies the first row, followed by the saved cities in their
        // stored order; the time grid uses this same list, so the rows line up.
        cityDataList.add(homeCity);

        cityDataList.addAll(WCPersistentData.GetInstance(getApplicationContext()).GetCityDataList());
        RecyclerView recyclerView = findViewById(R.id.id_timezonecity_view);
        recyclerView.setAdapter(new CityNameTimeCompareAdapter(cityDataList));

        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        final Activity activity = this;
        ViewTreeObserver recyleViewTreeObserver = recyclerView.getViewTreeObserver();
        // The row heights of the city column are only known after layout, so building the time
        // grid waits for the first global layout pass.
        recyleViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Keeps a reference to this listener so CreateTimerRecycleView can unregister it,
            // which means the grid is built only once per layout.
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = this;
        @Override
        public void onGlobalLayout() {
            CreateTimerRecycleView(cityDataList, activity, globalLayoutListener);
          }
        });
        Log.d(CommonActivityActionHandler.TAG,"8");
    }

    private void CreateTimerRecycleView(ArrayList<CityData> cityDataList, Activity activity, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener) {
        RecyclerView recyclerView = findViewById(R.id.id_timezonecity_view);
        LinearLayout linearLayout = recyclerView.findViewById(R.id.id_linear_layout);
        ArrayList<Integer> heightList = new ArrayList<Integer>();
        // Reads each city row's text height in row order; if the inner layout is not found yet,
        // heightList stays empty and is passed on empty.
        if (linearLayout != null) {
            Log.d(CommonActivityActionHandler.TAG, "Children in LinearLayout: " + linearLayout.getChildCount());
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                LinearLayout cellLayout = (LinearLayout) linearLayout.getChildAt(i);
                TextView txtView = (TextView) cellLayout.getChildAt(0);
                Log.d(CommonActivityActionHandler.TAG, "Child width height: " + txtView.getHeight() + " " + cellLayout.getHeight());
                heightList.add(txtView.getHeight());
            }
        } else {
            Log.d(CommonActivityActionHandler.TAG, "Linear Layout is null");
        }
        ViewTreeObserver recyleViewTreeObserver = recyclerView.getViewTreeObserver();
        if (recyleViewTreeObserver != null) {
            // Unregisters the one-shot listener so that later layout passes do not build the grid
            // again.
            recyleViewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        }
        Log.d(CommonActivityActionHandler.TAG,"1");
        RecyclerView recyclerViewTime = findViewById(R.id.id_horizontal_recycler_view);
        final LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewTime.setLayoutManager(horizontalLayoutManagaer);
        Log.d(CommonActivityActionHandler.TAG,"2");
        TimeCompareAdapter timeCompareAdapter = new TimeCompareAdapter(GRID_DAY_COUNT, m_cal,
                cityDataList, heightList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(CommonActivityActionHandler.TAG, "OnClick Called");
                // The adapter stores each cell's time in milliseconds as a Long tag, which both
                // click handlers read back.
                long time = (long)v.getTag();
                updateNextEventLayout(time);
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                long time = (long)view.getTag();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                // A long press opens the calendar action at that cell's time.
                CommonActivityActionHandler.HandleCalendarOpenAction(activity,cal);
                return true;
            }
        });
        recyclerViewTime.setHasFixedSize(true);
        recyclerViewTime.setAdapter(timeCompareAdapter);
        // The row count is stored as the tag on the grid view.
        recyclerViewTime.setTag(cityDataList.size());

        // Move the scroll to mid
        horizontalLayoutManagaer.scrollToPosition((GRID_DAY_COUNT * 48) / 2);
        if(WCPersistentData.GetInstance().IsMeetingViewInCompareViewEnabled() )
        {
            // Lay out the meeting labels once the time grid is laid out
            recyclerViewTime.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                   ListenScrollForMeetingUpdate();
                    RecyclerView recyclerViewTime = findViewById(R.id.id_horizontal_recycler_view);
                    recyclerViewTime.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            recyclerViewTime.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Labels are hidden as soon as scrolling starts, because their fixed X
                    // positions no longer match the moving cells.
                    for(TextView textView : m_textViewList) {
                        textView.setText("");
                        textView.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    // Labels are placed again only when the scroll state becomes idle, so they are
                    // not recomputed on every frame of a drag or fling.
                    if( newState != RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_SETTLING)
                    {
                        ListenScrollForMeetingUpdate();
                    }
                }
            });
        }
    }

    /**
     * Walks the visible grid cells from left to right, asks the calendar for each cell's meeting,
     * and uses one label for each run of adjacent cells with the same title.
     */
    private void ListenScrollForMeetingUpdate() {
        RecyclerView recyclerView = findViewById(R.id.id_horizontal_recycler_view);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        Log.d(CommonActivityActionHandler.TAG, "On Scroll state changed: " + layoutManager.findFirstVisibleItemPosition() +
                " " + layoutManager.findLastVisibleItemPosition());
        int startViewPos = layoutManager.findFirstVisibleItemPosition();
        int endViewPos = layoutManager.findLastVisibleItemPosition();
        List<LinearLayout> visibleLinearLayoutList = new ArrayList<LinearLayout>();

        for(int i = startViewPos; i <= endViewPos; i++){
            // findViewByPosition works only for cells that are attached, which these are because
            // the range comes from the first and last visible positions.
            visibleLinearLayoutList.add((LinearLayout)layoutManager.findViewByPosition(i));
        }

        Calendar cal;
        String prevMeetingTitle = null;
        int visibleLayoutsCount = visibleLinearLayoutList.size();
        int textViewIndex = 0;
        for(LinearLayout linearLayout: visibleLinearLayoutList)
        {
            cal = Calendar.getInstance();
            // GetCalendarEvent zeroes this calendar's seconds in place, so the cell start used
            // below is the rounded time.
            cal.setTimeInMillis((long)linearLayout.getTag());
            LinearLayout childLinearLayout = (LinearLayout)linearLayout.getChildAt(0);
            MeetingInfo meetingInfo = GetCalendarEvent(cal);
            // A cell with no meeting sets prevMeetingTitle to null, so the next meeting found
            // always gets a new label even if it has the same title as an earlier one.
            if(prevMeetingTitle != null && prevMeetingTitle.equals(meetingInfo.meetingTitle))
            {
                // Meeting Already Processed
                continue;
            }
            prevMeetingTitle = meetingInfo.meetingTitle;
            if(meetingInfo.isMeetingNow)
            {
                // A label is taken only for a cell that starts a meeting.
                TextView textView = m_textViewList.get(textViewIndex++);
                // Counts the cells from this cell's start to the meeting end, rounding up; for
                // example, with a 30-minute interval and a meeting ending 75 minutes after the
                // cell start, 75 / 30 = 2.5 rounds up to 3 cells.
                int meetingLength = (int) Math.ceil((meetingInfo.endTime.getTime() - cal.getTimeInMillis()) / (double) (TimeCompareAdapter.TIME_INTERVAL *60000));
                // Caps the label at the number of visible cells so it does not run far past the
                // screen.
                if (meetingLength > visibleLayoutsCount) {
                    meetingLength = visibleLayoutsCount;
                }
                Log.d(CommonActivityActionHandler.TAG, prevMeetingTitle + " " + meetingLength);
                textView.setHeight(childLinearLayout.getHeight()/2);

                // When the first cell is partly scrolled off the left edge, the label starts at 0
                // and loses the hidden part; for example, width 100, length 3 and left -40 give
                // 300 - 40 = 260.
                if(linearLayout.getLeft()<0) {
                    textView.setX(0);
                    int width = linearLayout.getWidth() * (meetingLength - 1) + linearLayout.getWidth() + linearLayout.getLeft();
                    textView.setWidth(width);
                }
                else
                {
                    textView.setX(linearLayout.getLeft());
                    textView.setWidth((linearLayout.getWidth() * meetingLength));
                }
                textView.setY(childLinearLayout.getTop() + (childLinearLayout.getHeight()/2));

                textView.setText(meetingInfo.meetingTitle);
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.BLACK); // Changes this drawbale to use a single color instead of a gradient
                gd.setCornerRadius(5);
                gd.setStroke(1, Color.BLACK);

                textView.setBackground(gd);

                Log.d(CommonActivityActionHandler.TAG,"TextView Width: " + textView.getWidth() + " X: " + textView.getX() + " Y: " + textView.getY());
            }
        }
    }

    private void RefreshView()
    {
        WCPersistentData.GetInstance(null).SetTimeInMS(m_cal.getTimeInMillis());
        recreate();
    }
    public void OnCalendarSelected(View view)
    {
        CommonActivityActionHandler.HandleCalendarOpenAction(this, null);
    }
    public void OnAddNewCitySelected(View view)
    {
        CommonActivityActionHandler.HandleAddCityAction(this);
    }
    public void OnShareSelected(View view)
    {
        CommonActivityActionHandler.HandleShareAction(this, "com.valletor.worldtimeplanner.CompareTimeView");
    }
    public void OnBackSelected(View view)
    {
        finish();
    }
    public void OnMoreOptionsSelected(View view)
    {
       CommonActivityActionHandler.HandleMoreOptionsAction(this, view, false, m_cal.getTimeInMillis());
    }

    private void updateNextEventLayout(long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        List<String> eventList = CommonActivityActionHandler.ReadCalendarEvent(this, cal, WCPersistentData.GetInstance().GetNumOfMeetingsInHome());

        Log.d(CommonActivityActionHandler.TAG, "Event-Maren: " + eventList.get(0));
    }
    /**
     * Returns the first event, by start time, that overlaps the window from startTime to
     * TIME_INTERVAL - 1 minutes later, skipping events whose organizer contains the string below.
     */
    private MeetingInfo GetCalendarEvent(Calendar startTime)
    {
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.isMeetingNow = false;
        meetingInfo.startTime = null;
        meetingInfo.endTime = null;

        String[] projection = new String[]{
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.ORGANIZER,
        };

        Calendar endTime = Calendar.getInstance();
        // Changes the caller's Calendar so the window starts on a whole minute; the caller relies
        // on this rounded value.
        startTime.set(Calendar.SECOND, 0);
        endTime.setTimeInMillis(startTime.getTimeInMillis());
        endTime.add(Calendar.MINUTE, TimeCompareAdapter.TIME_INTERVAL - 1);

        // This is an overlap test: an event matches when it starts before the window ends and ends
        // after the window starts, so events that begin earlier but are still running are
        // included.
        final String selection = "(( " + CalendarContract.Events.DTSTART + " < " + endTime.getTimeInMillis() + " ) AND ( " + CalendarContract.Events.DTEND + " > " + startTime.getTimeInMillis() + " ))";
        // Without the calendar permission no query is made and the empty MeetingInfo is returned,
        // so no labels appear.
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Log.d(CommonActivityActionHandler.TAG, "No permission");

        } else {
            ContentResolver cr = this.getApplicationContext().getContentResolver();
            Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, projection, selection, null, CalendarContract.Events.DTSTART + " ASC");
            if (cursor != null)
            {
                if (cursor.moveToFirst() == true) {
                    do
                    {
                        // Events from this organizer are not shown; the next row is tried instead.
                        // A local event may have no organizer.
                        if (cursor.getString(3) != null && cursor.getString(3).contains("holiday@group.v.calendar.google.com")) {
                            continue;
                        }
                        meetingInfo.endTime = new Date(cursor.getLong(2));
                        // An event that ends exactly at the window start counts as already
                        // finished, and the cursor is moved on to the next row.
                        if (meetingInfo.endTime.getTime() == startTime.getTime().getTime())
                        {
                            cursor.moveToNext();
                        }

                        // The loop stops at the first row that is kept, so only one meeting is
                        // reported per cell.
                        meetingInfo.isMeetingNow = true;
                        meetingInfo.startTime = new Date(cursor.getLong(1));
                        meetingInfo.endTime = new Date(cursor.getLong(2));
                        meetingInfo.meetingTitle = cursor.getString(0);
                        break;
                    }while(cursor.moveToNext());

                }
            }
            // The cursor is closed once the first match has been read or the rows have run out.
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return meetingInfo;
    }
}
