/*
 * Feeds a RecyclerView with time columns for comparing cities: each column is one 30-minute slot
 * and each cell in it is one city. Columns are centred on the hour of the starting calendar, with
 * half before and half after. onBindViewHolder formats the slot's instant in each city's time zone
 * and picks a background image by that city's local hour from the stored template. Clicks keep a
 * single selected column and are passed on, along with long clicks, to the listeners given to the
 * constructor.
 */
package com.valletor.worldtimeplanner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TimeCompareAdapter extends RecyclerView.Adapter<TimeCompareAdapter.MyViewHolder>{

    /**
     * Minutes per column; the 48 columns per day set in the constructor match a 30-minute step.
     */
    public static int TIME_INTERVAL = 30;
    /**
     * Holds only the instant copied from the caller's calendar, so later changes to that calendar
     * do not shift the columns.
     */
    Calendar m_cal = Calendar.getInstance();
    private int m_colCount;
    private List<CityData> m_cityDataList;
    private List<Integer> m_heightList;
    /**
     * Index of the column that shows the starting hour; for example, days = 1 gives 48 columns and
     * a middle of 24.
     */
    private double m_middleCol;
    /**
     * Column currently shown as selected, shared by every click listener this adapter creates.
     */
    View lastSelectedView = null;
    View.OnClickListener m_clickListener = null;
    View.OnLongClickListener m_longClickListener = null;
    public TimeCompareAdapter ( int days, Calendar cal, List<CityData> cityDataList, List<Integer> heightList, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        m_cal.setTimeInMillis(cal.getTimeInMillis());
        m_colCount = days*48;
        m_cityDataList = cityDataList;
        m_middleCol = m_colCount/2;
        m_heightList = heightList;
        m_longClickListener = longClickListener;
        m_clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.compare_time_column_layout, parent, false);
        // The parent RecyclerView's tag must hold an Integer giving the number of city cells to
        // add to each column.
        int tag = (int)parent.getTag();
        for (int i = 0; i < tag; i++) {
            LinearLayout ll = (LinearLayout)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.compare_time_linear_layout_cell, parent, false);
            v.addView(ll);
        }
        return new MyViewHolder(v,parent);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SimpleDateFormat df = new SimpleDateFormat();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(m_cal.getTimeInMillis());
        // Zeroing the minutes makes every column fall on the hour or the half hour, whatever the
        // starting minute.
        cal.set(Calendar.MINUTE, 0); // To make it always start from 0

        // Offsets from the middle column in 30-minute steps; with 48 columns, position 0 gives (0
        // - 24) * 30 = -720 minutes and position 25 gives +30.
        cal.add(Calendar.MINUTE, ((int)(position - m_middleCol))*TIME_INTERVAL);

        int count = 0, index =0;
        for (CityData cityData : m_cityDataList) {
            df.setTimeZone(TimeZone.getTimeZone(cityData.timezoneStr));
            df.applyPattern("dd/MM EEE, HH:mm");
            // The cell index follows city order, so the city list and the cell count in the parent
            // tag need to line up.
            TextView tv = (TextView)((LinearLayout)holder.linearLayout.getChildAt(index)).getChildAt(0);
            tv.setText(df.format(cal.getTime()));
            // The first cell keeps two lines aligned to the top; the others take their height from
            // m_heightList at the same index.
            if (count == 0) {
                tv.setMinLines(2);
                tv.setGravity(Gravity.TOP);
            }
            else {
                tv.setHeight(m_heightList.get(count));
            }
            index++;
            // The column tag holds the slot's instant in milliseconds, which is the same for every
            // city, so click listeners can read it from the view.
            holder.linearLayout.setTag(cal.getTimeInMillis());

            // The pattern is set again on each pass because it switches between the full label and
            // the bare hour.
            df.applyPattern("HH");
            String bgTemplateDir = WCPersistentData.GetInstance(holder.m_context).GetBGTemplateDir();
            try {
                // The city's local hour, from 0 to 23, chooses the background image from the
                // stored template directory.
                tv.setBackground(CommonActivityActionHandler.getBackGroundImage(holder.m_context, Integer.parseInt(df.format(cal.getTime())), bgTemplateDir, CommonActivityActionHandler.bgImageList, 4));
            } catch (IOException e) {
                e.printStackTrace();
            }
            count++;
        }

        // Selecting a column deselects the previous one, then calls the outer listener if one was
        // given.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vlist) {
                // De-select previously selected
                if (lastSelectedView != null)
                    lastSelectedView.setSelected(false);
                // select current
                vlist.setSelected(true);
                lastSelectedView = vlist;
                if (m_clickListener != null)
                    m_clickListener.onClick(vlist);
            }
        });

        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (m_longClickListener != null)
                    m_longClickListener.onLongClick(view);
                // Returning true consumes the long click even when no listener is set.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return m_colCount;
    }

    /**
     * Keeps the parent's context for reading settings and loading images, and the inner
     * LinearLayout whose children are the city cells.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public Context m_context;
        public MyViewHolder(View v, ViewGroup vg) {
            super(v);
            m_context = vg.getContext();
            linearLayout = v.findViewById(R.id.id_linear_layout);
        }
    }
}
