/*
 * RecyclerView adapter that shows a single column of city names from the given CityData list, one
 * cell per city. getItemCount is fixed at 1, so onCreateViewHolder builds a single column layout
 * and adds one inflated cell per city. onBindViewHolder then writes each city name into the first
 * child of the cell at the same index. The cell count is set when the holder is created, and cell
 * order follows list order.
 */
package com.valletor.worldtimeplanner;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CityNameTimeCompareAdapter extends RecyclerView.Adapter<CityNameTimeCompareAdapter.MyViewHolder> {
    /**
     * Kept by reference as passed in; the cell count and bind order both come from it.
     */
    private List<CityData> m_cityDataList;

    public CityNameTimeCompareAdapter(List<CityData> timezoneList) {
        this.m_cityDataList = timezoneList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;

        public MyViewHolder(View view, ViewGroup parent) {
            super(view);
            // Column whose children onBindViewHolder reads by index as the per-city cells.
            linearLayout = view.findViewById(R.id.id_linear_layout);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.compare_time_column_layout, parent, false);
        Log.d(CommonActivityActionHandler.TAG, "OnCreateViewHolder Called: " + this.m_cityDataList.size());

        // One cell per city, added in list order, so city i ends up in child i for the bind step.
        for (int counter = 0; counter<this.m_cityDataList.size(); counter++) {
            LinearLayout linearLayoutInner = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.compare_time_linear_layout_cell, parent, false);
            linearLayout.addView(linearLayoutInner);
        }

        return new MyViewHolder(linearLayout, parent);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int counter = 0;
        for (CityData cityData : this.m_cityDataList) {
            // Takes the cell at this city's index and its first child as the text view, so each
            // cell layout must keep its TextView first.
            TextView textView = (TextView) ((LinearLayout) holder.linearLayout.getChildAt(counter)).getChildAt(0);

            textView.setEms(5);
            textView.setGravity(Gravity.LEFT);
            // Only the first row is forced to be at least two lines tall; every row is capped at
            // two lines.
            if(counter == 0) {
                textView.setMinLines(2);
            }
            textView.setMaxLines(2);

            textView.setText(cityData.cityName);

            counter++;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at one item, so the whole list renders as one column and position in
        // onBindViewHolder is always 0.
        return 1;
    }
}
