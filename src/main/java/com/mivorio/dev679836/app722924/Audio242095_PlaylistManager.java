/*
 * IntentService that loads, expands and saves one playlist on its worker thread, and announces
 * each result through LocalBroadcastManager. Progress is kept in a PlaylistStatus. setStatus
 * writes it both to a volatile field and to a private preferences file, so that readStatus and the
 * static isBusy helpers can check it from any component. The loaded or expanded playlist goes into
 * a static field that all service instances share, and a later SAVE intent writes that field to a
 * file. A CANCEL intent is acted on in onStartCommand on the main thread, where it flags the
 * running loader or expander through the volatile fields.
 */
package com.mivorio.dev679836.app722924;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.PlaylistStatus;

public class Audio242095_PlaylistManager extends IntentService {

    // Actions
    private static final String ACTION_PREFIX = "com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String STATUS_BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String PLAYLIST_LOADED_ACTION = STATUS_BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = STATUS_BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION = STATUS_BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_ACTION = STATUS_BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    private static final String ERROR_ACTION = STATUS_BROADCAST_ACTION_PREFIX + "ERROR";

    // Extras
    private static final String EXTRA_PREFIX = "com.mivorio.dev679836.app722924.PlaylistManager.";
    private static final String PLAYLIST_FILENAME_EXTRA = EXTRA_PREFIX + "extra.FILENAME";
    private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_EXTRA = EXTRA_PREFIX + "extra.STATUS";
    /**
     * Reported when the preferences hold no status, and used as the status of a new instance
     * before setStatus is called.
     */
    private static PlaylistStatus DEFAULT_STATUS = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;

    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent works on the IntentService worker thread.
     */
    private volatile PlaylistStatus status = DEFAULT_STATUS;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Once a CANCEL sets this it is never cleared, so any later intent that this same instance
     * handles also takes its cancelled branches.
     */
    private volatile boolean cancelled;

    // Current playlist, shared across service instances.
    private static Playlist currentPlaylist = null;

    public Audio242095_PlaylistManager() {
        super("Audio242095_PlaylistManager");
    }

