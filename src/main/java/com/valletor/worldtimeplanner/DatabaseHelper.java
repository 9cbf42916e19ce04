/*
 * Looks up cities and their time zones in a SQLite database shipped as an app asset, which the
 * SQLiteAssetHelper base class copies onto the device. getCityList returns "city,country" strings
 * that match a search term. getCityData turns one exact city and country pair into a CityData
 * holding the country code and zone string.
 */
package com.valletor.worldtimeplanner;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "city-timezone.db";
    private static final int DATABASE_VERSION = 3;

    private static final String TABLE_NAME = "city_timezone_table";
    private static final String CITY_NAME = "city_name";
    private static final String COUNTRYCODE = "country_code";
    private static final String TIMEZONESTR = "timezonestr";

    private static final String COUNTRYNAME = "country_name";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Asks the library to replace any older copy on the device with the bundled file instead
        // of running upgrade scripts, so raising DATABASE_VERSION ships new data.
        setForcedUpgrade(DATABASE_VERSION);
    }

    public List<String> getCityList(String name) {

        SQLiteDatabase db = getWritableDatabase();
        // Substring match on city or country name with bound parameters. SQLite's LIKE ignores
        // ASCII case, so "par" matches "Paris", and a % or _ typed by the user acts as a wildcard;
        // no match gives an empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM city_timezone_table WHERE city_name LIKE ? OR country_name LIKE ?",
                new String[]{"%" + name + "%", "%" + name + "%"});
        ArrayList<String> cityList = new ArrayList<>();
        String cityName;
        String countryName;

        while(cursor.moveToNext()){
            cityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
            countryName = cursor.getString(cursor.getColumnIndex(COUNTRYNAME));
            cityList.add(cityName + "," + countryName);
        }
        cursor.close();
        return cityList;
    }

    public CityData getCityData(String cityName, String countryName) throws IOException {

        CityData data = null;
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM city_timezone_table WHERE city_name=? AND country_name=?",
                new String[]{cityName, String.valueOf(countryName)});

        // Only the first matching row is used, and no match returns null. The country name is not
        // copied into the result.
        if( cursor != null && cursor.moveToNext() ){
            data = new CityData();
            data.cityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
            data.countryCode = cursor.getString(cursor.getColumnIndex(COUNTRYCODE));
            data.timezoneStr = cursor.getString(cursor.getColumnIndex(TIMEZONESTR));

            Log.d(CommonActivityActionHandler.TAG, "Database, timezone: " + data.timezoneStr);
            cursor.close();
        }
        else if (cursor != null){
            cursor.close();
        }

        return data;
    }
}
