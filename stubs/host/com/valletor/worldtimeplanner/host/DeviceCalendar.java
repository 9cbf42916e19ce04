package com.valletor.worldtimeplanner.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * STAND-IN for the device's calendar, which Robolectric does not have: a calendar provider for
 * CalendarContract's authority that keeps the events a run adds, and an installed calendar app.
 * install() puts both on the device, as a phone has them.
 */
public final class DeviceCalendar {
    public static final String APP_PACKAGE = "com.device.calendar";

    private DeviceCalendar() {
    }

    public static void install(Context context) {
        Robolectric.setupContentProvider(Provider.class, CalendarContract.AUTHORITY);
        installApp(context, APP_PACKAGE);
    }

    /** Installs a calendar app: a package whose activity answers MAIN in the APP_CALENDAR category. */
    public static void installApp(Context context, String packageName) {
        ComponentName activity = new ComponentName(packageName, packageName + ".CalendarActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_CALENDAR);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The calendar provider's Events table: inserts are kept, and queries run on them for real. */
    public static class Provider extends ContentProvider {
        private SQLiteDatabase m_database;

        @Override
        public boolean onCreate() {
            m_database = SQLiteDatabase.create(null);
            m_database.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, dtstart INTEGER,"
                    + " dtend INTEGER, organizer TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return m_database.query("events", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI,
                    String.valueOf(m_database.insert("events", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/event";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return m_database.delete("events", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return m_database.update("events", values, selection, selectionArgs);
        }
    }
}
