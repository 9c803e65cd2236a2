package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartPageActivityTest extends AppTestCase {

    private StartPageActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartPageActivity.class.getName(), launcher.getComponent().getClassName());
        return start(StartPageActivity.class, launcher);
    }

    @Test
    public void opensTheLiveScreenAfterTheNoticeAndLoginAnswers() throws Exception {
        final StartPageActivity splash = launch();
        waitFor(() -> {
            idleFor(500);
            return splash.isFinishing();
        });
        assertNotNull(startNext(splash, WatchActivity.class));
    }
}
