/*
 * Signs in to a Google account once, then fetches events from a country's holiday calendar through
 * the Calendar API on a background task. Initialize either reuses an account name and type kept in
 * WCPersistentData or opens the sign-in screen, whose result the host activity must pass to
 * onActivityResult. A successful sign-in saves the account and runs a first one-day lookup whose
 * completion ends initialization. IsHolidayTodayAsync and GetHolidayListAsync build a time window
 * and hand it to GetHolidayTask, whose onPostExecute delivers the list to a HolidayResult callback
 * on the UI thread. Neither lookup queries anything until sign-in has completed.
 */
package com.valletor.worldtimeplanner;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Single shared wrapper that signs in to a Google account and queries a country's holiday
 * calendar. Initialization ends when the first holiday lookup after sign-in finishes, when the
 * authorization screen returns, when sign-in fails, or at once when an account is already stored.
 */
public class GoogleCalendarAPIWrapper {

    /**
     * Created lazily by GetInstance, so every caller shares its flags and request map.
     */
    private static GoogleCalendarAPIWrapper m_googleCalAPIWrap;
    /**
     * Static so that GetHolidayTask.onPostExecute can set it directly. Once it is true, Initialize
     * returns at once, whether sign-in succeeded or failed.
     */
    private static boolean m_isInitialized = false;
    /**
     * True from the start of Initialize until a completion path clears it. While it is true, a
     * finishing lookup ends initialization instead of calling its own result callback.
     */
    private boolean m_isInitializing;
    /**
     * Gates both lookup methods. It is set when an account is reused from storage or when sign-in
     * succeeds.
     */
    private boolean m_isSignInCompleted;
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/calendar" };
    /**
     * Request codes for the sign-in screen and the Calendar authorization screen. onActivityResult
     * tells the two flows apart by them and reports any other code as not handled.
     */
    private static final int RC_SIGN_IN = 2000;
    private static final int REQUEST_AUTHORIZATION = 1001;
    /**
     * Notified when initialization ends, whether by stored account, sign-in failure, the first
     * lookup or the authorization screen.
     */
    private CalendarAPIInitInterface m_initInterface;
    private View m_view;
    private Account m_authorizedAccount;
    /**
     * Pending one-day lookups keyed by the view that asked. A second request for the same view is
     * dropped until the first completes. GetHolidayListAsync does not use this map.
     */
    private Map<View, String> m_requestQueue;

    private GoogleCalendarAPIWrapper() {
        Log.d(CommonActivityActionHandler.TAG, "Google Calendar Constructor");
        m_isInitializing = false;
        m_isSignInCompleted = false;
        m_requestQueue = new HashMap<View, String>();
    }

    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    public static GoogleCalendarAPIWrapper GetInstance() {
        if (m_googleCalAPIWrap == null)
            m_googleCalAPIWrap = new GoogleCalendarAPIWrapper();

        return m_googleCalAPIWrap;
    }

    public boolean IsInitiazationDone() {
        return m_isInitialized;
    }

