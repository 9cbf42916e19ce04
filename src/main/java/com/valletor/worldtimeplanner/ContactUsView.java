/*
 * Shows the contact screen with an ad loaded; its back handler just finishes the activity.
 */
package com.valletor.worldtimeplanner;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class ContactUsView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_view);
        CommonActivityActionHandler.LoadAdMob(this);
    }

    public void OnBackSelected(View view)
    {
        finish();
    }
}
