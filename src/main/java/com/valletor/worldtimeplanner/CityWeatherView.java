/*
 * Shows the weather for one city, whose name, country and time zone arrive as intent extras:
 * current conditions, a temperature line graph of upcoming forecast entries, and a row of daily
 * forecasts. onCreate reads the saved unit and sends three independent OpenWeatherMap requests
 * through one Volley queue, all tagged with the activity. Each response listener parses the JSON
 * answer and fills its own views, formatting times in the city's time zone rather than the
 * device's. Choosing another unit saves it, cancels pending requests by that tag and sends all
 * three again. A failure of the current-weather request shows a dialog that closes the screen,
 * while forecast failures are only logged.
 */
package com.valletor.worldtimeplanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityWeatherView extends AppCompatActivity {

    private String m_cityName;
    private String m_countryName;
    private String m_timeZoneName;
    /**
     * Holds the unit name sent as the "units" parameter and checked against
     * WCPersistentData.METRIC or IMPERIAL to pick suffixes and the wind conversion.
     */
    private String m_weatherUnit;
    // One queue for all of this screen's requests, stopped when the screen is destroyed.
    private RequestQueue m_requestQueue;

    /**
     * Sent as the APPID parameter of every request this screen makes.
     */
    private static String WEATHER_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created before the network check so onDestroy can always cancel and stop
        // it, even when no request was ever sent.
        setContentView(R.layout.activity_city_weather_view);
        m_requestQueue = Volley.newRequestQueue(this);
        // Without a network only the error dialog is shown; the extras are never read and no
        // request is sent, and pressing OK finishes the activity.
        if(!CommonActivityActionHandler.IsNetworkAvailable(getApplicationContext())) {
            DisplayErrorAlert("Unable to connect to internet, please check internet connection.", this);
        } else {
            // Display weather details
            Intent intent = getIntent();
            m_cityName = intent.getStringExtra(CommonActivityActionHandler.CITY_FOR_INTENT);
            m_countryName = intent.getStringExtra(CommonActivityActionHandler.COUNTRY_FOR_INTENT);
            m_timeZoneName = intent.getStringExtra(CommonActivityActionHandler.TIMEZONE_STR_FOR_INTENT);

            TextView titleTextView = findViewById(R.id.id_weather_view_title);
            titleTextView.setText(m_cityName + " Weather");

            // Read from saved preferences so a unit chosen earlier in OnWeatherUnitSelected
            // applies to the first requests.
            m_weatherUnit = WCPersistentData.GetInstance(this.getApplicationContext()).GetWeatherUnit();

            // The three requests run independently on the queue, so their answers may arrive and
            // fill the screen in any order.
            GetCurrentWeatherInfo(m_cityName, m_countryName, m_timeZoneName);
            GetForecastWeatherInfo(m_cityName, m_countryName, m_timeZoneName);
            GetDailyForecastWeatherInfo(m_cityName, m_countryName, m_timeZoneName);

            // Sets the radio group to match the loaded unit; any value other than IMPERIAL checks
            // the metric button.
            if(m_weatherUnit.equals(WCPersistentData.IMPERIAL)) {
                RadioButton radioButton = findViewById(R.id.id_weather_imperial_radio);
                radioButton.setChecked(true);
            } else {
                RadioButton radioButton = findViewById(R.id.id_weather_metric_radio);
                radioButton.setChecked(true);
            }

            // Ads are loaded only on the path where a network was found.
            CommonActivityActionHandler.LoadAdMob(this);
        }
    }

    /**
     * Requests the current weather and fills the city, local time, condition, humidity, wind,
     * temperature and icon views from the "main", "weather" and "wind" objects of the answer.
     */
    private void GetCurrentWeatherInfo(final String cityName, final String countryCode, final String timeZoneName) {
        // Kept so the listeners can pass the activity to the dialog, since "this" inside an
        // anonymous listener is the listener itself.
        final CityWeatherView activity = this;
        // City and country are encoded so names with spaces or special characters form a valid query
        String url = "http://api.openweathermap.org/data/2.5/weather?q="+Uri.encode(cityName)+","+Uri.encode(countryCode)+"&units="+m_weatherUnit+"&APPID="+WEATHER_KEY;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(CommonActivityActionHandler.TAG, "Current Weather is: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject main = jsonObject.getJSONObject("main");
                            Log.d(CommonActivityActionHandler.TAG, "Date is: " + jsonObject.getString("dt"));

                            Calendar cal = Calendar.getInstance();
                            // "dt" is in seconds since the epoch and Calendar wants milliseconds,
                            // so 1700000000 becomes 1700000000000.
                            long timeinms = Long.parseLong(jsonObject.getString("dt"));
                            cal.setTimeInMillis(timeinms*1000);

                            SimpleDateFormat dateFormat = new SimpleDateFormat();
                            // Formats in the city's zone so the time reads as local time there; an
                            // unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT.
                            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneName));
                            dateFormat.applyPattern("EEE, d MMM h:mm a");

                            TextView cityCountryTextView = findViewById(R.id.id_weather_city_country_text);
                            cityCountryTextView.setText(cityName+", "+countryCode);

                            TextView timeTextView = findViewById(R.id.id_weather_time_text);
                            timeTextView.setText(dateFormat.format(cal.getTime()));

                            JSONArray weatherArray = new JSONArray(jsonObject.getString("weather"));
                            // Only the first entry of the "weather" array is used, for both the
                            // description text and the icon.
                            JSONObject weather = weatherArray.getJSONObject(0);
                            TextView conditionTextView = findViewById(R.id.id_weather_condition_text);
                            conditionTextView.setText(weather.getString("description"));

                            TextView humidityTextView = findViewById(R.id.id_weather_humidity_text);
                            humidityTextView.setText("Humidity: "+main.getString("humidity")+"%");

                            JSONObject wind = jsonObject.getJSONObject("wind");
                            TextView windTextView = findViewById(R.id.id_weather_wind_text);
                            float speed = Float.parseFloat(wind.getString("speed"));
                            // In metric mode the speed is taken as metres per second and
                            // multiplied by 3600/1000 for km/h, so 5 becomes "Wind: 18.0Km/hr"; in
                            // imperial mode it is shown unchanged.
                            if(m_weatherUnit.equals(WCPersistentData.METRIC)) {
                                windTextView.setText("Wind: "+((speed * 3600)/1000)+"Km/hr");
                            } else {
                                windTextView.setText("Wind: "+speed+"Miles/hr");
                            }

                            TextView tempTextView = findViewById(R.id.id_weather_temp_text);
                            if(m_weatherUnit.equals(WCPersistentData.METRIC)) {
                                // The temperature string is shown exactly as received, with only
                                // the unit sign appended.
                                tempTextView.setText(main.getString("temp")+"°C");
                            } else {
                                tempTextView.setText(main.getString("temp")+"°F");
                            }

                            ImageView imageView = findViewById(R.id.id_weather_temp_image);
                            // The icon code from the answer names the PNG on the image host, and
                            // that URL and the target view are handed to ImageLoadFromUrl.
                            ImageLoadFromUrl imageLoadFromUrl = new ImageLoadFromUrl("http://openweathermap.org/img/w/"+weather.getString("icon")+".png", imageView);
                            imageLoadFromUrl.execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing key or malformed value in the answer lands here, and the
                            // dialog's OK button closes the screen.
                            DisplayErrorAlert("Unexpected weather information. Please try again", activity);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorString;
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before the NetworkError branch to get the connection message.
                if(error instanceof TimeoutError || error instanceof NoConnectionError) {
                    errorString = "Unable to connect to internet, please check internet connection.";
                }else if (error instanceof ServerError) {
                    errorString = "Unable to connect to server.";
                }else if (error instanceof NetworkError) {
                    errorString = "Network Error.";
                }else if (error instanceof ParseError) {
                    errorString = "Unexpected weather information. Please try again";
                } else {
                    errorString = "Unknown error.";
                }
                DisplayErrorAlert(errorString, activity);
                Log.d(CommonActivityActionHandler.TAG, "Error in Http response: "+error.getMessage());
            }
        });
        // The tag lets cancelAll(this) in OnWeatherUnitSelected and onDestroy drop this request if
        // it is still pending.
        stringRequest.setTag(this);
        m_requestQueue.add(stringRequest);
    }

    /**
     * Requests the multi-entry forecast and plots each entry's temperature against its time on the
     * graph.
     */
    private void GetForecastWeatherInfo(final String cityName, final String countryCode, final String timeZoneName) {
        // cnt=8 asks for at most eight list entries, each of which becomes one graph point.
        String url = "http://api.openweathermap.org/data/2.5/forecast?q="+Uri.encode(cityName)+","+Uri.encode(countryCode)+"&cnt=8&units="+m_weatherUnit+"&APPID="+WEATHER_KEY;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(CommonActivityActionHandler.TAG, "Forecast Weather is: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String list = jsonObject.getString("list");
                            Log.d(CommonActivityActionHandler.TAG, "List is: "+list);

                            JSONArray jsonarray = new JSONArray(list);
                            Calendar cal = Calendar.getInstance();

                            // Sized to the returned list, so an empty list gives an empty series
                            // and a blank graph.
                            DataPoint[] dataPoints = new DataPoint[jsonarray.length()];

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject listObject = jsonarray.getJSONObject(i);

                                String dateStr = listObject.getString("dt");
                                Log.d(CommonActivityActionHandler.TAG, "Date is: "+dateStr);
                                long timeins = Long.parseLong(dateStr);
                                cal.setTimeInMillis(timeins*1000);

                                JSONObject main = listObject.getJSONObject("main");
                                Log.d(CommonActivityActionHandler.TAG, "Temprature in array is: "+main.getString("temp"));

                                // The x value is the entry time in epoch milliseconds, which the
                                // label formatter below turns back into an hour.
                                dataPoints[i] = new DataPoint(timeins*1000, Float.parseFloat(main.getString("temp")));
                            }

                            GraphView graph = findViewById(R.id.id_weather_temp_graph);
                            // Clearing first keeps a reload after a unit change from drawing the
                            // new line on top of the old one.
                            graph.removeAllSeries();
                            LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(dataPoints);
                            graph.addSeries(series);

                            // A fresh formatter is installed on every answer so the y labels carry
                            // the unit that is current when the answer arrives.
                            graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                                @Override
                                public String formatLabel(double value, boolean isValueX) {
                                    String s;
                                    if (isValueX) {
                                        // show x values as the hour in the city's time zone
                                        SimpleDateFormat dateFormat = new SimpleDateFormat();
                                        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneName));
                                        dateFormat.applyPattern("h a");
                                        // The axis value is epoch milliseconds as a double;
                                        // 1700000000000 is shown as the hour of that instant in
                                        // the city's zone, such as "10 PM".
                                        s=dateFormat.format(new Date((long)value));
                                    } else {
                                        if(m_weatherUnit.equals(WCPersistentData.IMPERIAL)) {
                                            // The library's default number formatting is kept and
                                            // only the unit sign is added.
                                            s = super.formatLabel(value, isValueX) + "°F";
                                        } else {
                                            s = super.formatLabel(value, isValueX) + "°C";
                                        }
                                    }
                                    return s;
                                }
                            });
                        } catch (JSONException e) {
                            // A malformed answer leaves the graph as it was before this call,
                            // since the series is only replaced after every entry has parsed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures here are only logged; the graph keeps whatever it showed before.
                Log.d("Trial", "Error in Http response");
            }
        });
        stringRequest.setTag(this);
        m_requestQueue.add(stringRequest);
    }

    /**
     * Requests the daily forecast and writes each day's name, icon and high and low temperatures
     * into the matching child row of the forecast layout.
     */
    private void GetDailyForecastWeatherInfo(final String cityName, final String countryCode, final String timeZoneName) {
        // cnt=7 asks for at most seven days, one per forecast row.
        String url = "http://api.openweathermap.org/data/2.5/forecast/daily?q="+Uri.encode(cityName)+","+Uri.encode(countryCode)+"&cnt=7&units="+m_weatherUnit+"&APPID="+WEATHER_KEY;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(CommonActivityActionHandler.TAG, "Forecast Weather is: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String list = jsonObject.getString("list");
                            Log.d(CommonActivityActionHandler.TAG, "List is: "+list);

                            JSONArray jsonarray = new JSONArray(list);
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat();
                            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneName));
                            // "EEE" gives the short day name, such as "Mon", in the city's zone.
                            dateFormat.applyPattern("EEE");

                            LinearLayout linearLayout = findViewById(R.id.id_weather_forcast_parent);

                            // Stops at whichever is smaller, the list length or the number of
                            // rows, so surplus days are skipped and surplus rows keep their old
                            // content.
                            for (int i = 0; i < jsonarray.length() && i < linearLayout.getChildCount(); i++) {
                                JSONObject listObject = jsonarray.getJSONObject(i);

                                String dateStr = listObject.getString("dt");
                                long timeins = Long.parseLong(dateStr);
                                cal.setTimeInMillis(timeins*1000);

                                JSONObject temp = listObject.getJSONObject("temp");
                                String weatherString = listObject.getString("weather");
                                JSONArray jsonWeatherArray = new JSONArray(weatherString);
                                JSONObject weather = jsonWeatherArray.getJSONObject(0);

                                Log.d(CommonActivityActionHandler.TAG, "Data for forecast: " +dateFormat.format(cal.getTime())+" "+temp.getString("min")+" "+temp.getString("max")+" "+weather.getString("icon"));

                                // Each child at position i is cast to a LinearLayout holding the
                                // day, image and temperature views for day i.
                                LinearLayout forecastLayout = (LinearLayout) linearLayout.getChildAt(i);
                                TextView dayTextView = forecastLayout.findViewById(R.id.id_text_forecast_day_day);
                                dayTextView.setText(dateFormat.format(cal.getTime()));

                                ImageView imageView = forecastLayout.findViewById(R.id.id_image_forecast_image_day);
                                ImageLoadFromUrl imageLoadFromUrl = new ImageLoadFromUrl("http://openweathermap.org/img/w/"+weather.getString("icon")+".png", imageView);
                                imageLoadFromUrl.execute();

                                TextView tempTextView = forecastLayout.findViewById(R.id.id_text_forecast_temp_day);
                                // Splitting at "." keeps only the whole-number part, so "21.7"
                                // gives "21" and "-3.4" gives "-3"; a value without a dot is kept
                                // whole.
                                StringTokenizer maxTempTokenizer = new StringTokenizer(temp.getString("max"), ".");
                                StringTokenizer minTempTokenizer = new StringTokenizer(temp.getString("min"), ".");

                                if(m_weatherUnit.equals(WCPersistentData.IMPERIAL)) {
                                    // The maximum comes first, giving text such as "21°F  12°F".
                                    tempTextView.setText(maxTempTokenizer.nextToken() +"°F  "+minTempTokenizer.nextToken()+"°F");
                                } else {
                                    tempTextView.setText(maxTempTokenizer.nextToken() +"°C  "+minTempTokenizer.nextToken()+"°C");
                                }
                            }
                        } catch (JSONException e) {
                            // Rows filled before the bad entry keep their new values; later rows
                            // are left unchanged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Trial", "Error in Http response");
            }
        });
        stringRequest.setTag(this);
        m_requestQueue.add(stringRequest);
    }

    /**
     * Called for both unit radio buttons; only the one that became checked acts, so an unchecking
     * event does nothing.
     */
    public void OnWeatherUnitSelected(View view) {
        int id = view.getId();
        RadioButton radioButton = (RadioButton) view;
        if(radioButton.isChecked()) {
            if(id == R.id.id_weather_imperial_radio) {
                m_weatherUnit = WCPersistentData.IMPERIAL;
            } else {
                m_weatherUnit = WCPersistentData.METRIC;
            }
            // Saved so the next opening of this screen starts in the chosen unit.
            WCPersistentData.GetInstance(this.getApplicationContext()).SetWeatherUnit(m_weatherUnit);
            // Answers still due in the old unit are dropped.
            m_requestQueue.cancelAll(this);
            // All three parts are fetched again because every shown temperature, wind speed and
            // graph label depends on the unit.
            GetCurrentWeatherInfo(m_cityName, m_countryName, m_timeZoneName);
            GetForecastWeatherInfo(m_cityName, m_countryName, m_timeZoneName);
            GetDailyForecastWeatherInfo(m_cityName, m_countryName, m_timeZoneName);
        }
    }

    /**
     * Shows a modal error dialog whose only button finishes this screen, so every caller ends the
     * activity once the user taps OK.
     */
    private void DisplayErrorAlert(String errorString, Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity, android.R.style.Theme_Material_Dialog_Alert);
        alertDialogBuilder.setMessage(errorString);
        alertDialogBuilder.setTitle("Error");
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The outer activity is finished directly, whatever activity was passed in for
                // building the dialog.
                CityWeatherView.this.finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Closes the screen, returning to whatever activity started it.
     */
    public void OnBackSelected(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // No answer reaches the screen once it is gone, and the queue's threads end.
        m_requestQueue.cancelAll(this);
        m_requestQueue.stop();
        super.onDestroy();
    }
}
