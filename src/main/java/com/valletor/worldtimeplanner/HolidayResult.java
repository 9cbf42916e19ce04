/*
 * A callback for holiday lookups that receives the requesting view, which may be null, and the
 * results, or null when the lookup failed or never started.
 */
package com.valletor.worldtimeplanner;

import android.view.View;

import com.google.api.client.util.DateTime;

import java.util.List;
import java.util.TimeZone;

interface HolidayResult {

    void OnHolidayResult (View view, List<HolidayResultData> holidayList);

    class HolidayResultData {
        public String eventString;
        public DateTime dateTime;
        public TimeZone timeZone;

        @Override
        public String toString() {
            return String.format("%s   %s", dateTime, eventString);
        }
    }

}
