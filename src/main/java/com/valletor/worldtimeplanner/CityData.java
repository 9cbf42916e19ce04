/*
 * Plain holder of a city's name, country code and timezone string.
 */
package com.valletor.worldtimeplanner;

public class CityData {
    String cityName;
    String countryCode;
    String timezoneStr;
}
