/*
 * Checks holiday features against StandInServer, which setUp starts for each test. Covered are the
 * holiday list screen for a city, the error alerts it raises when lookup fails, and the holiday
 * markers on the main screen's home card and city cards. holidaysOf launches HolidayListView
 * directly with its extras. check waits for an alert with a given message, confirms it and expects
 * the screen to finish. Results arrive asynchronously, so the tests poll with idleUntil rather
 * than reading views at once.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.cards;
import static com.valletor.worldtimeplanner.AppTestSupport.choose;
import static com.valletor.worldtimeplanner.AppTestSupport.idleUntil;
import static com.valletor.worldtimeplanner.AppTestSupport.latestAlert;
import static com.valletor.worldtimeplanner.AppTestSupport.plan;
import static com.valletor.worldtimeplanner.AppTestSupport.press;
import static com.valletor.worldtimeplanner.AppTestSupport.startMainView;
import static com.valletor.worldtimeplanner.AppTestSupport.storeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.storeHomeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valletor.worldtimeplanner.host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** A city's holidays and the holiday marker, from the Calendar API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        StandInServer.start();
        storeHomeCity("Kolkata", "India");
    }

    @Test
    public void holidayListShowsTheYearInDateOrderColouredAgainstThePlannedDay() throws Exception {
        MainView main = startMainView().get();
        // The planned day lies in the current year, so every expected row is prefixed with that
        // year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        View home = main.findViewById(R.id.id_current_timezone_layout);
        plan(home, year, Calendar.AUGUST, 15, 12, 0);
        // Long-pressing the home card and choosing its holidays item starts HolidayListView, which
        // is built from that started intent.
        home.performLongClick();
        choose(R.id.id_holidays_home_city);
        HolidayListView holidays = Robolectric.buildActivity(HolidayListView.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("Kolkata Holidays", text(holidays, R.id.id_holiday_view_title));
        ListView list = holidays.findViewById(R.id.id_holiday_list);
        // The list fills in once the lookup completes, which is when the adapter becomes a
        // HolidayListViewAdapter.
        idleUntil(() -> list.getAdapter() instanceof HolidayListViewAdapter);
        // Rows come in date order, each reading year-MM-dd, three spaces, then the holiday name.
        String[] expected = {"01-01   New Year's Day", "01-26   Republic Day", "05-01   Labour Day",
                "08-15   Independence Day", "10-02   Gandhi Jayanti", "12-25   Christmas"};
        // Holidays before the planned day share one colour, the one on it has its own, and later
        // ones share a third; the fourth row is the planned day.
        int[] colours = {Color.GRAY, Color.GRAY, Color.GRAY, Color.parseColor("#FF5A00"),
                Color.parseColor("#E6F6EF"), Color.parseColor("#E6F6EF")};
        ListAdapter adapter = list.getAdapter();
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            // getView with no recycled view builds each row, including rows that are off screen.
            TextView row = (TextView) adapter.getView(i, null, list);
            assertEquals(year + "-" + expected[i], row.getText().toString());
            assertEquals(expected[i], colours[i], ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void noCalendarFailedLookupAndNoNetworkShowAnErrorWhoseOkClosesTheScreen() throws Exception {
        startMainView();
        // A city with no holiday calendar gets a not-available message naming the city.
        check(holidaysOf("Isle of Man", "IM", "Europe/Isle_of_Man"), "Holiday list not available for Isle of Man");

        // With the server down, the lookup fails and the alert text keeps its quotes.
        StandInServer.stop();
        check(holidaysOf("Kolkata", "IN", "Asia/Kolkata"),
                "\"Unable to receive holidays, Please check internet connection.\"");
        // Restarting the server leaves the missing network as the only difference for the third
        // alert.
        StandInServer.start();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen reports that it cannot connect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        check(holidaysOf("Kolkata", "IN", "Asia/Kolkata"),
                "Unable to connect to internet, please check internet connection.");
    }

    @Test
    public void markersShowOnAHolidayOfTheCardsCountryFromTheFirstStart() throws Exception {
        storeCity("London", "Britain (UK)");
        storeCity("Tokyo", "Japan");
        Calendar christmas = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        christmas.set(2026, Calendar.DECEMBER, 25, 12, 0, 0);
        // The stored time is in place before the first start, so markers must appear without any
        // planning.
        WCPersistentData.GetInstance().SetTimeInMS(christmas.getTimeInMillis());

        MainView main = startMainView().get();
        View home = main.findViewById(R.id.id_current_timezone_layout);
        // The home card's and the first card's markers turn visible once lookups finish; the
        // second card's marker stays invisible.
        idleUntil(() -> marker(home) == View.VISIBLE && marker(cards(main).get(0)) == View.VISIBLE);
        assertEquals(View.INVISIBLE, marker(cards(main).get(1)));

        // Planning another day keeps the home marker but hides the first card's.
        plan(home, 2027, Calendar.JANUARY, 26, 12, 0);
        idleUntil(() -> marker(home) == View.VISIBLE && marker(cards(main).get(0)) == View.INVISIBLE);
        assertEquals(View.INVISIBLE, marker(cards(main).get(1)));
    }

    private static int marker(View card) {
        // The marker is the festival icon view inside the card.
        return card.findViewById(R.id.id_festival_image_icon).getVisibility();
    }

    private static HolidayListView holidaysOf(String city, String country, String zone) {
        // Passes city name, country code, zone ID and the current time as the moment whose
        // holidays are looked up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HolidayListView.class)
                .putExtra("CITY", city).putExtra("COUNTRY", country).putExtra("TIMEZONE_STR", zone)
                .putExtra("TIME_IN_MS", System.currentTimeMillis());
        return Robolectric.buildActivity(HolidayListView.class, intent).setup().get();
    }

    private static void check(HolidayListView holidays, String message) throws Exception {
        // Waits until the newest alert carries this exact message, since it appears only after the
        // asynchronous lookup.
        idleUntil(() -> latestAlert() != null && message.equals(shadowOf(latestAlert()).getMessage().toString()));
        // Pressing the positive button must close the holiday screen.
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(holidays.isFinishing());
    }
}