    /**
     * Runs at most once; calls made while in progress or after completion are ignored. With a
     * stored account name and type, sign-in is skipped, initialization completes and the callback
     * fires at once. Otherwise the sign-in screen opens and its outcome arrives in
     * onActivityResult as RC_SIGN_IN.
     */
    public void Initialize(final AppCompatActivity activity, CalendarAPIInitInterface initInterface) {

        // Prevents opening a second sign-in screen while one is pending or after initialization
        // has ended.
        if (m_isInitialized || m_isInitializing) {
            return;
        }

        m_initInterface = initInterface;

        m_isInitializing = true;

        WCPersistentData wcPersistentData = WCPersistentData.GetInstance(activity.getApplicationContext());
        // Both the stored name and the stored type are needed to rebuild the Account that the
        // Calendar credential uses.
        if (wcPersistentData.GetGoogleSigninName() != null && wcPersistentData.GetGoogleSigninType() != null) {
            m_authorizedAccount = new Account(wcPersistentData.GetGoogleSigninName(), wcPersistentData.GetGoogleSigninType());
            m_isSignInCompleted = true;
            m_isInitialized = true;
            m_isInitializing = false;
            if (m_initInterface != null) {
                m_initInterface.OnGoogleCalInitCompleted();
            }
        } else {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

            // enableAutoManage ties the client's connection to the activity's lifecycle. Here the
            // client only builds the sign-in intent.
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .enableAutoManage(activity, 0, null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // The host activity receives the outcome and must forward it to onActivityResult with
            // RC_SIGN_IN.
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Returns true only for this wrapper's two request codes, so the host can route other codes
     * elsewhere. The REQUEST_AUTHORIZATION case ends initialization without looking at resultCode.
     */
    public boolean onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;

        switch (requestCode) {

            case RC_SIGN_IN: {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                int statusCode = result.getStatus().getStatusCode();
                if (result.isSuccess()) {
                    // Signed in successfully, remember the account
                    GoogleSignInAccount acct = result.getSignInAccount();

                    Log.d("GoogleCalendarAPI", "Account: " + acct.getAccount().toString());
                    m_authorizedAccount = acct.getAccount();
                    WCPersistentData persistentData = WCPersistentData.GetInstance();
                    // Saving the account lets a later Initialize skip the sign-in screen.
                    persistentData.SetGoogleAccount(m_authorizedAccount.name, m_authorizedAccount.type);

                    // Must be set before the lookup below, which returns at once while this flag
                    // is false.
                    m_isSignInCompleted = true;

                    // A one-day probe with a fixed country code, no view and no callback. Because
                    // m_isInitializing is still true, its onPostExecute ends initialization. If
                    // Calendar access needs consent, the task also opens the authorization screen,
                    // whose return reaches the REQUEST_AUTHORIZATION case.
                    IsHolidayTodayAsync(activity, null, "IN", null, Calendar.getInstance(), Calendar.getInstance().getTimeZone());

                } else {
                    // Sign-in failed
                    Log.d(CommonActivityActionHandler.TAG, "Signin Failed: " + result.getStatus().toString());
                    // The callback still fires so the caller stops waiting. Initialization counts
                    // as done, so later Initialize calls return at once.
                    m_isInitialized = true;
                    m_isInitializing = false;
                    if (m_initInterface != null) {
                        m_initInterface.OnGoogleCalInitCompleted();
                    }
                }

                isHandled = true;
                break;
            }

            case REQUEST_AUTHORIZATION: {
                Log.d(CommonActivityActionHandler.TAG, "Request Authorization completed");

                m_isInitialized = true;
                m_isInitializing = false;

                if (m_initInterface != null) {
                    m_initInterface.OnGoogleCalInitCompleted();
                }

                isHandled = true;
                break;
            }
        }

        return isHandled;
    }

    // Method to check if the selected date is a holiday
    public void IsHolidayTodayAsync(Activity activity, View view, String countryCode, HolidayResult holidatResultCb, Calendar cal, TimeZone timeZone) {

        // Before sign-in completes, the request is dropped without calling the callback, unlike in
        // GetHolidayListAsync.
        if (!m_isSignInCompleted) {
            return;
        }

        // HashMap permits a null key, so a null view is tracked like any other view.
        if (m_requestQueue.containsKey(view)) {
            Log.d(CommonActivityActionHandler.TAG, "Request exists");
            return;
        } else {

            // A country code with no mapped calendar ID is dropped without a callback.
            String calendarID = CountryCalendarIDMapData.getInstance().calendarIDMap.get(countryCode);
            if (calendarID == null) {
                Log.d(CommonActivityActionHandler.TAG, "Holiday calendar for " + countryCode + "not available");
                return;
            }

            Log.d(CommonActivityActionHandler.TAG, "CountryCode: " + countryCode);
            // Find the start time
            Calendar startTime = Calendar.getInstance(timeZone);
            // Copies the instant, then clears the time fields in timeZone, so the window starts at
            // that zone's local midnight. For example, 18:30 local becomes 00:00:00.000 of the
            // same date.
            startTime.setTimeInMillis(cal.getTimeInMillis());
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);

            Calendar endTime = Calendar.getInstance(timeZone);
            endTime.setTimeInMillis(startTime.getTimeInMillis());
            // The end is the last millisecond of that local day, giving a window of 86,399,999 ms,
            // which GetHolidayTask treats as one day.
            endTime.set(Calendar.HOUR_OF_DAY, 23);
            endTime.set(Calendar.MINUTE, 59);
            endTime.set(Calendar.SECOND, 59);
            endTime.set(Calendar.MILLISECOND, 999);

            // Recorded before execute, so repeated requests for the same view hit the check above
            // while the task runs.
            m_requestQueue.put(view, countryCode);

            Log.d(CommonActivityActionHandler.TAG, "IsHoldayToday: " + startTime + " " + endTime);
            GetHolidayTask task = new GetHolidayTask(activity, m_authorizedAccount, countryCode, view, startTime, endTime, holidatResultCb, timeZone);
            task.execute();
        }
    }

    // method to get the holiday list of specific time stamp
    public void GetHolidayListAsync(Activity activity, View view, String countryCode, HolidayResult holidatResultCb, Calendar cal, TimeZone timeZone) {

        // Unlike the one-day lookup, every early exit here reports null to the callback, so the
        // caller can show an error.
        if (!m_isSignInCompleted) {
            if (holidatResultCb != null) {
                holidatResultCb.OnHolidayResult(view, null);
            }
            return;
        }

        String calendarID = CountryCalendarIDMapData.getInstance().calendarIDMap.get(countryCode);
        if (calendarID == null) {
            Log.d(CommonActivityActionHandler.TAG, "Holiday calendar for " + countryCode + "not available");
            if (holidatResultCb != null) {
                holidatResultCb.OnHolidayResult(view, null);
            }
            return;
        }

        Log.d(CommonActivityActionHandler.TAG, "CountryCode: " + countryCode);

        // Find the start time
        Calendar startTime = Calendar.getInstance(timeZone);
        startTime.setTimeInMillis(cal.getTimeInMillis());
        // Only the year of cal is kept; its month, day and time are overwritten below.
        int startYear = startTime.get(Calendar.YEAR);

        // The window runs from 1 January 01:00:00 to 31 December 23:59:59 of cal's year in
        // timeZone.
        startTime.set(startYear, Calendar.JANUARY, 1, 1, 0, 0);

        Calendar endTime = Calendar.getInstance(timeZone);
        // endTime starts from the current instant in timeZone, and set then replaces its year,
        // month, day, hour, minute and second.
        endTime.set(startYear, Calendar.DECEMBER, 31, 23, 59, 59);


        // No request-map entry is made, so each call starts its own task.
        GetHolidayTask task = new GetHolidayTask(activity, m_authorizedAccount, countryCode, view, startTime, endTime, holidatResultCb, timeZone);
        task.execute();

    }

    /**
     * Runs one Calendar API events query per instance. AsyncTask runs doInBackground off the UI
     * thread and onPostExecute back on it. It is an inner class so that onPostExecute can update
     * the wrapper's flags and request map.
     */
    private class GetHolidayTask extends AsyncTask<Void, Void, List<HolidayResult.HolidayResultData>> {

        private com.google.api.services.calendar.Calendar mService = null;
        View m_view;
        Activity m_activity;
        Account mAccount;
        private String m_countryCode;
        DateTime m_startTime;
        DateTime m_endTime;
        HolidayResult m_holidayResult;
        private TimeZone m_timeZone;

        @Override
        protected void onCancelled() {
        }

        public GetHolidayTask(Activity activity, Account account, String countryCode, View view, Calendar startTime, Calendar endTime, HolidayResult holidayResult, TimeZone timeZone) {
            m_view = view;
            m_activity = activity;
            mAccount = account;
            m_countryCode = countryCode;
            // Both bounds become DateTime values carrying timeZone's offset, and are sent as
            // timeMin and timeMax.
            m_startTime = new DateTime(new Date(startTime.getTimeInMillis()), timeZone);
            m_endTime = new DateTime(new Date(endTime.getTimeInMillis()), timeZone);
            m_holidayResult = holidayResult;
            m_timeZone = timeZone;
        }


        @Override
        protected List<HolidayResult.HolidayResultData> doInBackground(Void... voids) {

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            // The window length in milliseconds chooses the page size below.
            long timeDiffMs = m_endTime.getValue() - m_startTime.getValue();
            int maxResult;

            // A single day needs only a few results, a whole year more
            if (timeDiffMs <= (24 * 60 * 60 *1000)) {
                // A one-day window is 86,399,999 ms, which is at most 86,400,000, so it gets 5
                // results. A year window from GetHolidayListAsync is about 31.5 billion ms, so it
                // gets 100.
                maxResult = 5;
            } else {
                maxResult = 100;
            }

            try {

                List<HolidayResult.HolidayResultData> holidayResultDataList = new ArrayList<HolidayResult.HolidayResultData>();
                // A fresh credential and service are built on every run, using the stored account
                // and the calendar scope.
                final GoogleAccountCredential googleAccountCredential = GoogleAccountCredential.usingOAuth2(m_activity, Arrays.asList(SCOPES));
                googleAccountCredential.setSelectedAccount(mAccount);
                mService = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, googleAccountCredential).setApplicationName("World Calendar").build();

                Log.d(CommonActivityActionHandler.TAG, "Start and end time: " + m_startTime + " " + m_endTime + " " + m_countryCode);

                // singleEvents expands recurring events into single occurrences, which ordering by
                // start time requires. Results come back in start order, capped at maxResult, and
                // no further pages are read.
                Events events = mService.events()
                        .list(CountryCalendarIDMapData.getInstance().calendarIDMap.get(m_countryCode)).setMaxResults(maxResult)
                        .setTimeMin(m_startTime).setTimeMax(m_endTime).setSingleEvents(true).setOrderBy("starttime").setTimeZone(m_timeZone.getID()).execute();

                List<Event> items = events.getItems();

                for (Event e : items) {
                    HolidayResult.HolidayResultData holidayData = new HolidayResult.HolidayResultData();
                    // All-day events carry only a date, so their dateTime is null and the date is
                    // used instead.
                    DateTime start = e.getStart().getDateTime();
                    if (start == null) {
                        start = e.getStart().getDate();
                    }
                    holidayData.dateTime = start;
                    holidayData.eventString = e.getSummary();
                    // Each result carries the query's zone; HolidayListViewAdapter reads it from
                    // the first entry.
                    holidayData.timeZone = m_timeZone;
                    Log.d(CommonActivityActionHandler.TAG, "Holday result in thread: " + e.getStart().getDate() + " " + holidayData.dateTime.getTimeZoneShift() + " Timezone: " + e.getStart().getTimeZone());
                    holidayResultDataList.add(holidayData);
                }

                return holidayResultDataList;

            } catch (UserRecoverableAuthIOException e) {
                Log.d(CommonActivityActionHandler.TAG, "REQUEST_AUTHORIZATION: " + e.getMessage() + " Intent: " + e.getIntent());
                // Calendar consent is still missing, so the authorization screen opens and its
                // result returns through onActivityResult as REQUEST_AUTHORIZATION. This run still
                // returns null.
                m_activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(CommonActivityActionHandler.TAG, "Exception: " + e.getMessage());
            }

            // Reached only after an exception; null tells the callback that the lookup failed.
            return null;

        }

        @Override
        protected void onPostExecute(final List<HolidayResult.HolidayResultData> output) {

            if (m_view != null) {
                // Frees the view so it can request again.
                m_requestQueue.remove(m_view);
            }

            // While initializing, the result and its callback are discarded and the init callback
            // fires instead. This covers the probe started after sign-in and any other lookup that
            // finishes before it.
            if (m_isInitializing) {
                GoogleCalendarAPIWrapper.m_isInitialized = true;
                GoogleCalendarAPIWrapper.this.m_isInitializing = false;
                if (m_initInterface != null) {
                    m_initInterface.OnGoogleCalInitCompleted();
                }
            } else {
                // output is null when the lookup failed.
                if (m_holidayResult != null) {
                    m_holidayResult.OnHolidayResult(m_view, output);
                }
            }

        }

    }
}
