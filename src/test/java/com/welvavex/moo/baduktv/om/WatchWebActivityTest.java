/*
 * Checks WatchWebActivity, the live screen that plays the channel through a player page in a
 * WebView and speaks to the viewer through PopupWindows rather than dialogs. open() starts it on
 * Wi-Fi and waits until the WebView has loaded PLAYER_PAGE. The tests then drive phone calls, the
 * back key, timers, the menu and the duplicate-login check. popupMessage and clickInPopup read and
 * press the latest popup the app has created, and the splash opens this screen in place of
 * WatchActivity when SDK_INT is 10, as one test sets up.
 */
package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class WatchWebActivityTest extends AppTestCase {

    /**
     * The exact URL the screen loads for the live channel. open waits for it, and the call test
     * expects it back once a call goes off hook.
     */
    private static final String PLAYER_PAGE = "http://player.ooyala.com/player.swf?width=640&height=480"
            + "&embedCode=live-channel-1&keepEmbedCode=true%22&autoplay=1";

    private WatchWebActivity watch;
    private WebView page;

    private void open() throws Exception {
        open(new Intent());
    }

    private void open(Intent intent) throws Exception {
        useNetwork(ConnectivityManager.TYPE_WIFI);
        watch = start(WatchWebActivity.class, intent);
        page = watch.findViewById(R.id.webView1);
        waitFor(() -> PLAYER_PAGE.equals(shadowOf(page).getLastLoadedUrl()));
    }

    /**
     * The message of the popup shown last, or null when none is showing.
     */
    private String popupMessage() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // A popup that exists but was dismissed counts as none, so tests can check that a button
        // closed it. The message is the first child of the content view.
        return (popup == null || !popup.isShowing()) ? null
                : ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString();
    }

    private void clickInPopup(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    private void back() {
        // onKeyDown must return true, meaning the screen handles the back key itself.
        assertTrue(watch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
    }

    @Test
    public void playerPageStopsForARingingCallAndComesBackOffHook() throws Exception {
        open();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        // A ringing call blanks the page to stop the stream, and going off hook loads the player
        // URL again.
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertEquals(PLAYER_PAGE, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backKeyOpensTheQuitPopupAfterThreeSeconds() throws Exception {
        open();
        String quitMessage = app.getString(R.string.dialog_msg_exit);
        // Back pressed right after opening shows nothing. Only once 3000 ms have passed does it
        // open the quit popup.
        back();
        assertNull(popupMessage());

        idleFor(3000);
        back();
        assertEquals(quitMessage, popupMessage());
        // btnclose dismisses the popup and keeps the screen; btnquit finishes it and kills the
        // process.
        clickInPopup(R.id.btnclose);
        assertNull(popupMessage());

        back();
        clickInPopup(R.id.btnquit);
        assertTrue(watch.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void viewerWhoIsNotLoggedInGetsTheLoginPopupAfterTwoMinutes() throws Exception {
        open();
        // At 119 s there is no popup yet and at 120 s the preview popup is up, so the limit is
        // exactly two minutes.
        idleFor(119000);
        assertNull(popupMessage());
        idleFor(1000);
        assertEquals(app.getString(R.string.dialog_msg_two_min_preview), popupMessage());

        clickInPopup(R.id.btnlogin);
        assertEquals(LoginWebActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutOnMyPageReturnsToThisScreen() throws Exception {
        storeLogin("viewer@baduk.example", "go-viewer-1");
        StartPageActivity splash = launch();
        waitUntilFinishing(splash);
        // Opened in place of the live screen the splash asked for, as on devices without HLS.
        shadowOf(splash).getNextStartedActivity();
        open();

        // Item 2, which is Menu.FIRST + 1, opens the my-page screen once the splash has logged in.
        shadowOf(watch).clickMenuItem(2);
        LoginActivity myPage = startNext(watch, LoginActivity.class);
        // Logging out from the page finishes my page without starting anything, which leaves this
        // screen on top again.
        callPage(myPage.findViewById(R.id.joinView), "android2", "logout", "");
        assertTrue(myPage.isFinishing());
        assertNull(shadowOf(myPage).getNextStartedActivity());
    }

    @Test
    public void viewerLoggedInByTheSplashStaysLoggedInAtTheDuplicateCheck() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // The splash opens this screen on devices without HLS.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            storeLogin("viewer@baduk.example", "go-viewer-1");
            StartPageActivity splash = launch();
            waitUntilFinishing(splash);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(WatchWebActivity.class.getName(), next.getComponent().getClassName());
            open(next);
        } finally {
            // SDK_INT is a static field seen by every later test, so it is restored here even when
            // a step above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        runDuplicateChecksNow();
        // The flag is read by reflection. 0 means the check has not finished, and 1, together with
        // no popup and the kept login, is what a passing check leaves.
        waitFor(() -> (int) ReflectionHelpers.getField(watch, "mDuplicateCHKFlag") != 0);
        assertEquals(1, (int) ReflectionHelpers.getField(watch, "mDuplicateCHKFlag"));
        assertNull(popupMessage());
        assertTrue(DataManager.getInstance().getWebIsLogin());
        assertEquals("viewer@baduk.example", PreferenceManager.getInstance().getMypageWebID());
    }

    @Test
    public void loginElsewhereShowsTheDuplicatePopup() throws Exception {
        LoginWebActivity login = start(LoginWebActivity.class, new Intent());
        WebView loginPage = login.findViewById(R.id.joinView);
        // The page's calls set the data flag, the email and the password; the login screen then
        // signs in and finishes on its own.
        callPage(loginPage, "android2", "dataflag", "1");
        callPage(loginPage, "android", "email", "viewer@baduk.example");
        callPage(loginPage, "android1", "password", "go-viewer-1");
        waitFor(login::isFinishing);
        open();

        logInElsewhere("viewer@baduk.example", "go-viewer-1");
        runDuplicateChecksNow();
        String duplicateMessage = app.getString(R.string.dialog_msg_duplicate_login);
        waitFor(() -> duplicateMessage.equals(popupMessage()));

        // Confirming clears the web ID and starts this screen afresh.
        clickInPopup(R.id.btnconfirm);
        assertNull(PreferenceManager.getInstance().getMypageWebID());
        assertTrue(watch.isFinishing());
        assertEquals(WatchWebActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneDuplicateCheckRunsHoweverOftenTheScreenResumes() throws Exception {
        storeLogin("viewer@baduk.example", "go-viewer-1");
        open();
        assertEquals(1, duplicateChecks().size());
        // Two pause and resume cycles leave the count at one, so resuming does not add another
        // check.
        lastStarted.pause().resume();
        lastStarted.pause().resume();
        assertEquals(1, duplicateChecks().size());
    }

    @Test
    public void storedLoginWithoutAutoLoginOpensTheLoginPageFromTheMenu() throws Exception {
        // A stored login alone, without the splash's auto-login, leaves the screen logged out, so
        // menu item 2 opens the web login page instead of my page.
        storeLogin("viewer@baduk.example", "go-viewer-1");
        open();
        shadowOf(watch).clickMenuItem(2);
        assertEquals(LoginWebActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenClosedBeforeTheLoginPopupLeavesNoPopupBehind() throws Exception {
        open();
        // Destroying the screen before 120 s must keep the login popup from appearing afterwards.
        lastStarted.pause().stop().destroy();
        idleFor(120000);
        assertNull(popupMessage());
    }
}
