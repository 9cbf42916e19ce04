/*
 * Drives MainView's city grid through its user paths: adding a city, planning a time with the date
 * and time pickers, the card and home menus, deleting several cities, and dragging cards to
 * rearrange them. Every test clears the app's singletons and stores Kolkata as home, so MainView
 * starts from stored data alone. Calling newProcess and then restarting MainView checks that a
 * change was written to storage. Screens that MainView starts for a result are built from its
 * intent, and their results are passed back by hand.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.answerCitySearch;
import static com.valletor.worldtimeplanner.AppTestSupport.cardCities;
import static com.valletor.worldtimeplanner.AppTestSupport.cards;
import static com.valletor.worldtimeplanner.AppTestSupport.choose;
import static com.valletor.worldtimeplanner.AppTestSupport.click;
import static com.valletor.worldtimeplanner.AppTestSupport.latestAlert;
import static com.valletor.worldtimeplanner.AppTestSupport.nextStarted;
import static com.valletor.worldtimeplanner.AppTestSupport.press;
import static com.valletor.worldtimeplanner.AppTestSupport.startMainView;
import static com.valletor.worldtimeplanner.AppTestSupport.storeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.storeHomeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static com.valletor.worldtimeplanner.AppTestSupport.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Add a city, plan a time, card menus, delete several cities, rearrange. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CityGridTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        storeHomeCity("Kolkata", "India");
    }

    /**
     * A city added through the search shows up as the first card and survives a restart, and
     * adding it again is refused.
     */
    @Test
    public void addedCityJoinsTheGridWithItsLocalTimeAndIsStored() throws Exception {
        // The current time is read before and after the add, so the card may show either minute if
        // the clock turns over during the test.
        Date before = new Date();
        MainView main = startMainView().get();
        click(main, "Add");
        answerCitySearch(main, "London", "Britain (UK)");
        Date after = new Date();

        View london = cards(main).get(0);
        assertEquals("London", text(london, R.id.id_timezone_city));
        assertTrue(Arrays.asList(local("Europe/London", "HH:mm", before), local("Europe/London", "HH:mm", after))
                .contains(text(london, R.id.id_time)));
        assertTrue(Arrays.asList(local("Europe/London", "EEE, dd MMM yyyy", before),
                local("Europe/London", "EEE, dd MMM yyyy", after)).contains(text(london, R.id.id_Date)));
        // Checks daylight time at the earlier instant to expect BST or GMT.
        boolean summer = TimeZone.getTimeZone("Europe/London").inDaylightTime(before);
        assertEquals(summer ? "BST" : "GMT", text(london, R.id.id_timezone_short));

        // A restart with cleared singletons must read London back from storage.
        AppTestSupport.newProcess();
        main = startMainView().get();
        assertEquals(Arrays.asList("London"), cardCities(main));

        click(main, "Add");
        answerCitySearch(main, "London", "Britain (UK)");
        // The duplicate is reported in an alert, and the grid keeps one London card.
        assertEquals("London already present", shadowOf(latestAlert()).getMessage().toString());
        assertEquals(Arrays.asList("London"), cardCities(main));
    }

    @Test
    public void plannedLocalTimeMovesEveryClockAndCancelKeepsThem() throws Exception {
        storeCity("London", "Britain (UK)");
        MainView main = startMainView().get();

        cards(main).get(0).performClick();
        AlertDialog picker = latestAlert();
        DatePicker datePicker = picker.findViewById(R.id.id_date_picker);
        TimePicker timePicker = picker.findViewById(R.id.id_time_picker);
        View london = cards(main).get(0);
        // Card text and Calendar both use the JVM's default zone, so the parsed fields equal the
        // shown London date and time that the pickers must open on.
        Calendar shown = Calendar.getInstance();
        shown.setTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm")
                .parse(text(london, R.id.id_Date) + " " + text(london, R.id.id_time)));
        assertEquals(shown.get(Calendar.YEAR), datePicker.getYear());
        assertEquals(shown.get(Calendar.MONTH), datePicker.getMonth());
        assertEquals(shown.get(Calendar.DAY_OF_MONTH), datePicker.getDayOfMonth());
        assertEquals(shown.get(Calendar.HOUR_OF_DAY), (int) timePicker.getHour());
        assertEquals(shown.get(Calendar.MINUTE), (int) timePicker.getMinute());

        // The month is zero based, so March is 2.
        datePicker.updateDate(2027, Calendar.MARCH, 10);
        timePicker.setHour(9);
        timePicker.setMinute(30);
        picker.findViewById(R.id.id_date_time_picker_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        london = cards(main).get(0);
        // 10 Mar 2027 is a Wednesday, and London is on GMT then. Kolkata is five and a half hours
        // ahead, so a London time of 09:30 shows 15:00 at home on the same date.
        assertEquals("Wed, 10 Mar 2027", text(london, R.id.id_Date));
        assertEquals("09:30", text(london, R.id.id_time));
        assertEquals("Wed, 10 Mar 2027", text(main, R.id.id_current_Date));
        assertEquals("15:00", text(main, R.id.id_current_time));

        // Cancel drops the hour 20 that was set, so every clock keeps the planned time.
        main.findViewById(R.id.id_current_timezone_layout).performClick();
        picker = latestAlert();
        ((TimePicker) picker.findViewById(R.id.id_time_picker)).setHour(20);
        picker.findViewById(R.id.id_date_time_picker_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15:00", text(main, R.id.id_current_time));
        assertEquals("09:30", text(cards(main).get(0), R.id.id_time));
    }

    @Test
    public void cardMenusDeleteAfterYesAndChangeTheHomeCity() throws Exception {
        storeCity("London", "Britain (UK)");
        storeCity("Tokyo", "Japan");
        ActivityController<MainView> controller = startMainView();
        MainView main = controller.get();

        // A long click opens a popup menu whose titles carry the card's city name.
        cards(main).get(0).performLongClick();
        assertEquals("London weather", title(R.id.id_weather_city));
        assertEquals("London holidays", title(R.id.id_holidays_city));
        assertEquals("Delete London", title(R.id.id_delete_city));
        choose(R.id.id_delete_city);
        assertEquals("Delete London ?", shadowOf(latestAlert()).getMessage().toString());
        // The negative answer keeps the city, and both cards remain.
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("London", "Tokyo"), cardCities(main));

        cards(main).get(0).performLongClick();
        choose(R.id.id_delete_city);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        main = controller.get();
        assertEquals(Arrays.asList("Tokyo"), cardCities(main));

        // The home block has its own menu; changing the home city goes through the city search,
        // and the answer replaces the home block's city.
        main.findViewById(R.id.id_current_timezone_layout).performLongClick();
        assertEquals("Kolkata weather", title(R.id.id_weather_home_city));
        assertEquals("Kolkata holidays", title(R.id.id_holidays_home_city));
        choose(R.id.id_change_home_city);
        answerCitySearch(main, "Paris", "France");
        assertEquals("Paris", text(main, R.id.id_current_timezone_city));
    }

    /**
     * Back keeps every city, while Delete removes only the rows left checked.
     */
    @Test
    public void deleteSeveralRemovesTheCheckedCitiesAndBackKeepsAll() throws Exception {
        storeCity("London", "Britain (UK)");
        storeCity("Tokyo", "Japan");
        storeCity("Paris", "France");
        ActivityController<MainView> controller = startMainView();

        DeleteCitiesView delete = openDeleteCities(controller.get());
        click(delete, "Back");
        closeDeleteCities(controller.get(), delete);
        assertEquals(Arrays.asList("London", "Tokyo", "Paris"), cardCities(controller.get()));

        delete = openDeleteCities(controller.get());
        ListView list = delete.findViewById(R.id.id_timezone_string_list);
        // Item clicks toggle rows: 0, 1 and 2 are checked and then 1 is unchecked, so London and
        // Paris go and Tokyo stays.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(1);
        click(delete, "Delete");
        closeDeleteCities(controller.get(), delete);
        assertEquals(Arrays.asList("Tokyo"), cardCities(controller.get()));
    }

    /**
     * A drop swaps two cards at once, Done stores the new order, and Back returns to the stored
     * order.
     */
    @Test
    public void rearrangeSwapsOnDropDoneStoresAndBackRestores() throws Exception {
        storeCity("London", "Britain (UK)");
        storeCity("Tokyo", "Japan");
        MainView main = startMainView().get();

        drag(main, 0, 1);
        // Rearranging swaps in the done bar, and Done brings the menu bar back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_done_rearrange_main_view_parent).getVisibility());
        assertEquals(Arrays.asList("Tokyo", "London"), cardCities(main));
        click(main, "Done");
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_main_view_menubar_layout).getVisibility());

        // The swapped order must be read back from storage after a restart.
        AppTestSupport.newProcess();
        main = startMainView().get();
        assertEquals(Arrays.asList("Tokyo", "London"), cardCities(main));

        drag(main, 0, 1);
        assertEquals(Arrays.asList("London", "Tokyo"), cardCities(main));
        // Back restores the order that was stored by the earlier Done.
        click(main, "Back");
        assertEquals(Arrays.asList("Tokyo", "London"), cardCities(main));

        // A card dropped back onto itself stays where it is.
        drag(main, 1, 1);
        assertEquals(Arrays.asList("Tokyo", "London"), cardCities(main));
    }

    /**
     * Enters rearrange mode, then drops card from at the centre of card onto. The drop carries the
     * dragged card as local state, and coordinates are in the grid's space; for example, a card at
     * x 0 and 300 wide is hit at x 150.
     */
    private static void drag(MainView main, int from, int onto) {
        click(main, "More");
        choose(R.id.id_rearrange_position_menu_item);
        View first = cards(main).get(from);
        View second = cards(main).get(onto);
        DragEvent drop = DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP)
                .setX(second.getX() + second.getWidth() / 2f)
                .setY(second.getY() + second.getHeight() / 2f)
                .setLocalState(first)
                .build();
        View grid = main.findViewById(R.id.id_gridview_timezone_layout);
        // View has no public getter for its drag listener, so the listener is read from the grid's
        // ListenerInfo and called directly, with no drag-started event first.
        Object listenerInfo = ReflectionHelpers.callInstanceMethod(grid, "getListenerInfo");
        View.OnDragListener dragListener = ReflectionHelpers.getField(listenerInfo, "mOnDragListener");
        dragListener.onDrag(grid, drop);
    }

    /**
     * This is set by openDeleteCities and read by closeDeleteCities, so each close must follow its
     * own open.
     */
    private ShadowActivity.IntentForResult m_deleteStarted;

    private DeleteCitiesView openDeleteCities(MainView main) {
        click(main, "More");
        choose(R.id.id_delete_multi_city_menu_item);
        m_deleteStarted = nextStarted(main, DeleteCitiesView.class);
        return Robolectric.buildActivity(DeleteCitiesView.class, m_deleteStarted.intent).setup().get();
    }

    private void closeDeleteCities(MainView main, DeleteCitiesView delete) {
        assertTrue(delete.isFinishing());
        ShadowActivity.IntentForResult started = m_deleteStarted;
        // Passes DeleteCitiesView's recorded result code and intent to MainView, since the two are
        // built apart; idling then lets MainView's updates run.
        shadowOf(main).receiveResult(started.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Formats the instant as it reads in the named zone.
     */
    private static String local(String zone, String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(date);
    }
}
