/*
 * Drives StartPageActivity, the splash screen, through its start-up paths against servers
 * configured through StandInServers, and checks where each path leaves the app: the next activity,
 * the stored session and membership, and any toast or dialog. Each test sets the server answer and
 * stored login before it launches, because the splash reads both while it starts. The auto-login
 * results live in the DataManager and PreferenceManager singletons, which the tests read once the
 * splash is done.
 */
package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServers;

public class StartPageActivityTest extends AppTestCase {

    @Test
    public void opensTheLiveScreenUnloggedWithoutStoredLogin() throws Exception {
        // With nothing stored, the splash still reaches the live screen. The auto-login flag stays
        // false, and the session is an empty string rather than null.
        launchToLiveScreen();
        assertFalse(DataManager.getInstance().getIsAutoLogin());
        assertEquals("", PreferenceManager.getInstance().getSession());
    }

    @Test
    public void autoLoginStoresTheAnswerOfTheServer() throws Exception {
        // Membership status "3" and its expiry must be set before launch, because the splash
        // copies the server's answer into preferences during auto-login.
        StandInServers.app().setMembership("viewer@baduk.example", "3", "2015-01-31");
        storeLogin("viewer@baduk.example", "go-viewer-1");

        StartPageActivity splash = launch();
        waitUntilFinishing(splash);

        assertTrue(DataManager.getInstance().getIsAutoLogin());
        assertTrue(DataManager.getInstance().getIsAutoLoginCheckSA());
        assertEquals("3", PreferenceManager.getInstance().getStatusFlag());
        assertEquals("2015-01-31", PreferenceManager.getInstance().getExpiration());
        // The test fixes only the session's length, 32 characters, and never compares its content.
        assertEquals(32, PreferenceManager.getInstance().getSession().length());
        startNext(splash, WatchActivity.class);
    }

    @Test
    public void wrongMailOrPasswordShowsItsToastAndGoesOnUnlogged() throws Exception {
        // Each case is an email, a password and the toast it must produce. An unknown email and a
        // known email with a bad password each fail with their own message.
        String[][] cases = { { "nobody@baduk.example", "go-viewer-1", "Wrong email address." },
                { "viewer@baduk.example", "wrong", "Wrong password." } };
        for (String[] login : cases) {
            storeLogin(login[0], login[1]);
            StartPageActivity splash = launch();
            waitUntilFinishing(splash);

            assertEquals(login[2], ShadowToast.getTextOfLatestToast());
            assertFalse(DataManager.getInstance().getIsAutoLogin());
            // A failed login still leads on to the live screen, not back to a login page.
            startNext(splash, WatchActivity.class);
        }
    }

    @Test
    public void failedLoginRequestGoesOnUnlogged() throws Exception {
        // Only the login endpoint is made unavailable and the rest of start-up still gets through,
        // so a failed login request alone must not stop the app.
        StandInServers.app().setSetting("unavailable", "/app/login");
        storeLogin("viewer@baduk.example", "go-viewer-1");
        launchToLiveScreen();
        assertFalse(DataManager.getInstance().getIsAutoLogin());
    }

    @Test
    public void blockedAccountShowsTheBlockedDialogAndForgetsTheStoredLogin() throws Exception {
        storeLogin("blocked@baduk.example", "go-blocked-3");
        StartPageActivity splash = launch();
        waitFor(() -> dialogMessage() != null);

        assertEquals(app.getString(R.string.dialog_msg_email_blocked_detail), dialogMessage());
        // The stored web ID is already cleared while the dialog is still showing, and the splash
        // waits for the button instead of finishing.
        assertNull(PreferenceManager.getInstance().getMypageWebID());
        assertFalse(splash.isFinishing());

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        startNext(splash, WatchActivity.class);
    }

    @Test
    public void noticeOfTheServerIsShownBeforeTheLiveScreen() throws Exception {
        StandInServers.app().setSetting("notice", "Maintenance tonight from 2 to 4.");
        StartPageActivity splash = launch();
        waitFor(() -> dialogMessage() != null);

        assertEquals("Maintenance tonight from 2 to 4.", dialogMessage());
        // Five seconds of idle time show that the notice holds the splash until it is answered
        // rather than timing out.
        idleFor(5000);
        assertFalse(splash.isFinishing());

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        startNext(splash, WatchActivity.class);
    }

    @Test
    public void newerMarketVersionAsksForAnUpdate() throws Exception {
        // "1.1" counts as newer here. The negative button opens the store page for the package,
        // and the positive one closes the splash without starting anything.
        StandInServers.app().setSetting("android_version", "1.1");

        StartPageActivity splash = launch();
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.dialog_msg_new_version_update), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertEquals("market://details?id=com.welvavex.moo.baduktv.om",
                shadowOf(splash).getNextStartedActivity().getDataString());

        splash = launch();
        waitFor(() -> dialogMessage() != null);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A version that is not a number asks for nothing.
        StandInServers.app().setSetting("android_version", "1.1.2");
        launchToLiveScreen();
    }

    @Test
    public void withoutNetworkTheAppClosesFromItsDialog() throws Exception {
        // -1 leaves no active network, the state DataManager reports as 2.
        useNetwork(-1);

        StartPageActivity splash = launch();
        waitFor(() -> dialogMessage() != null);
        assertEquals(app.getString(R.string.dialog_msg_network_not_connected), dialogMessage());

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // The positive button both finishes the splash and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void failedNoticeRequestShowsItsToastAndCloses() throws Exception {
        // With every server stopped, the notice request fails: the splash shows the connection
        // toast and finishes without opening another screen. The finally block starts the servers
        // again so later tests find them running.
        StandInServers.stop();
        try {
            StartPageActivity splash = launch();
            waitUntilFinishing(splash);
            assertEquals(app.getString(R.string.toast_cannot_connect_network), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            StandInServers.start();
        }
    }
}
