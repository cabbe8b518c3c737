package com.pelrimex.hizhua;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.pelrimex.app.AppConfig;
import com.pelrimex.hizhua.index.ActIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The README's start command (not a test: its name keeps it out of the normal run):
 * mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the launcher under Robolectric with the server stand-in and the MQTT broker up, follows every
 * screen the app starts and prints what each shows; a first launch (guide, then home) and a second one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness.startServers();
        System.out.println("server stand-in: " + AppConfig.serverUrl + "   MQTT broker: " + AppConfig.mqttUri);
        System.out.println("--- first launch");
        run();
        System.out.println("--- second launch");
        run();
    }

    // From the launcher to the home screen, following each screen the app starts.
    private static void run() throws Exception {
        Activity screen = AppHarness.launchApp();
        show(screen);
        while (!(screen instanceof ActIndex)) {
            Intent next = null;
            for (int i = 0; i < 60 && next == null; i++) {
                AppHarness.runFor(100);
                next = AppHarness.nextStarted();
            }
            if (next == null) {
                throw new AssertionError(screen.getClass().getSimpleName() + " started no screen");
            }
            screen = AppHarness.follow(next);
            if (screen instanceof ActIndex) {
                final Activity home = screen;
                AppHarness.waitUntil("home loaded", 15000,
                        () -> ((GridView) home.findViewById(R.id.gridView)).getAdapter().getCount() > 0);
            }
            AppHarness.runFor(1000);
            show(screen);
            if (screen instanceof ActGuide) {
                System.out.println("   (the user taps " + ((android.widget.TextView) screen.findViewById(R.id.bt_skip)).getText() + ")");
                screen.findViewById(R.id.bt_skip).performClick();
            }
        }
    }

    private static void show(Activity screen) {
        System.out.println("screen " + screen.getClass().getSimpleName());
        List<String> texts = AppHarness.texts(screen);
        System.out.println("   shows: " + texts);
        List<String> dialog = AppHarness.dialogTexts();
        if (!dialog.isEmpty()) {
            System.out.println("   dialog: " + dialog);
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }
}
