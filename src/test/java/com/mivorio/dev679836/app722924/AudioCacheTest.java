/*
 * Drives the audio cache end to end under Robolectric. The launcher screen is started through
 * AppHost, rows of its five-item playlist are long-pressed to pick cache menu entries, and the
 * cache service downloads from a LocalServer that is made in setUp and closed in tearDown. A local
 * broadcast receiver records each progress and cache broadcast, and tests poll host.pumpUntil over
 * that record and the service's items until a state is reached. open must run before start; the
 * restart test calls it again after AppHost.forgetStatics, so the second start sees only what was
 * written to files.
 */
package com.mivorio.dev679836.app722924;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.PlaylistAdapter;

/**
 * The cache jobs through the real screen and services, with the playlist's server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class AudioCacheTest {
    /**
     * Common prefix of the app's actions and extra keys; intents are built and read by appending
     * the short name, e.g. X + "extra.TO_PATH".
     */
    private static final String X = "com.mivorio.dev679836.app722924.";
    /**
     * Playlist item URIs; row 1 of the playlist is TONE, since the row tests pick menu entries on
     * row 1 and then read cache.getItem(TONE).
     */
    private static final String TONE = "http://localhost:8765/tone.wav";
    private static final String EPISODE1 = "http://localhost:8765/episode1.wav";
    private static final String EPISODE2 = "http://localhost:8765/episode2.wav";
    private static final String STREAM = "http://localhost:8765/stream";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the receiver got, in arrival order; broadcast() and count() search it by
     * action suffix, and open clears it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Services recorded as started at the time of each broadcast; open does not clear it, and the
     * same start may be added more than once, so readers take the first match.
     */
    private final List<Intent> started = new ArrayList<>();
    private LocalServer server;
    private AppHost host;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted before open, so the services are created with it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new server for each test; tearDown closes it, so the next test can open one on the
        // same port.
        server = new LocalServer(LocalServer.PLAYLIST_PORT);
        open();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** A new host: the system's side, with fresh services, and a fresh record of broadcasts. */
    private void open() {
        host = new AppHost();
        // The service instance the host created, which tests read and change directly alongside
        // the screen.
        cache = host.service(AudioCacheService.class);
        broadcasts.clear();
        // Progress comes under the downloader's action name and the rest under the cache's;
        // DEFAULT is added because a filter matches an intent only if it holds each of the
        // intent's categories.
        IntentFilter filter = new IntentFilter(X + "FileDownloader.broadcast.PROGRESS");
        for (String action : new String[]{"DOWNLOADED", "ERROR", "SAVED", "DELETED", "LOADED"}) {
            filter.addAction(X + "AudioCache.broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered with LocalBroadcastManager, so only the app's local broadcasts are recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
                // what the autoplay PendingIntent started, before the host delivers it
                started.addAll(shadowOf(app).getAllStartedServices());
            }
        }, filter);
    }

    private Audio242095 start() {
        Audio242095 activity = host.start();
        // Ready once the adapter holds the five-item playlist and row 2 has a view holder; the
        // 1200 dp tall screen from @Config leaves room for the rows the tests press.
        assertTrue(host.pumpUntil(() -> playlist(activity) != null && playlist(activity).size() == 5
                && activity.recyclerView.findViewHolderForAdapterPosition(2) != null));
        return activity;
    }

    private static Playlist playlist(Audio242095 activity) {
        // Null until the playlist has loaded, which start polls for.
        return ((PlaylistAdapter) activity.recyclerView.getAdapter()).playlist;
    }

    /** Long-presses the row and gives its context menu. */
    private static AlertDialog menu(Audio242095 activity, int row) {
        // performLongClick returns true only if a listener took the press; the menu it opens is
        // then the latest dialog shown.
        assertTrue(activity.recyclerView.findViewHolderForAdapterPosition(row).itemView.performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Menu entries as strings in adapter order, so an index found here is the one clickOnItem
     * expects.
     */
    private static List<String> texts(AlertDialog menu) {
        ListAdapter adapter = menu.getListView().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(String.valueOf(adapter.getItem(i)));
        }
        return texts;
    }

    private static List<String> entries(Audio242095 activity, int row) {
        AlertDialog menu = menu(activity, row);
        // Dismissed so the next long press opens a fresh dialog; its entries are still read from
        // the adapter afterwards.
        menu.dismiss();
        return texts(menu);
    }

    private void choose(Audio242095 activity, int row, String text) {
        AlertDialog menu = menu(activity, row);
        int index = texts(menu).indexOf(text);
        // Fails with the missing entry's text as the message when the row's menu lacks it; the
        // host is then stepped once before the caller checks any state.
        assertTrue(text, index >= 0);
        shadowOf(menu).clickOnItem(index);
        host.step();
    }

    /** The last broadcast of the action seen. */
    private Intent broadcast(String action) {
        // Scans the whole record so the latest match wins, and returns null if none matched.
        // Matching on the suffix finds both the FileDownloader and the AudioCache actions by short
        // name, e.g. "PROGRESS" or "SAVED".
        Intent last = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().endsWith("broadcast." + action)) {
                last = intent;
            }
        }
        return last;
    }

    /**
     * Puts an entry straight into the service's current map: the path is set first, then the saved
     * flag and status go through the service, so no download is needed.
     */
    private void cacheFile(String uri, String path, boolean saved, CacheItem.Status status) {
        cache.currentMap.setPath(uri, path);
        cache.setItemSaved(uri, saved);
        cache.setItemStatus(uri, status);
    }

    @Test
    public void downloadsFromRowMenuAndSavesTheCache() throws Exception {
        Audio242095 activity = start();
        // Rows 0 and 2 offer no Download, row 1 does; the job must be QUEUED at once and then run
        // with the service in the foreground.
        assertFalse(entries(activity, 0).contains("Download"));
        assertFalse(entries(activity, 2).contains("Download"));
        choose(activity, 1, "Download");
        assertEquals(CacheItem.Status.QUEUED, cache.getItem(TONE).status);
        // SAVED comes once the download is done, so the checks below see the final progress, the
        // file and the map.
        assertTrue(host.pumpUntil(() -> broadcast("SAVED") != null));
        assertEquals(R.id.audio_cache_service_id, shadowOf(cache).getLastForegroundNotificationId());
        // The last progress broadcast must report as many bytes done as in total.
        Intent progress = broadcast("PROGRESS");
        assertEquals(8044, progress.getLongExtra(X + "extra.TOTAL_BYTES", 0));
        assertEquals(8044, progress.getLongExtra(X + "extra.PROGRESS_BYTES", 0));
        String path = cache.getFilePath(TONE);
        assertEquals(path, broadcast("DOWNLOADED").getStringExtra(X + "extra.TO_PATH"));
        // The file must lie under the current map's directory and match the server's file byte for
        // byte.
        assertTrue(path.startsWith(cache.currentMap.getDirectory()));
        assertArrayEquals(Files.readAllBytes(new File("server/tone.wav").toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(TONE).status);
        assertTrue(cache.isCached(TONE));
        // A separate map loaded from audio_cache.dat shows that the cached flag and the path were
        // written to the file, not only held in memory.
        AudioCacheMap saved = new AudioCacheMap(null);
        saved.load(app, "audio_cache.dat");
        assertTrue(saved.isCached(TONE));
        assertEquals(path, saved.getPath(TONE));
        // Once the item is cached, its menu offers deleting the copy instead of downloading.
        List<String> after = entries(activity, 1);
        assertTrue(after.contains("Delete downloaded copy"));
        assertFalse(after.contains("Download"));
    }

    @Test
    public void downloadAndPlayStartsTheTrack() {
        Audio242095 activity = start();
        // After the download, "Download and play" must start AudioService with PLAY for track 1,
        // titled Tone, and with a playlist load intent.
        choose(activity, 1, "Download and play");
        assertTrue(host.pumpUntil(() -> broadcast("DOWNLOADED") != null));
        assertTrue(cache.isCached(TONE));
        // The start is read from the record kept by the receiver; get() fails the test if no PLAY
        // start was seen.
        Intent play = started.stream().filter(i -> (X + "audio.action.PLAY").equals(i.getAction())).findFirst().get();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra(X + "extra.TRACK_INDEX", -1));
        assertEquals("Tone", play.getStringExtra(X + "extra.TITLE"));
        assertNotNull(play.getParcelableExtra(X + "extra.PLAYLIST_LOAD_INTENT"));
    }

    /** The tone is sent in two halves, the second once the latch is released. */
    private void holdTone(CountDownLatch release) {
        server.server.createContext("/tone.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 2000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[1000]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    @Test
    public void cancelsARunningDownload() throws Exception {
        Audio242095 activity = start();
        CountDownLatch release = new CountDownLatch(1);
        holdTone(release);
        try {
            choose(activity, 1, "Download");
            String path = cache.getFilePath(TONE);
            // Waiting for the first bytes to reach the file makes sure the download is running
            // when it is cancelled.
            assertTrue(host.pumpUntil(() -> new File(path).length() > 0));
            assertEquals(CacheItem.Status.DOWNLOADING, cache.getItem(TONE).status);
            choose(activity, 1, "Cancel download");
            assertEquals(CacheItem.Status.CANCELLED, cache.getItem(TONE).status);
            // The downloader stopped itself: the system destroys it (the host here does not).
            FileDownloader downloader = host.service(FileDownloader.class);
            // The FileDownloader service must have called stopSelf after the cancel; onDestroy is
            // then called by hand, in the system's place.
            assertTrue(shadowOf(downloader).isStoppedBySelf());
            downloader.onDestroy();
            // Released only after the cancel, so the rest of the body reaches a download that is
            // already cancelled; the partial file must still be removed.
            release.countDown();
            assertTrue(host.pumpUntil(() -> !new File(path).exists()));
            // Extra time, so that a late status change from the ending transfer would be caught by
            // the check below.
            host.pump(200);
            assertEquals(CacheItem.Status.CANCELLED, cache.getItem(TONE).status);
            assertFalse(cache.isCached(TONE));
            assertTrue(entries(activity, 1).contains("Download"));
        } finally {
            // Also released in finally, so a failed assertion does not leave the server thread
            // waiting out its ten seconds.
            release.countDown();
        }
    }

    @Test
    public void cancelsAQueuedDownload() throws Exception {
        // The row 3 item is queued behind the held tone and cancelled before it starts. The tone
        // must still finish, while the episode must end CANCELLED with no file.
        Audio242095 activity = start();
        CountDownLatch release = new CountDownLatch(1);
        holdTone(release);
        String episode = playlist(activity).getItemUri(3);
        try {
            choose(activity, 1, "Download");
            // Waiting for DOWNLOADING makes sure the second request is queued behind a running
            // download.
            assertTrue(host.pumpUntil(() -> cache.getItem(TONE).status == CacheItem.Status.DOWNLOADING));
            choose(activity, 3, "Download");
            choose(activity, 3, "Cancel download");
            release.countDown();
            assertTrue(host.pumpUntil(() -> cache.getItem(episode).status == CacheItem.Status.CANCELLED));
            assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(TONE).status);
            assertFalse(cache.isCached(episode));
            assertFalse(new File(cache.getFilePath(episode)).exists());
        } finally {
            release.countDown();
        }
    }

    @Test
    public void failedDownloadEndsInErrorWithItsMessage() {
        Audio242095 activity = start();
        server.answer("/tone.wav", 500, "text/html", "<html>down</html>".getBytes());
        choose(activity, 1, "Download");
        assertTrue(host.pumpUntil(() -> cache.getItem(TONE).status == CacheItem.Status.ERROR));
        // pumpUntil stops as soon as the status changes, so the host is stepped once more before
        // the ERROR broadcast is read.
        host.step();
        String message = broadcast("ERROR").getStringExtra(X + "extra.ERROR_MESSAGE");
        assertTrue(message, message.startsWith("HTTP 500"));
        assertEquals(TONE, broadcast("ERROR").getStringExtra(X + "extra.FILE"));
        assertFalse(cache.isCached(TONE));
        assertFalse(new File(cache.getFilePath(TONE)).exists());
    }

    @Test
    public void deletesTheCachedCopy() throws Exception {
        Audio242095 activity = start();
        // A small file is written at the path the map itself builds for TONE, so the delete has a
        // real copy to remove.
        File file = new File(cache.currentMap.makePath(TONE));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        cacheFile(TONE, file.getPath(), true, CacheItem.Status.DOWNLOADED);
        choose(activity, 1, "Delete downloaded copy");
        assertTrue(host.pumpUntil(() -> broadcast("DELETED") != null));
        assertFalse(file.exists());
        assertFalse(cache.isCached(TONE));
        // Deleting must return the item to READY, not to NONE.
        assertEquals(CacheItem.Status.READY, cache.getItem(TONE).status);
    }

    @Test
    public void cacheSurvivesARestartAndTakesInTheScreensOldFile() throws Exception {
        // An old cache file named after the screen is saved before the first start. It must be
        // taken into the current cache and removed, and after a full restart everything must be
        // read back from audio_cache.dat.
        AudioCacheMap old = new AudioCacheMap(null);
        old.setPath(EPISODE1, "/old/episode1.wav");
        old.setCached(EPISODE1, true);
        old.save(app, "Audio242095_cache.dat");
        start();
        // The old file must be gone once its entry is in the current cache.
        assertTrue(host.pumpUntil(() -> !app.getFileStreamPath("Audio242095_cache.dat").exists()));
        assertTrue(cache.isCached(EPISODE1));
        cacheFile(TONE, "/cache/tone.wav", true, CacheItem.Status.DOWNLOADED);
        cache.setPlaybackPosition(TONE, 1234);
        // Restart: the screen goes, the service goes (saving what changed), the process goes.
        host.controller.pause().stop().destroy();
        // The service's onDestroy is called directly, and the audio_cache.dat it writes is awaited
        // below.
        cache.onDestroy();
        assertTrue(host.pumpUntil(() -> app.getFileStreamPath("audio_cache.dat").exists()));
        host.pump(100);
        // Static state is dropped as a new process would drop it, and open then builds a new host,
        // service and broadcast record, so the next start sees only what is in files.
        AppHost.forgetStatics();
        open();
        start();
        assertTrue(host.pumpUntil(() -> broadcast("LOADED") != null && cache.isCached(TONE)));
        assertTrue(cache.isCached(EPISODE1));
        assertEquals("/cache/tone.wav", cache.getFilePath(TONE));
        assertEquals(1234, cache.getItem(TONE).position);
        // After the restart, isNotFound must report the old screen file as absent.
        assertTrue(AudioCacheService.isNotFound(app, "Audio242095_cache.dat"));
    }

    @Test
    public void downloadForAnotherCacheFileIsRecordedThere() throws Exception {
        // A download started while the service's map was another file's, finishing after the
        // screen switched it to audio_cache.dat.
        cache.setCurrentFile("old_cache.dat", false);
        // The download must be accepted while old_cache.dat is the current file.
        assertTrue(cache.download(TONE));
        start();
        assertTrue(host.pumpUntil(() -> broadcast("DOWNLOADED") != null));
        String path = broadcast("DOWNLOADED").getStringExtra(X + "extra.TO_PATH");
        assertTrue(new File(path).exists());
        // The screen has since switched the service to audio_cache.dat, which does not hold TONE;
        // the finished download must be recorded in old_cache.dat, the file that was current when
        // it began.
        assertEquals("audio_cache.dat", cache.currentFile);
        assertFalse(cache.hasItem(TONE));
        AudioCacheMap other = new AudioCacheMap(null);
        other.load(app, "old_cache.dat");
        assertTrue(other.isCached(TONE));
        assertEquals(path, other.getPath(TONE));
        assertEquals(CacheItem.Status.DOWNLOADED, other.getStatus(TONE));
    }

    @Test
    public void cacheSyncReconcilesTheMapWithStorage() throws Exception {
        start();
        File kept = new File(cache.currentMap.makePath(EPISODE1));
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[]{1});
        cacheFile(TONE, "/gone/tone.wav", true, CacheItem.Status.DOWNLOADED);
        cacheFile(EPISODE1, kept.getPath(), true, CacheItem.Status.DOWNLOADED);
        cacheFile(STREAM, "", false, CacheItem.Status.PLAYING);
        cacheFile(EPISODE2, "", false, CacheItem.Status.QUEUED);
        // Started again, the screen binds the cache service and syncs.
        host.controller.pause().stop().start().resume();
        assertTrue(host.pumpUntil(() -> cache.isCached(EPISODE2)));
        assertFalse(cache.isCached(TONE));
        assertTrue(cache.isCached(EPISODE1));
        assertEquals(CacheItem.Status.STOPPED, cache.getItem(STREAM).status);
    }

    @Test
    public void serviceIntents() throws Exception {
        // The service is driven by intents alone, and the results are checked through files and
        // broadcasts.
        start();
        File file = app.getFileStreamPath("audio_cache.dat");
        app.startService(action("START"));
        app.startService(action("SAVE_CACHE").putExtra(X + "extra.ONLY_IF_CHANGED", true));
        host.pump(200);
        // Nothing has changed yet, so the save with ONLY_IF_CHANGED must write no file.
        assertFalse(file.exists());
        app.startService(action("DOWNLOAD").putExtra(X + "extra.FROM_URI", TONE));
        assertTrue(host.pumpUntil(() -> broadcast("SAVED") != null));
        app.startService(action("SAVE_CACHE").putExtra(X + "extra.ONLY_IF_CHANGED", true));
        host.pump(200);
        // Only the SAVED from the download is counted, so the second save with ONLY_IF_CHANGED
        // must add none.
        assertEquals(1, count("SAVED"));
        app.startService(action("SAVE_CACHE"));
        // Without the flag, the save must happen even though nothing has changed.
        assertTrue(host.pumpUntil(() -> count("SAVED") == 2));
        app.startService(action("LOAD_CACHE"));
        assertTrue(host.pumpUntil(() -> broadcast("LOADED") != null));
        assertTrue(cache.isCached(TONE));
        String path = cache.getFilePath(TONE);
        app.startService(action("DELETE").putExtra(X + "extra.FROM_URI", TONE));
        assertTrue(host.pumpUntil(() -> broadcast("DELETED") != null));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(TONE));
        // Another file's cache is loaded on request, as often as asked.
        new AudioCacheMap(null).save(app, "other.dat");
        for (int i = 0; i < 2; i++) {
            // Each round first registers a null map for other.dat, so a non-null getCacheMap shows
            // that this round's LOAD_CACHE ran.
            AudioCacheService.registerMap("other.dat", null);
            app.startService(action("LOAD_CACHE").putExtra(X + "extra.FILENAME", "other.dat"));
            assertTrue(host.pumpUntil(() -> AudioCacheService.getCacheMap("other.dat") != null));
        }
        // Loading another file's map must leave the service's current file as it was.
        assertEquals("audio_cache.dat", cache.currentFile);
    }

    @Test
    public void downloadIntentAnswersACachedCopyOrFetchesItAgain() throws Exception {
        start();
        File file = new File(cache.currentMap.makePath(TONE));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        cacheFile(TONE, file.getPath(), true, CacheItem.Status.DOWNLOADED);
        app.startService(action("DOWNLOAD").putExtra(X + "extra.FROM_URI", TONE));
        host.pump(100);
        assertEquals(CacheItem.Status.READY, cache.getItem(TONE).status);
        assertEquals(3, file.length());
        app.startService(action("DOWNLOAD").putExtra(X + "extra.FROM_URI", TONE).putExtra(X + "extra.OVERWRITE", true));
        // Once no download is left, the cache is saved and the notification goes.
        assertTrue(host.pumpUntil(() -> broadcast("SAVED") != null));
        assertArrayEquals(Files.readAllBytes(new File("server/tone.wav").toPath()), Files.readAllBytes(file.toPath()));
        // After the last download, the service must have left the foreground.
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    private Intent action(String action) {
        // An explicit intent to AudioCacheService whose action is the prefix plus
        // "AudioCache.action." plus the name, with no data.
        return new Intent(X + "AudioCache.action." + action, null, app, AudioCacheService.class);
    }

    private int count(String action) {
        // The number of recorded broadcasts whose action ends with "broadcast." plus the name.
        int n = 0;
        for (Intent intent : broadcasts) {
            n += intent.getAction().endsWith("broadcast." + action) ? 1 : 0;
        }
        return n;
    }
}
