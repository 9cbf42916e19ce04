package com.valletor.worldtimeplanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This is singleton class which will store the user relevant data.
 * Things stored here:
 * 1. Set of CityData and the home city.
 * 2. Theme, background template directory and weather unit.
 * 3. App launch count, rate reminder and last saved calendar time.
 * 4. Google account, logo/link options and meeting view options.
 * 5. Default calendar package, number of meetings in home view and brand size.
 * 
 * Every setter function will update the Value in SharedPreferences.
 */

public class WCPersistentData
{
    /**
     * @param context
     *            Context to be set. Its application context.
     */
    private WCPersistentData(Context context)
    {
        // The context is held for as long as this single instance lives. The Boolean option fields
        // stay null until ReadPersistentData runs, so their getters return null before then.
        m_context = context;
        m_cityDataList = new LinkedHashSet<CityData>();
        m_cityDataStringList = new ArrayList<String>();
        m_themeId = R.style.AppTheme;
        
        //Initialise the variables
        m_appLaunchCount = 0;
        m_doRemindLater = true;
        m_timeInMs = 0l;
        
        //initialise meeting view gallery in home and CompareView bool as false
        m_isMeetingViewInHome = false;
        m_isMeetingViewInCompareView = false;
        
        
    }

    /**
     * We need only single instance for this class. Functions which need
     * WCPersistentData can use this to get the instance of class.
     * 
     * @return null if not initialized, else the singleton instance of the
     *         class.
     */
    public static WCPersistentData GetInstance()
    {
        // Returns null until GetInstance(Context) has been called with a non-null context.
        return wcPersistentData;
    }

    /**
     * We need only single instance for this class. Functions which need
     * WCPersistentData can use this to get the instance of class.
     * 
     * @return The singleton instance of the class, or null if it is not
     *         created yet and context is null.
     */
    public static WCPersistentData GetInstance(Context context)
    {
        // Only the first non-null context creates the instance. Later calls ignore their argument
        // and return the existing one.
        if (wcPersistentData == null)
        {
            if (context != null)
            {
                wcPersistentData = new WCPersistentData(context);
                return wcPersistentData;
            }
        }
        else
        {
            return wcPersistentData;
        }
        return null;
    }

    /**
     * @return the m_homeCityData
     */
    public CityData GetHomeCity()
    {
        return m_homeCityData;
    }

    /**
     * @param homeCity is set to Home city Data
     * 
     */
    public void SetHomeCity(CityData homeCity)
    {
        this.m_homeCityData = homeCity;
        // homeCity must not be null. Its three fields are joined with ':' in the same order
        // ReadPersistentData splits them.
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        String cityDataString = homeCity.cityName + ":" + homeCity.countryCode + ":"
                + homeCity.timezoneStr;
        prefEdit.putString(PREF_HOME_CITY_DATA, cityDataString);
        // commit() writes synchronously on the calling thread. Every setter here does the same.
        prefEdit.commit();
    }

