package com.valletor.worldtimeplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

/**
 * City search: the typed text lists the matching "City,Country" rows, and the chosen row goes
 * back to the caller as SELECTED_CITY and SELECTED_COUNTRY_NAME. Back returns an intent without
 * them, which the caller takes as no choice.
 */
public class CityListView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list_view);
        setResult(RESULT_CANCELED, new Intent());

        final CityListAdapter cityListAdapter = new CityListAdapter(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.id_city_list);
        listView.setAdapter(cityListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A row reads "City,Country"; city names hold no comma, country names may.
                String cityCountry = cityListAdapter.getItem(position);
                int comma = cityCountry.indexOf(',');
                Intent intent = new Intent();
                intent.putExtra(CommonActivityActionHandler.SELECTED_CITY, cityCountry.substring(0, comma));
                intent.putExtra(CommonActivityActionHandler.SELECTED_COUNTRY_NAME, cityCountry.substring(comma + 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        EditText searchText = findViewById(R.id.id_city_search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cityListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        CommonActivityActionHandler.LoadAdMob(this);
    }
}
