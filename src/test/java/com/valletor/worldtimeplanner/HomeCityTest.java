/*
 * Drives the main screen's first run under Robolectric: an "Initializing..." alert, a sign-in
 * request, then a "Select Home City" alert whose positive button opens the city search. Activities
 * the main screen starts never run by themselves, so each test reads the started intent from the
 * shadow and hands a result back with receiveResult. setUp calls AppTestSupport.newProcess()
 * before every test, and the first test calls it again to show that a stored home city carries
 * over to a later start. The rows and kolkata helpers turn list contents and expected Kolkata
 * times into plain strings for comparison.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.answerCitySearch;
import static com.valletor.worldtimeplanner.AppTestSupport.idleUntil;
import static com.valletor.worldtimeplanner.AppTestSupport.latestAlert;
import static com.valletor.worldtimeplanner.AppTestSupport.press;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** First run to the home city, and the city search. */
@RunWith(RobolectricTestRunner.class)
public class HomeCityTest {
    /**
     * Each test expects the sign-in request as the first thing the main screen starts, which needs
     * the state newProcess sets up rather than what an earlier test stored.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
    }

    @Test
    public void firstRunSignsInAndShowsTheChosenHomeCity() throws Exception {
        // The time is taken on both sides of choosing the city, so the shown date and time may
        // match either instant; a minute turning over during the test still passes.
        Date before = new Date();
        MainView main = AppTestSupport.startMainView().get();
        assertEquals("Initializing...", shadowOf(latestAlert()).getMessage().toString());
        // The same IntentForResult is given back to receiveResult below, which is how the result
        // is routed to the request the screen made.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        // An OK result carrying the account name extra counts as a successful sign-in, and that
        // name is expected in WCPersistentData afterwards.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "planner@example.com"));
        // The home-city alert comes after queued work, so the looper is idled until the newest
        // alert has the right title and a positive button for press to click.
        idleUntil(() -> latestAlert().getButton(AlertDialog.BUTTON_POSITIVE) != null
                && "Select Home City".equals(shadowOf(latestAlert()).getTitle().toString()));
        assertEquals("planner@example.com", WCPersistentData.GetInstance().GetGoogleSigninName());

        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        answerCitySearch(main, "Kolkata", "India");
        Date after = new Date();

        assertEquals(View.VISIBLE, main.findViewById(R.id.id_current_timezone_parent_layout).getVisibility());
        assertEquals("Kolkata", text(main, R.id.id_current_timezone_city));
        assertEquals("IST", text(main, R.id.id_current_timezone_short));
        // Either bound may match. For example, a start at 09:59:58 and an end at 10:00:01 Kolkata
        // time accept both "09:59" and "10:00".
        assertTrue(Arrays.asList(kolkata("EEE, dd MMM yyyy", before), kolkata("EEE, dd MMM yyyy", after))
                .contains(text(main, R.id.id_current_Date)));
        assertTrue(Arrays.asList(kolkata("HH:mm", before), kolkata("HH:mm", after))
                .contains(text(main, R.id.id_current_time)));

        // A later start opens straight on the stored home city, without signing in again.
        AppTestSupport.newProcess();
        MainView later = AppTestSupport.startMainView().get();
        // Every queued start is drained until the shadow returns null, so a sign-in request
        // anywhere in the queue fails the test, not only the first one.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(later).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(GoogleSignInApi.ACTION_SIGN_IN, started.intent.getAction());
        }
        assertEquals("Kolkata", text(later, R.id.id_current_timezone_city));
    }

    @Test
    public void failedSignInStillAsksForHomeCity() throws Exception {
        MainView main = AppTestSupport.startMainView().get();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();

        // A cancelled sign-in still leads to the home-city prompt and leaves the stored sign-in
        // name null.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());

        assertEquals("Select Home City", shadowOf(latestAlert()).getTitle().toString());
        assertEquals(null, WCPersistentData.GetInstance().GetGoogleSigninName());
    }

    @Test
    public void aScreenRebuiltBeforeAHomeCityIsChosenAsksForItAgain() throws Exception {
        // Once after a failed sign-in, once after a sign-in.
        for (Intent answer : Arrays.asList(new Intent(),
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "planner@example.com"))) {
            // The process state is reset for each round, so the second round does not start with
            // data from the first.
            AppTestSupport.newProcess();
            ActivityController<MainView> main = AppTestSupport.startMainView();
            // Both answers are sent as RESULT_OK. The first has no account name, which is the
            // failed sign-in case the comment above names.
            shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, answer);
            idleUntil(() -> "Select Home City".equals(shadowOf(latestAlert()).getTitle().toString()));
            AlertDialog asked = latestAlert();

            // recreate tears down the activity and builds a new one, as on a configuration change.
            // A different alert object with the same title shows that the rebuilt screen raises
            // the prompt again.
            main.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(asked, latestAlert());
            assertEquals("Select Home City", shadowOf(latestAlert()).getTitle().toString());
        }
    }

    @Test
    public void backOnTheFirstRunSearchAsksForTheHomeCityAgain() throws Exception {
        MainView main = AppTestSupport.startMainView().get();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent());
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        // The search screen is built from the exact intent the main screen started. Its back
        // result is then handed back by hand, as the system would deliver it.
        ShadowActivity.IntentForResult started = AppTestSupport.nextStarted(main, CityListView.class);
        CityListView search = Robolectric.buildActivity(CityListView.class, started.intent).setup().get();
        search.onBackPressed();
        shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        // After backing out without choosing, the prompt must be showing again, and a second
        // search must still set the city.
        assertTrue(latestAlert().isShowing());
        assertEquals("Select Home City", shadowOf(latestAlert()).getTitle().toString());
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        answerCitySearch(main, "Kolkata", "India");
        assertEquals("Kolkata", text(main, R.id.id_current_timezone_city));
    }

    @Test
    public void citySearchListsMatchingCitiesAndReturnsTheChosenOne() throws Exception {
        // Built with no intent, so the search runs without any caller extras.
        CityListView search = Robolectric.buildActivity(CityListView.class).setup().get();
        EditText field = search.findViewById(R.id.id_city_search_text);
        ListView list = search.findViewById(R.id.id_city_list);

        // The lowercase "kolk" still finds Kolkata. Rows read "City,Country", and the list fills
        // after queued work, which is why the looper is idled until it matches.
        field.setText("kolk");
        idleUntil(() -> rows(list).equals(Arrays.asList("Kolkata,India")));

        field.setText("Australia");
        // A country name matches every city of that country: twelve rows, and each expected name
        // is checked so a wrong twelfth row fails.
        idleUntil(() -> rows(list).size() == 12);
        for (String city : Arrays.asList("Adelaide", "Brisbane", "Broken Hill", "Darwin", "Eucla", "Hobart",
                "Lindeman", "Lord Howe", "Macquarie", "Melbourne", "Perth", "Sydney")) {
            assertTrue(city, rows(list).contains(city + ",Australia"));
        }

        // Clearing the field empties the list rather than listing every city.
        field.setText("");
        idleUntil(() -> rows(list).isEmpty());

        field.setText("Japan");
        idleUntil(() -> rows(list).equals(Arrays.asList("Tokyo,Japan")));
        // Tapping the only row finishes the search with RESULT_OK. The row "Tokyo,Japan" comes
        // back split into the city and country extras.
        shadowOf(list).performItemClick(0);

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("Tokyo", result.getStringExtra(CommonActivityActionHandler.SELECTED_CITY));
        assertEquals("Japan", result.getStringExtra(CommonActivityActionHandler.SELECTED_COUNTRY_NAME));
    }

    /**
     * Copies the adapter's items into a list so they can be compared with equals. Each item is
     * cast to String.
     */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /**
     * Formats in Asia/Kolkata with the default locale. For example, "EEE, dd MMM yyyy" gives "Wed,
     * 10 Mar 2027" and "HH:mm" gives "09:00", the same shapes the screen shows.
     */
    private static String kolkata(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(date);
    }
}