    /**
     * Reads the persistent data and stores it into respective parameters.
     */
    public void ReadPersistentData()
    {
        /*
         * Reading all the values. For cityDataList, we need to split the string
         * and get the city data again.
         */
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        String cityList = pref.getString(PREF_CITYDATA_LIST, null);
        // A missing or empty list leaves m_cityDataList and m_cityDataStringList as they already
        // were. They are not cleared.
        if ((cityList != null) && (cityList.length() > 0))
        {
            Log.d(CommonActivityActionHandler.TAG,
                    "HomeCityList: " + cityList.length());
            String[] cityArrayList = cityList.split(";");
            m_cityDataStringList = new ArrayList<String>(
                    Arrays.asList(cityArrayList));
            Log.d(CommonActivityActionHandler.TAG,
                    "cityArrayList: " + cityArrayList.length + " "
                            + cityArrayList[0]);
            m_cityDataList.clear();
            for (String s : m_cityDataStringList)
            {
                // Each entry must have exactly three ':'-separated fields, or indexing data[1] or
                // data[2] throws. A city name, country code or timezone containing ':' or ';'
                // therefore cannot round-trip. For example,
                // "Delhi:IN:Asia/Kolkata;London:GB:Europe/London" loads as two cities.
                String[] data = s.split(":");
                CityData cityData = new CityData();
                cityData.cityName = data[0];
                cityData.countryCode = data[1];
                cityData.timezoneStr = data[2];
                m_cityDataList.add(cityData);
            }
        }
        // A missing home city reads as "", which splits to one element. The home city then keeps
        // its earlier value, which is null on first launch.
        String[] data = pref.getString(PREF_HOME_CITY_DATA, "")
                .split(":");
        if (data.length == 3)
        {
            m_homeCityData = new CityData();
            m_homeCityData.cityName = data[0];
            m_homeCityData.countryCode = data[1];
            m_homeCityData.timezoneStr = data[2];
        }

        m_themeId = pref.getInt(PREF_APP_THEME, R.style.AppTheme);
        m_bgTempDir = pref.getString(PREF_BG_TEMPLATE_DIR, "default");
        // Weather unit defaults to IMPERIAL, and background template directory to "default", when
        // nothing is saved.
        m_weatherUnit = pref.getString(PREF_WEATHER_UNIT, IMPERIAL);
        
        m_appLaunchCount = pref.getInt(PREF_APP_LAUNCH_COUNT, 0);
        m_doRemindLater = pref.getBoolean(PREF_RATE_REMINDER_BOOL, true);
        
        String googleSignInData = pref.getString(PREF_GOOGLE_ACC, null);
        
        if(googleSignInData == null)
        {
            m_googleSignInName = null;
            m_googleSignInType = null;
        }
        else
        {
            // The stored value must contain a ':', or reading data[1] throws. SetGoogleAccount
            // writes it as "name:type", and removes it when either is null.
            data = googleSignInData.split(":");
            m_googleSignInName = data[0];
            m_googleSignInType = data[1];
        }
        
        // 0 means no calendar time has been saved yet.
        m_timeInMs = pref.getLong(PREF_LAST_CAL_MS, 0l);
        
        m_isApplyLogo = pref.getBoolean(PREF_APPLY_LOGO, false);
        m_isStretchLogo = pref.getBoolean(PREF_STRETCH_LOGO, false);
        m_isRemoveLink = pref.getBoolean(PREF_REMOVE_LINK, false);
        
        m_isMeetingViewInHome = pref.getBoolean(PREF_ENABLE_MEETING_VIEW_HOME, false);
        m_isMeetingViewInCompareView = pref.getBoolean(PREF_ENABLE_MEETING_VIEW_COMPARE, false);
        
        // The default calendar package is worked out on every read, even when a saved value
        // exists, because it is passed as the getString fallback.
        List<String> calPkgList = CommonActivityActionHandler.GetSupportedCalendarAppPkgList(m_context);
        String defaultCalPkg = CommonActivityActionHandler.GetDefaultCalendarPackageName(m_context, calPkgList);
        m_defaultCalendarPackageName = pref.getString(PREF_DEFAULT_CALENDAR_PACKAGE_NAME, defaultCalPkg);
        
        // Defaults are one meeting in the home view and a brand size of 10.
        m_numOfMeetingsInHomeView = pref.getInt(PREF_NUM_MEETING_IN_HOME_VIEW, 1);
        
        m_brandSize = pref.getInt(PREF_BRAND_SIZE, 10);
    }
    
    /**
     * @return true if apply logo else false
     */
    public Boolean IsApplyLogoEnable()
    {
        return m_isApplyLogo;
    }
    
    /**
     * @return true if stretch logo else false
     */
    public Boolean IsStretchLogoEnable()
    {
        return m_isStretchLogo;
    }
    
    /**
     * @return true if remove link else false
     */
    public Boolean IsRemLinkEnable()
    {
        return m_isRemoveLink;
    }
    
    /**
     * @return true if Meeting View In Home is enabled else false
     */
    public Boolean IsMeetingViewInHomeEnabled()
    {
        return m_isMeetingViewInHome;
    }
    
    /**
     * @return true if Meeting View In CompareView is enabled else false
     */
    public Boolean IsMeetingViewInCompareViewEnabled()
    {
        return m_isMeetingViewInCompareView;
    }
    
    /**
     * @param isApplyLogo boolean for apply logo
     */
    public void SetApplyLogoEnable(Boolean isApplyLogo)
    {
        m_isApplyLogo = isApplyLogo;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putBoolean(PREF_APPLY_LOGO, m_isApplyLogo);
        prefEdit.commit();
    }
    
    /**
     * @param isStretchLogo boolean for stretch logo
     */
    public void SetStretchLogoEnable(Boolean isStretchLogo)
    {
        m_isStretchLogo = isStretchLogo;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putBoolean(PREF_STRETCH_LOGO, m_isStretchLogo);
        prefEdit.commit();
    }
    
    /**
     * @param isLinkEnable boolean for remove link
     */
    public void SetRemoveLinkEnable(Boolean isLinkEnable)
    {
        m_isRemoveLink = isLinkEnable;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putBoolean(PREF_REMOVE_LINK, m_isRemoveLink);
        prefEdit.commit();
    }
    
