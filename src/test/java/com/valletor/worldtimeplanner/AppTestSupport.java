package com.valletor.worldtimeplanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valletor.worldtimeplanner.util.IabHelper;
import com.valletor.worldtimeplanner.util.IabResult;
import com.valletor.worldtimeplanner.util.Purchase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: a clean process for every test (the app's singletons outlive a Robolectric test),
 * and waiting for work that the app hands to other threads.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Forgets the app's singletons, as a new process would. */
    static void newProcess() throws Exception {
        setStatic(WCPersistentData.class, "wcPersistentData", null);
        setStatic(GoogleCalendarAPIWrapper.class, "m_googleCalAPIWrap", null);
        setStatic(GoogleCalendarAPIWrapper.class, "m_isInitialized", false);
        setStatic(InAppPurchaseWrapper.class, "m_inAppPurchaseWrapper", null);
    }

    /** Marks an item as owned, as the store would after a purchase; the billing stand-in never does. */
    @SuppressWarnings("unchecked")
    static void ownItem(InAppPurchaseWrapper.PurchaseItemEnum item) throws Exception {
        Field status = InAppPurchaseWrapper.class.getDeclaredField("m_purchaseStatus");
        status.setAccessible(true);
        ((java.util.Map<Integer, Boolean>) status.get(InAppPurchaseWrapper.GetInstance(RuntimeEnvironment.getApplication())))
                .put(item.GetValue(), true);
    }

    /** A store that sells whatever is asked, for tests alone; the billing stand-in never does. */
    static void sellEverything() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field helper = InAppPurchaseWrapper.class.getDeclaredField("m_helper");
        helper.setAccessible(true);
        helper.set(InAppPurchaseWrapper.GetInstance(app), new IabHelper(app, "") {
            @Override
            public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                           OnIabPurchaseFinishedListener listener) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Bought."), new Purchase(sku));
            }
        });
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A home city and a signed-in account stored by an earlier run, as the app stores them. */
    static void storeHomeCity(String city, String country) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WCPersistentData data = WCPersistentData.GetInstance(app);
        data.ReadPersistentData();
        data.SetHomeCity(new DatabaseHelper(app).getCityData(city, country));
        data.SetGoogleAccount("planner@example.com", "com.google");
    }

    /** Adds a city the way the app does when the city search answers. */
    static void storeCity(String city, String country) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WCPersistentData.GetInstance(app).AddCity(new DatabaseHelper(app).getCityData(city, country));
    }

    static ActivityController<MainView> startMainView() {
        ActivityController<MainView> controller = Robolectric.buildActivity(MainView.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Answers the activity that the screen started for a result, as the city search would. */
    static void answerCitySearch(Activity activity, String city, String country) {
        ShadowActivity.IntentForResult started = nextStarted(activity, CityListView.class);
        Intent answer = new Intent()
                .putExtra(CommonActivityActionHandler.SELECTED_CITY, city)
                .putExtra(CommonActivityActionHandler.SELECTED_COUNTRY_NAME, country);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the screen started for a result, permission requests passed over. */
    static ShadowActivity.IntentForResult nextStarted(Activity activity, Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
            if (started == null) {
                throw new AssertionError(screen.getSimpleName() + " was not opened");
            }
        } while (started.intent.getComponent() == null);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The next intent with this action that the screen started, permission requests passed over. */
    static Intent nextStarted(Activity activity, String action) {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError("nothing started for " + action);
    }

    /** Clicks the button that shows the label. */
    static void click(Activity activity, String label) {
        Button button = find(activity.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no button " + label);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = find(((ViewGroup) view).getChildAt(i), label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Chooses an item of the popup menu on show. */
    static void choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(int itemId) {
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId).getTitle().toString();
    }

    /** Plans a time: taps the card and sets the pickers to the card city's local date and time. */
    static void plan(View card, int year, int month, int day, int hour, int minute) {
        card.performClick();
        AlertDialog picker = latestAlert();
        ((DatePicker) picker.findViewById(R.id.id_date_picker)).updateDate(year, month, day);
        ((TimePicker) picker.findViewById(R.id.id_time_picker)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.id_time_picker)).setMinute(minute);
        picker.findViewById(R.id.id_date_time_picker_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The city cards that the main screen's grid shows, in order. */
    static List<View> cards(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.id_gridview_timezone_layout);
        List<View> cards = new ArrayList<View>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cards.add(grid.getChildAt(i));
        }
        return cards;
    }

    static List<String> cardCities(Activity activity) {
        List<String> cities = new ArrayList<String>();
        for (View card : cards(activity)) {
            cities.add(text(card, R.id.id_timezone_city));
        }
        return cities;
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }
}
