package com.mivorio.dev679836.app722924;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ServiceBinder;

/**
 * Plays the tracks of a playlist. SKELETON: behaviour comes with the playback issue.
 */
public class AudioService extends Service {
    public enum State { Stopped, Preparing, Playing, Paused }

    static final String ACTION_PREFIX = "com.mivorio.dev679836.app722924.audio.action.";

    public int retryCount;
    private Playlist playlist;
    private State state = State.Stopped;

    public static void playlistLoaded(Playlist playlist) {
    }

    public static void playlistExpanded(Playlist playlist) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    public State getState() { return state; }
    public Playlist getPlaylist() { return playlist; }
    public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
    public void setResuming(boolean resuming) { }
    public Playlist.Order getPlaylistMode() { return playlist != null ? playlist.order : Playlist.Order.SEQUENTIAL; }
    public Playlist.RepeatMode getRepeatMode() { return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF; }
    public void setRepeatMode(Playlist.RepeatMode mode) { if (playlist != null) playlist.repeatMode = mode; }
    public boolean hasActiveTrack() { return false; }
    public int getDuration() { return -1; }
    public int getCurrentPosition() { return -1; }
    public String getNowPlayingText() { return ""; }
    public boolean isPlaying() { return state == State.Playing; }
    public boolean isPaused() { return state == State.Paused; }
    public boolean isStopped() { return state == State.Stopped; }
    public boolean isStreaming() { return false; }
    public void seekTo(int position) { }
    public AudioItem getCurrentItem() { return playlist != null ? playlist.getCurrentItem() : null; }
    public String getPlayAction() { return ACTION_PREFIX + "PLAY"; }
    public String getPauseAction() { return ACTION_PREFIX + "PAUSE"; }
    public String getStopAction() { return ACTION_PREFIX + "STOP"; }
    public String getPreviousAction() { return ACTION_PREFIX + "PREVIOUS"; }
    public String getNextAction() { return ACTION_PREFIX + "NEXT"; }
}
