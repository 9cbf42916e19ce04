/*
 * Adapter for city suggestions that queries DatabaseHelper as the user types and keeps its own
 * result list, which getCount and getItem read in place of the base adapter's list. The filter
 * runs the database query on Filter's worker thread, then swaps m_timezoneList on the UI thread
 * and notifies observers so the view redraws.
 */
package com.valletor.worldtimeplanner;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends ArrayAdapter<String> implements Filterable {
    DatabaseHelper m_databaseHelper;
    /**
     * Starts empty, so nothing is listed until the first filter result arrives.
     */
    List<String> m_timezoneList = new ArrayList<String>();

    public CityListAdapter(Context context, int resource) {
        super(context, resource);
        m_databaseHelper = new DatabaseHelper(context);
    }

    @Override
    public int getCount() {
        return m_timezoneList.size();
    }

    @Override
    public String getItem(int position) {
        return m_timezoneList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list reference is replaced on the UI thread; for an empty query by an empty
                // list.
                m_timezoneList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> filteredArrList = new ArrayList<String>();
                // A null or empty query gives an empty result instead of every city and skips the
                // database.
                if (constraint == null || constraint.length() == 0) {
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                } else {
                    // Runs on the filter's worker thread, so the database read does not block the
                    // UI thread.
                    filteredArrList = m_databaseHelper.getCityList(constraint.toString());
                    results.count = filteredArrList.size();
                    results.values = filteredArrList;
                }
                return results;
            }
        };
        return filter;
    }
}
