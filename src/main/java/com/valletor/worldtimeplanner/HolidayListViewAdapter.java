/*
 * Adapts holiday results to list rows and tints each row by comparing its holiday's date with a
 * reference day. Row text comes from ArrayAdapter's default view, which shows getItem's
 * HolidayResultData through its toString; getView then sets the background color.
 */
package com.valletor.worldtimeplanner;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HolidayListViewAdapter extends ArrayAdapter{

    List <HolidayResult.HolidayResultData> m_holidayList;
    Calendar m_cal;

    public HolidayListViewAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects, Calendar cal) {
        // The base adapter is given no items; getCount and getItem below serve m_holidayList
        // instead.
        super(context, resource);
        m_holidayList = (List<HolidayResult.HolidayResultData>)objects;

        // The reference day is taken in the first result's zone, so the list must hold at least
        // one entry.
        m_cal = Calendar.getInstance(m_holidayList.get(0).timeZone);
        Log.d(CommonActivityActionHandler.TAG, "Holiday m_cal Timezone: " + m_holidayList.get(0).timeZone);
        m_cal.setTimeInMillis(cal.getTimeInMillis());
        Log.d(CommonActivityActionHandler.TAG, " m_cal 1: " + m_cal);
        // Truncated to that zone's midnight so it compares with holiday rows truncated the same
        // way.
        m_cal.set(Calendar.HOUR_OF_DAY, 0);
        m_cal.set(Calendar.MINUTE, 0);
        m_cal.set(Calendar.SECOND, 0);
        m_cal.set(Calendar.MILLISECOND, 0);
        Log.d(CommonActivityActionHandler.TAG, " m_cal 3: " + m_cal);

    }

    @Override
    public int getCount() {
        return m_holidayList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d(CommonActivityActionHandler.TAG, "Item is: " + String.valueOf(m_holidayList.get(position)));
        return m_holidayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ArrayAdapter inflates or reuses the row and fills its text from getItem(position).
        View v = super.getView(position, convertView, parent);

        // set the background color: orange for today, light green for upcoming and gray for passed holidays
        if (v != null) {
            // Use the offset of the holiday's time stamp
            TimeZone timeZone = TimeZone.getDefault();
            // The zone shift stored in the holiday's DateTime becomes the raw offset of the zone
            // used to read its date.
            timeZone.setRawOffset(m_holidayList.get(position).dateTime.getTimeZoneShift());
            Calendar holidayCal = Calendar.getInstance(timeZone);
            holidayCal.setTimeInMillis(m_holidayList.get(position).dateTime.getValue());
            holidayCal.set(Calendar.HOUR_OF_DAY, 0);
            holidayCal.set(Calendar.MINUTE,0);
            holidayCal.set(Calendar.SECOND,0);
            holidayCal.set(Calendar.MILLISECOND, 0);

            Log.d(CommonActivityActionHandler.TAG, " Holiday List: " + m_holidayList.get(position).dateTime + " " + holidayCal.get(Calendar.DAY_OF_YEAR) + " " + m_cal.get(Calendar.DAY_OF_YEAR));

            // The same day of the same year is today. Otherwise a later instant means upcoming
            // and an earlier one means past.
            if (holidayCal.get(Calendar.YEAR) == m_cal.get(Calendar.YEAR) && holidayCal.get(Calendar.DAY_OF_YEAR) == m_cal.get(Calendar.DAY_OF_YEAR)) {
                // For example, reference day 100 and holiday day 100 of the same year give orange.
                // Holiday day 101 has a later midnight, so it counts as upcoming.
                Log.d(CommonActivityActionHandler.TAG, "Should be orange");
                v.setBackgroundColor(Color.parseColor("#FF5A00"));
            } else if (holidayCal.getTimeInMillis() > m_cal.getTimeInMillis()) {
                Log.d(CommonActivityActionHandler.TAG, "Should be BG");
                v.setBackgroundColor(Color.parseColor("#E6F6EF"));
            } else {
                Log.d(CommonActivityActionHandler.TAG, "Should be GRAY");
                // Any holiday whose midnight is earlier and that is not the same day lands here.
                v.setBackgroundColor(Color.GRAY);
            }
        }

        return v;
    }

}
