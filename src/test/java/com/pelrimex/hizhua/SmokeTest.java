package com.pelrimex.hizhua;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Test
    public void launcherStarts() throws Exception {
        Activity a = AppHarness.launch(ActLoading.class, new Intent());
        AppHarness.runFor(3000);
        Intent next = AppHarness.nextStarted();
        System.out.println("NEXT: " + next);
        if (next != null) {
            Activity b = AppHarness.follow(next);
            AppHarness.runFor(2000);
            System.out.println(b + " " + AppHarness.texts(b));
        }
    }
}