    /**
     * @param isMeetingViewInHome boolean to enable or disable meeting view in home
     */
    public void SetMeetingViewInHomeEnable(Boolean isMeetingViewInHome)
    {
        m_isMeetingViewInHome = isMeetingViewInHome;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putBoolean(PREF_ENABLE_MEETING_VIEW_HOME, m_isMeetingViewInHome);
        prefEdit.commit();
    }
    
    /**
     * @param isMeetingViewInCompareView boolean to enable or disable meeting view in compare view
     */
    public void SetMeetingViewInCompareViewEnable(Boolean isMeetingViewInCompareView)
    {
        m_isMeetingViewInCompareView = isMeetingViewInCompareView;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putBoolean(PREF_ENABLE_MEETING_VIEW_COMPARE, m_isMeetingViewInCompareView);
        prefEdit.commit();
    }
    
    
    /**
     * @return last set time in milliseconds
     */
    public long GetLastSavedTime()
    {
        return m_timeInMs;
    }
    
    /**
     * @return SignInName
     */
    public String GetGoogleSigninName()
    {
        return m_googleSignInName;
    }
    
    /**
     * @return SignInType
     */
    public String GetGoogleSigninType()
    {
        return m_googleSignInType;
    }
    
    /**
     * Set the Google Account Of the user
     * 
     */
    public void SetGoogleAccount(String signInName, String signInType)
    {
        m_googleSignInName = signInName;
        m_googleSignInType = signInType;
        
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        
        SharedPreferences.Editor prefEdit = pref.edit();
        // A cleared account is removed, so it reads back as null and not as the text "null".
        if (signInName == null || signInType == null) {
            prefEdit.remove(PREF_GOOGLE_ACC);
        } else {
            prefEdit.putString(PREF_GOOGLE_ACC, signInName+":"+signInType);
        }
        prefEdit.commit();
    }
    
    /**
     * @return m_appLaunchCount
     */
    public int GetAppLaunchCount()
    {
        return m_appLaunchCount;
    }
    
    /**
     * @param timeInMs last set time in milliseconds
     */
    public void SetTimeInMS(long timeInMs)
    {
        m_timeInMs = timeInMs;
        
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putLong(PREF_LAST_CAL_MS, m_timeInMs);
        prefEdit.commit();
    }
    
    /**
     * @param count app launch count
     */
    public void SetAppLaunchCount(int count)
    {
        // Logs the previous count before it is overwritten.
        Log.d(CommonActivityActionHandler.TAG, "AppLaunchCount: "+m_appLaunchCount+" DoRemindLater: "+m_doRemindLater);
        m_appLaunchCount = count;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putInt(PREF_APP_LAUNCH_COUNT, m_appLaunchCount);
        prefEdit.commit();
    }
    
    public boolean DoRemindLater()
    {
        return m_doRemindLater;
    }
    
    /**
     * @param doRemindLater boolean do remind later 
     */
    public void SetDoRemindLater(boolean doRemindLater)
    {
        m_doRemindLater = doRemindLater;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putBoolean(PREF_RATE_REMINDER_BOOL, m_doRemindLater);
        prefEdit.commit();
    }
    
    

    public void SetWeatherUnit(String weatherUnit)
    {
        m_weatherUnit = weatherUnit;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString(PREF_WEATHER_UNIT, m_weatherUnit);
        prefEdit.commit();
    }

    public String GetWeatherUnit()
    {
        return m_weatherUnit;
    }


    /**
     * @return the m_cityDataList
     */
    public Set<CityData> GetCityDataList()
    {
        Log.d(CommonActivityActionHandler.TAG, "GetCityDataList: " + m_cityDataList.toArray());
        return m_cityDataList;
    }

    public CityData[] GetCityDataArray()
    {
        Log.d(CommonActivityActionHandler.TAG, "GetCityDataArray: " + m_cityDataList + "  " + m_cityDataList.size());
        // Returns a new array in the set's iteration order, so changes to the array do not touch
        // the stored set.
        return m_cityDataList.toArray(new CityData[m_cityDataList.size()]);
    }


