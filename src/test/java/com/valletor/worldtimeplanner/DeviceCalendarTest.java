/*
 * Checks the app's use of the device calendar under Robolectric: the calendar options screen and
 * what it stores, the main screen's upcoming-meetings list, the Calendar button on both screens,
 * and meeting labels drawn over the compare grid. DeviceCalendar.install supplies the calendar app
 * and provider. addEvent inserts events at whole-hour offsets from the planned moment, and row
 * builds the line the app is expected to list for one. Each test starts from setUp's fresh
 * process, installs the calendar and grants READ_CALENDAR where needed before starting MainView,
 * then plans the home card so lists are measured from the planned moment.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.choose;
import static com.valletor.worldtimeplanner.AppTestSupport.click;
import static com.valletor.worldtimeplanner.AppTestSupport.latestAlert;
import static com.valletor.worldtimeplanner.AppTestSupport.nextStarted;
import static com.valletor.worldtimeplanner.AppTestSupport.plan;
import static com.valletor.worldtimeplanner.AppTestSupport.startMainView;
import static com.valletor.worldtimeplanner.AppTestSupport.storeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.storeHomeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletor.worldtimeplanner.host.DeviceCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The device calendar: calendar options, meetings, the calendar app, compare view labels. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCalendarTest {
    /**
     * One hour in milliseconds; addEvent and row multiply hour offsets by it.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * Organizer value marking holiday entries. The tests expect events with it to be left out of
     * meeting lists and compare-view labels.
     */
    private static final String HOLIDAYS = "en.indian#holiday@group.v.calendar.google.com";
    private final Application m_app = RuntimeEnvironment.getApplication();
    /**
     * Planned moment with milliseconds cleared, so event times built from it fall exactly on whole
     * hours.
     */
    private long m_planned;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        storeHomeCity("Kolkata", "India");
        Calendar planned = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        planned.set(2027, Calendar.MARCH, 10, 9, 0, 0);
        // Calendar.set leaves milliseconds at the clock's value. Exact equality of row texts and
        // column tags depends on clearing them here.
        planned.set(Calendar.MILLISECOND, 0);
        m_planned = planned.getTimeInMillis();
    }

    @Test
    public void optionsAreStoredPaidItemsStayLockedAndTheChosenAppBecomesTheDefault() throws Exception {
        DeviceCalendar.install(m_app);
        // With two calendar apps present, the options screen offers two radio buttons, labelled
        // Device and Other.
        DeviceCalendar.installApp(m_app, "com.other.planner");
        MainView main = startMainView().get();
        click(main, "More");
        choose(R.id.id_meetings_from_calendar);
        // The More menu's calendar item launches CalendarOptionsView. The same intent is reused
        // below to rebuild the screen, which shows what was stored.
        Intent intent = AppTestSupport.nextStarted(main, CalendarOptionsView.class).intent;

        CalendarOptionsView options = Robolectric.buildActivity(CalendarOptionsView.class, intent).setup().get();
        // No default app is chosen yet, so the default calendar label is empty.
        assertEquals("", text(options, R.id.id_default_calendar));
        RadioGroup apps = options.findViewById(R.id.id_calendar_radio_group);
        assertEquals(Arrays.asList("Device", "Other"), Arrays.asList(
                ((RadioButton) apps.getChildAt(0)).getText().toString(), ((RadioButton) apps.getChildAt(1)).getText().toString()));
        apps.getChildAt(1).performClick();
        assertEquals("Other", text(options, R.id.id_default_calendar));
        // Showing meetings at home is a free option, but the compare-view option and the meeting
        // count stay disabled while the paid item is not owned.
        options.findViewById(R.id.id_show_meeting_in_home_yes).performClick();
        assertFalse(options.findViewById(R.id.id_show_meeting_in_compare_view_yes).isEnabled());
        assertFalse(options.findViewById(R.id.id_number_of_meetings_in_home).isEnabled());
        // Pressing the paid-items button alone does not unlock the compare-view option.
        options.findViewById(R.id.id_enable_calendar_paid_items).performClick();
        assertFalse(options.findViewById(R.id.id_show_meeting_in_compare_view_yes).isEnabled());

        // Once the item is owned, a rebuilt screen restores the earlier home choice and default
        // app and enables the paid controls.
        AppTestSupport.ownItem(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_ENABLE_CALENDAR_PAID_ITEMS);
        options = Robolectric.buildActivity(CalendarOptionsView.class, intent).setup().get();
        assertTrue(((RadioButton) options.findViewById(R.id.id_show_meeting_in_home_yes)).isChecked());
        assertTrue(((RadioButton) ((RadioGroup) options.findViewById(R.id.id_calendar_radio_group)).getChildAt(1)).isChecked());
        assertEquals("Other", text(options, R.id.id_default_calendar));
        options.findViewById(R.id.id_show_meeting_in_compare_view_yes).performClick();
        ((Spinner) options.findViewById(R.id.id_number_of_meetings_in_home)).setSelection(2);
        // Idles so the spinner's selection callback runs and stores the count before the screen is
        // rebuilt.
        shadowOf(Looper.getMainLooper()).idle();

        options = Robolectric.buildActivity(CalendarOptionsView.class, intent).setup().get();
        assertTrue(((RadioButton) options.findViewById(R.id.id_show_meeting_in_compare_view_yes)).isChecked());
        assertEquals(2, ((Spinner) options.findViewById(R.id.id_number_of_meetings_in_home)).getSelectedItemPosition());
        // The stored default is the chosen app's package name, not its label.
        assertEquals("com.other.planner", WCPersistentData.GetInstance().GetDefaultCalendarPkgName());
    }

    @Test
    public void mainScreenListsTheNextMeetingsAndATapShowsAllOrTheSetNumber() throws Exception {
        DeviceCalendar.install(m_app);
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // With the planned moment at 0 h, Past ended 2 h before and Ongoing spans it. Standup and
        // Review start 1 h and 3 h later, Holi is a holiday entry, and Meeting 3 and Meeting 4
        // start 27 h and 28 h later.
        addEvent("Past", -3, -2, "planner@example.com");
        addEvent("Ongoing", -1, 1, "planner@example.com");
        addEvent("Standup", 1, 2, "planner@example.com");
        addEvent("Holi", 2, 26, HOLIDAYS);
        addEvent("Review", 3, 4, null);
        for (int i = 3; i <= 4; i++) {
            addEvent("Meeting " + i, 24 + i, 25 + i, "planner@example.com");
        }
        WCPersistentData.GetInstance().SetMeetingViewInHomeEnable(true);
        // The collapsed list may show at most two meetings.
        WCPersistentData.GetInstance().SetNumOfMeetingsInHome(2);
        MainView main = startMainView().get();
        View home = main.findViewById(R.id.id_current_timezone_layout);
        plan(home, 2027, Calendar.MARCH, 10, 9, 0);

        // Past is dropped because it ended before the planned moment, and the limit keeps the
        // first two by start: Ongoing, then Standup.
        assertEquals(Arrays.asList(row("Ongoing", -1, 1), row("Standup", 1, 2)), meetings(main));
        tap(main);
        // After a tap every upcoming non-holiday meeting shows, including the two more than 24
        // hours out. Holi is skipped though it starts within the window, and Review is kept
        // despite having no organizer.
        assertEquals(Arrays.asList(row("Ongoing", -1, 1), row("Standup", 1, 2), row("Review", 3, 4),
                row("Meeting 3", 27, 28), row("Meeting 4", 28, 29)), meetings(main));
        // A second tap folds the list back to the set number.
        tap(main);
        assertEquals(2, meetings(main).size());

        plan(home, 2029, Calendar.MARCH, 10, 9, 0);
        // Two years later nothing lies ahead, so the list holds a single message line.
        assertEquals(Arrays.asList("No event scheduled for next 24 hrs"), meetings(main));
        // Replanning to the original moment with READ_CALENDAR denied gives the same message even
        // though events exist.
        shadowOf(m_app).denyPermissions(Manifest.permission.READ_CALENDAR);
        plan(home, 2027, Calendar.MARCH, 10, 9, 0);
        assertEquals(Arrays.asList("No event scheduled for next 24 hrs"), meetings(main));
    }

    @Test
    public void onlyHolidayEntriesAheadReadAsNoEventOnBothScreens() throws Exception {
        DeviceCalendar.install(m_app);
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_CALENDAR);
        addEvent("Holi", 2, 26, HOLIDAYS);
        WCPersistentData.GetInstance().SetMeetingViewInHomeEnable(true);
        MainView main = startMainView().get();
        plan(main.findViewById(R.id.id_current_timezone_layout), 2027, Calendar.MARCH, 10, 9, 0);
        // A calendar holding only a holiday entry counts as having no event.
        assertEquals(Arrays.asList("No event scheduled for next 24 hrs"), meetings(main));

        // Clears earlier logs so that the match below can only come from this click.
        ShadowLog.clear();
        ((RecyclerView) openCompare(main).findViewById(R.id.id_horizontal_recycler_view)).getChildAt(0).performClick();
        // Clicking the first grid column logs its meeting text under
        // CommonActivityActionHandler.TAG with the Event-Maren prefix. Here that text is the
        // no-event message.
        assertTrue(ShadowLog.getLogsForTag(CommonActivityActionHandler.TAG).stream()
                .anyMatch(log -> log.msg.equals("Event-Maren: No event scheduled for next 24 hrs")));
    }

    @Test
    public void calendarButtonOpensTheDefaultAppOrSaysThereIsNone() throws Exception {
        MainView main = startMainView().get();
        click(main, "Calendar");
        // Without a calendar app installed, the button raises an alert instead of starting
        // anything.
        assertEquals("Please select a calendar app from calendar option", shadowOf(latestAlert()).getMessage().toString());

        // A second fresh process starts over, this time with the calendar installed.
        AppTestSupport.newProcess();
        DeviceCalendar.install(m_app);
        main = startMainView().get();
        plan(main.findViewById(R.id.id_current_timezone_layout), 2027, Calendar.MARCH, 10, 9, 0);
        click(main, "Calendar");
        // From the main screen the button opens a new-event draft in the installed calendar app.
        Intent draft = nextStarted(main, Intent.ACTION_EDIT);
        assertEquals("vnd.android.cursor.item/event", draft.getType());
        assertEquals(DeviceCalendar.APP_PACKAGE, draft.getPackage());
        assertEquals("Meeting", draft.getStringExtra(CalendarContract.Events.TITLE));
        long begin = draft.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // Begin must match the planned moment within 999 ms.
        assertEquals(m_planned, begin, 999);
        // The draft is exactly 30 minutes long.
        assertEquals(begin + 30 * 60 * 1000, draft.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        CompareTimeView compare = openCompare(main);
        // On the compare screen the button views the calendar at the current time, not the planned
        // one. The URI is time/<millis>, and millis must fall between the clock readings taken
        // around the click.
        long before = System.currentTimeMillis();
        click(compare, "Calendar");
        Intent view = nextStarted(compare, Intent.ACTION_VIEW);
        assertEquals(DeviceCalendar.APP_PACKAGE, view.getPackage());
        assertEquals("time", view.getData().getPathSegments().get(0));
        long at = Long.parseLong(view.getData().getLastPathSegment());
        assertTrue(at >= before && at <= System.currentTimeMillis());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1200dp-h600dp")
    public void compareViewLabelsMeetingsAndItsColumnsReadAndOpenTheCalendar() throws Exception {
        DeviceCalendar.install(m_app);
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Design review runs from one hour before the planned moment to one hour after. Holi
        // covers a day from the planned moment but is a holiday entry, so it should get no label.
        addEvent("Design review", -1, 1, null);
        addEvent("Holi", 0, 24, HOLIDAYS);
        WCPersistentData.GetInstance().SetMeetingViewInCompareViewEnable(true);
        storeCity("London", "Britain (UK)");
        // A screen rebuilt at a whole minute, so the meeting ends on a column's edge.
        WCPersistentData.GetInstance().SetTimeInMS(m_planned);
        MainView main = startMainView().get();
        plan(main.findViewById(R.id.id_current_timezone_layout), 2027, Calendar.MARCH, 10, 9, 0);
        CompareTimeView compare = openCompare(main);

        RecyclerView grid = compare.findViewById(R.id.id_horizontal_recycler_view);
        View column = null;
        // Finds the laid-out column whose tag is within a second of one hour before the planned
        // moment, where the meeting starts.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Math.abs((long) grid.getChildAt(i).getTag() - (m_planned - HOUR)) < 1000) {
                column = grid.getChildAt(i);
            }
        }
        List<TextView> labels = new ArrayList<TextView>();
        // Labels are TextViews placed over the grid; empty ones are skipped so only labels with
        // text are counted.
        ViewGroup overGrid = compare.findViewById(R.id.id_timezone_relativeLayout);
        for (int i = 0; i < overGrid.getChildCount(); i++) {
            if (overGrid.getChildAt(i) instanceof TextView && ((TextView) overGrid.getChildAt(i)).length() > 0) {
                labels.add((TextView) overGrid.getChildAt(i));
            }
        }
        assertEquals(1, labels.size());
        assertEquals("Design review", labels.get(0).getText().toString());
        // The label must start at the meeting's first column.
        assertEquals(column.getLeft(), labels.get(0).getX(), 0.5);
        // Two hours at 30 minutes per column make the label four columns wide.
        assertEquals(4 * column.getWidth(), labels.get(0).getWidth());

        ShadowLog.clear();
        // Clicking the column logs the meeting in row's format.
        column.performClick();
        assertTrue(ShadowLog.getLogsForTag(CommonActivityActionHandler.TAG).stream()
                .anyMatch(log -> log.msg.equals("Event-Maren: " + row("Design review", -1, 1))));
        // A long click drafts an event that starts at that column's time.
        column.performLongClick();
        Intent draft = nextStarted(compare, Intent.ACTION_EDIT);
        assertEquals((long) column.getTag(), draft.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    private CompareTimeView openCompare(MainView main) {
        // Same launch as the main screen's Compare click, but returns the activity rather than its
        // controller.
        click(main, "Compare");
        Intent intent = AppTestSupport.nextStarted(main, CompareTimeView.class).intent;
        CompareTimeView compare = Robolectric.buildActivity(CompareTimeView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return compare;
    }

    private void addEvent(String title, int startHour, int endHour, String organizer) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        // Start and end are whole-hour offsets from the planned moment; negative offsets give
        // events already started or ended.
        values.put(CalendarContract.Events.DTSTART, m_planned + startHour * HOUR);
        values.put(CalendarContract.Events.DTEND, m_planned + endHour * HOUR);
        // A null organizer is stored as NULL, as Review and Design review need.
        values.put(CalendarContract.Events.ORGANIZER, organizer);
        m_app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** A meeting as the app lists it: "dd-MMM-yy, HH:mm to HH:mm, title" in the device's zone. */
    private String row(String title, int startHour, int endHour) {
        // Example: row("Standup", 1, 2) formats planned+1 h and planned+2 h, giving 10:00 to 11:00
        // after the day if the device zone is Asia/Kolkata.
        Date start = new Date(m_planned + startHour * HOUR);
        return new SimpleDateFormat("dd-MMM-yy").format(start) + ", " + new SimpleDateFormat("HH:mm").format(start)
                + " to " + new SimpleDateFormat("HH:mm").format(new Date(m_planned + endHour * HOUR)) + ", " + title;
    }

    private static List<String> meetings(MainView main) {
        LinearLayout list = main.findViewById(R.id.id_next_event_main_view_parent);
        List<String> meetings = new ArrayList<String>();
        // Each child is one line. When nothing is ahead, the single child is the no-event message,
        // so tests compare against a one-item list.
        for (int i = 0; i < list.getChildCount(); i++) {
            meetings.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return meetings;
    }

    /** A finger's down and up on the list, through the window. */
    private static void tap(MainView main) {
        View list = main.findViewById(R.id.id_next_event_main_view_parent);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Centre of the list in window coordinates, since events dispatched to the decor view are
        // read in window space.
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() / 2f;
        View window = main.getWindow().getDecorView();
        // Down at time 0 and up 50 ms later form a short tap. It is delivered through the whole
        // view tree, so any handler on the list's path sees it.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so the list the tap rebuilds is in place before meetings reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
