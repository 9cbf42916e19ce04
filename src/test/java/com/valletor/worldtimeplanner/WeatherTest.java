/*
 * Opens the city weather screen under Robolectric against the server that setUp starts, and checks
 * what it renders from the server's answers: current conditions, an eight-point temperature graph,
 * a seven-day forecast and the unit switch. The answers arrive through Volley request threads, so
 * each screen is opened and then idled until a known temperature text appears. The first test also
 * counts Volley's dispatcher threads before and after, to show that destroyed screens stop their
 * queues. The second test covers the error alerts for a city the server does not know and for no
 * network.
 */
package com.valletor.worldtimeplanner;

import static com.valletor.worldtimeplanner.AppTestSupport.cards;
import static com.valletor.worldtimeplanner.AppTestSupport.choose;
import static com.valletor.worldtimeplanner.AppTestSupport.idleUntil;
import static com.valletor.worldtimeplanner.AppTestSupport.latestAlert;
import static com.valletor.worldtimeplanner.AppTestSupport.press;
import static com.valletor.worldtimeplanner.AppTestSupport.startMainView;
import static com.valletor.worldtimeplanner.AppTestSupport.storeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.storeHomeCity;
import static com.valletor.worldtimeplanner.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.valletor.worldtimeplanner.host.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/** The weather of a city, from the OpenWeatherMap stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        StandInServer.start();
        // A stored home city lets the main screen open straight on its normal view.
        storeHomeCity("Kolkata", "India");
    }

    @Test
    public void weatherShowsConditionsGraphAndForecastAndRemembersTheUnit() throws Exception {
        // London is the only stored city, so it is the first card the long-press below targets.
        storeCity("London", "Britain (UK)");
        // The baseline is taken before any screen opens, so threads left from earlier work are not
        // counted against the screens.
        long threads = requestThreads();
        MainView main = startMainView().get();
        cards(main).get(0).performLongClick();
        choose(R.id.id_weather_city);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Date before = new Date();
        // Fahrenheit is the unit shown until the metric radio is chosen, so "47.3°F" marks the
        // moment the current conditions have arrived.
        ActivityController<CityWeatherView> screen = open(intent, "47.3°F");
        CityWeatherView weather = screen.get();
        Date after = new Date();

        assertEquals("London Weather", text(weather, R.id.id_weather_view_title));
        assertEquals("London, GB", text(weather, R.id.id_weather_city_country_text));
        assertTrue(Arrays.asList(london("EEE, d MMM h:mm a", before), london("EEE, d MMM h:mm a", after))
                .contains(text(weather, R.id.id_weather_time_text)));
        assertEquals("light rain", text(weather, R.id.id_weather_condition_text));
        assertEquals("Humidity: 81%", text(weather, R.id.id_weather_humidity_text));
        // The wind is in miles per hour while in Fahrenheit. The metric check below takes 4.6
        // metres per second, which is about 10.29 mph.
        assertEquals("Wind: 10.29Miles/hr", text(weather, R.id.id_weather_wind_text));
        idleUntil(() -> ((ImageView) weather.findViewById(R.id.id_weather_temp_image)).getDrawable() != null);

        GraphView graph = weather.findViewById(R.id.id_weather_temp_graph);
        idleUntil(() -> graph.getSeries().size() == 1);
        List<DataPointInterface> points = new ArrayList<DataPointInterface>();
        // Graph x values are epoch milliseconds, so the range from 0 to Double.MAX_VALUE covers
        // every point.
        for (Iterator<DataPointInterface> it = graph.getSeries().get(0).getValues(0, Double.MAX_VALUE); it.hasNext(); ) {
            points.add(it.next());
        }
        // Eight points, each three hours after the last (3 × 3600 × 1000 = 10,800,000 ms), span 21
        // hours from the first reading.
        assertEquals(8, points.size());
        assertEquals(47.3, points.get(0).getY(), 0.001);
        assertEquals(52.7, points.get(2).getY(), 0.001);
        for (int i = 1; i < points.size(); i++) {
            assertEquals(3 * 3600 * 1000, points.get(i).getX() - points.get(i - 1).getX(), 0.001);
        }
        // The axis formatter labels x values as London hours in "h a" form, for example "3 PM".
        assertEquals(london("h a", new Date((long) points.get(0).getX())),
                graph.getGridLabelRenderer().getLabelFormatter().formatLabel(points.get(0).getX(), true));

        LinearLayout forecast = weather.findViewById(R.id.id_weather_forcast_parent);
        // The seventh row is filled last in this check. Waiting for its text means every row's
        // temperature is set before the loop reads them.
        idleUntil(() -> text(forecast.getChildAt(6), R.id.id_text_forecast_temp_day).length() > 0);
        for (int day = 0; day < 7; day++) {
            View row = forecast.getChildAt(day);
            // Row n is named after the London weekday n × 86,400,000 ms after the test started.
            // Row 0 is today.
            assertEquals(london("EEE", new Date(before.getTime() + day * 86400000L)),
                    text(row, R.id.id_text_forecast_day_day));
            idleUntil(() -> ((ImageView) row.findViewById(R.id.id_image_forecast_image_day)).getDrawable() != null);
        }
        // Each row reads maximum then minimum, in whole degrees separated by two spaces.
        assertEquals("52°F  40°F", text(forecast.getChildAt(0), R.id.id_text_forecast_temp_day));
        assertEquals("54°F  38°F", text(forecast.getChildAt(1), R.id.id_text_forecast_temp_day));

        weather.findViewById(R.id.id_weather_metric_radio).performClick();
        // Switching to metric converts the stored values: (47.3 − 32) × 5 / 9 = 8.5°C. The first
        // forecast row becomes 52°F → 11.1 → "11" and 40°F → 4.4 → "4".
        idleUntil(() -> text(weather, R.id.id_weather_temp_text).equals("8.5°C"));
        idleUntil(() -> text(forecast.getChildAt(0), R.id.id_text_forecast_temp_day).equals("11°C  4°C"));
        // The expected wind is worked out in float, as 4.6 × 3600 / 1000 = 16.56 km/h, so the
        // number's string form matches float printing.
        assertEquals("Wind: " + (float) ((4.6f * 3600) / 1000) + "Km/hr", text(weather, R.id.id_weather_wind_text));

        // A newly opened screen comes up in Celsius with the metric radio checked, so the unit
        // choice is stored, not held by the screen.
        ActivityController<CityWeatherView> again = open(intent, "8.5°C");
        assertTrue(((RadioButton) again.get().findViewById(R.id.id_weather_metric_radio)).isChecked());

        // Closed screens leave no request threads behind.
        screen.pause().stop().destroy();
        again.pause().stop().destroy();
        // Destroying both screens must bring the dispatcher thread count back to the baseline or
        // below. Idling allows for threads that take a moment to end.
        idleUntil(() -> requestThreads() <= threads);
    }

    @Test
    public void unknownCityAndNoNetworkShowAnErrorWhoseOkClosesTheScreen() throws Exception {
        Intent lima = new Intent(RuntimeEnvironment.getApplication(), CityWeatherView.class)
                .putExtra("CITY", "Lima").putExtra("COUNTRY", "PE").putExtra("TIMEZONE_STR", "America/Lima");
        // A screen left before its answer comes shows nothing.
        Robolectric.buildActivity(CityWeatherView.class, lima).create().destroy();
        Thread.sleep(300);
        CityWeatherView weather = Robolectric.buildActivity(CityWeatherView.class, lima).setup().get();
        idleUntil(() -> latestAlert() != null && "Unable to connect to server.".equals(
                shadowOf(latestAlert()).getMessage().toString()));
        // Only the alert of the second screen is shown, so the destroyed screen raised nothing
        // when its answer arrived.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(weather.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the screen reports no connection. Its alert is there right
        // after setup, with no idling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        weather = Robolectric.buildActivity(CityWeatherView.class, lima).setup().get();
        assertEquals("Unable to connect to internet, please check internet connection.",
                shadowOf(latestAlert()).getMessage().toString());
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(weather.isFinishing());
    }

    /**
     * Returns the controller rather than the activity, so the caller can later pause, stop and
     * destroy the screen.
     */
    private static ActivityController<CityWeatherView> open(Intent intent, String temperature) throws Exception {
        ActivityController<CityWeatherView> weather = Robolectric.buildActivity(CityWeatherView.class, intent).setup();
        idleUntil(() -> text(weather.get(), R.id.id_weather_temp_text).equals(temperature));
        return weather;
    }

    /** The live threads of Volley's request queues. */
    private static long requestThreads() {
        // Counts, across the whole JVM, the live threads that are Volley network or cache
        // dispatchers. A count is enough, since the test compares it with the baseline using ≤.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher).count();
    }

    /**
     * Formats in Europe/London with the default locale, matching how the weather screen shows
     * London's local time, weekdays and hours.
     */
    private static String london(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        return format.format(date);
    }
}
