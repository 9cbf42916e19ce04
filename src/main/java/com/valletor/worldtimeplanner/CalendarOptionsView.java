/*
 * Activity for calendar-related settings that reads saved preferences from the WCPersistentData
 * singleton, shows them in radio buttons and a spinner, and writes each user change straight back.
 * Radio buttons for the default calendar are built at runtime from the package list given by
 * CommonActivityActionHandler, each labelled with the capitalized second dot-separated segment of
 * its package name. The compare-view radio buttons and the meeting-count spinner stay disabled
 * until the calendar paid-items purchase is owned. That purchase runs through
 * InAppPurchaseWrapper, which needs onActivityResult forwarded to it to finish.
 */
package com.valletor.worldtimeplanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class CalendarOptionsView extends AppCompatActivity {
    /**
     * Package names of the supported calendar apps, filled in onCreate; one radio button is
     * attempted per entry.
     */
    List<String> m_calAppPkgNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_options);
        CommonActivityActionHandler.LoadAdMob(this);

        // Purchase state is applied before the saved settings are shown, so locked controls appear
        // disabled from the start.
        final InAppPurchaseWrapper inAppPurchaseWrapper = InAppPurchaseWrapper.GetInstance(this);
        if (inAppPurchaseWrapper.isItemPurchased(InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_ENABLE_CALENDAR_PAID_ITEMS)) {
            UpdatePurchaseDependentItems(true);
        }
        else {
            UpdatePurchaseDependentItems(false);
        }

        // Read persistent data
        final WCPersistentData persistentData = WCPersistentData.GetInstance();

        //get if meeting view in home is enabled
        if(persistentData.IsMeetingViewInHomeEnabled())
        {
            ((RadioButton) findViewById(R.id.id_show_meeting_in_home_yes)).setChecked(true);
        }
        else
        {
            ((RadioButton) findViewById(R.id.id_show_meeting_in_home_no)).setChecked(true);
        }

        // get if meeting view in compare timezone view is enabled
        if (persistentData.IsMeetingViewInCompareViewEnabled()) {
            ((RadioButton) findViewById(R.id.id_show_meeting_in_compare_view_yes)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.id_show_meeting_in_compare_view_no)).setChecked(true);
        }

        Spinner spinner = findViewById(R.id.id_number_of_meetings_in_home);
        // Spinner positions start at 0 while the stored count starts at 1, so a stored count of 3
        // selects position 2; OnNumberOfMeetingsInHomeSelected adds the 1 back.
        spinner.setSelection(persistentData.GetNumOfMeetingsInHome() - 1);
        // The listener is attached after setSelection, and a Spinner may still report its initial
        // selection once laid out, which would rewrite the same stored count.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                OnNumberOfMeetingsInHomeSelected(view, position);
                Log.v("Calendaroptions", "numberofmettingselected" + position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        m_calAppPkgNameList = CommonActivityActionHandler.GetSupportedCalendarAppPkgList(this.getApplicationContext());
        String defaultCalendarPkg = persistentData.GetDefaultCalendarPkgName();

        // Dynamically create radio button based on supported calendar app
        RadioGroup radioGroup = findViewById(R.id.id_calendar_radio_group);
        // Gives each dynamic button its own id, starting at 0, which RadioGroup uses to keep a
        // single button checked.
        int counter = 0;
        for(final String calPkg : m_calAppPkgNameList)
        {
            RadioButton radioButton = new RadioButton(radioGroup.getContext());

            // The split is on a literal dot, so for com.example.calendar strArr[1] is "example".
            final String [] strArr = calPkg.split("\\.");
            String calAppName = strArr[1];
            if(calAppName == null || calAppName.isEmpty())
            {
                // app pkg names are not in standard format
                continue;
            }
            // The first letter is upper-cased and the rest lower-cased, so "exAMPLE" is shown as
            // "Example".
            radioButton.setText(calAppName.substring(0, 1).toUpperCase() + calAppName.substring(1).toLowerCase());
            // The tag carries the full package name so the click listener can save it without
            // relying on the loop variable.
            radioButton.setTag(calPkg);
            // Only the button whose package equals the stored default starts checked; with no
            // stored default, none is checked.
            if(calPkg.equals(defaultCalendarPkg))
            {
                radioButton.setChecked(true);
            }
            radioButton.setId(counter++);

            // A click saves the package first and then refreshes the default-calendar label from
            // the same tag.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    persistentData.SetDefaultCalendarPkgName((String) v.getTag());
                    SetDefaultCalendarName((String) v.getTag());
                }
            });

            radioGroup.addView(radioButton);
        }

        // Sets the label once for the stored default, which may be null.
        SetDefaultCalendarName(defaultCalendarPkg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the purchase wrapper so it can complete a purchase flow started
        // from this activity.
        super.onActivityResult(requestCode, resultCode, data);

        InAppPurchaseWrapper inAppPurchaseWrapper = InAppPurchaseWrapper.GetInstance(this.getApplicationContext());
        inAppPurchaseWrapper.onActivityResult(requestCode, resultCode, data);
    }

    // Shows the capitalized second part of the package name as the default calendar name
    void SetDefaultCalendarName(String defCalendarPkgName) {
        // A null package clears the label instead of being split; otherwise com.example.calendar
        // shows "Example".
        TextView textView = findViewById(R.id.id_default_calendar);

        if(defCalendarPkgName != null) {
            final String[] strArr = defCalendarPkgName.split("\\.");
            String calDefAppName = strArr[1];
            if (calDefAppName == null || calDefAppName.isEmpty()) {
                // app pkg names are not in standard format
                textView.setText("");
            } else {
                textView.setText(calDefAppName.substring(0, 1).toUpperCase() + calDefAppName.substring(1).toLowerCase());
            }
        }
        else  {
            textView.setText("");
        }
    }

    /**
     * Only the enable path swaps the lock icon and removes the icon's click listener, so taps on
     * it do nothing after a purchase; with false, this method only disables controls.
     */
    void UpdatePurchaseDependentItems(boolean enable) {
        if (enable) {
            // Update lock icon for enable calendar paid items
            View view = findViewById(R.id.id_enable_calendar_paid_items);
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.ic_unlock);
            view.setOnClickListener(null);
        }
        RadioGroup radioGroup = findViewById(R.id.id_radio_group_show_meeting_in_compare_view);
        // RadioGroup.setEnabled does not reach its buttons, so each child is set individually as
        // well.
        radioGroup.setEnabled(enable);
        for (int i=0; i<radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enable);
        }

        final Spinner spinner = findViewById(R.id.id_number_of_meetings_in_home);
        spinner.setEnabled(enable);
    }

    /**
     * Saves the home meeting view flag according to which of the two buttons was clicked; any
     * other view id changes nothing.
     */
    public void OnShowMeetingInHomeSelected(View view)
    {
        if (view.getId() == R.id.id_show_meeting_in_home_yes) {
            WCPersistentData.GetInstance(this).SetMeetingViewInHomeEnable(true);
        }
        else if (view.getId() == R.id.id_show_meeting_in_home_no) {
            WCPersistentData.GetInstance(this).SetMeetingViewInHomeEnable(false);
        }
    }

    /**
     * Same pattern as OnShowMeetingInHomeSelected, for the compare-view flag.
     */
    public void OnShowMeetingInCompareViewSelected(View view)
    {
        if (view.getId() == R.id.id_show_meeting_in_compare_view_yes) {
            Log.v("OnShowmeetingCompareviewSelected", "onclick fired");
            WCPersistentData.GetInstance(this).SetMeetingViewInCompareViewEnable(true);
        }
        else if (view.getId() == R.id.id_show_meeting_in_compare_view_no) {
            WCPersistentData.GetInstance(this).SetMeetingViewInCompareViewEnable(false);
        }
    }

    public void OnBackSelected(View view)
    {
        CalendarOptionsView.this.finish();
    }

    /**
     * Starts the paid-items purchase; the callback unlocks the controls only when the status is
     * true, and a false status leaves them as they were.
     */
    public void OnEnableCalendarPaidItemsClicked(View view) {
        Log.d(CommonActivityActionHandler.TAG, "OnEnableShowMoreMeetingsInHomeClicked");
        final InAppPurchaseWrapper inAppPurchaseWrapper = InAppPurchaseWrapper.GetInstance(this);

        inAppPurchaseWrapper.PurchaseItem(
                this, InAppPurchaseWrapper.PurchaseItemEnum.PURCHASE_ITEM_ENABLE_CALENDAR_PAID_ITEMS, new InAppPurchaseWrapper.PurchaseItemFinished() {
                    @Override
                    public void OnPurchaseItemFinished(boolean bPurchaseItemStatus) {
                        if (bPurchaseItemStatus) {
                            UpdatePurchaseDependentItems(true);
                        }
                    }
                });
    }

    /**
     * Turns the position back into a count that starts at 1, so position 0 stores 1.
     */
    public void OnNumberOfMeetingsInHomeSelected(View view, int position) {
        WCPersistentData.GetInstance().SetNumOfMeetingsInHome(position+1);
    }
}
