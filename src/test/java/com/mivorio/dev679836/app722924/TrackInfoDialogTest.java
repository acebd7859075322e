/*
 * Drives the row context menu through Robolectric to check the Properties dialog for each kind of
 * row, with a LocalServer on the playlist port answering the app's requests. properties starts the
 * screen through the shared AppHost, waits until at least three rows exist and sends a menu item
 * whose id is the row and whose group is 6. infoDialog then pumps until the latest dialog is an
 * AlertDialog, and text reads one of its fields. Each test opens its server in try-with-resources,
 * so the server is closed when the test ends.
 */
package com.mivorio.dev679836.app722924;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.LocalTrackInfoTask;
import unnamed.MetadataTask;
import unnamed.TrackInfoTask;
import unnamed.TrackTask;

/**
 * The row menu's Properties entry (group 6) on the started screen. Rows: 0 the asset, 1 a remote
 * file, 2 the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoDialogTest {
    /**
     * JUnit makes a new instance of this class for each test, so each test gets its own host and
     * starts its own activity.
     */
    private final AppHost host = new AppHost();

    /** Starts the screen, waits for its rows and picks Properties on the row. */
    private Audio242095 properties(int row) {
        Audio242095 activity = host.start();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        // The menu is only sent once the adapter exists and holds more than two items, since row 2
        // must be present; a false result from pumpUntil fails the test here instead of in a later
        // lookup.
        assertTrue(host.pumpUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2));
        select(activity, row);
        return activity;
    }

    private static void select(Audio242095 activity, int row) {
        // The item id is used as the row index and group 6 picks the Properties entry; calling
        // onContextItemSelected directly skips opening the menu itself.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        activity.onContextItemSelected(item);
    }

    private Dialog infoDialog() {
        // Waits past the ProgressDialog shown while a task loads, since only the AlertDialog holds
        // the info fields.
        assertTrue(host.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden field gives null, so tests can tell a section left out from one that is merely
        // empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void streamRowShowsSongListenersAndBitrate() throws Exception {
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            Audio242095 activity = properties(2);
            assertTrue(activity.trackInfoTask instanceof TrackInfoTask);
            // Checked before infoDialog pumps, while the fetch is still pending and only the
            // loading dialog is up.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Dialog dialog = infoDialog();
            // The song is shown below the stream title after a blank line.
            assertEquals("Live stream\n\nLocal tune", text(dialog, R.id.info_text));
            // The numbers follow TrackInfo's field order: in 1 of 100 the first is current
            // listeners and the second the maximum, then unique 3, peak 5 and bitrate 128.
            assertEquals("Broadcasting\nListeners: 1 of 100\nUnique listeners: 3\nPeak listeners: 5\n"
                    + "Bitrate: 128 kbit/s", text(dialog, R.id.shoutcast_text));
            assertEquals("A live stream from the server", text(dialog, R.id.description_text));
        }
    }

    @Test
    public void fileAndAssetRowsShowTitleAndDescription() throws Exception {
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            Audio242095 activity = properties(1);
            // A remote file row uses MetadataTask rather than the status page fetch used for the
            // stream.
            assertTrue(activity.trackInfoTask instanceof MetadataTask);
            Dialog dialog = infoDialog();
            assertEquals("Tone", text(dialog, R.id.info_text));
            assertEquals("A tone downloaded from the server", text(dialog, R.id.description_text));
            // Artist, album, year and shoutcast fields must all be hidden for this row.
            for (int id : new int[]{R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text}) {
                assertEquals(null, text(dialog, id));
            }
            dialog.dismiss();
            // Robolectric's showDialog prepares a dialog only when it creates it; a phone prepares
            // it on each showing.
            activity.removeDialog(2);

            // The asset opens from the playlist's folder; a failed open would start no task.
            select(activity, 0);
            assertTrue(activity.trackInfoTask instanceof LocalTrackInfoTask);
            dialog = infoDialog();
            assertEquals("Chime", text(dialog, R.id.info_text));
            assertEquals("A short chime stored in the app", text(dialog, R.id.description_text));
            assertEquals(null, text(dialog, R.id.shoutcast_text));
        }
    }

    @Test
    public void pageWithoutStatusLineGivesTitleAndDescription() throws Exception {
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            // A 200 page with no status line makes the track info empty, so the title has no song
            // or blank line after it and the shoutcast field stays hidden.
            server.answer("/7.html", 200, "text/html", "<html><body>Server busy</body></html>".getBytes());
            properties(2);
            Dialog dialog = infoDialog();
            assertEquals("Live stream", text(dialog, R.id.info_text));
            assertEquals(null, text(dialog, R.id.shoutcast_text));
            assertEquals("A live stream from the server", text(dialog, R.id.description_text));
        }
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheFetch() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            // The status page handler holds the request until the latch is released or five
            // seconds pass, then closes with no response, which keeps the fetch pending while the
            // loading dialog is cancelled.
            server.server.createContext("/7.html", exchange -> {
                try {
                    answer.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it.
                    Thread.currentThread().interrupt();
                }
                exchange.close();
            });
            Audio242095 activity = properties(2);
            TrackTask task = activity.trackInfoTask;
            Dialog loading = ShadowDialog.getLatestDialog();
            loading.cancel();
            // One step lets the cancel listener run before the task is checked.
            host.step();
            assertTrue(task.isCancelled());
            assertFalse(loading.isShowing());
            // Releasing the handler lets the cancelled fetch finish; after the pump the latest
            // dialog must still be the loading one, so its result opens no info dialog.
            answer.countDown();
            host.pump(300);
            assertEquals(loading, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void infoDialogSurvivesRotationWithTextsAndScroll() throws Exception {
        // Six status fields followed by 200 copies of a song phrase make the info text long enough
        // to scroll, so an offset of 40 can be kept.
        StringBuilder page = new StringBuilder("1,1,5,100,3,128,");
        for (int i = 0; i < 200; i++) {
            page.append("A long song, ");
        }
        try (LocalServer server = new LocalServer(LocalServer.PLAYLIST_PORT)) {
            server.answer("/7.html", 200, "text/html", page.toString().getBytes());
            properties(2);
            ScrollView scroll = infoDialog().findViewById(R.id.info_scroll_view);
            // Pumping lets the dialog lay out first; ScrollView clamps scrollTo to its content
            // height, which is 0 before layout.
            host.pump(100);
            scroll.scrollTo(0, 40);
            host.controller.recreate();
            Audio242095 activity = host.controller.get();
            // Robolectric keeps showDialog's dialogs out of the activity's own save and restore,
            // so the system's step of showing the saved dialog again is done here.
            activity.showDialog(2);
            host.pump(100);
            Dialog dialog = infoDialog();
            // The shown dialog must belong to the recreated activity, not the destroyed one.
            assertEquals(activity, dialog.getOwnerActivity());
            assertTrue(text(dialog, R.id.info_text).startsWith("Live stream\n\nA long song, "));
            assertTrue(text(dialog, R.id.shoutcast_text).endsWith("Bitrate: 128 kbit/s"));
            // The scroll offset of 40 must come back after the recreate.
            assertEquals(40, ((ScrollView) dialog.findViewById(R.id.info_scroll_view)).getScrollY());
        }
    }
}
