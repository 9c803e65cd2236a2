package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import com.ooyala.android.OoyalaPlayer;
import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.OoyalaManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.StandInServers;

/**
 * Without this shadow, the cast from Shadow.extract in recorded() would not yield a
 * RecordingWebView.
 */
@Config(shadows = RecordingWebView.class)
public class LoginActivityTest extends AppTestCase {

    /**
     * Both fields are set by openMyPage, so every test calls it before using them.
     */
    private LoginActivity myPage;
    private WebView page;

    /**
     * Launches the app logged in and opens My Page from the live screen's menu.
     */
    private WatchActivity openMyPage() throws Exception {
        // The active network and the web login are set up before the launch, so the splash finds
        // both from its first step.
        useNetwork(ConnectivityManager.TYPE_WIFI);
        storeLogin("viewer@baduk.example", "go-viewer-1");
        WatchActivity watch = launchToLiveScreen();
        // With a stored login this item opens My Page; the logout test shows that the same item
        // opens the login web screen once the app is logged out.
        shadowOf(watch).clickMenuItem(Menu.FIRST + 1);
        myPage = startNext(watch, LoginActivity.class);
        page = myPage.findViewById(R.id.joinView);
        assertEquals("https://tv-portal.example/portal/mobileMypage", shadowOf(page).getLastLoadedUrl());
        return watch;
    }

    private RecordingWebView recorded() {
        return Shadow.extract(page);
    }

    @Test
    public void sendsTheMembershipOfTheStoredStatusToThePage() throws Exception {
        // This is set before the launch, so the login answer carries status 2 and this date, which
        // the page then gets as the Paid member(Only Vod) label and as ' ~ 2015-03-31'.
        StandInServers.app().setMembership("viewer@baduk.example", "2", "2015-03-31");
        openMyPage();
        // The scripts are checked only after the screen hears that the My Page address has
        // finished loading.
        pageFinished(page, "https://tv-portal.example/portal/mobileMypage");

        assertTrue(recorded().urls.contains("javascript:setMessage(\"viewer@baduk.example\")"));
        assertTrue(recorded().urls.contains("javascript:setMembership('Paid member(Only Vod)')"));
        assertTrue(recorded().urls.contains("javascript:setContent(' ~ 2015-03-31')"));
    }

    @Test
    public void freeMemberSeesThePreviewMembership() throws Exception {
        openMyPage();
        pageFinished(page, "https://tv-portal.example/portal/mobileMypage");

        assertTrue(recorded().urls.contains("javascript:setMembership('Free member')"));
        assertTrue(recorded().urls.contains("javascript:setContent('Preview contents is 2 minutes.')"));
    }

