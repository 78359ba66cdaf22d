/*
 * Runs the startup and the login entry the way Unity would call them, printing each step. It
 * starts the game, prints the Connector's init state and SDK info, then calls OpenLogin. Finally
 * it opens the dialog activity that the SDK starts and prints the fragment shown there, with the
 * labels of its visible buttons.
 */
package com.fl.king;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.zalvovia.sdkconnector.Connector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: does what the Unity engine does on a phone (Robolectric is the Android host)
 * and prints what comes back. It checks nothing; the tests do.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        System.out.println("== Starting the EG server stand-in and the game (phone state granted, device id " + GameHost.DEVICE_ID + ")");
        GameHost.startGame();
        System.out.println("== Unity: Connector.SdkInit() done, IsInitFinished=" + Connector.IsInitFinished());
        System.out.println("== Unity: Connector.GetSdkInfo() = " + Connector.GetSdkInfo());
        Connector.OpenLogin();
        // OpenLogin only starts the activity. open waits for that start and builds it, since
        // Robolectric does not launch started activities by itself.
        NewMainDialogActivity dialog = GameHost.open(NewMainDialogActivity.class);
        StringBuilder buttons = new StringBuilder();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        System.out.println("== Screen opened: " + GameHost.shown(dialog).getClass().getSimpleName() + ", buttons:" + buttons);
    }

    private static void collectButtons(View view, StringBuilder out) {
        // Walks the view tree depth first. A visible Button is printed, while a hidden one, or one
        // under a hidden parent, is skipped, because isShown checks every ancestor.
        if (view instanceof Button && view.isShown()) {
            out.append(" [").append(((Button) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
