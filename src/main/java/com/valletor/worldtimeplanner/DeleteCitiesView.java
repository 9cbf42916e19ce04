package com.valletor.worldtimeplanner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;

/**
 * Lists the saved city names with checkboxes and deletes the checked ones when the delete action
 * is confirmed.
 */
public class DeleteCitiesView extends AppCompatActivity {

    private LinkedList<String> m_cityListToDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_cities);

        // get the city list from persistent data
        WCPersistentData persistentData = WCPersistentData.GetInstance(getApplicationContext());
        Set<CityData> cityDataList = persistentData.GetCityDataList();

        // Convert it to string list
        final ArrayList<String> cityNameList = new ArrayList<>();
        for (CityData cityData : cityDataList) {
            // Row positions in the list view index into this list, so its order must stay as built
            // here once the adapter holds it.
            cityNameList.add(cityData.cityName);
        }

        // create a view adaptor to show the list
        ListView listView = findViewById(R.id.id_timezone_string_list);
        ArrayAdapter<String> cityListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, cityNameList);
        listView.setAdapter(cityListAdapter);

        // Set the on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ListView listView = findViewById(R.id.id_timezone_string_list);
                SparseBooleanArray sp = listView.getCheckedItemPositions();

                // Rebuilt from the list view's checked positions on every tap, so it reflects the
                // latest tap rather than accumulating across taps.
                m_cityListToDelete = new LinkedList<String>();

                for (int counter = 0; counter < sp.size(); counter++) {
                    // Each key is a row position, which is also the index of that name in
                    // cityNameList; a row ticked and then unticked stays in it with false.
                    if (sp.valueAt(counter))
                        m_cityListToDelete.add(cityNameList.get(sp.keyAt(counter)));
                }

            }
        });

        // Load AdMob
        CommonActivityActionHandler.LoadAdMob(this);

    }

    /**
     * Deletes the collected names, if any row was ever tapped, and closes the screen either way.
     */
    public void OnDeleteMultiCitySelected(View v) {
        // Nothing has been selected yet
        if (m_cityListToDelete != null) {
            Log.d(CommonActivityActionHandler.TAG,  "" + m_cityListToDelete.toString());
            WCPersistentData persistentData = WCPersistentData.GetInstance(getApplicationContext());
            persistentData.DeleteMultiCity(m_cityListToDelete);
        }

        finish();
    }

    public void OnBackSelected(View view) {
        finish();
    }

}