    @Test
    public void changedPasswordIsStoredAndAFailedChangeReloadsTheForm() throws Exception {
        openMyPage();
        // The page calls the three bridges in this order: flag, email, then password. With flag 1
        // the password call marks the change and stores the email and the new password under the
        // My Page keys.
        callPage(page, "android2", "changeFlag", "1");
        callPage(page, "android", "email", "viewer@baduk.example");
        callPage(page, "android1", "password", "go-viewer-2");

        assertTrue(DataManager.getInstance().getIsChangePW());
        assertEquals("viewer@baduk.example", PreferenceManager.getInstance().getMypageID());
        assertEquals("go-viewer-2", PreferenceManager.getInstance().getMypagePW());

        // The page calls in on its own thread, as a WebView does; the form reloads on the main one.
        String form = "https://tv-portal.example/portal/mobileChangePasswordForm";
        callPage(page, "android2", "changeFlag", "2");
        // The bridge is fetched and called directly, instead of through callPage, so that the call
        // runs on a thread other than the main looper's.
        LoginActivity.JavaScriptExtention1 bridge = (LoginActivity.JavaScriptExtention1) shadowOf(page).getJavascriptInterface("android1");
        Thread pageThread = new Thread(() -> bridge.password("go-viewer-3"));
        pageThread.start();
        pageThread.join();
        // Before idling, the form has not been loaded, so the reload must have been posted to the
        // main looper; the next idle runs it.
        assertFalse(recorded().urls.contains(form));
        idle();
        assertEquals(form, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void onlyTheBackKeyClosesMyPage() throws Exception {
        openMyPage();
        // A key other than back leaves the screen open.
        myPage.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(myPage.isFinishing());
        myPage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(myPage.isFinishing());
    }

    @Test
    public void autoLoginCheckboxToggles() throws Exception {
        openMyPage();
        // The logged-in launch leaves auto-login on. The My Page ID is stored so the test can see
        // it being cleared.
        assertTrue(DataManager.getInstance().getIsAutoLogin());
        PreferenceManager.getInstance().setMypageID("viewer@baduk.example");

        // Each checkbox call flips auto-login; turning it off also clears the stored My Page ID,
        // and the second call turns it back on.
        callPage(page, "android2", "checkbox", "");
        assertFalse(DataManager.getInstance().getIsAutoLogin());
        assertNull(PreferenceManager.getInstance().getMypageID());
        callPage(page, "android2", "checkbox", "");
        assertTrue(DataManager.getInstance().getIsAutoLogin());
    }

    @Test
    public void logoutReturnsToTheLiveScreenLoggedOut() throws Exception {
        openMyPage();
        // Logging out finishes My Page and asks for the live screen. That new screen then finds
        // the login cleared and no stored web ID, so the My Page menu item leads to the login web
        // screen instead.
        callPage(page, "android2", "logout", "");
        assertTrue(myPage.isFinishing());

        WatchActivity watch = startNext(myPage, WatchActivity.class);
        assertFalse(DataManager.getInstance().getIsLogin());
        assertNull(PreferenceManager.getInstance().getMypageWebID());
        shadowOf(watch).clickMenuItem(Menu.FIRST + 1);
        assertEquals(LoginWebActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshAfterPaymentStoresTheAnswersStatusExpirationAndSession() throws Exception {
        WatchActivity watch = openMyPage();
        // My Page is closed, and the settings screen is opened from the live screen's third menu
        // item.
        myPage.finish();
        shadowOf(watch).clickMenuItem(Menu.FIRST + 2);
        SettingsActivity settings = startNext(watch, SettingsActivity.class);
        // The membership changes only after the launch, so only the refresh that follows the
        // payment can bring back status 1 and the new date.
        StandInServers.app().setMembership("viewer@baduk.example", "1", "2015-04-30");
        String sessionBefore = PreferenceManager.getInstance().getSession();

        // The payment success call reopens My Page, whose refresh answer arrives in the
        // background; the test therefore polls until the PayPal status flag is stored.
        callPage(settings.findViewById(R.id.joinView), "android2", "paypal_success", "");
        LoginActivity refreshed = startNext(settings, LoginActivity.class);
        waitFor(() -> "1".equals(PreferenceManager.getInstance().getStatusFlagPaypal()));

        assertEquals("1", PreferenceManager.getInstance().getStatusFlag());
        assertEquals("2015-04-30", PreferenceManager.getInstance().getExpiration());
        // The refreshed session is stored both here and in DataManager's PayPal session, and it
        // differs from the session the launch stored.
        assertEquals(DataManager.getInstance().getSessionPaypal(), PreferenceManager.getInstance().getSession());
        assertFalse(sessionBefore.equals(PreferenceManager.getInstance().getSession()));

        refreshed.finish();
        // A live screen started after the refresh must end up with a different player than the one
        // held before, and that player must be playing.
        OoyalaPlayer before = OoyalaManager.getInstance().getPlayer();
        start(WatchActivity.class, new Intent());
        waitFor(() -> OoyalaManager.getInstance().getPlayer() != before && OoyalaManager.getInstance().getPlayer().isPlaying());
    }
}
