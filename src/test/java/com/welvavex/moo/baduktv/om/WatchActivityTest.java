/*
 * Exercises WatchActivity, the live screen, through its controls, timers, dialogs and menu while
 * the shared OoyalaPlayer from OoyalaManager plays the live channel. Most tests start from
 * openPlaying, which waits until that player exists and is playing, so every check begins in a
 * playing state. Timed behaviour, such as the two-minute preview, the panel timeout and the hourly
 * dialog, is driven by idling the main looper for a set number of milliseconds. The logged-in
 * variants store a login first, so the splash signs in before the live screen opens.
 */
package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ooyala.android.OoyalaPlayer;
import com.welvavex.moo.baduktv.om.data.DataManager;
import com.welvavex.moo.baduktv.om.data.OoyalaManager;
import com.welvavex.moo.baduktv.om.data.PreferenceManager;
import com.welvavex.moo.baduktv.om.utils.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import stubs.StandInServers;

public class WatchActivityTest extends AppTestCase {

    /**
     * 120000 ms, the length of the free preview that the timer tests wait through.
     */
    private static final long TWO_MINUTES = 120000;

    @Before
    public void onWifi() {
        // Every test starts on Wi-Fi; the mobile-data test switches networks itself.
        useNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private WatchActivity openPlaying() throws Exception {
        WatchActivity watch = launchToLiveScreen();
        waitFor(() -> player() != null && player().isPlaying());
        return watch;
    }

    private WatchActivity openPlayingLoggedIn() throws Exception {
        storeLogin("viewer@baduk.example", "go-viewer-1");
        return openPlaying();
    }

    private static OoyalaPlayer player() {
        return OoyalaManager.getInstance().getPlayer();
    }

    private static int iconOf(WatchActivity watch, int id) {
        // Reads the resource id the button's drawable was created from, which tells the play, stop
        // and sound icons apart without comparing bitmaps.
        return shadowOf(((ImageButton) watch.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheLiveChannelWithTheServersCodes() throws Exception {
        WatchActivity watch = openPlaying();

        assertEquals("live-channel-1", player().getEmbedCode());
        waitFor(() -> watch.findViewById(R.id.vodplayer_loading_progress).getVisibility() == View.GONE);
        // Once the loading spinner is gone, the playhead must be past 10, which shows that
        // playback has really advanced.
        assertTrue(player().getPlayheadTime() > 10);
    }

    @Test
    public void playPauseAndLargePlayToggleWithTheirIcons() throws Exception {
        WatchActivity watch = openPlaying();

        watch.findViewById(R.id.button_play_pause).performClick();
        assertFalse(player().isPlaying());
        // Paused shows the play1 icon and the large play button. Playing again swaps in stop1 and
        // hides that button with INVISIBLE, not GONE.
        assertEquals(R.drawable.movieplayer_play1, iconOf(watch, R.id.button_play_pause));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.playBT).getVisibility());

        watch.findViewById(R.id.playBT).performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.movieplayer_stop1, iconOf(watch, R.id.button_play_pause));
        assertEquals(View.INVISIBLE, watch.findViewById(R.id.playBT).getVisibility());
    }

    @Test
    public void soundButtonOpensTheVolumeBarWhoseDragSetsTheMusicVolume() throws Exception {
        WatchActivity watch = openPlaying();
        View volumeLayout = watch.findViewById(R.id.vertical_layout);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        watch.findViewById(R.id.soundBT).performClick();
        idle();
        assertEquals(View.VISIBLE, volumeLayout.getVisibility());
        assertEquals(R.drawable.movieplayer_sound2, iconOf(watch, R.id.soundBT));

        VerticalSeekBar bar = watch.findViewById(R.id.vertical_seekbar);
        // The bar is laid out 40 wide and 300 tall so that touch positions map to progress. It is
        // vertical, with its maximum at the top edge.
        bar.layout(0, 0, 40, 300);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, bar.getMax());
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(max, bar.getProgress());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        touch(bar, MotionEvent.ACTION_DOWN, 100);
        touch(bar, MotionEvent.ACTION_UP, 100);
        // A touch 100 of 300 down takes a third of max off, using integer division. For a max of
        // 15 that is 15 - 5 = 10, and both the bar and the music stream take that value.
        assertEquals(max - max / 3, bar.getProgress());
        assertEquals(max - max / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The system lowers the stream by a step on the key; the bar follows on key up.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        watch.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // One key step lowers the stream by 1, so with a max of 15 the bar moves from 10 to 9 when
        // the key comes up.
        assertEquals(max - max / 3 - 1, bar.getProgress());
        assertEquals(max - max / 3 - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        watch.findViewById(R.id.soundBT).performClick();
        assertEquals(View.GONE, volumeLayout.getVisibility());
        assertEquals(R.drawable.movieplayer_sound1, iconOf(watch, R.id.soundBT));
    }

    @Test
    public void panelsCloseFiftySecondsAfterTheLastTap() throws Exception {
        WatchActivity watch = openPlaying();
        watch.findViewById(R.id.soundBT).performClick();
        // A tap on the player view starts the panel timeout counting again.
        touch(watch.findViewById(R.id.simplePlayer), MotionEvent.ACTION_UP, 10);

        // At 45 s the volume panel is still open and at 52 s it is gone, which brackets the
        // fifty-second timeout named by the test.
        idleFor(45000);
        assertEquals(View.VISIBLE, watch.findViewById(R.id.vertical_layout).getVisibility());
        idleFor(7000);
        assertEquals(View.GONE, watch.findViewById(R.id.vertical_layout).getVisibility());
    }

    @Test
    public void previewEndsAfterTwoMinutesWithTheLoginDialog() throws Exception {
        WatchActivity watch = openPlaying();
        String loginMessage = app.getString(R.string.dialog_msg_two_min_preview);

        idleFor(TWO_MINUTES);
        assertFalse(player().isPlaying());
        assertEquals(loginMessage, dialogMessage());

        // Cancel: the menu's items keep bringing the dialog back.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(dialogMessage());
        shadowOf(watch).clickMenuItem(Menu.FIRST);
        idle();
        assertEquals(loginMessage, dialogMessage());

        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Here the negative button goes on to the web login page, while the positive one only
        // dismisses.
        assertEquals(LoginWebActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeMemberIsAskedToPurchaseAfterTwoMinutes() throws Exception {
        // A stored login with no membership set on the server counts as a free member. The preview
        // limit still applies, but it asks for a purchase, and that dialog's negative button opens
        // settings.
        WatchActivity watch = openPlayingLoggedIn();

        idleFor(TWO_MINUTES);
        assertFalse(player().isPlaying());
        assertEquals(app.getString(R.string.dialog_msg_purchage), dialogMessage());

        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SettingsActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidMemberKeepsWatching() throws Exception {
        // Status "1" is a paid live membership, as DataManagerTest maps it, so the preview limit
        // does not stop playback.
        StandInServers.app().setMembership("viewer@baduk.example", "1", "2015-01-31");
        openPlayingLoggedIn();

        idleFor(TWO_MINUTES);
        assertTrue(player().isPlaying());
        assertNotEquals(app.getString(R.string.dialog_msg_purchage), dialogMessage());
    }

    @Test
    public void loginElsewhereEndsThisOneAtTheNextDuplicateCheck() throws Exception {
        WatchActivity watch = openPlayingLoggedIn();

        logInElsewhere("viewer@baduk.example", "go-viewer-1");
        // The other login takes over the session on the server. The next duplicate check finds
        // that and shows its dialog.
        runDuplicateChecksNow();
        waitFor(() -> app.getString(R.string.dialog_msg_duplicate_login).equals(dialogMessage()));

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(PreferenceManager.getInstance().getMypageWebID());
        assertTrue(watch.isFinishing());
        startNext(watch, WatchActivity.class);
        // Confirming clears the stored web ID and restarts the live screen without a login.
        assertFalse(DataManager.getInstance().getIsLogin());
    }

    @Test
    public void hourlyTimeDialogKeepsPlayingOnContinueAndOtherwiseLogsOut() throws Exception {
        WatchActivity watch = openPlayingLoggedIn();
        String timeMessage = app.getString(R.string.dialog_msg_time);

        // testUpdate raises the hourly time dialog at once, which pauses the player. The neutral
        // button is the continue choice and resumes play.
        watch.testUpdate();
        idle();
        assertEquals(timeMessage, dialogMessage());
        assertFalse(player().isPlaying());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(player().isPlaying());
        idleFor(60000);
        assertFalse(watch.isFinishing());

        // Left unanswered, the second dialog ends the session within a minute: the screen
        // finishes, the web ID is cleared and the live screen opens again.
        watch.testUpdate();
        idleFor(60000);
        assertTrue(watch.isFinishing());
        assertNull(PreferenceManager.getInstance().getMypageWebID());
        startNext(watch, WatchActivity.class);
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        WatchActivity watch = openPlaying();

        // Back shows the exit dialog. Its negative button stays on the screen; its positive one
        // finishes it and kills the process.
        watch.onBackPressed();
        assertEquals(app.getString(R.string.dialog_msg_exit), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(watch.isFinishing());

        watch.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(watch.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        WatchActivity watch = openPlaying();
        // Each entry pairs a menu item id with the screen it opens when no one is logged in.
        Object[][] items = { { Menu.FIRST + 3, VodListActivity.class }, { Menu.FIRST + 1, LoginWebActivity.class },
                { Menu.FIRST + 2, SettingsActivity.class } };
        for (Object[] item : items) {
            shadowOf(watch).clickMenuItem((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
        }

        watch = openPlayingLoggedIn();
        // Once logged in, the same item opens LoginActivity, the my-page screen, instead of the
        // web login.
        shadowOf(watch).clickMenuItem(Menu.FIRST + 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenClosedBeforeThePreviewEndsLeavesNoReminderBehind() throws Exception {
        openPlaying();
        // No dialog appears after the full two minutes, so the preview timer does not outlive a
        // destroyed screen.
        lastStarted.pause().stop().destroy();
        idleFor(TWO_MINUTES);
        assertNull(dialogMessage());
    }

    @Test
    public void uncaughtExceptionOfAnotherThreadIsShownInTheErrorDialog() throws Exception {
        openPlaying();
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("stream lost");
        });
        failing.start();
        // join makes sure the thread has thrown before idle runs the main looper, where the
        // exception's text is shown in the error dialog.
        failing.join();
        idle();
        assertEquals("java.lang.IllegalStateException: stream lost", dialogMessage());
    }

    @Test
    public void withMobileDataAllowedPlayGoesOnBeforeAndAfterARestart() throws Exception {
        // On mobile data the stored 3G setting is already true, so pausing and resuming must not
        // raise the mobile-data dialog.
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        WatchActivity watch = openPlaying();
        assertTrue(PreferenceManager.getInstance().getSetting3G());
        for (int pass = 0; pass < 2; pass++) {
            watch.findViewById(R.id.button_play_pause).performClick();
            watch.findViewById(R.id.button_play_pause).performClick();
            assertTrue(player().isPlaying());
            assertNotEquals(app.getString(R.string.dialog_msg_threeG), dialogMessage());
            // The activity goes through a full stop and restart, after which the button must show
            // stop1, the playing icon. The second pass repeats the check on the restarted screen.
            lastStarted.pause().stop().restart().start().resume();
            idle();
            assertEquals(R.drawable.movieplayer_stop1, iconOf(watch, R.id.button_play_pause));
        }
    }
}
