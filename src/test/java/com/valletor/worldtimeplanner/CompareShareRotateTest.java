/*
 * Drives the main screen and the compare screen under Robolectric, with a home city and one stored
 * city, after the home card is planned to a fixed morning moment. It then checks the compare
 * grid's half-hour columns, the share chooser, and that each screen survives rotation. Every test
 * starts from setUp's fresh process and stored cities, then calls plannedMainView. It reaches the
 * compare screen through openCompare, which launches the very intent the main screen fired. shared
 * unpacks whichever chooser a screen started last, and landscape builds the configuration fed to
 * each rotation.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.answerCitySearch;
import static com.valletor.worldtimeplanner.AppTestSupport.click;
import static com.valletor.worldtimeplanner.AppTestSupport.nextStarted;
import static com.valletor.worldtimeplanner.AppTestSupport.plan;
import static com.valletor.worldtimeplanner.AppTestSupport.startMainView;
import static com.valletor.worldtimeplanner.AppTestSupport.storeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.storeHomeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Compare times, share, rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareShareRotateTest {
    /**
     * Row zones in city order: index 0 is the home city and index 1 the stored city. The grid
     * check formats each visible cell with these; index 2 belongs to the city the first test adds
     * later.
     */
    private static final String[] ZONES = {"Asia/Kolkata", "Europe/London", "Asia/Tokyo"};
    /**
     * Planned moment as epoch millis. Its millisecond part is left from the current clock, so
     * comparisons against it allow up to 999 ms.
     */
    private long m_planned;

    @Before
    public void setUp() throws Exception {
        // The fresh process comes first so the home city and second city are stored before any
        // screen starts and reads them.
        AppTestSupport.newProcess();
        storeHomeCity("Kolkata", "India");
        storeCity("London", "Britain (UK)");
        Calendar planned = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        // Nine o'clock in the home zone. Calendar.set leaves MILLISECOND at the clock's value,
        // which is why later checks tolerate 999 ms.
        planned.set(2027, Calendar.MARCH, 10, 9, 0, 0);
        m_planned = planned.getTimeInMillis();
    }

    @Test
    public void compareShowsEachCityInHalfHourColumnsFromThePlannedTimeAndAddsCities() throws Exception {
        MainView main = plannedMainView().get();
        ActivityController<CompareTimeView> compare = openCompare(main);

        assertEquals(Arrays.asList("Kolkata", "London"), names(compare.get()));
        RecyclerView grid = compare.get().findViewById(R.id.id_horizontal_recycler_view);
        // 480 half-hour columns span 240 hours. The planned hour sits at position 240, the middle,
        // leaving 120 hours either side.
        assertEquals(480, grid.getAdapter().getItemCount());
        LinearLayoutManager layout = (LinearLayoutManager) grid.getLayoutManager();
        // The grid must open already scrolled so that the middle column is on screen.
        assertTrue(layout.findFirstVisibleItemPosition() <= 240 && layout.findLastVisibleItemPosition() >= 240);
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(m_planned);
        // The expected middle tag is the planned time floored to the hour. Here it is already on
        // the hour, so only leftover milliseconds can differ, hence the 999 delta.
        hour.set(Calendar.MINUTE, 0);
        assertEquals(hour.getTimeInMillis(), (long) layout.findViewByPosition(240).getTag(), 999);
        // Walks from the first visible column to the middle one. Each step left is 30 minutes
        // earlier; for example, position 238 is 3,600,000 ms before 240.
        for (int position = layout.findFirstVisibleItemPosition(); position <= 240; position++) {
            ViewGroup column = (ViewGroup) layout.findViewByPosition(position);
            long time = (long) column.getTag();
            assertEquals(30 * 60 * 1000L * (240 - position), (long) layout.findViewByPosition(240).getTag() - time);
            // Only the two starting cities are checked. Each row's first child shows the column's
            // time in that row's zone in the given pattern.
            for (int row = 0; row < 2; row++) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM EEE, HH:mm");
                format.setTimeZone(TimeZone.getTimeZone(ZONES[row]));
                assertEquals(format.format(new Date(time)),
                        ((TextView) ((ViewGroup) column.getChildAt(row)).getChildAt(0)).getText().toString());
            }
        }

        // Adding a city through the search dialog appends its row after the existing ones without
        // leaving the compare screen.
        click(compare.get(), "Add");
        answerCitySearch(compare.get(), "Tokyo", "Japan");
        assertEquals(Arrays.asList("Kolkata", "London", "Tokyo"), names(compare.get()));
        // Back must finish the compare screen itself.
        click(compare.get(), "Back");
        assertTrue(compare.get().isFinishing());
    }

    @Test
    public void shareOffersAJpegScreenshotWithTheDownloadLineUnlessRemoved() throws Exception {
        MainView main = plannedMainView().get();
        // Sharing from the main screen starts a chooser whose send intent, by default, carries the
        // download line as text.
        click(main, "Share");
        // Each screen's FileProvider authority is its own activity class name, so the two screens
        // are told apart by the URI.
        Intent send = shared(main, "com.valletor.worldtimeplanner.MainView");
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "Download from GooglePlay. https://play.google.com/store/apps/details?id=com.valletor.worldtimeplanner"));

        // With the remove-link option set, the compare screen's share leaves EXTRA_TEXT out
        // entirely rather than sending empty text.
        WCPersistentData.GetInstance().SetRemoveLinkEnable(true);
        CompareTimeView compare = openCompare(main).get();
        click(compare, "Share");
        send = shared(compare, "com.valletor.worldtimeplanner.CompareTimeView");
        assertFalse(send.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rotationRebuildsBothScreensAtThePlannedTime() throws Exception {
        ActivityController<MainView> main = plannedMainView();
        MainView rotated = main.get();
        // configurationChange recreates the activity, so main.get() then returns a new instance.
        // Idling the looper lets it rebuild before the texts are read.
        main.configurationChange(landscape(rotated));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(rotated, main.get());
        // The rebuilt screen must still show the planned time and date rather than the live clock.
        assertEquals("09:00", text(main.get(), R.id.id_current_time));
        assertEquals("Wed, 10 Mar 2027", text(main.get(), R.id.id_current_Date));

        ActivityController<CompareTimeView> compare = openCompare(main.get());
        RecyclerView grid = compare.get().findViewById(R.id.id_horizontal_recycler_view);
        // Middle column's tag before rotation. It is compared exactly afterwards, because the
        // recreated grid must centre on the same moment.
        long before = (long) grid.getLayoutManager().findViewByPosition(240).getTag();
        CompareTimeView rotatedCompare = compare.get();
        compare.configurationChange(landscape(rotatedCompare));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(rotatedCompare, compare.get());
        grid = compare.get().findViewById(R.id.id_horizontal_recycler_view);
        assertEquals(before, (long) grid.getLayoutManager().findViewByPosition(240).getTag());
    }

    private ActivityController<MainView> plannedMainView() {
        ActivityController<MainView> main = startMainView();
        // Every test that uses this helper starts with the home card set to the planned moment
        // through the picker helper.
        plan(main.get().findViewById(R.id.id_current_timezone_layout), 2027, Calendar.MARCH, 10, 9, 0);
        return main;
    }

    private static ActivityController<CompareTimeView> openCompare(MainView main) {
        click(main, "Compare");
        // Launches the compare screen with the exact intent the main screen started, so whatever
        // extras it carries reach CompareTimeView.
        Intent intent = nextStarted(main, CompareTimeView.class).intent;
        ActivityController<CompareTimeView> compare = Robolectric.buildActivity(CompareTimeView.class, intent).setup();
        // Idles so the grid's layout and initial scroll finish before positions and tags are
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        return compare;
    }

    private static List<String> names(CompareTimeView compare) {
        // The city column's first child holds one row per city, and each row's first child is the
        // name label, so the list follows display order.
        ViewGroup column = (ViewGroup) ((ViewGroup) compare.findViewById(R.id.id_timezonecity_view)).getChildAt(0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < column.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) column.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    /** The "Send To..." chooser's image/jpeg ACTION_SEND; its stream is the screen's FileProvider URI of a JPEG. */
    private static Intent shared(Activity screen, String authority) throws Exception {
        // Takes the most recent chooser the screen started; its title and wrapped send intent must
        // both match.
        Intent chooser = nextStarted(screen, Intent.ACTION_CHOOSER);
        assertEquals("Send To...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri screenshot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(authority, screenshot.getAuthority());
        assertEquals("/screenshots/screenshot_worldplanner.png", screenshot.getPath());
        // The URI path maps to this file in the screen's cache directory. Its first two bytes must
        // be the JPEG start-of-image marker.
        try (InputStream in = new FileInputStream(new File(screen.getCacheDir(), "screenshot_worldplanner.png"))) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        return send;
    }

    private static Configuration landscape(Activity activity) {
        // Copies the current configuration so that only the orientation differs from what the
        // activity already has.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return configuration;
    }
}
