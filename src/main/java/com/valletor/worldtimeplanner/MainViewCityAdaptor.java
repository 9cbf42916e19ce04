/*
 * Supplies one row per city to a list view, showing the city's local date, time, zone initials and
 * a background chosen by local hour. All rows are computed from one shared instant, m_cal, that
 * UpdateData replaces before refreshing the list. When m_isFestUpdateNeeded is set, each bound row
 * starts an asynchronous holiday lookup, and the result comes back through OnHolidayResult to show
 * or hide that row's festival icon. When enabled, the touch listener turns a press on a row into a
 * drag of that row.
 */
package com.valletor.worldtimeplanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MainViewCityAdaptor extends BaseAdapter implements HolidayResult, View.OnTouchListener
{
    /**
     * Kept equal to the length of m_cityDataList; UpdateData resets both together.
     */
    private int m_count;
    /**
     * Holds a copy of the caller's instant, so later changes to the caller's Calendar have no
     * effect until UpdateData is called.
     */
    private Calendar m_cal;
    private LayoutInflater m_inflater;
    private Context m_context;
    private AppCompatActivity m_activity;
    private CityData[] m_cityDataList;
    private View.OnLongClickListener m_onLongClickListener;
    private View.OnClickListener m_onClickListener;
    /**
     * When false, binding rows skips the holiday lookup, and icons stay hidden.
     */
    boolean m_isFestUpdateNeeded;
    /**
     * Read only when a row is inflated, so toggling it does not change rows that already exist.
     */
    boolean m_isTouchEventListener;

    MainViewCityAdaptor(AppCompatActivity activity, CityData[] cityDataList,
                        View.OnLongClickListener onLongClickListener,
                        View.OnClickListener onClickListener, Calendar cal)
    {
        m_count = cityDataList.length;
        m_activity = activity;
        m_context = activity.getApplicationContext();
        m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_cityDataList = cityDataList;
        m_onLongClickListener = onLongClickListener;
        m_onClickListener = onClickListener;
        m_cal = Calendar.getInstance();
        m_cal.setTimeInMillis(cal.getTimeInMillis());
        m_isFestUpdateNeeded = true;
        m_isTouchEventListener = false;
        Resources.Theme theme = m_context.getTheme();
        // Forces the saved theme's attributes onto the application context theme so inflated rows
        // use it.
        theme.applyStyle(WCPersistentData.GetInstance(m_context).GetThemeId(), true);
    }

    public CityData[] getCityDataList()
    {
        return m_cityDataList;
    }

    /**
     * Copies the calendar's time instead of keeping the caller's Calendar, then redraws every
     * visible row.
     */
    public void UpdateData(CityData[] cityDataList, Calendar cal, boolean isFestUpdateNeeded)
    {
        m_cal.setTimeInMillis(cal.getTimeInMillis());
        m_cityDataList = cityDataList;
        m_count = cityDataList.length;
        m_isFestUpdateNeeded = isFestUpdateNeeded;
        notifyDataSetChanged();
    }

    /**
     * Sets the flag for rows inflated later and attaches the drag listener to the given view;
     * existing rows keep their current listeners.
     */
    public void EnableTouchEventListener(View hoverView)
    {
        m_isTouchEventListener = true;
        if (hoverView != null)
            hoverView.setOnTouchListener(this);
    }
    public void DisableTouchEventListener(View hoverView)
    {
        m_isTouchEventListener = false;
        if (hoverView != null)
            hoverView.setOnTouchListener(null);
    }

    @Override
    public int getCount()
    {
        return m_count;
    }

    /**
     * Rows carry their CityData as the view tag instead, so click listeners read it from the view.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        // Listeners are attached only on inflation; recycled rows keep the listeners they were
        // created with.
        if (rowView == null)
        {
            rowView = m_inflater.inflate(R.layout.new_timezone_layout, null);
            rowView.setOnLongClickListener(m_onLongClickListener);
            rowView.setOnClickListener(m_onClickListener);

            //TODO: Consider Updation logic in Adaptor, it is useful when database updates
            if (m_isTouchEventListener)
                rowView.setOnTouchListener(this);
            else
                rowView.setOnTouchListener(null);
        }
        //Update festival icon
        rowView.findViewById(R.id.id_festival_image_icon).setVisibility(View.INVISIBLE);

        // The icon is hidden first so a recycled row does not show the previous city's holiday
        // icon before the new lookup answers.
        updateTimeZoneLayout(rowView, m_cityDataList[position]);
        rowView.setTag(m_cityDataList[position]);
        if (m_isFestUpdateNeeded)
        {
            Log.d(CommonActivityActionHandler.TAG, "Time Now: " + m_cal.getTimeInMillis() + " timezone: " + m_cal.getTime() + "  m_cal: " + m_cal);
            // The row view is passed along so the asynchronous result can update this row's icon.
            GoogleCalendarAPIWrapper.GetInstance().IsHolidayTodayAsync(m_activity, rowView,
                    m_cityDataList[position].countryCode, this, m_cal,
                    TimeZone.getTimeZone(m_cityDataList[position].timezoneStr));
        }
        return rowView;
    }

    private void updateTimeZoneLayout(View rowView, CityData city)
    {
        TimeZone cityTimeZone = TimeZone.getTimeZone(city.timezoneStr);
        Calendar timezoneCal = Calendar.getInstance(cityTimeZone);

        // Same instant as m_cal, read in the city's zone; for example, 12:00 UTC shows as 17:30
        // for Asia/Kolkata.
        timezoneCal.setTimeInMillis(m_cal.getTimeInMillis());
        timezoneCal.setTimeZone(cityTimeZone);

        TextView city_text = rowView.findViewById(R.id.id_timezone_city);
        city_text.setText(city.cityName);
        Date currentDate = timezoneCal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(cityTimeZone);
        boolean isdst = false;

        /*-Is DST time checking ---------*/
        sdf.applyPattern("HH mm dd MMM yyyy");
        if (cityTimeZone.inDaylightTime(currentDate))
        {
            isdst = true;
            Log.d(CommonActivityActionHandler.TAG, "Day light saving enabled: " + city.cityName + " : " + sdf.format(currentDate) +
                    " : " + cityTimeZone.getRawOffset() + ": DST offset: " +
                    cityTimeZone.getDSTSavings() + ": Timezone: " +
                    cityTimeZone.getDisplayName(isdst, TimeZone.LONG));
        }
        else
        {
            Log.d(CommonActivityActionHandler.TAG, "Day light saving disabled: " + city.cityName + " : " + sdf.format(currentDate) +
                    " : " + cityTimeZone.getRawOffset() + ": DST offset: " +
                    cityTimeZone.getDSTSavings() + ": Timezone: " +
                    cityTimeZone.getDisplayName(isdst, TimeZone.LONG));
        }
        /*-Date update ---------*/
        sdf.applyPattern("EEE, dd MMM yyyy");
        TextView date_text = rowView.findViewById(R.id.id_Date);
        date_text.setText(sdf.format(currentDate));

        /*HH:mm update*/
        sdf.applyPattern("HH:mm");
        TextView time_text = rowView.findViewById(R.id.id_time);
        time_text.setText(sdf.format(currentDate));

        //Abbreviation from the initials of the long zone name
        TextView zone_text = rowView.findViewById(R.id.id_timezone_short);
        // Takes the first letter of each word, so "Indian Standard Time" gives "IST"; a one-word
        // name falls back to the standard-time name.
        String dispName = cityTimeZone.getDisplayName(isdst, TimeZone.LONG);
        String shortZone = new String();
        String[] list = dispName.split(" ");
        if (list.length == 1)
        {

            dispName = cityTimeZone.getDisplayName(false, TimeZone.LONG);
            list = dispName.split(" ");
        }
        for (String word : list)
        {
            shortZone += word.substring(0, 1);
        }
        zone_text.setText(shortZone);

        //update background image
        LinearLayout innerLayout = rowView.findViewById(R.id.id_new_timezone_layout_inner_layout);
        String bgTemplateDir = WCPersistentData.GetInstance(m_context).GetBGTemplateDir();
        try
        {
            timezoneCal.setTimeInMillis(currentDate.getTime());
            timezoneCal.setTimeZone(cityTimeZone);
            // Hour of day 0 to 23 in the city's own zone, which chooses the background image.
            int hour = timezoneCal.get(Calendar.HOUR_OF_DAY);
            Drawable inputDrawable = CommonActivityActionHandler.getBackGroundImage(m_context, hour,
                    bgTemplateDir, CommonActivityActionHandler.bgImageList, 2);
            innerLayout.setBackground(inputDrawable);
        }
        catch (IOException e)
        {
            // On failure the row keeps whatever background it already had, which for a recycled
            // row is the previous city's.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean consumed = false;
        int action = event.getAction();
        // Returning true for ACTION_DOWN consumes the gesture, so while dragging is enabled the
        // row's click and long-click listeners do not fire. The row is passed as the drag's local
        // state and left invisible while it is dragged.
        if (action == MotionEvent.ACTION_DOWN)
        {
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(null, shadowBuilder, v, 0);
            v.setVisibility(View.INVISIBLE);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void OnHolidayResult(View rowView, List<HolidayResultData> holidayEventList)
    {
        // A null or empty list hides the icon.
        if (holidayEventList != null && holidayEventList.size() != 0)
            rowView.findViewById(R.id.id_festival_image_icon).setVisibility(View.VISIBLE);
        else
            rowView.findViewById(R.id.id_festival_image_icon).setVisibility(View.INVISIBLE);
    }
}
