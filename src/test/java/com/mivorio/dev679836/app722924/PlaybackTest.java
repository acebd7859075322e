/*
 * Drives playback from the Audio screen into the running AudioService and checks the result on
 * both sides. Each test taps rows, buttons, options or row-menu entries, then advances
 * Robolectric's main looper clock so timers and track ends fire. A local broadcast receiver
 * records every state the service announces, so a test can compare the exact sequence. Setup waits
 * until the screen's adapter holds a playlist that matches the service's one. Teardown takes the
 * receiver off LocalBroadcastManager before the activity is run down.
 */
package com.mivorio.dev679836.app722924;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PlaylistAdapter;

/**
 * The player jobs of the Audio screen, through the real screen and AudioService. The resource
 * playlist starts with the asset "Chime" and the remote file "Tone"; every track lasts 5 s.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Uri of the remote Tone entry, on port 8765 as in LocalServer.PLAYLIST_PORT; the share test
     * expects it in the shared text and the failing-track test makes the media player refuse it.
     */
    private static final String TONE = "http://localhost:8765/tone.wav";
    /**
     * Starts the screen, hands out the running service and pumps the main looper; a new one is
     * made for each test in open().
     */
    private AppHost host;
    private Audio242095 screen;
    private AudioService service;
    /**
     * State names in arrival order, e.g. Preparing then Playing for one tapped row; each test
     * instance gets its own list.
     */
    private final List<String> states = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra would add null, and the list comparisons would then
            // fail.
            states.add(intent.getStringExtra("com.mivorio.dev679836.app722924.extra.STATE"));
        }
    };

    @Before
    public void open() {
        host = new AppHost();
        screen = host.start();
        service = host.service(AudioService.class);
        // Waits for at least three rows and a list that matches the service's one, so later taps
        // address the tracks the service plays; assertTrue fails the setup if that never happens.
        assertTrue(host.pumpUntil(() -> list() != null && list().size() >= 3 && list().matches(service.getPlaylist())));
        IntentFilter filter = new IntentFilter("com.mivorio.dev679836.app722924.broadcast.STATE_CHANGED");
        // IntentFilter matching needs every category of an intent to be in the filter, so adding
        // the default one lets state broadcasts that carry it through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(screen).registerReceiver(recorder, filter);
    }

    /** LocalBroadcastManager outlives the test: the screen's receivers and ours are taken off it. */
    @After
    public void close() {
        LocalBroadcastManager.getInstance(screen).unregisterReceiver(recorder);
        // The activity is paused and stopped before destroy, the order its lifecycle requires.
        host.controller.pause().stop().destroy();
    }

    private Playlist list() {
        // Null until the screen has set an adapter, which the setup's wait relies on.
        PlaylistAdapter adapter = (PlaylistAdapter) screen.recyclerView.getAdapter();
        return (adapter != null) ? adapter.playlist : null;
    }

    private View row(int index) {
        // Scrolling and one step lay the row out; without them findViewHolderForAdapterPosition
        // returns null for a row off screen and the next line throws.
        screen.recyclerView.scrollToPosition(index);
        host.step();
        return screen.recyclerView.findViewHolderForAdapterPosition(index).itemView;
    }

    private void tap(int index) {
        row(index).performClick();
        // Playback starts asynchronously, so a tap only returns once the service reports playing.
        assertTrue(host.pumpUntil(() -> service.isPlaying()));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // One looper step lets posted UI updates run before the test reads views.
        host.step();
    }

    private void option(int id) {
        // Feeds a fake item straight to the options handler; no menu needs to be open.
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        host.step();
    }

    private void rowMenu(int group, int index) {
        // The item id is the entry's position and the group names the row submenu, e.g. group 17
        // entry 1 stops playback in stopFromOptionsAndRowMenu.
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.step();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void elapse(long millis) {
        // Advances the main looper's clock, running each task due in that span; this is how timers
        // and track ends fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tappedRowPlaysWithTextsTimesAndMarkedRow() {
        tap(0);
        // Exactly two states follow one tap.
        assertEquals(Arrays.asList("Preparing", "Playing"), states);
        assertEquals("Chime", text(R.id.player_status_text));
        // The track lasts 5 s, shown as 0:05.
        assertEquals("0:05", text(R.id.player_duration_text));
        assertEquals("0:00", text(R.id.player_elapsed_text));
        // Each second of clock moves the elapsed text by one, so 2000 ms reads 0:02.
        elapse(1000);
        assertEquals("0:01", text(R.id.player_elapsed_text));
        elapse(1000);
        assertEquals("0:02", text(R.id.player_elapsed_text));
        assertTrue(shown(R.id.player_pause_button));
        assertFalse(shown(R.id.player_play_button));
        // Only the playing row is activated.
        assertTrue(row(0).isActivated());
        assertFalse(row(1).isActivated());
    }

    @Test
    public void pauseBlinksAndPlayResumes() {
        tap(0);
        // Two seconds in, so resuming must continue from a position of 2000 to 2999 ms.
        elapse(2000);
        click(R.id.player_pause_button);
        assertEquals(AudioService.State.Paused, service.getState());
        assertTrue(shown(R.id.player_play_button));
        View elapsed = screen.findViewById(R.id.player_elapsed_text);
        // The elapsed text blinks while paused: its visibility read twice, 500 ms apart, must
        // differ.
        elapse(500);
        int first = elapsed.getVisibility();
        elapse(500);
        assertNotEquals(first, elapsed.getVisibility());
        click(R.id.player_play_button);
        assertTrue(service.isPlaying());
        // Integer division maps any position from 2000 to 2999 ms to 2, so the position kept
        // through the pause passes.
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals(View.VISIBLE, elapsed.getVisibility());
        // Group 16 entry 0 of the row menu pauses playback.
        rowMenu(16, 0);
        assertEquals(AudioService.State.Paused, service.getState());
    }

    @Test
    public void stopFromOptionsAndRowMenu() {
        tap(0);
        elapse(1000);
        // Stop resets the elapsed text and swaps the pause button back to play.
        option(R.id.player_stop_button);
        assertEquals(AudioService.State.Stopped, service.getState());
        assertEquals("0:00", text(R.id.player_elapsed_text));
        assertTrue(shown(R.id.player_play_button));
        assertFalse(shown(R.id.player_pause_button));
        tap(1);
        // Group 17 entry 0 leaves the playing track running; entry 1 stops it.
        rowMenu(17, 0);
        assertTrue(service.isPlaying());
        rowMenu(17, 1);
        assertEquals(AudioService.State.Stopped, service.getState());
    }

    @Test
    public void nextAndPreviousGoThroughServiceOnlyForThisList() {
        tap(0);
        // Next goes through the service, which moves on to the second track, Tone.
        click(R.id.player_next_button);
        assertTrue(host.pumpUntil(() -> service.isPlaying()));
        assertEquals("Tone", service.getNowPlayingText());
        assertEquals("Tone", text(R.id.player_status_text));
        click(R.id.player_prev_button);
        assertTrue(host.pumpUntil(() -> service.isPlaying()));
        // Previous returns to the first row, index 0.
        assertEquals(0, list().getCurrentIndex());
        // Another list in the service: only the screen's selection moves.
        option(R.id.player_stop_button);
        // An empty list no longer matches the screen's one, so next only moves the screen's
        // selection from 0 to 1 and the service stays stopped.
        service.setPlaylist(new Playlist());
        click(R.id.player_next_button);
        assertEquals(1, list().getCurrentIndex());
        assertTrue(service.isStopped());
    }

    @Test
    public void trackEndFollowsRepeatMode() {
        int last = list().size() - 1;
        tap(0);
        // 5000 ms is one full track, so its end fires; the list moves from 0 to 1 and keeps
        // playing.
        elapse(5000);
        assertEquals(1, list().getCurrentIndex());
        assertTrue(service.isPlaying());
        option(R.id.playlist_loop_one_track);
        // Looping one track keeps index 1 after its end.
        elapse(5000);
        assertEquals(1, list().getCurrentIndex());
        assertTrue(service.isPlaying());
        option(R.id.playlist_loop_all_tracks);
        // Looping all tracks wraps the last track's end to index 0.
        tap(last);
        elapse(5000);
        assertEquals(0, list().getCurrentIndex());
        option(R.id.playlist_loop_off);
        // With looping off, the last track's end keeps the index, stops the service and resets the
        // elapsed text to 0:00.
        tap(last);
        elapse(5000);
        assertEquals(last, list().getCurrentIndex());
        assertTrue(service.isStopped());
        assertEquals("0:00", text(R.id.player_elapsed_text));
    }

    @Test
    public void seekBarDragAndRowRewindMovePosition() {
        tap(0);
        SeekBar seekBar = screen.findViewById(R.id.player_seek_bar);
        // The bar's max is the track length in ms.
        assertEquals(5000, seekBar.getMax());
        // A change reported as coming from the user moves the service to 3000 ms and the text to
        // 0:03.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        host.step();
        assertEquals(3000, service.getCurrentPosition());
        assertEquals("0:03", text(R.id.player_elapsed_text));
        // Group 18 entry 0 rewinds: the position, the bar and the text all return to zero.
        rowMenu(18, 0);
        assertEquals(0, service.getCurrentPosition());
        assertEquals(0, seekBar.getProgress());
        assertEquals("0:00", text(R.id.player_elapsed_text));
    }

    @Test
    public void shuffleAndRepeatModesReachServiceAndSurviveRestart() {
        ImageView repeat = screen.findViewById(R.id.player_repeat_button);
        // Shuffle reaches the service and gives the list a shuffle order with one entry per track.
        click(R.id.player_shuffle_button);
        assertEquals("Shuffle", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.Order.SHUFFLE, service.getPlaylistMode());
        assertEquals(list().size(), list().shuffleOrder.size());
        // Repeat cycles through modes: the first click picks this track, shown by the repeat-one
        // icon, and the second picks all tracks.
        click(R.id.player_repeat_button);
        assertEquals("Repeat this track", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one_white_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        click(R.id.player_repeat_button);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        // The options set both modes directly and override the clicks above.
        option(R.id.playlist_sequential);
        option(R.id.playlist_loop_one_track);
        assertEquals(Playlist.Order.SEQUENTIAL, service.getPlaylistMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, list().repeatMode);
        // A fresh screen after destroy must read both modes back, icon included.
        host.controller.pause().stop().destroy();
        screen = host.start();
        assertTrue(host.pumpUntil(() -> list() != null && list().size() >= 3));
        assertEquals(Playlist.RepeatMode.ONE_TRACK, list().repeatMode);
        assertEquals(Playlist.Order.SEQUENTIAL, list().order);
        repeat = screen.findViewById(R.id.player_repeat_button);
        assertEquals(R.drawable.ic_repeat_one_white_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsNowPlayingTextOrSourceLabel() {
        // Before any track plays, the shared text uses the source label; once Tone plays it
        // carries the title and the track's uri.
        option(R.id.menu_share);
        assertEquals("Listening to Audio", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        tap(1);
        option(R.id.menu_share);
        assertEquals("Listening to Tone " + TONE,
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playIntentLoadsAnUnknownPlaylistFirst() {
        String id = list().id;
        // Replacing the service's list makes the id unknown, so the play intent has to load the
        // list through its PendingIntent before it plays index 1.
        service.setPlaylist(new Playlist());
        Intent load = Audio242095_PlaylistManager.createLoadIntent(screen, "Audio242095_playlist.json");
        Intent play = new Intent(service.getPlayAction(), null, screen, AudioService.class)
                .putExtra("com.mivorio.dev679836.app722924.extra.TRACK_INDEX", 1)
                .putExtra("com.mivorio.dev679836.app722924.extra.PLAYLIST_ID", id)
                .putExtra("com.mivorio.dev679836.app722924.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(screen, 1, load, PendingIntent.FLAG_IMMUTABLE));
        // The wait ends only once the service has loaded the list and plays index 1.
        screen.startService(play);
        assertTrue(host.pumpUntil(() -> service.isPlaying()));
        assertEquals(id, service.getPlaylist().id);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Tone", service.getNowPlayingText());
    }

    @Test
    public void failingTrackShowsErrorAsStatus() throws Exception {
        // Every source now lasts AppHost.TRACK_MILLIS, prepares with no delay and raises an I/O
        // error 1000 ms into playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(AppHost.TRACK_MILLIS, 0);
            info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        tap(0);
        // The error at 1 s stops the service and shows the failure as the status text.
        elapse(1000);
        assertTrue(service.isStopped());
        assertEquals("Could not play Chime", text(R.id.player_status_text));
        // Setting Tone's source now throws and playing never starts, so a plain click and a short
        // pump take the place of tap(), which waits for playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(TONE), new IOException("unreachable"));
        row(1).performClick();
        host.pump(100);
        // Chime gives Preparing, Playing and Stopped; Tone's failed start adds one more Stopped.
        assertEquals(Arrays.asList("Preparing", "Playing", "Stopped", "Stopped"), states);
        assertEquals("Could not play Tone", text(R.id.player_status_text));
        assertTrue(shown(R.id.player_play_button));
    }
}
