package com.welvavex.moo.baduktv.om;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.StandInServers;

/**
 * Starts the app under Robolectric as the launcher would: the stand-in servers first, then the
 * activity of the launcher intent. Each screen the app then opens by itself is started as the
 * system would start it. Runs for launch.seconds (a system property, 20 by default) and prints the
 * app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        StandInServers.log = System.out;
        System.out.println("Stand-in servers: " + StandInServers.start());

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 20) * 1000;

        while (System.currentTimeMillis() < end) {
            if (intent != null && intent.getComponent() != null) {
                System.out.println("Opening " + intent.getComponent().getClassName());
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup();
            } else if (intent != null) {
                System.out.println("The app asks the system to open " + intent);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
