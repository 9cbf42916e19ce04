/*
 * Checks the background template screen and where its chosen images appear. Each test starts from
 * cleared singletons and a stored home city of Kolkata. It reaches SelectBackgroundView through
 * MainView's More menu and builds it from the intent MainView started. A result is handed back to
 * MainView by hand when a test needs MainView to react to it. Images are compared by the colour of
 * their top-left pixel, looked up from the template's asset for the hour's band.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.cards;
import static com.valletor.worldtimeplanner.AppTestSupport.choose;
import static com.valletor.worldtimeplanner.AppTestSupport.click;
import static com.valletor.worldtimeplanner.AppTestSupport.nextStarted;
import static com.valletor.worldtimeplanner.AppTestSupport.startMainView;
import static com.valletor.worldtimeplanner.AppTestSupport.storeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.storeHomeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** The background templates, and the images that cards and grid cells take from them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class BackgroundsTest {
    /**
     * This is the latest intent MainView started for the select screen; each opening replaces it,
     * and it is needed to deliver that screen's result back.
     */
    private ShadowActivity.IntentForResult m_started;

    /**
     * Clears singletons left by earlier tests, so the stored home city and template come only from
     * this setup.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        storeHomeCity("Kolkata", "India");
    }

    @Test
    public void templatesShowByGroupAndLockedOnesStayLockedWhenThePurchaseFails() throws Exception {
        MainView main = startMainView().get();
        SelectBackgroundView select = openSelectBackground(main);
        Map<String, LinearLayout> rows = rows(select);

        // The rows map holds one entry per distinct radio label, so 15 counts distinct template
        // names across the three tabs.
        assertEquals(3, ((TabHost) select.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals(15, rows.size());
        for (LinearLayout row : rows.values()) {
            for (int image : new int[] {R.id.id_pre_morning_image, R.id.id_morning_image, R.id.id_day_image,
                    R.id.id_evening_image, R.id.id_late_evening_image, R.id.id_night_image}) {
                // Every row must show all six band images decoded as bitmaps; a drawable of
                // another kind fails the cast.
                assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap());
            }
        }
        // With no template stored yet, Default is the checked row.
        assertTrue(radio(rows.get("Default")).isChecked());
        assertTrue(radio(rows.get("Default")).isEnabled());
        assertFalse(radio(rows.get("Galaxy")).isChecked());

        RadioButton galaxy = radio(rows.get("Galaxy"));
        ImageView lock = rows.get("Galaxy").findViewById(R.id.id_purchase_status_image);
        assertFalse(galaxy.isEnabled());
        assertEquals(R.drawable.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // Tapping the lock of an unowned template leaves it locked: the radio stays disabled and
        // the icon stays the lock.
        lock.performClick();
        assertFalse(galaxy.isEnabled());
        assertEquals(R.drawable.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());

        // Radios in different rows act as one group, so checking Default unchecks Dual Shades.
        radio(rows.get("Dual Shades")).performClick();
        assertTrue(radio(rows.get("Dual Shades")).isChecked());
        radio(rows.get("Default")).performClick();
        assertFalse(radio(rows.get("Dual Shades")).isChecked());
        click(select, "Done");
        assertTrue(select.isFinishing());
        // The last checked row, Default, is what Done stores, as its directory name.
        assertEquals("default", WCPersistentData.GetInstance().GetBGTemplateDir());
    }

    @Test
    public void boughtTemplateIsChosenAndCardsAndGridCellsTakeItsImages() throws Exception {
        storeCity("London", "Britain (UK)");
        storeCity("Tokyo", "Japan");
        ActivityController<MainView> controller = startMainView();
        // The item is owned before the select screen opens, so its rows are built showing Galaxy
        // unlocked.
        AppTestSupport.ownItem(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_BG_GALAXY);

        SelectBackgroundView select = openSelectBackground(controller.get());
        LinearLayout galaxy = rows(select).get("Galaxy");
        assertTrue(radio(galaxy).isEnabled());
        assertEquals(R.drawable.ic_unlock,
                shadowOf(((ImageView) galaxy.findViewById(R.id.id_purchase_status_image)).getDrawable()).getCreatedFromResId());
        radio(galaxy).performClick();
        click(select, "Done");
        // The select screen is built apart from MainView, so its finish is passed on by hand with
        // code 0 and no intent; the stored directory, not the intent, carries the choice.
        shadowOf(controller.get()).receiveResult(m_started.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("galaxy", WCPersistentData.GetInstance().GetBGTemplateDir());

        // Done without a tap keeps the stored template, and the screen opens on it again.
        click(openSelectBackground(controller.get()), "Done");
        assertEquals("galaxy", WCPersistentData.GetInstance().GetBGTemplateDir());
        // Opening the screen again checks the stored template's row.
        assertTrue(radio(rows(openSelectBackground(controller.get())).get("Galaxy")).isChecked());

        MainView main = controller.get();
        View home = main.findViewById(R.id.id_current_timezone_layout);
        // The home block takes the Galaxy image for the band of its shown hour, and each card's
        // inner layout does the same for its own hour.
        assertEquals(bandColour("galaxy", hour(text(main, R.id.id_current_time))), colour(home.getBackground()));
        for (View card : cards(main)) {
            View inner = card.findViewById(R.id.id_new_timezone_layout_inner_layout);
            assertEquals(bandColour("galaxy", hour(text(card, R.id.id_time))), colour(inner.getBackground()));
        }

        click(main, "Compare");
        ShadowActivity.IntentForResult compare = nextStarted(main, CompareTimeView.class);
        // The compare screen is built from the intent MainView started, so it gets the same
        // extras.
        CompareTimeView compareView = Robolectric.buildActivity(CompareTimeView.class, compare.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first column holds one cell per shown place, so it has three cells: the home city
        // plus London and Tokyo.
        LinearLayout column = (LinearLayout) ((android.view.ViewGroup) compareView
                .findViewById(R.id.id_horizontal_recycler_view)).getChildAt(0);
        assertEquals(3, column.getChildCount());
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView cell = (TextView) ((LinearLayout) column.getChildAt(i)).getChildAt(0);
            String time = cell.getText().toString();
            // The last five characters of a cell's text are its HH:mm time, and that time picks
            // the band; the whole text serves as the failure message.
            assertEquals(time, bandColour("galaxy", hour(time.substring(time.length() - 5))), colour(cell.getBackground()));
        }
    }

    @Test
    public void eachHourTakesTheImageOfItsBand() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int hour = 0; hour < 24; hour++) {
            // Covers all 24 hours, so every band boundary is crossed once.
            Drawable image = CommonActivityActionHandler.getBackGroundImage(app, hour, "toonnature",
                    CommonActivityActionHandler.bgImageList, 2);
            assertEquals("hour " + hour, bandColour("toonnature", hour), colour(image));
        }
    }

    private SelectBackgroundView openSelectBackground(MainView main) {
        click(main, "More");
        choose(R.id.id_select_background_image);
        // Fails if More did not lead to SelectBackgroundView; permission requests started before
        // it are skipped.
        m_started = nextStarted(main, SelectBackgroundView.class);
        return Robolectric.buildActivity(SelectBackgroundView.class, m_started.intent).setup().get();
    }

    /** Every template row, by name; each tab is opened in turn so that its rows are made. */
    private static Map<String, LinearLayout> rows(SelectBackgroundView select) {
        TabHost tabHost = select.findViewById(android.R.id.tabhost);
        Map<String, LinearLayout> rows = new HashMap<String, LinearLayout>();
        for (int tab = 0; tab < tabHost.getTabWidget().getTabCount(); tab++) {
            tabHost.setCurrentTab(tab);
            // Each tab's content is a ScrollView whose only child is the list of rows; a repeated
            // label would overwrite an earlier row.
            LinearLayout list = (LinearLayout) ((ScrollView) tabHost.getCurrentView()).getChildAt(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) list.getChildAt(i);
                rows.put(radio(row).getText().toString(), row);
            }
        }
        return rows;
    }

    private static RadioButton radio(LinearLayout row) {
        return (RadioButton) row.getChildAt(0);
    }

    /**
     * Takes the hour from HH:mm; for example "07:45" gives 7.
     */
    private static int hour(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2));
    }

    /** The colour of the template's image for the hour's band: 5, 6-8, 9-17, 18-21, 22, the rest. */
    private static int bandColour(String dir, int hour) throws Exception {
        // For example, 5 gives band 0, 7 gives 1, 17 gives 2, 21 gives 3, 22 gives 4, and 23 or 0
        // to 4 give 5.
        int band = hour == 5 ? 0 : hour >= 6 && hour <= 8 ? 1 : hour >= 9 && hour <= 17 ? 2
                : hour >= 18 && hour <= 21 ? 3 : hour == 22 ? 4 : 5;
        // Reads the band's image for that template from the assets and returns its top-left pixel
        // as an ARGB int.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open(dir + "/" + CommonActivityActionHandler.bgImageList[band])) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    /**
     * Throws if the background is not a BitmapDrawable.
     */
    private static int colour(Drawable background) {
        return ((BitmapDrawable) background).getBitmap().getPixel(0, 0);
    }
}