    /**
     * @param cityDataList
     *            the m_cityDataList to set
     */
    public void SetCityDataList(Set<CityData> cityDataList)
    {
        Log.d(CommonActivityActionHandler.TAG,
                "SetCityDataList: " + cityDataList.size());
        // Keeps the caller's set itself rather than a copy. Later AddCity and delete calls change
        // that same set.
        this.m_cityDataList = cityDataList;
        m_cityDataStringList.clear();
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();

        // The key is removed and committed before the new value is written. Between the two
        // commits the stored list is absent.
        prefEdit.remove(PREF_CITYDATA_LIST);
        prefEdit.commit();
        for (CityData cityData : cityDataList)
        {
            String cityNameDataString = cityData.cityName + ":" + cityData.countryCode
                    + ":" + cityData.timezoneStr;
            m_cityDataStringList.add(cityNameDataString);
        }
        Log.d(CommonActivityActionHandler.TAG,
                "Set city data List " + TextUtils.join(";", m_cityDataStringList));
        if (m_cityDataStringList.size() > 0)
        {
            prefEdit.putString(PREF_CITYDATA_LIST,
                    TextUtils.join(";", m_cityDataStringList));
        }
        else
        {
            // Passing null to putString removes the key. ReadPersistentData then sees no list and
            // loads no cities.
            prefEdit.putString(PREF_CITYDATA_LIST, null);
        }
        prefEdit.commit();
    }

    public void SetCityDataArray(CityData[] cityDataArray)
    {
        // Duplicate entries in the array collapse according to CityData equality. Insertion order
        // is kept.
        SetCityDataList(new LinkedHashSet<CityData>(
                Arrays.asList(cityDataArray)));
    }

    /**
     * Adds the city unless a city with the same city name and country code
     * has already been added.
     * 
     * While storing this we insert the ':' to separate the values. ex: City
     * Name:Country Code:Timezone
     * 
     * @param cityData
     *            the city to add.
     * @return true if the city was added, false if it already exists.
     */
    public boolean AddCity(CityData cityData)
    {
        Log.d(CommonActivityActionHandler.TAG , cityData.cityName + " "+cityData.countryCode+" "+cityData.timezoneStr);
        for (CityData data : m_cityDataList)
        {
            // Duplicates are judged by city name and country code only. The same city with a
            // different timezone string is rejected.
            if ((data.cityName.equals(cityData.cityName)) && (data.countryCode.equals(cityData.countryCode)))
            {
                Log.d(CommonActivityActionHandler.TAG, "city name already exists: "+data.cityName);
                return false;
            }
        }
        m_cityDataList.add(cityData);
        m_cityDataStringList.add(cityData.cityName
                + ":" + cityData.countryCode + ":" + cityData.timezoneStr);
        // SetCityDataList rebuilds m_cityDataStringList from the set and saves it. The write below
        // stores the same joined text again.
        SetCityDataList(m_cityDataList);
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString(PREF_CITYDATA_LIST,
                TextUtils.join(";", m_cityDataStringList));
        prefEdit.commit();
        return true;
    }

    public void DeleteCity(String cityName)
    {
        UpdateListForRemoval(cityName);
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        // With no cities left, the key is removed rather than saved as an empty string.
        if (m_cityDataStringList.size() > 0)
        {
            prefEdit.putString(PREF_CITYDATA_LIST,
                    TextUtils.join(";", m_cityDataStringList));
        }
        else
        {
            prefEdit.putString(PREF_CITYDATA_LIST, null);
        }
        prefEdit.commit();
    }

    /**
     * Removes only the first city whose name matches, whatever its country code. If two cities
     * share a name under different country codes, as AddCity allows, the first one in iteration
     * order is removed. The set and the string list are searched separately, so they stay matched
     * only while both hold the same cities in the same order.
     */
    private void UpdateListForRemoval(String cityName)
    {
        for (CityData cityData : m_cityDataList)
        {
            if (cityData.cityName.equals(cityName))
            {
                // Removing from the set inside the for-each is only allowed because the loop
                // breaks straight after. Any further iteration would throw
                // ConcurrentModificationException.
                m_cityDataList.remove(cityData);
                break;
            }
        }

        for (String cityNameDataString : m_cityDataStringList)
        {
            String[] parts = cityNameDataString.split(":");
            if (parts[0].equals(cityName))
            {
                m_cityDataStringList.remove(cityNameDataString);
                break;
            }
        }
        Log.d(CommonActivityActionHandler.TAG, "Update List for Removal: " + m_cityDataList.size() + " " + m_cityDataStringList.size());
    }

    public void DeleteMultiCity(List<String> cityList)
    {
        // Each name removes at most one city. A name listed twice removes two same-name cities.
        // The result is saved once, after all removals.
        for (String cityName : cityList)
        {
            UpdateListForRemoval(cityName);
        }
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        Log.d(CommonActivityActionHandler.TAG, "Delete multi city " + m_cityDataStringList.size());
        if (m_cityDataStringList.size() > 0)
        {

            prefEdit.putString(PREF_CITYDATA_LIST,
                    TextUtils.join(";", m_cityDataStringList));
        }
        else
        {
            prefEdit.putString(PREF_CITYDATA_LIST, null);
        }
        prefEdit.commit();

    }

