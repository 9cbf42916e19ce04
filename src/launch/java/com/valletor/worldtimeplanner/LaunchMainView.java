/*
 * Runs MainView once under Robolectric with native graphics and reports what it shows. After setup
 * and an idle main looper, it draws the window's decor view into a bitmap and writes it out as a
 * PNG. It then walks the view tree, printing every non-empty text of a visible view, and then does
 * the same for the latest dialog if that dialog is still showing. StandInServer and DeviceCalendar
 * are set up before the activity is built, so they are in place when MainView's setup runs.
 */
package com.valletor.worldtimeplanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletor.worldtimeplanner.host.DeviceCalendar;
import com.valletor.worldtimeplanner.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app the way its launcher does, MainView under Robolectric, saves a picture of its
 * first screen as target/mainview.png and prints the texts that it shows. The README's start
 * command runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMainView {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        DeviceCalendar.install(RuntimeEnvironment.getApplication());
        MainView mainView = Robolectric.buildActivity(MainView.class).setup().get();
        // Runs whatever setup posted to the main looper, so the picture and the texts include it.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = mainView.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/mainview.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== MainView shows:");
        printTexts(screen);
        // This is the most recently created dialog, or null if none was made.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== and over it the dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("== picture of the screen: target/mainview.png");
    }

    /**
     * Walks depth first in child order; buttons are TextViews, so their labels print too.
     */
    private static void printTexts(View view) {
        // Both INVISIBLE and GONE end the walk here, so nothing under a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            printText(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void printText(CharSequence text) {
        if (text != null && text.length() > 0) {
            System.out.println("  " + text);
        }
    }
}
