/*
 * Checks playlist loading end to end, then Playlist's own rules. The first tests start the real
 * screen while LocalServer serves the feed, and they compare the broadcasts from
 * Audio242095_PlaylistManager, the rows the RecyclerView lays out and the JSON file saved in the
 * app's files folder. Later tests build Playlist objects through PlaylistExpander and walk their
 * indexes, run the loader on a missing file and on an invalid one, and bind adapter rows for a
 * list built from resource arrays. Before each test, static state is reset and a recorder is
 * registered for the manager's broadcasts.
 */
package com.mivorio.dev679836.app722924;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.PlaylistAdapter;

/**
 * The playlist jobs through the real screen and Audio242095_PlaylistManager (with the feed served
 * on this machine), then Playlist's rules, the loader's error paths and the non-expandable rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Common start of the manager's action names; broadcasts add "broadcast." and the cancel
     * action adds "action.".
     */
    private static final String PREFIX = "com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.";
    /**
     * Each row as title|description, in list order: three resource entries, then the feed's two
     * episodes.
     */
    private static final List<String> ALL_ROWS = asList("Chime|A short chime stored in the app",
            "Tone|A tone downloaded from the server", "Live stream|A live stream from the server",
            "Episode 1|The first episode", "Episode 2|The second episode");

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each broadcast as its action name after the prefix, followed by :STATUS when a status extra
     * is present.
     */
    private final List<String> events = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("com.mivorio.dev679836.app722924.PlaylistManager.extra.STATUS");
            // PREFIX.length() + 10 also skips "broadcast.", which is ten characters, so
            // broadcast.PLAYLIST_NOT_LOADED with status NOT_FOUND is recorded as
            // PLAYLIST_NOT_LOADED:NOT_FOUND.
            events.add(intent.getAction().substring(PREFIX.length() + 10) + (status != null ? ":" + status : ""));
        }
    };

    @Before
    public void listen() {
        // Clears static state left by earlier tests before any screen starts.
        AppHost.resetStatics();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    private static List<String> rows(Audio242095 activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A RecyclerView only lays out rows that fit, so an exact 4000-pixel box is used to hold
        // all five rows as children.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 4000, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    private static String text(View row) {
        // Builds the same title|description form as ALL_ROWS.
        return ((TextView) row.findViewById(R.id.playlist_item_title)).getText() + "|"
                + ((TextView) row.findViewById(R.id.playlist_item_description)).getText();
    }

    private File file() {
        // The file the manager saves and reloads, named as in the load intent.
        return new File(app.getFilesDir(), "Audio242095_playlist.json");
    }

    private JSONObject savedFile() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file().toPath())));
    }

    private Audio242095 firstStart(AppHost host) {
        Audio242095 activity = host.start();
        // In these tests the save is the last broadcast of a start, so waiting for it means
        // loading or expansion has ended.
        assertTrue(host.pumpUntil(() -> events.contains("PLAYLIST_SAVED")));
        return activity;
    }

    @Test
    public void firstStartExpandsShowsRowsAndSaves() throws Exception {
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            Audio242095 activity = firstStart(new AppHost());
            // With no saved file yet, the start reports NOT_FOUND, expands the feed and saves the
            // result.
            assertEquals(asList("PLAYLIST_NOT_LOADED:NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), events);
            assertEquals(ALL_ROWS, rows(activity));
            // Item 3 is the first episode; it is saved with its server uri and type FILE.
            JSONObject episode = savedFile().getJSONArray("items").getJSONObject(3);
            assertEquals("http://localhost:8765/episode1.wav FILE", episode.getString("uri") + " " + episode.getString("type"));
        }
    }

    @Test
    public void failedFeedKeepsOtherRowsAndRefreshFetchesItAgain() throws Exception {
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            // A 500 for the feed leaves only the three resource rows.
            server.answer("/feed.xml", 500, "text/plain", new byte[0]);
            AppHost host = new AppHost();
            Audio242095 activity = firstStart(host);
            assertEquals(ALL_ROWS.subList(0, 3), rows(activity));

            // Without this context the catch-all one serves the feed from the server folder again.
            server.server.removeContext("/feed.xml");
            events.clear();
            MenuItem refresh = activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.menu_refresh_playlist);
            activity.onOptionsItemSelected(refresh);
            // While the refresh runs the menu item shows an action view, which is removed once
            // expansion finishes and the episodes appear.
            assertNotNull(refresh.getActionView());
            assertTrue(host.pumpUntil(() -> events.contains("PLAYLIST_EXPANDED")));
            assertNull(refresh.getActionView());
            assertEquals(ALL_ROWS, rows(activity));
        }
    }

    @Test
    public void nextStartLoadsSavedFileAndStaleFileIsExpandedAgain() throws Exception {
        AppHost host = new AppHost();
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            // The server is closed after the first start.
            firstStart(host);
        }
        // Modes written to the screen's preferences must end up in the file saved on the next
        // start.
        app.getSharedPreferences("com.mivorio.dev679836.app722924.AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
        // The same host starts again; events are cleared so only the second start's broadcasts
        // count.
        host.controller.pause().stop().destroy();
        host.pump(100);
        events.clear();
        // The feed is no longer served: its episodes can only come from the saved file.
        Audio242095 activity = firstStart(host);
        // The saved file loads directly, with no expansion.
        assertEquals(asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), events);
        assertEquals(ALL_ROWS, rows(activity));
        JSONObject saved = savedFile();
        assertEquals("SHUFFLE ALL_TRACKS", saved.getString("order") + " " + saved.getString("repeatMode"));

        host.controller.pause().stop();
        host.pump(100);
        // Moves savedTime back two days (2 × 86400000 ms = 172800000 ms); the restart then reports
        // STALE and expands again.
        saved = savedFile().put("savedTime", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file().toPath(), saved.toString().getBytes());
        events.clear();
        // The activity comes back from stopped instead of being created anew, and it still checks
        // the file's age.
        host.controller.restart();
        assertTrue(host.pumpUntil(() -> events.contains("PLAYLIST_SAVED")));
        assertEquals(asList("PLAYLIST_NOT_LOADED:STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), events);
    }

    @Test
    public void cancelStopsRunningExpansionAndQueuedLoad() throws Exception {
        // requested opens once the feed request arrives; release lets the handler answer.
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            // The feed answers only once released, which holds the expansion running.
            server.server.createContext("/feed.xml", exchange -> {
                requested.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, then answers anyway.
                    Thread.currentThread().interrupt();
                }
                // A length of -1 means no body follows.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            AppHost host = new AppHost();
            host.start();
            // The expansion is now held inside the feed request.
            assertTrue(host.pumpUntil(() -> requested.getCount() == 0));
            // A load is queued behind the running expansion, then a cancel is sent.
            app.startService(Audio242095_PlaylistManager.createLoadIntent(app, "Audio242095_playlist.json"));
            app.startService(new Intent(PREFIX + "action.CANCEL", null, app, Audio242095_PlaylistManager.class));
            host.step();
            // The feed answers only after the cancel has been sent.
            release.countDown();
            assertTrue(host.pumpUntil(() -> events.size() == 3));
            // The held expansion and the queued load each report a cancel error, after the first
            // start's NOT_FOUND.
            assertEquals(asList("PLAYLIST_NOT_LOADED:NOT_FOUND", "ERROR:CANCELLED_EXPANDING", "ERROR:CANCELLED_LOADING"), events);
        }
    }

    private static Playlist playlist(int size, Playlist.Order order) {
        // The same strings serve as uris, titles and descriptions, with null track types; the
        // order is set before create().
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("A/p", "p");
        String[] urls = new String[size];
        for (int i = 0; i < size; i++) {
            urls[i] = "http://h/" + i;
        }
        expander.setTracks(urls, urls, urls, null);
        expander.order = order;
        return expander.create();
    }

    /** The indexes that moveToNext(MANUAL) visits until there is no next track. */
    private static List<Integer> walk(Playlist playlist) {
        List<Integer> visited = new ArrayList<>();
        // The cap of 20 ends the walk if the list wraps around without end.
        while (visited.size() < 20 && playlist.moveToNext(Playlist.Advance.MANUAL)) {
            visited.add(playlist.getCurrentIndex());
        }
        return visited;
    }

    @Test
    public void indexesMatchingSequentialOrderAndRepeatModesAtTheEnds() {
        Playlist playlist = playlist(3, Playlist.Order.SEQUENTIAL);
        // For 3 tracks the valid indexes are 0 to 2.
        assertTrue(playlist.isValidIndex(2) && !playlist.isValidIndex(3) && !playlist.isValidIndex(-1));
        assertNull(playlist.getItem(3));
        Playlist other = playlist(1, Playlist.Order.SEQUENTIAL);
        // A 1-track list built from the same expander arguments matches, so size plays no part; a
        // different ownerClassName or null does not match.
        assertTrue(playlist.matches(other));
        other.ownerClassName = "x";
        assertFalse(playlist.matches(other) || playlist.matches(null));

        // There is no current track yet; walking from -1 visits 0, 1 and 2 and stops at the end.
        assertEquals(-1, playlist.getCurrentIndex());
        assertEquals(List.of(0, 1, 2), walk(playlist));
        // Previous from 2 lands on 1.
        assertTrue(playlist.moveToPrevious());
        assertTrue(playlist.isCurrent(1) && "http://h/1".equals(playlist.getCurrentItem().uri));
        playlist.setCurrentIndex(0);
        // At 0 there is no previous track while repeat is off.
        assertFalse(playlist.moveToPrevious());
        playlist.setCurrentIndex(2);
        // With repeat off, a track end at the last index does not advance; ONE_TRACK stays on 2,
        // and ALL_TRACKS wraps to 0.
        assertFalse(playlist.moveToNext(Playlist.Advance.TRACK_END));
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        assertTrue(playlist.moveToNext(Playlist.Advance.TRACK_END));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.moveToNext(Playlist.Advance.TRACK_END));
        assertEquals(0, playlist.getCurrentIndex());
        // Under ALL_TRACKS, previous also wraps, from 0 to 2.
        assertTrue(playlist.moveToPrevious());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shuffledOrderVisitsEveryTrackOnceBothWays() {
        Playlist playlist = playlist(8, Playlist.Order.SHUFFLE);
        // Eight distinct entries, so each index appears once.
        assertEquals(8, new HashSet<>(playlist.shuffleOrder).size());
        // Walking forward follows shuffleOrder exactly.
        assertEquals(playlist.shuffleOrder, walk(playlist));
        // Going back from the last position, for shuffle positions 6 down to 0, each step lands on
        // that position's index, and at the first position no previous remains.
        for (int i = 6; i >= 0; i--) {
            assertTrue(playlist.moveToPrevious());
            assertEquals((int) playlist.shuffleOrder.get(i), playlist.getCurrentIndex());
        }
        assertFalse(playlist.moveToPrevious());
    }

    @Test
    public void loaderFailsOnMissingFileAndOnAFileThatIsNoPlaylist() throws IOException {
        // A missing file gives FileNotFoundException; a file that exists but holds no playlist
        // gives some other IOException.
        assertThrows(FileNotFoundException.class, () -> new Playlist.PlaylistLoader().load(app, "missing.json"));
        Files.write(new File(app.getFilesDir(), "bad.json").toPath(), "<rss/>".getBytes());
        IOException e = assertThrows(IOException.class, () -> new Playlist.PlaylistLoader().load(app, "bad.json"));
        assertFalse(e instanceof FileNotFoundException);
    }

    @Test
    public void nonExpandableBranchBuildsRowsFromTheArrays() {
        // onCreate's steps for a playlist without feeds, then the rows its adapter makes.
        Resources res = app.getResources();
        String[] titles = res.getStringArray(R.array.playlist_titles);
        String[] descriptions = res.getStringArray(R.array.alternate_description_arrays);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
        // The folder asserted below equals this id's text before the slash.
        expander.id = "Audio242095/playlist_722924_679836_242095";
        expander.setTracks(res.getStringArray(R.array.playlist_urls), titles, descriptions,
                res.getStringArray(R.array.playlist_track_types));
        Playlist playlist = expander.create();
        assertTrue("Audio242095".equals(playlist.folder) && playlist.getItem(0).isAsset());
        playlist.setCurrentIndex(1);

        // The theme wrapper lets the row layout inflate against the app theme.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter =
                (RecyclerView.Adapter) new PlaylistAdapter(parent.getContext(), null, null, playlist);
        // Four rows, one per array entry.
        assertEquals(4, adapter.getItemCount());
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(row, i);
            assertEquals(titles[i] + "|" + descriptions[i], text(row.itemView));
            // Only the current index, 1, is selected.
            assertEquals(i == 1, row.itemView.isSelected());
        }
    }
}
