/*
 * Unit tests of the DataManager singleton: the membership texts for the my-page screen, the
 * three-way network state, and toasts posted from another thread.
 */
package com.welvavex.moo.baduktv.om.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvavex.moo.baduktv.om.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DataManagerTest extends AppTestCase {

    @Test
    public void myPageInfoMapsEachMembershipStatus() {
        DataManager data = DataManager.getInstance();
        // Statuses "0" to "3" each map to a label and a second line, and only the free status
        // ignores the expiry date. Any other status, or null, gives null.
        assertArrayEquals(new String[] { "Free member", "Preview contents is 2 minutes." },
                data.getMypageInfo("0", "2015-01-31"));
        assertArrayEquals(new String[] { "Paid member(Live)", " ~ 2015-01-31" }, data.getMypageInfo("1", "2015-01-31"));
        assertArrayEquals(new String[] { "Paid member(Only Vod)", " ~ 2015-01-31" }, data.getMypageInfo("2", "2015-01-31"));
        assertArrayEquals(new String[] { "Paid member(Vod + Live)", " ~ 2015-01-31" }, data.getMypageInfo("3", "2015-01-31"));
        assertNull(data.getMypageInfo("4", ""));
        assertNull(data.getMypageInfo(null, null));
    }

    @Test
    public void networkInfoTellsMobileWifiAndNoConnectionApart() {
        DataManager data = DataManager.getInstance();
        // Each test calls initialize with the app before using the network check or toasts.
        data.initialize(app);
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        // 0 means mobile, 1 means Wi-Fi and 2 means no connection.
        assertEquals(0, data.getNetworkInfo());
        useNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, data.getNetworkInfo());
        useNetwork(-1);
        assertEquals(2, data.getNetworkInfo());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile network that is present but disconnected also reports 2, so the connection
        // state is checked and not only the network type.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(2, data.getNetworkInfo());
    }

    @Test
    public void toastFromABackgroundThreadIsShownOnTheMainThread() throws Exception {
        DataManager.getInstance().initialize(app);
        Thread bridge = new Thread(() -> DataManager.getInstance().showToast("from the page", true));
        bridge.start();
        bridge.join();
        // Right after the thread ends there is no toast yet. It is posted to the main looper and
        // appears only once idle runs it.
        assertNull(ShadowToast.getLatestToast());

        idle();
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());
    }
}
