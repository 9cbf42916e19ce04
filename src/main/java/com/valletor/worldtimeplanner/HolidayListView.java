/*
 * Shows a city's holidays for the current year. onCreate checks the network and that the country
 * has a holiday calendar, then asks GoogleCalendarAPIWrapper for the year's list while a
 * placeholder row is shown. OnHolidayResult swaps in a HolidayListViewAdapter, or shows an error
 * dialog that closes the screen when the list is null.
 */
package com.valletor.worldtimeplanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HolidayListView extends AppCompatActivity implements HolidayResult{

    /**
     * The reference instant from the intent, handed to the adapter to decide which rows are today,
     * upcoming or past.
     */
    Calendar m_cal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_list_view);

        // Each early return skips both the request and the ad load; the dialog's OK button then
        // closes the activity.
        if (!CommonActivityActionHandler.IsNetworkAvailable(getApplicationContext())) {
            DisplayErrorAlert("Unable to connect to internet, please check internet connection.");
            return;
        }

        // Get the request details from intent
        Intent intent = getIntent();
        String countryName = intent.getStringExtra(CommonActivityActionHandler.COUNTRY_FOR_INTENT);
        String cityName = intent.getStringExtra(CommonActivityActionHandler.CITY_FOR_INTENT);

        // The country value from the intent is the key into the calendar ID map, the same key the
        // wrapper looks up.
        String calendarID = CountryCalendarIDMapData.getInstance().calendarIDMap.get(countryName);
        if (calendarID == null) {
            DisplayErrorAlert("Holiday list not available for " + cityName);
            return;
        }

        String timeZoneString = intent.getStringExtra(CommonActivityActionHandler.TIMEZONE_STR_FOR_INTENT);
        // Defaults to 0 when the extra is absent.
        long timeStamp = intent.getLongExtra(CommonActivityActionHandler.TIME_IN_MS_FOR_INTENT, 0);
        m_cal = Calendar.getInstance();
        m_cal.setTimeInMillis(timeStamp);

        // Update the view for input city name
        TextView titleTextView = findViewById(R.id.id_holiday_view_title);
        titleTextView.setText(cityName + " Holidays");

        // The year comes from the device's current date, not from m_cal. The result arrives later
        // on the UI thread through OnHolidayResult.
        GoogleCalendarAPIWrapper.GetInstance().GetHolidayListAsync(this, null, countryName, this, Calendar.getInstance(), TimeZone.getTimeZone(timeZoneString));

        // Show the please wait
        ListView listView = findViewById(R.id.id_holiday_list);
        // The placeholder stays until OnHolidayResult replaces the adapter.
        List<String> waitStringArray = new ArrayList<String>();
        waitStringArray.add("Please Wait...");
        ArrayAdapter<String> waitAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, waitStringArray);
        listView.setAdapter(waitAdapter);

        // Load AdMob
        CommonActivityActionHandler.LoadAdMob(this);

    }

    @Override
    public void OnHolidayResult(View view, List<HolidayResultData> holidayList) {

        // null means the lookup failed or never started, as GetHolidayListAsync reports it.
        if (holidayList != null) {
            Log.d(CommonActivityActionHandler.TAG, "OnHolidayResult");

            ListView listView = findViewById(R.id.id_holiday_list);
            HolidayListViewAdapter holidayListViewAdapter = new HolidayListViewAdapter(this, android.R.layout.simple_list_item_1, holidayList, m_cal);
            listView.setAdapter(holidayListViewAdapter);
        } else {
            DisplayErrorAlert("\"Unable to receive holidays, Please check internet connection.\"");
        }
    }

    /**
     * A modal alert whose only button finishes the activity, so every error leaves the screen.
     */
    private void DisplayErrorAlert(String msg) {
        // Display error
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setTitle("Error");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void OnBackSelected(View view) {
        finish();
    }

}
