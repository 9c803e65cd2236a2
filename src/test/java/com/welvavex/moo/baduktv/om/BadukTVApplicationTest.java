/*
 * Checks that the application returns one tracker per kind and reuses it on later calls, and that
 * opening the settings screen makes the analytics library log two hits for that screen.
 */
package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.google.android.gms.analytics.Tracker;
import com.welvavex.moo.baduktv.om.BadukTVApplication.TrackerName;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BadukTVApplicationTest extends AppTestCase {

    @Test
    public void eachKindHasOneTrackerAndEachScreenSendsItsHits() {
        BadukTVApplication application = (BadukTVApplication) app;
        Tracker appTracker = application.getTracker(TrackerName.APP_TRACKER);
        assertSame(appTracker, application.getTracker(TrackerName.APP_TRACKER));
        assertNotSame(appTracker, application.getTracker(TrackerName.GLOBAL_TRACKER));
        assertNotSame(application.getTracker(TrackerName.GLOBAL_TRACKER), application.getTracker(TrackerName.ECOMMERCE_TRACKER));

        // Starting the screen through its full setup is what sends the hits; the count keeps only
        // the send lines under the analytics log tag that carry the Settings screen name, so hits
        // from other screens are not counted.
        start(SettingsActivity.class, new Intent());
        long hits = ShadowLog.getLogsForTag("GAv4").stream()
                .filter(log -> log.msg.startsWith("Sending hit") && log.msg.contains("&cd=Settings")).count();
        assertEquals(2, hits);
    }
}
