package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServers;

public class LoginWebActivityTest extends AppTestCase {

    /**
     * Both fields are set by open(), which every test calls first.
     */
    private LoginWebActivity activity;
    private WebView page;

    private void open() {
        activity = start(LoginWebActivity.class, new Intent());
        page = activity.findViewById(R.id.joinView);
        assertEquals("https://login.example/app/mobileLoginForm", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * The flag is the outcome the page reports. In these tests 1 is accepted, 2 gives the email
     * error toast, 3 gives the password error toast and 4 gives the blocked dialog.
     */
    private void submit(String dataflag, String email, String password) throws Exception {
        callPage(page, "android2", "dataflag", dataflag);
        callPage(page, "android", "email", email);
        callPage(page, "android1", "password", password);
    }

    @Test
    public void acceptedLoginStoresTheAnswerAndOpensTheLiveScreen() throws Exception {
        // This is set before the login, so the accepted answer carries status 2 and this
        // expiration.
        StandInServers.app().setMembership("viewer@baduk.example", "2", "2015-02-28");
        open();
        submit("1", "viewer@baduk.example", "go-viewer-1");
        // The success toast appears as soon as the password arrives, but the screen finishes only
        // after the background answer, so the test polls for it.
        assertEquals(app.getString(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());
        waitFor(activity::isFinishing);

        assertEquals("viewer@baduk.example", PreferenceManager.getInstance().getMypageWebID());
        assertEquals("go-viewer-1", PreferenceManager.getInstance().getMypageWebPW());
        assertEquals("2", PreferenceManager.getInstance().getStatusFlag());
        assertEquals("2015-02-28", PreferenceManager.getInstance().getExpiration());
        assertEquals(PreferenceManager.getInstance().getSession(), DataManager.getInstance().getSessionPaypal());
        assertTrue(DataManager.getInstance().getIsAutoLogin());
        // The finished screen must have asked for the live screen, which startNext asserts.
        startNext(activity, WatchActivity.class);
    }

    @Test
    public void refusedLoginsShowTheirToastOrTheBlockedDialog() throws Exception {
        open();
        submit("2", "nobody@baduk.example", "x");
        assertEquals(app.getString(R.string.toast_email_error), ShadowToast.getTextOfLatestToast());
        submit("3", "viewer@baduk.example", "x");
        assertEquals(app.getString(R.string.toast_password_error), ShadowToast.getTextOfLatestToast());
        submit("4", "blocked@baduk.example", "go-blocked-3");
        assertEquals(app.getString(R.string.dialog_msg_email_blocked_detail), dialogMessage());

        // The pause and the idle let any delayed finish run; after the refusals the screen stays
        // open and no web login is stored.
        Thread.sleep(300);
        idle();
        assertFalse(activity.isFinishing());
        assertNull(PreferenceManager.getInstance().getMypageWebID());
    }

    /**
     * The resource the bar's background was created from tells which page the bar is showing.
     */
    private int navigationBar() {
        return shadowOf(activity.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId();
    }

    private void back() {
        // The key must be consumed, or the assertion fails.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void backKeyWalksTheSignUpPagesBackToTheLoginPage() throws Exception {
        open();
        // From here on the shadow reports a back history for the WebView.
        shadowOf(page).setCanGoBack(true);

        // Opening sign-up and then the terms shows the terms bar. One back reloads the agreement
        // form with the sign-up bar.
        callPage(page, "sign1", "callAndroid", "");
        callPage(page, "sign1", "callAndroid1", "");
        assertEquals(R.drawable.navigation_terms, navigationBar());
        back();
        assertEquals("https://login.example/app/mobileAgreementForm", shadowOf(page).getLastLoadedUrl());
        assertEquals(R.drawable.navigation_bar_signup, navigationBar());

        // The privacy page takes two backs to reach the login form: privacy to sign-up, then
        // sign-up to login.
        callPage(page, "sign1", "callAndroid2", "");
        assertEquals(R.drawable.navigation_privacy, navigationBar());
        back();
        assertEquals(R.drawable.navigation_bar_signup, navigationBar());
        back();
        assertEquals("https://login.example/app/mobileLoginForm", shadowOf(page).getLastLoadedUrl());
        assertEquals(R.drawable.navigation_bar_login, navigationBar());

        // With sign-up opened twice, a single back still lands on the agreement form.
        callPage(page, "sign1", "callAndroid", "");
        callPage(page, "sign1", "callAndroid", "");
        back();
        assertEquals("https://login.example/app/mobileAgreementForm", shadowOf(page).getLastLoadedUrl());

        // After forgot, two backs reach the login form with the screen still open; a further back
        // on the login form finishes the screen.
        callPage(page, "sign1", "forgot", "");
        back();
        back();
        assertEquals("https://login.example/app/mobileLoginForm", shadowOf(page).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheLoginSitesPagesOpenInsideTheApp() throws Exception {
        open();
        // A page on the login site loads in the WebView.
        followLink(page, "https://login.example/app/mobileJoinForm");
        assertEquals("https://login.example/app/mobileJoinForm", shadowOf(page).getLastLoadedUrl());

        // A link to another host leaves the page as it was and is handed to a browser as an
        // ACTION_VIEW intent with that URL.
        followLink(page, "https://news.example/baduk");
        assertEquals("https://login.example/app/mobileJoinForm", shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/baduk", browser.getDataString());
    }
}
