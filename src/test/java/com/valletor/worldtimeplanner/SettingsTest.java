/*
 * Tests the features behind the main screen's "More" menu and the ad banners and rating prompt,
 * under Robolectric. setUp stores Kolkata, India as the home city, so the main screen opens
 * straight on its normal view. Screens the main screen launches are built by hand from the intent
 * it started. Purchases are granted through AppTestSupport before a screen is rebuilt, so the new
 * instance reads them when it is created. The helpers check a screen's ad, find the showing rate
 * dialog, start the main screen with a cleared dialog record, and read which drawable resource an
 * image was loaded from.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.choose;
import static com.valletor.worldtimeplanner.AppTestSupport.click;
import static com.valletor.worldtimeplanner.AppTestSupport.latestAlert;
import static com.valletor.worldtimeplanner.AppTestSupport.nextStarted;
import static com.valletor.worldtimeplanner.AppTestSupport.plan;
import static com.valletor.worldtimeplanner.AppTestSupport.startMainView;
import static com.valletor.worldtimeplanner.AppTestSupport.storeHomeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

/** Font size, your logo, purchases and ads, rate us, contact us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Both the rating dialog's rate button and the rate menu item must open this store address for
     * the app's package.
     */
    private static final String STORE_PAGE = "market://details?id=com.valletor.worldtimeplanner";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        // With a home city already stored, startMainView skips the sign-in and city prompts that
        // HomeCityTest walks through.
        storeHomeCity("Kolkata", "India");
    }

    @Test
    public void fontSizeDialogStoresTheThemeAndTheScreenComesBackInItAtThePlannedTime() throws Exception {
        ActivityController<MainView> controller = startMainView();
        // Fixes the home card to 10 March 2027, 09:00. The exact time and date checks after the
        // theme change then show that this plan survives the screen coming back in the new theme.
        plan(controller.get().findViewById(R.id.id_current_timezone_layout), 2027, Calendar.MARCH, 10, 9, 0);
        click(controller.get(), "More");
        choose(R.id.id_font_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any change, the dialog shows the defaults: medium size and normal weight.
        assertTrue(((RadioButton) dialog.findViewById(R.id.id_selected_font_medium)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.id_selected_font_normal)).isChecked());

        dialog.findViewById(R.id.id_selected_font_extra_large).performClick();
        dialog.findViewById(R.id.id_selected_font_bold).performClick();
        dialog.findViewById(R.id.id_font_size_selected_button).performClick();
        // Applying the choice queues work on the main looper. Idling runs it before the stored
        // theme and the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.style.AppThemeExtraLargeBold, WCPersistentData.GetInstance().GetThemeId());
        // The activity is read from the controller again after the change, so the checks look at
        // whatever instance the controller now holds.
        MainView main = controller.get();
        TextView city = main.findViewById(R.id.id_current_timezone_city);
        // Extra large gives the city text 20sp, which in pixels is 20 times scaledDensity. At a
        // scaledDensity of 2.0, for example, that is 40px.
        assertEquals(20 * main.getResources().getDisplayMetrics().scaledDensity, city.getTextSize(), 0.01);
        // Masking with BOLD checks only the bold bit, so a bold-italic face would also pass.
        assertEquals(Typeface.BOLD, city.getTypeface().getStyle() & Typeface.BOLD);
        assertEquals("09:00", text(main, R.id.id_current_time));
        assertEquals("Wed, 10 Mar 2027", text(main, R.id.id_current_Date));

        click(main, "More");
        choose(R.id.id_font_size);
        dialog = ShadowDialog.getLatestDialog();
        // Opening the dialog again must preselect the stored extra-large and bold choices, not the
        // defaults.
        assertTrue(((RadioButton) dialog.findViewById(R.id.id_selected_font_extra_large)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.id_selected_font_bold)).isChecked());
    }

    @Test
    public void logoIsLockedWhileUnpaidAndOnceBoughtTakesThePlaceOfTheAd() throws Exception {
        MainView main = startMainView().get();
        click(main, "More");
        choose(R.id.id_customize_with_your_logo);
        Intent intent = nextStarted(main, CustomizeLogoActivity.class).intent;
        CustomizeLogoActivity logo = Robolectric.buildActivity(CustomizeLogoActivity.class, intent).setup().get();
        // While nothing is bought, the remove-ads and one-year logo options show lock icons, and
        // the six-month option and the apply button are disabled.
        assertEquals(R.drawable.ic_lock, resource(logo, R.id.id_image_remove_advertisements));
        assertEquals(R.drawable.ic_lock_grey, resource(logo, R.id.id_image_logo_one_year));
        assertFalse(logo.findViewById(R.id.id_image_logo_six_months).isEnabled());
        assertFalse(logo.findViewById(R.id.id_apply_logo_yes).isEnabled());
        click(logo, "Choose logo");
        assertEquals("Please remove the advertisement and purchase logo subscription",
                shadowOf(latestAlert()).getMessage().toString());
        // Tapping the remove-ads image without a purchase leaves its lock icon in place.
        logo.findViewById(R.id.id_image_remove_advertisements).performClick();
        assertEquals(R.drawable.ic_lock, resource(logo, R.id.id_image_remove_advertisements));

        // ownItem records the remove-ads purchase, and sellEverything lets purchases made on the
        // screen complete. The screen is rebuilt afterwards so it reads both when it is created.
        AppTestSupport.ownItem(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_REMOVETIPS);
        // A subscription bought on the screen itself, then a logo picked at once.
        AppTestSupport.sellEverything();
        logo = Robolectric.buildActivity(CustomizeLogoActivity.class, intent).setup().get();
        // Buying the one-year subscription and picking an image in the same session must write a
        // non-empty logo.png into the app's files directory.
        logo.findViewById(R.id.id_image_logo_one_year).performClick();
        pickLogo(logo);
        assertTrue(new File(logo.getFilesDir(), "logo.png").length() > 0);

        logo = Robolectric.buildActivity(CustomizeLogoActivity.class, intent).setup().get();
        // A fresh instance shows the one-year option unlocked and the six-month option still
        // locked. The purchase is read from stored state, not from the previous instance.
        assertEquals(R.drawable.ic_unlock, resource(logo, R.id.id_image_logo_one_year));
        assertEquals(R.drawable.ic_lock_grey, resource(logo, R.id.id_image_logo_six_months));
        pickLogo(logo);
        assertTrue(new File(logo.getFilesDir(), "logo.png").exists());
        assertTrue(logo.findViewById(R.id.id_apply_logo_yes).isEnabled());

        // Applying the logo sets the stored flag, hides the ad view, and shows the saved picture
        // as a bitmap in its place.
        logo.findViewById(R.id.id_apply_logo_yes).performClick();
        assertTrue(WCPersistentData.GetInstance().IsApplyLogoEnable());
        assertEquals(View.GONE, logo.findViewById(R.id.adView).getVisibility());
        ImageView shown = logo.findViewById(R.id.id_company_logo_image);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Acts as the user picking an image. The screen must first launch a chooser. A 120×60 solid
     * blue PNG is then written to the cache directory and returned as a file Uri with RESULT_OK.
     * try-with-resources closes the stream, so the file is complete before the screen reads it.
     */
    private static void pickLogo(CustomizeLogoActivity logo) throws Exception {
        click(logo, "Choose logo");
        ShadowActivity.IntentForResult picker = shadowOf(logo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File picture = new File(logo.getCacheDir(), "brand.png");
        Bitmap image = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.fromFile(picture);
        shadowOf(logo).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void everyScreenShowsItsAdWhileUnpaidAndContactUsClosesOnBack() throws Exception {
        MainView main = startMainView().get();
        assertAd(main);
        click(main, "More");
        choose(R.id.id_contact_us_menu_item);
        // Contact us is started as a plain activity, not for a result, so it is built from
        // getNextStartedActivity.
        ContactUsView contact = Robolectric.buildActivity(ContactUsView.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertAd(contact);
        click(contact, "Back");
        assertTrue(contact.isFinishing());

        // These extras give a city, time zone and time to the screens below that read them.
        // Screens that don't need them get them anyway.
        Intent city = new Intent().putExtra("CITY", "Kolkata").putExtra("COUNTRY", "IN")
                .putExtra("TIMEZONE_STR", "Asia/Kolkata").putExtra("TIME_IN_MS", System.currentTimeMillis());
        for (Class<? extends Activity> screen : java.util.Arrays.asList(CompareTimeView.class, CityListView.class,
                DeleteCitiesView.class, HolidayListView.class, CityWeatherView.class, CalendarOptionsView.class,
                SelectBackgroundView.class, CustomizeLogoActivity.class)) {
            // new Intent(city) copies the extras, and setClass points the copy at each screen in
            // turn. The screen's simple name is the assertion message, which names the screen that
            // fails.
            assertAd(Robolectric.buildActivity(screen, new Intent(city).setClass(RuntimeEnvironment.getApplication(), screen))
                    .setup().get());
        }
    }

    @Test
    public void fifthCountedStartAsksForARatingAndEachAnswerIsKept() throws Exception {
        WCPersistentData data = WCPersistentData.GetInstance();
        // Starting from a count of 3, one start raises it to 4 with no prompt. The next start, the
        // fifth counted one, shows the rating dialog.
        data.SetAppLaunchCount(3);
        MainView main = startAndWait();
        assertNull(rateDialog());
        assertEquals(4, data.GetAppLaunchCount());

        main = startAndWait();
        // Remind later resets the count to 0 and sets the remind flag.
        rateDialog().findViewById(R.id.id_remind_later_button).performClick();
        assertEquals(0, data.GetAppLaunchCount());
        assertTrue(data.DoRemindLater());

        // Setting the count back to 4 makes the next start the fifth again, so each answer can be
        // tried in turn.
        data.SetAppLaunchCount(4);
        main = startAndWait();
        // Rate opens the store page and clears the remind flag.
        rateDialog().findViewById(R.id.id_rate_app_button).performClick();
        assertEquals(STORE_PAGE, nextStarted(main, Intent.ACTION_VIEW).getDataString());
        assertFalse(data.DoRemindLater());

        data.SetDoRemindLater(true);
        data.SetAppLaunchCount(4);
        startAndWait();
        // Never also clears the remind flag. A later start at count 4 still shows no dialog, so
        // this answer is kept by state other than the remind flag.
        rateDialog().findViewById(R.id.id_rate_never_button).performClick();
        assertFalse(data.DoRemindLater());
        data.SetAppLaunchCount(4);
        main = startAndWait();
        assertNull(rateDialog());

        // The menu entry opens the same store page whatever the dialog answers were.
        click(main, "More");
        choose(R.id.id_rate_app_menu);
        assertEquals(STORE_PAGE, nextStarted(main, Intent.ACTION_VIEW).getDataString());
    }

    /**
     * Clears Robolectric's dialog record so rateDialog cannot find a dialog from an earlier start.
     * It then advances the main looper three seconds of clock time, so work posted with a delay of
     * up to three seconds has run.
     */
    private static MainView startAndWait() {
        ShadowDialog.reset();
        MainView main = startMainView().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main;
    }

    /** The rate dialog on show, if any. */
    private static AlertDialog rateDialog() {
        // The latest alert may be some other alert. Only one that is showing and contains the rate
        // button counts.
        AlertDialog dialog = latestAlert();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.id_rate_app_button) != null ? dialog : null;
    }

    /**
     * The banner's text reads "Advertisement" only after AdView.loadAd has run, so this check
     * shows that the screen both shows its ad view and asks for an ad.
     */
    private static void assertAd(Activity screen) {
        AdView ad = screen.findViewById(R.id.adView);
        assertEquals(screen.getClass().getSimpleName(), View.VISIBLE, ad.getVisibility());
        assertEquals(screen.getClass().getSimpleName(), "Advertisement", ad.getText().toString());
    }

    /**
     * Reads, through Robolectric's drawable shadow, the resource id the image's current drawable
     * was loaded from, so lock and unlock icons can be told apart.
     */
    private static int resource(Activity screen, int imageId) {
        return shadowOf(((ImageView) screen.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }
}
