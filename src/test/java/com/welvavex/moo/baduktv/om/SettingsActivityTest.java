/*
 * Opens the settings screen from the live screen's menu, with or without a stored login, and
 * drives its page through bridge calls and page-finished callbacks. The tests check the stored 3G
 * setting and its dialog, which forms load, and the payment round trip through the payment screen
 * and back to My Page. They also check which links stay inside the app. open() launches over Wi-Fi
 * and asserts the settings form is loaded. lastUrl() returns the WebView's last loaded URL, which
 * includes javascript: scripts the screen sends.
 */
package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Spinner;

import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServers;

@Config(shadows = RecordingWebView.class)
public class SettingsActivityTest extends AppTestCase {

    /**
     * The form loads when the screen opens, and the tests report it finished to make the screen
     * send its stored values.
     */
    private static final String SETTINGS_FORM = "https://tv.example/app/mobileSettingForm1";

    private SettingsActivity settings;
    private WebView page;

    /**
     * Launches the app and opens the settings from the live screen's menu.
     */
    private void open(boolean loggedIn) throws Exception {
        useNetwork(ConnectivityManager.TYPE_WIFI);
        // Without a stored login the launch stays logged out, which the membership test depends
        // on.
        if (loggedIn) {
            storeLogin("viewer@baduk.example", "go-viewer-1");
        }
        WatchActivity watch = launchToLiveScreen();
        // The third menu item opens the settings screen.
        shadowOf(watch).clickMenuItem(Menu.FIRST + 2);
        settings = startNext(watch, SettingsActivity.class);
        page = settings.findViewById(R.id.joinView);
        assertEquals(SETTINGS_FORM, shadowOf(page).getLastLoadedUrl());
    }

    private String lastUrl() {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void threeGSettingIsStoredAndSentToThePage() throws Exception {
        open(false);
        String threeGOn = app.getString(R.string.dialog_msg_threeG_true);

        // Turning 3G off stores false and shows no 3G-on dialog, while turning it on stores true
        // and shows it. After each change, reporting the form as finished makes the screen push
        // the stored value back with set3gCheck.
        callPage(page, "android2", "threecheck", "false");
        assertFalse(PreferenceManager.getInstance().getSetting3G());
        assertNotEquals(threeGOn, dialogMessage());
        pageFinished(page, SETTINGS_FORM);
        assertEquals("javascript:set3gCheck('false')", lastUrl());

        callPage(page, "android2", "threecheck", "true");
        assertTrue(PreferenceManager.getInstance().getSetting3G());
        assertEquals(threeGOn, dialogMessage());
        pageFinished(page, SETTINGS_FORM);
        assertEquals("javascript:set3gCheck('true')", lastUrl());
    }

    @Test
    public void membershipFormOpensOnlyWhenLoggedIn() throws Exception {
        // When logged out, the membership call leaves the settings form in place.
        open(false);
        callPage(page, "android2", "membership", "");
        assertEquals(SETTINGS_FORM, lastUrl());

        // A second launch in the same test replaces settings and page with the new, logged-in
        // screen.
        open(true);
        callPage(page, "android2", "membership", "");
        assertEquals("https://tv.example/app/mobileMembershipForm", lastUrl());
        // The purchase call sends the stored web ID into the membership page.
        callPage(page, "android2", "purchase", "");
        assertEquals("javascript:setID('viewer@baduk.example')", lastUrl());
    }

    @Test
    public void paymentThenRefreshesTheMembershipOnMyPage() throws Exception {
        open(true);
        // After the wait toast, the order ID arrives in the background and only then is the
        // payment screen started for result with code 100, so the test polls the started intents
        // until that one appears.
        callPage(page, "android2", "paynow", "");
        assertEquals(app.getString(R.string.toast_wait), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            started[0] = shadowOf(settings).getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode == 100;
        });
        assertEquals("BTV00000001", DataManager.getInstance().getShopOrderId());

        ShadowActivity.IntentForResult payment = started[0];
        assertEquals(PaymentWebActivity.class.getName(), payment.intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the payment screen from
        // it; position 5 in the spinner is allMonth.
        ActivityController<PaymentWebActivity> controller = Robolectric.buildActivity(PaymentWebActivity.class,
                payment.intent).setup();
        ((Spinner) controller.get().findViewById(R.id.pay_spinner)).setSelection(5);
        idle();
        controller.get().findViewById(R.id.pay_btn).performClick();
        RecordingWebView gateway = Shadow.extract(controller.get().findViewById(R.id.webview));
        assertTrue(gateway.postedData.contains("&GoodsName=allMonth&"));

        // The gateway took the payment; back from it, the payment screen closes.
        StandInServers.app().setMembership("viewer@baduk.example", "3", "2015-05-31");
        // Pausing and resuming stands for coming back from the gateway. The screen then finishes
        // and marks the payment as done.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertTrue(DataManager.getInstance().getIsPaypalDone());

        // A canceled result is enough for settings to load My Page. Once that page has finished
        // loading, it gets status 3 as the Vod + Live label, with the expiration script sent last.
        shadowOf(settings).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "https://tv.example/app/mobileMypage".equals(lastUrl()));
        pageFinished(page, "https://tv.example/app/mobileMypage");
        RecordingWebView recorded = Shadow.extract(page);
        assertTrue(recorded.urls.contains("javascript:setMembership('Paid member(Vod + Live)')"));
        assertEquals("javascript:setContent(' ~ 2015-05-31')", lastUrl());
    }

    @Test
    public void onlyTheAppsOwnSecurePagesOpenInsideTheApp() throws Exception {
        open(false);
        followLink(page, "https://tv.example/app/mobileNotice");
        assertEquals("https://tv.example/app/mobileNotice", lastUrl());

        // Both the plain http form of the same page and a page on another host leave the page
        // unchanged and are opened outside the app with the URL as their data.
        for (String outside : new String[] { "http://tv.example/app/mobileNotice", "https://news.example/baduk" }) {
            followLink(page, outside);
            assertEquals("https://tv.example/app/mobileNotice", lastUrl());
            assertEquals(outside, shadowOf(settings).getNextStartedActivity().getDataString());
        }
    }
}
