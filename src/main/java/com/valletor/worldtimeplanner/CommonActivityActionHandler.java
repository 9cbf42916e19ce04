/*
 * Static helpers shared by the app's activities. They launch other screens with the request codes
 * declared here, so each caller's onActivityResult can tell the results apart, and they build
 * calendar, share and store intents. They also read upcoming calendar events, decode time-of-day
 * background images from assets, and switch the screen between an ad banner and a purchased logo.
 * Settings come from the WCPersistentData singleton: the chosen calendar package, theme id and
 * logo options are read from it, and a new theme and time are written to it before an activity is
 * recreated.
 */
package com.valletor.worldtimeplanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class CommonActivityActionHandler {

    public static final String SELECTED_COUNTRY_NAME = "SELECTED_COUNTRY_NAME" ;
    public static final String SELECTED_CITY = "SELECTED_CITY" ;

    /**
     * Intent extra keys; the sending and receiving activities must use the same constant for an
     * extra to be found.
     */
    public static final String TIME_IN_MS_FOR_INTENT = "TIME_IN_MS" ;
    public static final String CITY_FOR_INTENT = "CITY" ;
    public static final String COUNTRY_FOR_INTENT = "COUNTRY";
    public static final String TIMEZONE_STR_FOR_INTENT = "TIMEZONE_STR" ;
    public static final String DATA_FOR_COMPARE_TIME = "HOME_CURRENT_TIME" ;

    /**
     * Log tag used by every Log.d call in this class.
     */
    public static String TAG = "WorldTimePlanner" ;
    /**
     * Request codes passed to startActivityForResult; all values differ so onActivityResult can
     * tell which screen returned. They are not final, so reassigning one changes the code used by
     * later launches.
     */
    public static int RET_CONST_FROM_ADD_CITY = 0;
    public static int RET_CONST_FROM_DEL_CITIES = 1;
    public static int RET_CONST_FROM_COM_TIME = 10;
    public static int RET_CONST_FROM_SEL_BG = 20 ;
    public static int RET_CONST_FROM_PURCHASE = 1001 ;
    public static int RET_FROM_ADD_HOME_CITY = 0x1388;
    public static int RET_FROM_CALENDAR = 0x1389 ;
    public static int RET_FROM_IMAGE_SELECTION = 0x138A ;
    public static int RET_FROM_CUSTOMIZE_LOGO = 0x138B ;
    public static int RET_FROM_CALENDAR_OPTIONS = 0x138C ;
    /**
     * Six background file names in time-of-day order, matching indexes 0 to 5 as chosen by
     * getBackGroundImage when this array is passed as bgFileList.
     */
    public static String[] bgImageList = {"premorning.png", "morning.png", "day.png", "evening.png", "lateevening.png", "night.png" };

    /**
     * With a null calendar, builds a VIEW intent for the calendar provider's time/<millis> path at
     * the current moment. Otherwise builds an EDIT intent for a new event titled "Meeting" that
     * starts at the given time. Either intent is sent only to the calendar package stored in
     * WCPersistentData.
     */
    public static void HandleCalendarOpenAction(Activity activity, Calendar calendar) {

        Uri.Builder builder;
        Intent intent;
        if (calendar == null) {
            builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, Calendar.getInstance().getTimeInMillis());
            intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
        } else {
            intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            // The end time is the start plus 1800*1000 ms, i.e. 30 minutes; a start at 10:00 gives
            // an end at 10:30.
            intent
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis()+1800*1000)
                    .putExtra(CalendarContract.Events.TITLE, "Meeting");
        }

        // No calendar package stored yet: an error dialog asks the user to pick one, and nothing
        // is launched.
        if(WCPersistentData.GetInstance().GetDefaultCalendarPkgName() == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
            alertDialogBuilder.setMessage("Please select a calendar app from calendar option");
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setPositiveButton("OK", null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // setPackage limits resolution to the stored app; its result returns under
            // RET_FROM_CALENDAR.
            intent.setPackage(WCPersistentData.GetInstance().GetDefaultCalendarPkgName());
            activity.startActivityForResult(intent, RET_FROM_CALENDAR);
        }
    }

    public static void HandleDeleteCitiesAction(Activity activity) {
        Intent intent = new Intent(activity, DeleteCitiesView.class);
        activity.startActivityForResult(intent, RET_CONST_FROM_DEL_CITIES);
    }

    public static void HandleAddCityAction(Activity activity) {
        Intent intent = new Intent(activity, CityListView.class);
        activity.startActivityForResult(intent, RET_CONST_FROM_ADD_CITY);
    }

    /**
     * Attaches a screenshot of the current window as the shared stream. The promotional text is
     * added only when IsRemLinkEnable returns false. activityName is passed on to TakeScreenshot
     * as the FileProvider authority.
     */
    public static void HandleShareAction(Activity activity, String activityName) {

        Uri screenShotUri = TakeScreenshot(activity, activityName);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        if(WCPersistentData.GetInstance().IsRemLinkEnable() == false) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, " Our Meeting is planned through World Time Planner. Download from GooglePlay. https://play.google.com/store/apps/details?id=com.valletor.worldtimeplanner\n.");
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
        sendIntent.setType("image/jpeg");
        // Grants the receiving app read access to the content URI, because the file lives in this
        // app's private cache directory.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(sendIntent, "Send To..."));

    }

    /**
     * Copies the window's root view into a bitmap and writes it to a fixed file in the cache
     * directory, overwriting it on every call. The file is exposed through FileProvider. Any
     * Throwable along the way is caught and printed, and null is returned.
     */
    public static Uri TakeScreenshot(Activity activity, String activityName) {
        Uri screenShotUri = null ;
        try {
            View rootView = activity.getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // The drawing cache bitmap is copied before the cache is disabled, because disabling
            // it releases that bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            File file = new File(activity.getApplicationContext().getCacheDir(), "screenshot_worldplanner.png");
            FileOutputStream fOut = new FileOutputStream(file);
            // Encoded as JPEG at full quality even though the file name ends in .png;
            // HandleShareAction declares image/jpeg to match.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            // The second argument is the FileProvider authority, so activityName must match the
            // authority of a provider declared for this app, or getUriForFile throws.
            screenShotUri = FileProvider.getUriForFile(activity.getApplicationContext(), activityName, file);
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return screenShotUri;
    }

    public static void HandleContactUsAction(Activity activity) {
        Intent intent = new Intent(activity, ContactUsView.class);
        activity.startActivity(intent);
    }

    /**
     * Shows a dialog with two radio groups: five sizes and a normal/bold weight, which together
     * map onto ten theme styles. The current theme preselects both groups. Confirming stores the
     * chosen theme and the passed time in WCPersistentData, then recreates the activity.
     */
    private static void HandleChangeFontSize(final Activity activity, final long timeInMS) {
        final Dialog openDialog = new Dialog(activity) ;
        openDialog.setTitle("Select Font Size");
        openDialog.setContentView(R.layout.select_font_size);

        int themeId = WCPersistentData.GetInstance(activity).GetThemeId();
        // This switch checks only the size button, whatever the weight. The next switch checks
        // only the weight. An unknown theme id leaves both groups unchecked.
        switch(themeId) {
            case R.style.AppThemeExtraSmall:
            case R.style.AppThemeExtraSmallBold:
                ((RadioButton)openDialog.findViewById(R.id.id_selected_font_extra_small)).setChecked(true);
                break;
            case R.style.AppThemeSmall:
            case R.style.AppThemeSmallBold:
                ((RadioButton)openDialog.findViewById(R.id.id_selected_font_small)).setChecked(true);
                break;
            case R.style.AppTheme:
            case R.style.AppThemeBold:
                ((RadioButton)openDialog.findViewById(R.id.id_selected_font_medium)).setChecked(true);
                break;
            case R.style.AppThemeLarge:
            case R.style.AppThemeLargeBold:
                ((RadioButton)openDialog.findViewById(R.id.id_selected_font_large)).setChecked(true);
                break;
            case R.style.AppThemeExtraLarge:
            case R.style.AppThemeExtraLargeBold:
                ((RadioButton)openDialog.findViewById(R.id.id_selected_font_extra_large)).setChecked(true);
                break;
            default:
                break;
        }

        switch(themeId) {
            case R.style.AppTheme:
            case R.style.AppThemeExtraLarge:
            case R.style.AppThemeExtraSmall:
            case R.style.AppThemeLarge:
            case R.style.AppThemeSmall:
                ((RadioButton)openDialog.findViewById(R.id.id_selected_font_normal)).setChecked(true);
                break;
            case R.style.AppThemeBold:
            case R.style.AppThemeExtraLargeBold:
            case R.style.AppThemeExtraSmallBold:
            case R.style.AppThemeLargeBold:
            case R.style.AppThemeSmallBold:
                ((RadioButton)openDialog.findViewById(R.id.id_selected_font_bold)).setChecked(true);
                break;
            default:
                break;
        }

        Button button = openDialog.findViewById(R.id.id_font_size_selected_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup radioGroup = openDialog.findViewById(R.id.id_font_size_radio_group) ;
                int fontSizeSelectionId = radioGroup.getCheckedRadioButtonId();
                radioGroup = openDialog.findViewById(R.id.id_font_weight_radio_group) ;
                int fontStyleSelectionId = radioGroup.getCheckedRadioButtonId();

                // Used when no size button is checked (getCheckedRadioButtonId returns -1). For
                // example, medium plus bold yields AppThemeBold.
                int appThemeToApply = R.style.AppThemeExtraSmall ;
                switch(fontSizeSelectionId) {
                    case R.id.id_selected_font_extra_small:
                        // Any weight other than normal, including no weight checked, selects the
                        // bold variant.
                        if(fontStyleSelectionId == R.id.id_selected_font_normal) {
                            appThemeToApply = R.style.AppThemeExtraSmall ;
                        } else {
                            appThemeToApply = R.style.AppThemeExtraSmallBold ;
                        }
                        break ;
                    case R.id.id_selected_font_small:
                        if(fontStyleSelectionId == R.id.id_selected_font_normal) {
                            appThemeToApply = R.style.AppThemeSmall ;
                        } else {
                            appThemeToApply = R.style.AppThemeSmallBold ;
                        }
                        break ;
                    case R.id.id_selected_font_medium:
                        if(fontStyleSelectionId == R.id.id_selected_font_normal) {
                            appThemeToApply = R.style.AppTheme ;
                        } else {
                            appThemeToApply = R.style.AppThemeBold ;
                        }
                        break ;
                    case R.id.id_selected_font_large:
                        if(fontStyleSelectionId == R.id.id_selected_font_normal) {
                            appThemeToApply = R.style.AppThemeLarge ;
                        } else {
                            appThemeToApply = R.style.AppThemeLargeBold ;
                        }
                        break ;
                    case R.id.id_selected_font_extra_large:
                        if(fontStyleSelectionId == R.id.id_selected_font_normal) {
                            appThemeToApply = R.style.AppThemeExtraLarge ;
                        } else {
                            appThemeToApply = R.style.AppThemeExtraLargeBold ;
                        }
                        break ;
                    default:break ;
                }

                // Both values are saved before recreate(), so they are already stored when the
                // activity is rebuilt.
                WCPersistentData.GetInstance(activity).SetThemeId(appThemeToApply);
                WCPersistentData.GetInstance(activity).SetTimeInMS(timeInMS);
                activity.recreate();

                openDialog.dismiss();
            }
        });
        openDialog.show();
    }

    /**
     * Inflates common_menu as a popup anchored at view; timeInMs is passed through to the
     * font-size dialog. Every item either launches a screen or calls a helper here.
     */
    public static void HandleMoreOptionsAction(final Activity activity, final View view, boolean isMainView, final long timeInMs){
        PopupMenu menu = new PopupMenu(activity,view);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.id_meetings_from_calendar:
                        // The result of the calendar options screen returns under
                        // RET_FROM_CALENDAR_OPTIONS.
                        Intent intent = new Intent(activity, CalendarOptionsView.class);
                        activity.startActivityForResult(intent, RET_FROM_CALENDAR_OPTIONS);
                        break ;
                    case R.id.id_font_size:
                        HandleChangeFontSize(activity, timeInMs);
                        break ;
                    case R.id.id_select_background_image:
                        HandleSelectBackgroundImage(activity);
                        break ;
                    case R.id.id_delete_multi_city_menu_item:
                        HandleDeleteCitiesAction(activity);
                        break ;
                    case R.id.id_rearrange_position_menu_item:
                        ((MainView)activity).EnableTouchAndDrag();
                        break ;
                    case R.id.id_customize_with_your_logo:
                        // Reuses the intent variable declared in an earlier case, since all cases
                        // of a switch share one scope.
                        intent = new Intent(activity, CustomizeLogoActivity.class);
                        activity.startActivityForResult(intent, RET_FROM_CUSTOMIZE_LOGO);
                        break ;
                    case R.id.id_contact_us_menu_item:
                        HandleContactUsAction(activity);
                        break ;
                    case R.id.id_rate_app_menu:
                        StartRateUsAction(activity);
                        break ;
                    default:
                        break ;
                }
                // Returns true for every item, including unknown ids, so the click is always
                // treated as handled.
                return true;
            }
        });
        menu.inflate(R.menu.common_menu);
        if(isMainView == true) {
            menu.getMenu().findItem(R.id.id_rearrange_position_menu_item).setVisible(true);
        } else {
            menu.getMenu().findItem(R.id.id_rearrange_position_menu_item).setVisible(false);
        }
        menu.show();
    }

    /**
     * Queries the Events provider for events that overlap one year from startTime, ordered by
     * start time. It returns up to numOfMeetingEvents lines in the form "dd-MMM-yy, HH:mm to
     * HH:mm, title". Without calendar permission, or when nothing is kept, it returns one
     * placeholder line, so the list is never empty.
     */
    public static List<String> ReadCalendarEvent(Activity activity, Calendar startTime , int numOfMeetingEvents) {
        String[] projection = new String[] {
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.ORGANIZER};

        // search window spans one year from the start time
        Calendar endTime = Calendar.getInstance();
        // Copies the millis rather than the object, so adding to endTime leaves the caller's
        // startTime unchanged.
        endTime.setTimeInMillis(startTime.getTimeInMillis()) ;
        // 365*24 = 8760 hours added to the start.
        endTime.add(Calendar.HOUR_OF_DAY, 365*24);

        Log.d(TAG, "Start Time: " + startTime.getTimeInMillis() + " End time: " + endTime.getTimeInMillis());
        // Overlap test: the event starts no later than the window end and ends after the window
        // start. An event running 9:00 to 11:00 therefore matches a 10:00 start.
        String strSel =
                "("
                        + "( "
                        + CalendarContract.Events.DTSTART
                        + " <= " + endTime.getTimeInMillis()
                        + " ) AND "
                        + "( "
                        + CalendarContract.Events.DTEND
                        + " > " + startTime.getTimeInMillis()
                        + " )"
                        + ")";



        List<String> eventList = new ArrayList<String>() ;
        // Without READ_CALENDAR no query is made, and only the placeholder line is returned.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            eventList.add("No event scheduled for next 24 hrs");
        } else {
            // The bounds are written into the selection as literal numbers, so selectionArgs is
            // null. Column indexes follow the projection: 0 title, 1 start, 2 end, 3 organizer.
            Cursor cursor = activity.getBaseContext().getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, strSel,
                    null, CalendarContract.Events.DTSTART + " ASC");


            if(cursor != null && cursor.moveToFirst()) {
                do {

                    // skip public holiday entries; a local event may have no organizer
                    if(cursor.getString(3) != null && cursor.getString(3).contains("holiday@group.v.calendar.google.com")) {
                        // In a do-while, continue jumps to the moveToNext condition, so skipped
                        // rows do not count toward the limit.
                        continue ;
                    }
                    // The formatters use the device's default locale and time zone, so times are
                    // shown in local time.
                    SimpleDateFormat dateOutFormat = new SimpleDateFormat() ;
                    dateOutFormat.applyPattern("HH:mm");
                    SimpleDateFormat dateDayFormat = new SimpleDateFormat() ;
                    dateDayFormat.applyPattern("dd-MMM-yy");

                    java.util.Date startMeetTime = new java.util.Date(cursor.getLong(1));
                    java.util.Date endMeetTime = new java.util.Date(cursor.getLong(2));
                    String eventStr = dateDayFormat.format(startMeetTime) + ", " + dateOutFormat.format(startMeetTime) + " to "
                            + dateOutFormat.format(endMeetTime) + ", " + cursor.getString(0);
                    Log.d(TAG, "Title: " + cursor.getString(0) + " Start-Time: " + new java.util.Date(cursor.getLong(1)).toString());
                    eventList.add(eventStr);

                    // Checked after each add, so a limit of 3 stops after the third kept row. A
                    // limit of 0 or less never matches, so every row is kept.
                    if(eventList.size() == numOfMeetingEvents) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
            if (eventList.isEmpty()) {
                eventList.add("No event scheduled for next 24 hrs");
            }

            // The cursor is closed only after the loop ends, whether it ended by reaching the
            // limit or the last row.
            if (cursor != null) {
                cursor.close();
            }
        }

        return eventList ;
    }

    private static void HandleSelectBackgroundImage(Activity activity) {
        Intent intent = new Intent(activity, SelectBackgroundView.class);
        activity.startActivityForResult(intent, RET_CONST_FROM_SEL_BG);
    }

    /**
     * Delegates to the Context overload with the application context.
     */
    public static BitmapDrawable getBackGroundImage(Activity activity, int hrOfTheDay, String bgTemplateDir, String[] bgFileList, int imagesPerScreenWidth) throws IOException{
        return getBackGroundImage(activity.getApplicationContext(), hrOfTheDay, bgTemplateDir, bgFileList, imagesPerScreenWidth);
    }

    /**
     * Maps the hour to an index in bgFileList: 5 gives 0, 6 to 8 give 1, 9 to 17 give 2, 18 to 21
     * give 3, and 22 gives 4. Every other value, including 23, 0 to 4 and out-of-range hours,
     * gives 5. So bgFileList needs at least six entries; for example, hour 14 with bgImageList
     * loads "day.png".
     */
    public static BitmapDrawable getBackGroundImage(Context context, int hrOfTheDay, String bgTemplateDir, String[] bgFileList, int imagesPerScreenWidth) throws IOException {
        Bitmap bmp;
        // pick the background image matching the given hour of the day

        if(hrOfTheDay == 5) {
            bmp = GetBitmapFromAsset(context, bgTemplateDir + "/" + bgFileList[0], imagesPerScreenWidth);
        } else if(hrOfTheDay >= 6 && hrOfTheDay <= 8) {
            bmp = GetBitmapFromAsset(context, bgTemplateDir + "/" + bgFileList[1], imagesPerScreenWidth);
        } else if (hrOfTheDay >= 9 && hrOfTheDay <= 17) {
            bmp = GetBitmapFromAsset(context, bgTemplateDir + "/" + bgFileList[2], imagesPerScreenWidth);
        } else if (hrOfTheDay >= 18 && hrOfTheDay <= 21) {
            bmp = GetBitmapFromAsset(context, bgTemplateDir + "/" + bgFileList[3], imagesPerScreenWidth);
        } else if (hrOfTheDay == 22) {
            bmp = GetBitmapFromAsset(context, bgTemplateDir + "/" + bgFileList[4], imagesPerScreenWidth);
        }  else {
            bmp = GetBitmapFromAsset(context, bgTemplateDir + "/" + bgFileList[5], imagesPerScreenWidth);
        }

        // If the asset could not be decoded, bmp is null and the drawable wraps no bitmap.
        return new BitmapDrawable(context.getApplicationContext().getResources(), bmp);
    }

    /**
     * Opens the asset at imagePath and decodes it. When more than two images share the screen
     * width, it decodes at a lower resolution. An IOException is printed and null is returned.
     */
    public static Bitmap GetBitmapFromAsset(Context context, String imagePath, int imagesPerScreenWidth)
    {
        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = assetManager.open(imagePath);
            if(imagesPerScreenWidth > 2) {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options() ;
                // A sample size of 2 turns a 1080x1920 image into 540x960, a quarter of the
                // pixels.
                bmpFactoryOptions.inSampleSize = 2 ; //decode at half width and half height
                // Left false so that pixels are actually decoded, not just the bounds.
                bmpFactoryOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
            } else {
                bitmap = BitmapFactory.decodeStream(in);
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * With the remove-tips purchase, the ad is hidden and a logo may be shown; without it, the ad
     * is shown and loaded. The logo needs a six-month or one-year logo purchase, the apply-logo
     * setting on, and a logo.png in the files directory that decodes. Top and bottom layouts then
     * split a total weight of 100.
     */
    public static void LoadAdMob(Activity activity){

        boolean showAnyImage = false ;

        View rootLayout = activity.findViewById(R.id.id_root_layout);

        AdView adView = activity.findViewById(R.id.adView);
        if(InAppPurchaseWrapper.GetInstance(activity).isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_REMOVETIPS)){
            adView.setVisibility(View.GONE);
            ImageView imageView = activity.findViewById(R.id.id_company_logo_image);
            if(
                    InAppPurchaseWrapper.GetInstance(activity).isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_SIX_MONTHS) ||
                            InAppPurchaseWrapper.GetInstance(activity).isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_LOGO_ONE_YEAR)){
                if(WCPersistentData.GetInstance().IsApplyLogoEnable() == true) {
                    File file = new File(activity.getFilesDir() + "/logo.png");
                    if (file != null && file.exists()) {

                        Bitmap bmp = BitmapFactory.decodeFile(activity.getFilesDir() + "/logo.png");

                        if(bmp == null) {
                            return ;
                        }

                        showAnyImage = true ;

                        // The brand size is used as a percentage of the screen. With 20, the
                        // bottom layout gets weight 20 and the top gets 80.
                        int brandImageSize = WCPersistentData.GetInstance().GetBrandSize();

                        imageView.setVisibility(View.VISIBLE);
                        UpdateLayoutParams(activity, R.id.id_bottom_layout, brandImageSize);
                        UpdateLayoutParams(activity, R.id.id_top_layout, 100 - brandImageSize);

                        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics dm = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(dm);
                            if(WCPersistentData.GetInstance().IsStretchLogoEnable() == true) {
                                // Stretch mode fills the full screen width with a height of
                                // heightPixels*brandSize/100, e.g. 1920*20/100 = 384 px. FIT_XY
                                // may distort the image's aspect ratio.
                                imageView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, (dm.heightPixels * WCPersistentData.GetInstance().GetBrandSize()) / 100 ));
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else {
                                // Without stretching, the width wraps the image at the same
                                // height, and adjustViewBounds keeps the image's aspect ratio.
                                LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (dm.heightPixels * WCPersistentData.GetInstance().GetBrandSize()) / 100 );
                                imageView.setLayoutParams(layoutParams);
                                imageView.setAdjustViewBounds(true);
                                layoutParams.gravity=Gravity.CENTER;
                            }

                        imageView.setImageBitmap(bmp);
                    }
                }
            }

            // No logo was shown, so the bottom layout collapses to weight 0 and the top layout
            // takes the full 100.
            if(showAnyImage == false) {
                imageView.setVisibility(View.GONE);
                UpdateLayoutParams(activity, R.id.id_bottom_layout, 0);
                UpdateLayoutParams(activity, R.id.id_top_layout, 100);
            }

            rootLayout.invalidate();
        } else {

            adView.setVisibility(View.VISIBLE);
            // A default ad request with no extra targeting.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            Log.d(TAG, "Release config in admobs");
            rootLayout.invalidate();

        }

    }

    private static String GetDeviceID(Activity activity) {

        final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5(androidId).toUpperCase();
    }

    private static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Shows a rating dialog with three buttons. Rate clears the remind-later flag and opens the
     * store page; remind later resets the launch count to zero; never clears the remind-later
     * flag. The buttons are found on the inflated view, not on the dialog.
     */
    public static void HandleRateUsAction(final Activity activity) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity) ;
        View rateUsView = activity.getLayoutInflater().inflate(R.layout.rate_us_view, null);
        Button button = rateUsView.findViewById(R.id.id_rate_app_button);
        alertDialogBuilder.setView(rateUsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WCPersistentData.GetInstance(activity.getApplicationContext()).SetDoRemindLater(false);
                StartRateUsAction(activity);
                alertDialog.dismiss();
            }
        });

        button = rateUsView.findViewById(R.id.id_remind_later_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the launch count changes here; the remind-later flag keeps its value.
                WCPersistentData.GetInstance(activity.getApplicationContext()).SetAppLaunchCount(0);
                alertDialog.dismiss();
            }
        });

        button = rateUsView.findViewById(R.id.id_rate_never_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WCPersistentData.GetInstance(activity.getApplicationContext()).SetDoRemindLater(false);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Opens the store page for this app's own package id through the market scheme.
     */
    private static void StartRateUsAction(Activity activity) {

        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * True only when an active network exists and reports connected. getActiveNetworkInfo returns
     * null when there is no network.
     */
    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Collects the package of every activity that handles MAIN with the calendar app category. A
     * package with two such activities appears twice, and the list is empty when none match.
     */
    public static List<String> GetSupportedCalendarAppPkgList(Context context) {
        List<String> calPkgList = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(intent, 0);
        Log.d(TAG, "Items in pkgAppList: " + pkgAppsList.size());

        for (ResolveInfo info : pkgAppsList) {
            Log.d(TAG, info.activityInfo.packageName);
            calPkgList.add(info.activityInfo.packageName);
        }

        return calPkgList;
    }

    /**
     * A single entry is returned as is. Otherwise the first package with preferred activities
     * registered is returned. An empty list skips the loop and returns null, as does a list where
     * no package has preferred activities.
     */
    public static String GetDefaultCalendarPackageName(Context context, List<String> calPkgList) {

        String defaultCalPkgName;

        if (calPkgList.size() != 1) {
            List<IntentFilter> filters = new ArrayList<IntentFilter>();
            List<ComponentName> activities = new ArrayList<ComponentName>();

            defaultCalPkgName = null;

            for (String packageName : calPkgList) {
                // getPreferredActivities appends to activities. The loop stops at the first
                // non-empty result, so entries never pile up across packages.
                context.getPackageManager().getPreferredActivities(filters, activities, packageName);
                if (activities.size() > 0) {
                    defaultCalPkgName = packageName;
                    break;
                }
            }

            Log.d(TAG, "Default package name is: " + defaultCalPkgName);

        } else {
            Log.d(TAG, "Only one calendar app available, setting it to default: " + calPkgList.get(0));
            defaultCalPkgName = calPkgList.get(0);
        }

        return defaultCalPkgName;
    }


        /**
         * Height 0 with a weight lets a vertical LinearLayout parent divide its space by weight.
         * LoadAdMob keeps the top and bottom weights summing to 100.
         */
        static void UpdateLayoutParams(Activity activity, int layoutId, float weight) {
        LinearLayout linearLayout = activity.findViewById(layoutId);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
        linearLayout.setLayoutParams(param);
    }

}