    /**
     * Every action and status broadcast constant here starts with this prefix, and with its
     * trailing dot removed it is also the name of the status preferences file.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Creates an intent that starts the service to load the playlist saved in the given file.
     * @param context The context used to create the intent
     * @param filename The filename of the playlist to load
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audio242095_PlaylistManager.class);
        intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
        // The explicit 0 is needed: without the extra, onHandleIntent falls back to one day, and
        // an older file would then count as stale.
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L); // no maximum age
        return intent;
    }

    /**
     * Loads the playlist contained in the source file if it is fresh (ie. younger than maxAge,
     * or any age if maxAge is 0 or less).
     * @param filename
     * @param maxAge
     * @return The loaded playlist or null if the playlist could not be loaded or it was stale
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // The loader is kept in a field so that onStartCommand and onDestroy can mark it cancelled
        // while load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        try {
            // now is read before loading, so the age is measured from when the load started.
            final long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            // If cancelled or FAILED without an exception, no status is set here; the caller's
            // LOADING stays and null is returned.
            if (!playlistLoader.isCancelled() && playlistLoader.state != Playlist.PlaylistLoader.State.FAILED) { // If not cancelled or error
                final long ageMillisecs = now - playlistLoader.savedTime;
                // For example, a max age of 86,400,000 ms and a save made two hours earlier give
                // an age of 7,200,000, so the playlist is fresh. A save time later than now gives
                // a negative age, which counts as stale unless maxAge <= 0.
                if (maxAge <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAge)) { // If no max age specified or not stale
                    playlist = new Playlist(playlistLoader, this, (byte) 0);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.playlistLoaded(playlist);
                }
                else
                    setStatus(PlaylistStatus.STALE);
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            e.printStackTrace();
        }
        return playlist;
    }


    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = DEFAULT_STATUS; // if nothing found
        // This must use the same preferences name and "STATUS" key as setStatus. A stored name
        // that matches no constant makes valueOf throw IllegalArgumentException.
        final SharedPreferences prefs = context.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Returns the most recently loaded, expanded or set playlist, or null if there is none.
     * @return
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These checks read the stored status, not the field, so they work without a reference to the
     * running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as busy for both loading and saving, because an expansion may end by
        // saving the playlist.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING, so a save that is already writing
        // runs to the end. Only PENDING or RUNNING loaders and expanders are cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.state == Playlist.PlaylistLoader.State.PENDING || playlistLoader.state == Playlist.PlaylistLoader.State.RUNNING))
            playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
        if (playlistExpander != null
                && (playlistExpander.state == Playlist.PlaylistExpander.State.PENDING || playlistExpander.state == Playlist.PlaylistExpander.State.RUNNING))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one queued intent at a time, so the
        // actions never overlap each other.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
                // The one-day default applies only when the extra is absent, which
                // createLoadIntent avoids by passing 0.
                final long maxAgeMilliSecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Any cancel flag replaces the status loadPlaylist set with CANCELLED_LOADING
                    // and reports it as an error, even if a playlist was built.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(PLAYLIST_LOADED_ACTION);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on a successful load; the other
                            // outcomes leave the previous playlist in place.
                            currentPlaylist = playlist;
                            localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
                            localIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                            broadcaster.sendBroadcast(localIntent);
                        }
                        else {
                            Intent localIntent = new Intent();
                            localIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status name tells receivers why nothing was loaded, for example
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            localIntent.putExtra(STATUS_EXTRA, status.name());
                            localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
                            broadcaster.sendBroadcast(localIntent);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so a setCurrentPlaylist call during
                // the expansion does not change the playlist being worked on.
                final Playlist playlistCopy = currentPlaylist;
                Playlist playlist = null;

                final String playlistId;
                if (playlistCopy != null) {
                    playlistId = playlistCopy.id; // remember for broadcast in case of error
                    // Resource ids of the arrays used to expand the playlist
                    final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    final String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
                    // An empty filename turns off saving. A missing (null) filename passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    // A cancel that arrived before this point skips the expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistCopy.id);
                        playlist = null;
                    }
                    else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before the long expand call, so
                            // a CANCEL can reach it.
                            playlistExpander = new Playlist.PlaylistExpander(playlistCopy.id, playlistCopy.name);
                            // Read the expansion data from the resource arrays.
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expanded playlist keeps the attributes, settings, options and
                            // extras of the playlist it came from.
                            playlistExpander.attributes = playlistCopy.attributes;
                            playlistExpander.settings = playlistCopy.settings;
                            playlistExpander.options = playlistCopy.options;
                            playlistExpander.extras = playlistCopy.extras;
                            playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                    // This catches a cancel that arrived while expand ran, and it is checked
                    // before the result is used.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which becomes currentPlaylist.
                        AudioService.playlistExpanded(playlist);
                        Intent localIntent = new Intent();
                        localIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        localIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                        broadcaster.sendBroadcast(localIntent);
                        // The save runs on this same thread, so the status goes from EXPANDED to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    }
                    else if (!cancelled) { // a cancel seen before expanding was reported above
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // Without a current playlist there is nothing to expand, so the error is
                    // broadcast with no playlist id.
                    playlistId = null;
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
                // A null current playlist or an empty filename makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent is delivered, before IntentService
        // queues it, so it can flag work that is already running. The intent is still queued
        // afterwards and then ignored in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null)
                playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            // stopSelf leads to onDestroy, which cancels a still-active loader or expander once
            // more.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Saves the playlist to the given file and informs any interested clients of the result.
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Wrapping the playlist in a loader stored in the field lets onStartCommand mark it
            // cancelled while it writes.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            try {
                // While the status is SAVING, onDestroy leaves this loader alone.
                playlistLoader.state = Playlist.PlaylistLoader.State.RUNNING; // can be cancelled
                DataOutputStream out = null;
                try {
                    // MODE_PRIVATE replaces any existing file with the same name.
                    out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                    playlistLoader.write(out);
                    playlistLoader.state = Playlist.PlaylistLoader.State.DONE; // can no longer be cancelled
                } catch (IOException e) {
                    // The exception is rethrown after the state is marked, so the outer catch
                    // sends control to the ERROR_SAVING path.
                    playlistLoader.state = Playlist.PlaylistLoader.State.FAILED;
                    throw e;
                } finally {
                    if(out != null) {
                        try {
                            // The nested finally closes the stream even if flush throws.
                            out.flush();
                        } finally {
                            out.close();
                        }
                    }
                }
                setStatus(PlaylistStatus.SAVED);
                Intent localIntent = new Intent();
                localIntent.setAction(PLAYLIST_SAVED_ACTION);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
                broadcaster.sendBroadcast(localIntent);
                // The return skips the error report below, which is reached only for missing input
                // or a failed write.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Broadcasts details of the error that occurred when expanding, loading or saving the playlist.
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(ERROR_ACTION);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status in intent allows activity/fragment to interpret error and take appropriate action
        localIntent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null)
            localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
        if (playlistId != null)
            localIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * Updates the status and saves it in the preferences file.
     * Call this method when the service is starting to load, expand or save the playlist.
     * @param newStatus
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first, so broadcasts from this instance use the new status even
        // before the preference is written.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so a readStatus call that follows sees the new
                // value at once.
                editor.commit();
            }
        }
    }
}