    public int GetThemeId()
    {
        return m_themeId;
    }

    public void SetThemeId(int themeId)
    {
        m_themeId = themeId;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putInt(PREF_APP_THEME, m_themeId);
        prefEdit.commit();
    }

    public String GetBGTemplateDir()
    {
        return m_bgTempDir;
    }

    public void SetBGTemplateDir(String bgTempDir)
    {
        m_bgTempDir = bgTempDir;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString(PREF_BG_TEMPLATE_DIR, m_bgTempDir);
        prefEdit.commit();
    }

    public String GetDefaultCalendarPkgName()
    {
        return m_defaultCalendarPackageName;
    }
    
    public void SetDefaultCalendarPkgName(String calPkgName)
    {
        m_defaultCalendarPackageName = calPkgName;
        
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putString(PREF_DEFAULT_CALENDAR_PACKAGE_NAME, m_defaultCalendarPackageName);
        prefEdit.commit();
        
    }
    
    public int GetNumOfMeetingsInHome()
    {
        return m_numOfMeetingsInHomeView;
    }
    
    public void SetNumOfMeetingsInHome(int numOfMeetings)
    {
        m_numOfMeetingsInHomeView = numOfMeetings;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putInt(PREF_NUM_MEETING_IN_HOME_VIEW, m_numOfMeetingsInHomeView);
        prefEdit.commit();
    }
    
    public int GetBrandSize()
    {
        return m_brandSize;
    }
    
    public void SetBrandSize(int brandSize)
    {
        m_brandSize = brandSize;
        SharedPreferences pref = m_context.getSharedPreferences(
                SHARED_PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        prefEdit.putInt(PREF_BRAND_SIZE, m_brandSize);
        prefEdit.commit();
    }

    private int m_themeId;
    private Context m_context;
    /**
     * Holds one "cityName:countryCode:timezoneStr" entry per city in m_cityDataList, in the same
     * order. DeleteCity and DeleteMultiCity save this list, not the set, so the two must always
     * change together.
     */
    private ArrayList<String> m_cityDataStringList;
    private Set<CityData> m_cityDataList;
    private CityData m_homeCityData;
    private static WCPersistentData wcPersistentData = null;
    public static String IMPERIAL = "imperial";
    public static String METRIC = "metric";

    private String m_weatherUnit;

    private static String PREF_HOME_CITY_DATA = "HomeCityData";
    private static String PREF_CITYDATA_LIST = "CityDataList";
    private static String PREF_APP_THEME = "AppTheme";
    private static String PREF_BG_TEMPLATE_DIR = "BGTemplateDirectory";

    private static String PREF_WEATHER_UNIT = "WeatherUnit";
    
    private static String PREF_APP_LAUNCH_COUNT = "AppLaunchCount";
    private static String PREF_RATE_REMINDER_BOOL = "RateReminder";
    private static String PREF_GOOGLE_ACC = "GoogleSigninAccount";
    private static String PREF_LAST_CAL_MS = "LastCalValue";
    private int m_appLaunchCount;
    private boolean m_doRemindLater;
    private String m_googleSignInName;
    private String m_googleSignInType;
    
    private long m_timeInMs;

    private String m_bgTempDir;
    private static String SHARED_PREF_NAME = "WorldCalendarPref";

    private Boolean m_isStretchLogo;
    private Boolean m_isApplyLogo;
    private Boolean m_isRemoveLink;
    private static String PREF_STRETCH_LOGO = "StretchLogoPref";
    private static String PREF_APPLY_LOGO = "ApplyLogoPref";
    private static String PREF_REMOVE_LINK = "RemoveLinkPref";
    
    //whether Meeting View Gallery in Home and Compare view is enabled
    private Boolean m_isMeetingViewInHome;
    private Boolean m_isMeetingViewInCompareView;
    private static String PREF_ENABLE_MEETING_VIEW_HOME = "MeetingViewInHomeEnabled";
    private static String PREF_ENABLE_MEETING_VIEW_COMPARE = "MeetingViewInCompareEnabled";

    private String m_defaultCalendarPackageName;
    private static String PREF_DEFAULT_CALENDAR_PACKAGE_NAME = "ActiveCalendarPackageName";
    
    private int m_numOfMeetingsInHomeView;
    private static String PREF_NUM_MEETING_IN_HOME_VIEW = "NumberOfMeetingInHomeView";
    
    private int m_brandSize;
    private static String PREF_BRAND_SIZE = "BrandSize";
}
