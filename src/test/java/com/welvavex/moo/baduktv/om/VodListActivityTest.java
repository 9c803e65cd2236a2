/*
 * Checks VodListActivity, the VOD list opened from the live screen's menu: its rows, category
 * buttons, search, paging and the player a row opens. Each test first runs open(), which stores
 * the activity and its ListView in fields that the helpers then read. The list replaces its whole
 * adapter whenever new rows arrive, and waitForRows depends on that to know when a load is done.
 */
package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ooyala.android.OoyalaPlayer;
import com.welvavex.moo.baduktv.om.data.OoyalaManager;

import java.util.Map;

import org.junit.Test;

public class VodListActivityTest extends AppTestCase {

    private VodListActivity vod;
    private ListView list;

    /**
     * Launches the app and opens the VOD list from the live screen's menu once the player is made.
     */
    private void open() throws Exception {
        useNetwork(ConnectivityManager.TYPE_WIFI);
        WatchActivity watch = launchToLiveScreen();
        waitFor(() -> OoyalaManager.getInstance().getPlayer() != null);
        // Menu.FIRST + 3 is the VOD item of the live screen's menu, the same item
        // menuOpensEachScreen in the live screen's tests expects.
        shadowOf(watch).clickMenuItem(Menu.FIRST + 3);
        vod = startNext(watch, VodListActivity.class);
        list = vod.findViewById(R.id.custom_list);
        waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Waits for an adapter other than the one showing now. A load that updated the current adapter
     * in place would never end this wait.
     */
    private void waitForRows() throws Exception {
        final ListAdapter before = list.getAdapter();
        waitFor(() -> list.getAdapter() != before && list.getAdapter() != null);
    }

    @SuppressWarnings("unchecked")
    private String title(int position) {
        // Each row item is a Map holding "title", and also "embed_code", which is used when a row
        // is played.
        return ((Map<String, Object>) list.getAdapter().getItem(position)).get("title").toString();
    }

    private void show(int buttonId) throws Exception {
        vod.findViewById(buttonId).performClick();
        waitForRows();
    }

    @Test
    public void listsTheMatchVideosWithTitlePlayerDateAndThumbnail() throws Exception {
        open();
        // The first load brings 100 rows, the page size that scrollingToTheEndAppendsTheNextPage
        // builds on.
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("Title Match Final", title(0));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Kim Minho 9p vs Lee Jun 8p", ((TextView) row.findViewById(R.id.asset_player)).getText().toString());
        assertEquals("2014-05-01", ((TextView) row.findViewById(R.id.asset_date)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.asset_thumbnail);
        // The thumbnail arrives later than the row, so the test waits for the drawable instead of
        // checking it at once.
        waitFor(() -> thumbnail.getDrawable() != null);

        // Shown again, the row takes its thumbnail from the cache at once.
        View again = list.getAdapter().getView(0, null, list);
        assertNotNull(((ImageView) again.findViewById(R.id.asset_thumbnail)).getDrawable());
    }

    @Test
    public void eachCategoryListsItsOwnVideos() throws Exception {
        open();
        // Each entry is the button id, the title of the first row and the row count. Only the
        // first lesson category has two videos.
        Object[][] categories = { { R.id.btn_lesson1, "Opening Basics", 2 }, { R.id.btn_lesson2, "Middle Game Fighting", 1 },
                { R.id.btn_lesson3, "Endgame Counting", 1 }, { R.id.btn_review, "Game Review: Fourth-line Invasion", 1 },
                { R.id.btn_special, "New Year Special Match", 1 }, { R.id.btn_english, "Go in English: First Steps", 1 },
                { R.id.btn_chinese, "Chinese Opening Explained", 1 } };
        for (Object[] category : categories) {
            show((Integer) category[0]);
            assertTrue(vod.findViewById((Integer) category[0]).isSelected());
            assertEquals(category[1], title(0));
            assertEquals(category[2], list.getAdapter().getCount());
        }
    }

    @Test
    public void searchListsTheMatchingNamesOrSaysThereIsNone() throws Exception {
        open();
        EditText search = vod.findViewById(R.id.inputSearch);
        vod.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());

        // Lower-case "opening" matches both titles containing "Opening", so the search ignores
        // case and matches anywhere in the title, not only at its start.
        search.setText("opening");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Opening Basics", title(0));
        assertEquals("Chinese Opening Explained", title(1));

        search.setText("tsumego");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows();
        assertEquals(0, list.getAdapter().getCount());
        // An empty result still replaces the adapter, and the search dialog then explains that
        // nothing was found.
        assertEquals(app.getString(R.string.dialog_msg_search), dialogMessage());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        open();
        // Selecting row 99, the last of the first 100, loads the next page. 21 more rows arrive,
        // giving 121, and the new last row, index 120, is round 120.
        list.setSelection(99);
        waitForRows();
        assertEquals(121, list.getAdapter().getCount());
        assertEquals("Pro League Round 120", title(120));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowOpensThePlayerOnItsEmbedCode() throws Exception {
        open();
        // The row at position 2 carries embed code "league-2". The player screen hands it to the
        // shared OoyalaPlayer and starts playing.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(vod).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), intent.getComponent().getClassName());

        VodPlayerActivity player = start(VodPlayerActivity.class, intent);
        OoyalaPlayer playing = OoyalaManager.getInstance().getPlayer();
        assertEquals(((Map<String, Object>) list.getAdapter().getItem(2)).get("embed_code"), playing.getEmbedCode());
        assertEquals("league-2", playing.getEmbedCode());
        assertTrue(playing.isPlaying());

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Going back finishes the player screen but leaves the embed code set on the shared
        // player.
        assertNotNull(playing.getEmbedCode());
    }
}
