package com.mivorio.dev679836.app722924;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import unnamed.ServiceBinder;

/**
 * Plays the tracks of a playlist with MediaPlayer, one at a time, and tells the screen what it
 * does through local broadcasts. It is started with the PLAY, PAUSE, STOP, PREVIOUS and NEXT
 * actions; the screen binds it (START) to read its state and to hand it its playlist.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public enum State { Stopped, Preparing, Playing, Paused }

    static final String ACTION_PREFIX = "com.mivorio.dev679836.app722924.audio.action.";
    private static final String EXTRA_PREFIX = "com.mivorio.dev679836.app722924.extra.";
    private static final String BROADCAST_PREFIX = "com.mivorio.dev679836.app722924.broadcast.";

    /**
     * The running service, for the playlist manager, which calls playlistLoaded from its worker
     * thread.
     */
    private static volatile AudioService running;

    /**
     * The screen resets this, and calls setResuming(false), whenever the user takes over. The
     * service neither retries a failed track nor resumes one on its own, so both only take those
     * calls.
     */
    public int retryCount;
    private Playlist playlist;
    private State state = State.Stopped;
    private MediaPlayer player;
    /** The track the player holds; it stays after a stop, as the last now-playing track. */
    private AudioItem currentItem;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcaster;
    /** A PLAY waiting for its playlist to be loaded: the playlist's id and the track to play. */
    private String pendingPlaylistId;
    private int pendingTrackIndex = -1;

    /**
     * A PLAY that is waiting for this playlist plays its track now.
     */
    public static void playlistLoaded(final Playlist playlist) {
        final AudioService service = running;
        if (service != null && playlist != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playlist.id != null && playlist.id.equals(service.pendingPlaylistId)) {
                        service.pendingPlaylistId = null;
                        service.setPlaylist(playlist);
                        service.playTrack(service.pendingTrackIndex);
                    }
                }
            });
        }
    }

    /**
     * Nothing to do: the screen gives the service the expanded list, keeping its place in it
     * (syncServicePlaylist).
     */
    public static void playlistExpanded(Playlist playlist) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        running = this;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            onPlayIntent(intent);
        } else if (getPauseAction().equals(action)) {
            if (state == State.Playing) {
                player.pause();
                setState(State.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                playTrack(playlist.getCurrentIndex());
            }
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.moveToNext(Playlist.Advance.MANUAL)) {
                playTrack(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    private void onPlayIntent(Intent intent) {
        int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1);
        String playlistId = intent.getStringExtra(EXTRA_PREFIX + "PLAYLIST_ID");
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT");
        if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
            // The track belongs to a list this service does not hold (a finished download's
            // autoplay): the list is loaded first, and playlistLoaded plays the track.
            pendingPlaylistId = playlistId;
            pendingTrackIndex = index;
            try {
                loadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                pendingPlaylistId = null;
            }
        } else if (playlist != null) {
            // A newer request replaces one still waiting for its playlist.
            pendingPlaylistId = null;
            if (state == State.Paused && (index < 0 || playlist.isCurrent(index))) {
                player.start();
                setState(State.Playing);
            } else {
                playTrack(index);
            }
        }
    }

    /**
     * Plays the track at the index; without a valid index the current track, or else the first in
     * play order.
     */
    private void playTrack(int index) {
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (playlist.getCurrentItem() == null) {
            playlist.moveToNext(Playlist.Advance.MANUAL);
        }
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        releasePlayer();
        currentItem = item;
        send(new Intent(BROADCAST_PREFIX + "TRACK_CHANGED"));
        send(new Intent(BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED")
                .putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", getNowPlayingText()));
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            setDataSource(item);
            player.prepareAsync();
            setState(State.Preparing);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * An asset is read from the app (relative to the playlist's folder), a track the cache holds
     * from its saved copy, anything else from its address.
     */
    private void setDataSource(AudioItem item) throws IOException {
        if (item.isAsset()) {
            String folder = playlist.folder;
            AssetFileDescriptor fd = getAssets().openFd((folder != null && folder.length() > 0) ? folder + "/" + item.uri : item.uri);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
        } else {
            AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
            boolean cached = (cache != null) && cache.isCached(item.uri);
            player.setDataSource(cached ? cache.getPath(item.uri) : item.uri);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(State.Playing);
    }

    /**
     * The playlist's order and repeat mode choose the next track; without one playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.moveToNext(Playlist.Advance.TRACK_END)) {
            playTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        return true;
    }

    /**
     * Stops, then reports the failed track, so the error stays as the screen's status.
     */
    private void fail() {
        releasePlayer();
        setState(State.Stopped);
        send(new Intent(BROADCAST_PREFIX + "ERROR").putExtra(EXTRA_PREFIX + "ERROR_MESSAGE",
                getString(R.string.audio_play_error_text, getNowPlayingText())));
    }

    private void stop() {
        releasePlayer();
        pendingPlaylistId = null;
        setState(State.Stopped);
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(State newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        send(new Intent(BROADCAST_PREFIX + "STATE_CHANGED").putExtra(EXTRA_PREFIX + "STATE", newState.name()));
    }

    /**
     * The screen's receiver filters on the default category.
     */
    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.sendBroadcast(intent);
    }

    public State getState() { return state; }
    public Playlist getPlaylist() { return playlist; }
    public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
    public void setResuming(boolean resuming) { }
    public Playlist.Order getPlaylistMode() { return playlist != null ? playlist.order : Playlist.Order.SEQUENTIAL; }
    public Playlist.RepeatMode getRepeatMode() { return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF; }
    public void setRepeatMode(Playlist.RepeatMode mode) { if (playlist != null) playlist.repeatMode = mode; }

    /**
     * True from the start of preparing until the track stops.
     */
    public boolean hasActiveTrack() {
        return state != State.Stopped && player != null;
    }

    /**
     * Known once the track is prepared; -1 before.
     */
    public int getDuration() {
        return (state == State.Playing || state == State.Paused) ? player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return (state == State.Playing || state == State.Paused) ? player.getCurrentPosition() : -1;
    }

    public String getNowPlayingText() {
        return (currentItem != null && currentItem.title != null) ? currentItem.title : "";
    }

    public boolean isPlaying() { return state == State.Playing; }
    public boolean isPaused() { return state == State.Paused; }
    public boolean isStopped() { return state == State.Stopped; }

    public boolean isStreaming() {
        return hasActiveTrack() && currentItem.type.isStream();
    }

    /**
     * Moves a prepared track to the position and tells the screen.
     */
    public void seekTo(int position) {
        if (state == State.Playing || state == State.Paused) {
            player.seekTo(position);
            send(new Intent(BROADCAST_PREFIX + "POSITION_CHANGED").putExtra(EXTRA_PREFIX + "SEEK_POSITION", position));
        }
    }

    public AudioItem getCurrentItem() { return currentItem; }
    public String getPlayAction() { return ACTION_PREFIX + "PLAY"; }
    public String getPauseAction() { return ACTION_PREFIX + "PAUSE"; }
    public String getStopAction() { return ACTION_PREFIX + "STOP"; }
    public String getPreviousAction() { return ACTION_PREFIX + "PREVIOUS"; }
    public String getNextAction() { return ACTION_PREFIX + "NEXT"; }
}
