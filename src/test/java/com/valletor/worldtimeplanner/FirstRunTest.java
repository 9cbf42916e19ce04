package com.valletor.worldtimeplanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
    }

    @Test
    public void freshInstallWaitsForSignIn() {
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Initializing...", shadowOf(dialog).getMessage().toString());
        ShadowActivity.IntentForResult signIn = shadowOf(mainView).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
    }

    @Test
    public void failedSignInStillAsksForHomeCity() {
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(mainView).getNextStartedActivityForResult();

        shadowOf(mainView).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Select Home City", shadowOf(dialog).getTitle().toString());
    }
}
