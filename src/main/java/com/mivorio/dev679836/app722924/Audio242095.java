/*
 * Runs an audio playlist screen: it builds or loads a playlist, shows it in a RecyclerView, and
 * drives playback through a bound AudioService while a bound AudioCacheService tracks downloaded
 * copies of tracks. onStart binds both services and registers local broadcast receivers, and
 * onStop saves, unbinds and unregisters. The service connection callbacks reconcile the activity's
 * playlist with the service's, start any requested auto-play and launch CacheSyncTask to check
 * cache entries against files on disk. Player state comes back through AudioServiceReceiver, which
 * updates the seek bar, times, status text and play/pause buttons, and playlist loads and
 * expansions arrive through PlaylistManagerReceiver. Shuffle and repeat modes are kept in shared
 * preferences and pushed to both playlists.
 */
package com.mivorio.dev679836.app722924;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdLoader;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.Blinker;
import unnamed.ConnectionPolicy;
import unnamed.IdGenerator;
import unnamed.LoadedContent;
import unnamed.LocalTrackInfoTask;
import unnamed.MetadataTask;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.content.ContextCompat;
import unnamed.PlayerMode;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistStatus;
import unnamed.ProgressHelper;
import unnamed.ServiceBinder;
import unnamed.SourceLabelFormatter;
import unnamed.ThemeUtils;
import unnamed.TimeFormatter;
import unnamed.TrackInfo;
import unnamed.TrackInfoTask;
import unnamed.TrackTask;

/**
 * Listens to its own player buttons and to the playlist adapter's item taps and long-press menus;
 * refreshPlaylistView builds the adapter with this activity passed in, so taps and long presses on
 * rows reach onItemClick and onItemContextMenu.
 */
public class Audio242095 extends MivorioActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ItemContextMenuListener {
    /**
     * Ids for the managed dialogs: showing DIALOG_LOADING_TRACK_INFO starts a lookup in
     * onPrepareDialog, and the lookup's result opens DIALOG_TRACK_INFO through showTrackInfo.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_LOADING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen, checked in onActivityResult; it is kept
     * apart from the permission request codes 1 to 3 that stand for ringtone types.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    private static boolean enabledByDefault = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private int toolbarColor;
    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private boolean retainingInstance;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Last text put in the status view, kept even when the view is missing; it is saved in the
     * instance state, and refreshSeekBar and AudioServiceReceiver compare it with the placeholder
     * string.
     */
    private String statusText;
    /**
     * Started by the cache service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * True when the playlist comes from the playlist manager, by loading or expanding a file,
     * rather than being built from resources in place; it gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item; saved across recreation so the menu looks
     * the same after rotation.
     */
    private boolean needRefreshAction;
    private boolean ringtoneMenuEnabled = true;
    private boolean addMenuEnabled = true;
    private boolean deleteMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean showShareAction = true;
    /**
     * Set when the refresh spinner was requested before the menu item existed; onCreateOptionsMenu
     * starts the spinner once the item is there, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Position of this class in the parent_activity_names array, or -1 when absent; resolved once
     * in onCreate and passed to SourceLabelFormatter to build fallback share text.
     */
    int parentIndex = -1;

    /**
     * State of the track info dialog, saved in onSaveInstanceState and read back in onCreate so
     * the dialog reappears with the same text and scroll offset after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched; non-null while the loading dialog is active, and saved so
     * the lookup starts again after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The running lookup, kept so cancelling the loading dialog and onDestroy can cancel it.
     */
    TrackTask trackInfoTask;
    /**
     * URI of the last stream that returned no info; hasNewTrackInfo uses it so the same stream is
     * not queried again.
     */
    volatile String lastBadHtml;
    private View trackInfoView;

    private boolean autoPlayFirst;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none; it is consumed by
     * whichever of onServiceConnected or refreshPlaylistView first has both a playlist and a
     * service.
     */
    private int autoPlayTrack = -1;
    private SeekBar seekBar;
    private TextView elapsedText;
    private TextView durationText;
    private TextView statusTextView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Blinks the elapsed time while paused: each run flips elapsedText between visible and
     * invisible using statusBlinkOn, which starts false, so the first run hides the text and the
     * second shows it again.
     */
    private Blinker statusBlinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (elapsedText != null) {
                if (statusBlinkOn) {
                    elapsedText.setVisibility(View.VISIBLE);
                } else {
                    elapsedText.setVisibility(View.INVISIBLE);
                }
                statusBlinkOn = !statusBlinkOn;
            }
        }
    });
    /**
     * One toast reused by showToast, so quick repeated taps replace its text instead of queueing
     * several toasts.
     */
    private Toast toast = null;
    private MenuItem actionMenuItem;
    /**
     * Colors for the player controls, recomputed by applyThemeColors; the accent color marks
     * shuffle and repeat when they are off.
     */
    private int foregroundColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;
    private boolean serviceBound = false;
    /**
     * Stops onStart from binding again while a bind is still pending, before onServiceConnected
     * has set serviceBound; onStop clears both flags.
     */
    private boolean serviceBindRequested = false;
    /**
     * Ringtone type (1 ringtone, 2 notification, 3 alarm) and track index waiting on a permission;
     * -1 in either means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Static, so every instance of the activity shares the same helper.
     */
    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
    private Playlist playlist;
    private AudioCacheLoader cacheLoader;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerMode playerType = PlayerMode.STREAM;
    private int lastRotation = -1;
    /**
     * Connection to AudioService; the callbacks keep audioService and serviceBound current.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder carries a reference to the service; get() may give null, which is why the
            // later steps check audioService before use.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;
            // Runs first so the seek bar, times and buttons reflect the service as soon as it is
            // known.
            refreshSeekBar();
            // A service already paused on this playlist starts the elapsed-time blink right away.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.State.Paused) {
                startStatusBlink();
            }
            // Reconciles the two playlists: an empty service list takes the activity's, a matching
            // one replaces the activity's so both share one object and one current index, and a
            // different non-empty one is left as it is.
            if ((playlist != null) && (audioService != null)) {
                Playlist oldList = audioService.getPlaylist();
                if ((oldList == null) || (oldList.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setResuming(false);
                } else {
                    if (playlist.matches(oldList)) {
                        // Adopting the service's object means the adapter must point at it too, or
                        // the rows would show the selection of the replaced copy.
                        playlist = oldList;
                        audioService.retryCount = 0;
                        audioService.setResuming(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(oldList);
                        }
                    }
                }
                // An explicit track from the intent wins over autoPlayFirst, and both flags are
                // cleared so the play happens once; this path plays without checking the service's
                // state, unlike refreshPlaylistView.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else {
                    if (autoPlayFirst) {
                        playTrack(0);
                        autoPlayFirst = false;
                    }
                }
            }

            // The buttons are set from preferences even when there is no playlist yet.
            updateShuffleButton(getPlaylistMode());
            updateRepeatButton(getRepeatMode());

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    /**
     * Connection to AudioCacheService; on connect it selects the cache map files and starts
     * CacheSyncTask.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            cacheServiceBound = true;

            // First makes audio_cache.dat the service's current map file. When a map for another
            // named file is loaded, that map is registered under its name and saved before the
            // switch, so its entries are kept; when the current file has no name, the switch
            // passes true; with no map at all, the file is set directly.
            AudioCacheService cacheService = audioCacheService;
            String filename = "audio_cache.dat";
            if (filename.length() > 0) {
                if (cacheService.currentMap != null) {
                    if (!filename.equals(cacheService.currentFile)) {
                        if (cacheService.currentFile != null && cacheService.currentFile.length() > 0) {
                            // Move current map to cached maps
                            AudioCacheService.registerMap(cacheService.currentFile, cacheService.currentMap);
                            cacheService.save(cacheService.currentFile);
                            cacheService.setCurrentFile(filename, false);
                        } else {
                            cacheService.setCurrentFile(filename, true);
                        }
                    }
                } else {
                    // First time the current file is set
                    cacheService.setCurrentFile(filename, false);
                }
            }

            cacheService = audioCacheService;
            // Then, unless the service reports Audio242095_cache.dat as not found, and when it is
            // not already current, AudioCacheLoader is started for that file with the
            // MERGE_AND_DELETE extra set.
            filename = "Audio242095_cache.dat";
            if (filename.length() > 0) {
                if (!AudioCacheService.isNotFound(cacheService, filename)) {
                    if (!filename.equals(cacheService.currentFile)) {
                        Intent cacheLoader = new Intent(cacheService, AudioCacheLoader.class);
                        cacheLoader.putExtra("com.mivorio.dev679836.app722924.extra.FILENAME", filename);
                        cacheLoader.putExtra("com.mivorio.dev679836.app722924.extra.MERGE_AND_DELETE", true);
                        cacheService.startService(cacheLoader);
                    }
                }
            }
            // Cache reconciliation waits for the cache service, because CacheSyncTask reads
            // audioCacheService; onStop cancels the task.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audio242095.this;
            cacheSyncTask.execute();
        }

        // The platform calls this only when the service is lost unexpectedly; a normal unbind in
        // onStop clears cacheServiceBound itself.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            cacheLoader = null;
        }
    };

    @Override
    protected boolean isParentReachable() {
        return (navigationHelper.isReachable(this, "material"));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.parent_activity_names);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.audio__access_label);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_activity);
    }

    /**
     * Records the text even when the view cannot be found, and looks the view up lazily because
     * onStop and playTrack set statusTextView to null.
     */
    private void setStatusText(String text) {
        statusText = text;
        if (statusTextView == null) {
            statusTextView = findViewById(R.id.player_status_text);
        }
        if (statusTextView != null) {
            statusTextView.setText(text);
        }
    }

    /**
     * Builds share text for a track: the title, then in brackets the artist, album and year that
     * are non-empty joined by commas, then the URI when the item says it is sharable; with no
     * title, the URI alone. For title Song, no artist, album Live and year 1999 the core is Song
     * (Live, 1999). The core, even when empty, is always passed through playlist_track_share_text.
     */
    private String formatTrackTitle(AudioItem item) {
        String title = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                title = item.title;
                String artistInfo = item.artist;
                String albumInfo = item.album;
                String yearInfo = item.year;
                boolean hasArtist = (artistInfo != null) && (artistInfo.length() > 0);
                boolean hasAlbum = (albumInfo != null) && (albumInfo.length() > 0);
                boolean hasYear = (yearInfo != null) && (yearInfo.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artistInfo;
                        if (hasAlbum) {
                            title += ", " + albumInfo;
                        }
                        if (hasYear) {
                            title += ", " + yearInfo;
                        }
                    } else {
                        if (hasAlbum) {
                            title += albumInfo;
                            if (hasYear) {
                                title += ", " + yearInfo;
                            }
                        } else if (hasYear) {
                            title += yearInfo;
                        }
                    }
                    title += ")";
                }
                // A space goes before the URI only when text precedes it.
                if (item.hasSharableUri()) {
                    if (title.length() > 0) title += " ";
                    title += item.uri;
                }
            } else {
                String streamUrl = item.uri;
                if ((streamUrl != null) && (streamUrl.length() > 0)) {
                    title = item.uri;
                }
            }
        }
        return getString(R.string.playlist_track_share_text, title);
    }

    /**
     * True only when both exist and the service's playlist matches this one per Playlist.matches;
     * most broadcasts and player controls are gated on this.
     */
    private boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Reads the order from preferences, defaulting to SEQUENTIAL; a stored name must be an Order
     * constant, as Enum.valueOf throws otherwise. Since valueOf never returns null, the fallbacks
     * to the playlist, the service and SEQUENTIAL are reached only when getPrefs returns null.
     */
    private Playlist.Order getPlaylistMode() {
        Playlist.Order mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.Order.SEQUENTIAL.name());
            mode = Playlist.Order.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.order;
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = Playlist.Order.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Applies the order to the activity's playlist and to the service's, refreshes the shuffle
     * button, stores the choice and toasts the message when one is given.
     */
    private void setPlaylistMode(Playlist.Order mode, String message) {
        if (playlist != null) {
            playlist.order = mode;
            if (mode == Playlist.Order.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.order = mode;
            // The service copies the activity's shuffle order when its own list is empty or has as
            // many items, so the screen and the player walk tracks in the same order; with 10
            // tracks on both sides the 10-entry order is copied, while a 9-track service list
            // shuffles on its own.
            if (mode == Playlist.Order.SHUFFLE) {
                boolean shuffled = false;
                if (playlist != null) {
                    Playlist src = playlist;
                    if (src.shuffleOrder != null) {
                        if ((audioPlaylist.items == null) || (audioPlaylist.items.size() == 0)
                                || (src.shuffleOrder.size() == audioPlaylist.items.size())) {
                            audioPlaylist.shuffleOrder = new ArrayList<>(src.shuffleOrder);
                            shuffled = true;
                        }

                    }
                }
                if (!shuffled) {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleButton(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getPlaylistMode call already sees the
                // new value.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * SEQUENTIAL sets the shuffle icon in the dimmer accent color and SHUFFLE keeps the current
     * drawable in the foreground color; any other order gets the accent look and returns before
     * the shared color filter line.
     */
    private void updateShuffleButton(Playlist.Order mode) {
        ImageButton shuffleButton = findViewById(R.id.player_shuffle_button);
        int shuffleTextColor;
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_white_24dp));
                    shuffleTextColor = accentColor;
                    break;
                case SHUFFLE:
                    shuffleTextColor = foregroundColor;
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_white_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleButton.setColorFilter(shuffleTextColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same lookup as getPlaylistMode: preferences first with OFF as default, and the playlist,
     * service and OFF fallbacks only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Unlike the order, the repeat mode reaches the service through its setRepeatMode call rather
     * than by writing into the service's playlist.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatButton(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * OFF shows the repeat icon in the accent color, ONE_TRACK the repeat-one icon and ALL_TRACKS
     * the repeat icon; those two end in the foreground color through the filter applied after the
     * switch.
     */
    private void updateRepeatButton(Playlist.RepeatMode mode) {
        ImageView repeatButton = findViewById(R.id.player_repeat_button);
        int repeatTextColor;
        if (repeatButton != null) {
            switch (mode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_white_24dp));
                    repeatTextColor = accentColor;
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_white_24dp));
                    repeatTextColor = foregroundColor;
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_white_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this, android.support.v7.preference.R.attr.colorPrimary));
                    repeatTextColor = foregroundColor;
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_white_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatButton.setColorFilter(repeatTextColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds the long-press menu for track i. Each entry's group id names the action and its item
     * id carries the track index, which onContextItemSelected reads back; a missing playlist or
     * invalid index adds nothing.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int i) {
        if ((playlist == null) || (!playlist.isValidIndex(i))) {
            return;
        }
        AudioItem item = playlist.getItem(i);
        if (item != null) {
            // Only a real item gets the properties entry, since group 6 opens the info dialog for
            // that item.
            menu.setHeaderTitle(item.title);
            menu.add(6, i, 0, R.string.audio__context_menu_item_properties_text);
        } else {
            menu.setHeaderTitle(R.string.alternate_text);
        }
        // The ringtone entry needs a phone; hasTelephony also counts a missing TelephonyManager as
        // one.
        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(1, i, 0, R.string.audio__context_menu_item_ringtone_text);
        }
        if (addMenuEnabled) {
            menu.add(2, i, 0, R.string.audio__context_menu_item_add_text);
        }
        if (deleteMenuEnabled) {
            menu.add(3, i, 0, R.string.audio__context_menu_item_delete_text);
        }
        if (shareMenuEnabled) {
            menu.add(4, i, 0, R.string.audio__context_menu_item_share_text);
        }
        // The cache and player actions, each only where onContextItemSelected can carry it out.
        if (item != null) {
            // Without a bound cache service, CacheItem.empty() supplies the status, saved flag and
            // position read below.
            CacheItem cacheItem = (audioCacheService != null) ? audioCacheService.getItem(item.uri) : CacheItem.empty();
            boolean loading = (cacheItem.status == CacheItem.Status.QUEUED) || (cacheItem.status == CacheItem.Status.DOWNLOADING);
            // current means this playlist is the one in the service and i is its current track;
            // pause, stop and rewind depend on it.
            boolean current = (audioService != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(i);
            // Download entries appear only for downloadable items that are neither saved nor
            // queued or downloading; an item that is queued or downloading gets the cancel entry
            // instead.
            if (item.isDownloadable() && !cacheItem.saved && !loading) {
                menu.add(11, i, 0, R.string.audio__context_menu_item_download_play_text);
                menu.add(12, i, 0, R.string.audio__context_menu_item_download_text);
            }
            if (loading) {
                menu.add(13, i, 0, R.string.audio__context_menu_item_cancel_download_text);
            }
            // Pause replaces play only for the current track while the service is playing.
            if (current && audioService.isPlaying()) {
                menu.add(16, i, 0, R.string.audio__context_menu_item_pause_text);
            } else {
                menu.add(14, i, 0, R.string.audio__context_menu_item_play_text);
            }
            if (current && !audioService.isStopped()) {
                menu.add(17, i, 0, R.string.audio__context_menu_item_stop_text);
            }
            // Rewind is offered for non-stream items that are current and not stopped, or that
            // have a stored playback position above zero.
            if ((audioService != null) && !item.type.isStream() && ((current && !audioService.isStopped()) || (cacheItem.position > 0))) {
                menu.add(18, i, 0, R.string.audio__context_menu_item_rewind_text);
            }
            if (cacheItem.saved) {
                menu.add(19, i, 0, R.string.audio__context_menu_item_delete_cached_text);
            }
        }
    }

    /**
     * Returns true when no TelephonyManager is available, so only a device reporting
     * PHONE_TYPE_NONE counts as having no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Before API 23 the manifest permission is enough and true is returned; from API 23 the user
     * must grant access in system settings.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Remembers the request and asks the user first; OK opens the system write-settings screen for
     * this package and onActivityResult continues the request, while the negative button or
     * cancelling forgets it.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRingtoneType = type;
        pendingTrackIndex = index;
        showConfirmDialog(getString(R.string.warning_write_settings_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showConfirmDialog passes this listener for both buttons, so the negative
                        // button lands in the default branch.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.mivorio.dev679836.app722924"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                break;
                            }
                            default: {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }

                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Dispatches long-press choices by group id, with the item id as the playlist index; handled
     * groups return true and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // NO_POSITION (-1) marks a menu entry that did not come from a track row.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        AudioItem audioItem;

        switch (item.getGroupId()) {
            // Groups 1 to 3 pass their group number as the ringtone type, which
            // setRingtoneWithPermission maps to ringtone, notification sound and alarm; without
            // write-settings access the user is asked to grant it first.
            case 1:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (addMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (deleteMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            // Shares the track as plain text through ACTION_SEND; when formatting gives nothing,
            // the source label for parentIndex is shared instead.
            case 4:
                if (shareMenuEnabled) {
                    Intent intent = null;
                    String message = "";
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            message = formatTrackTitle(audioItem);
                            if (message.length() == 0) {
                                message = getString(
                                        R.string.playlist_track_share_text,
                                        SourceLabelFormatter.format(this, parentIndex)
                                );
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.playlist_err_bad_index_text, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.playlist_err_playlist_unavailable_text, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Stores the item and opens the loading dialog; onPrepareDialog then starts the lookup
            // for pendingTrackItem.
            case 6:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(DIALOG_LOADING_TRACK_INFO);
                    }
                }
                break;
            // Download then play: a PLAY intent for AudioService, with the index, player type 0,
            // playlist id, playlist manager prefix and title, is wrapped in a PendingIntent for
            // the cache service to fire when the track is available.
            case 11:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        int notificationId = IdGenerator.next();
                        Playlist nowPlaylist = playlist;
                        String heading = audioItem.title;
                        Context context = this;
                        Intent contentIntent = new Intent("com.mivorio.dev679836.app722924.audio.action.PLAY", null, context, AudioService.class);
                        contentIntent.putExtra("com.mivorio.dev679836.app722924.extra.TRACK_INDEX", index);
                        contentIntent.putExtra("com.mivorio.dev679836.app722924.extra.PLAYER_TYPE", 0);
                        if (nowPlaylist != null) {
                            contentIntent.putExtra("com.mivorio.dev679836.app722924.extra.PLAYLIST_ID", nowPlaylist.id);
                        }
                        contentIntent.putExtra("com.mivorio.dev679836.app722924.extra.PLAYLIST_MANAGER_PREFIX", Audio242095_PlaylistManager.getActionPrefix());
                        String contentTitle = heading;
                        if ((contentTitle != null) && (!contentTitle.isEmpty())) {
                            contentIntent.putExtra("com.mivorio.dev679836.app722924.extra.TITLE", contentTitle);
                        }
                        // A second PendingIntent that loads Audio242095_playlist.json travels
                        // inside the play intent, so the playlist can be loaded when the play
                        // happens.
                        Intent loadIntent = Audio242095_PlaylistManager.createLoadIntent(
                                context,
                                "Audio242095_playlist.json"
                        );
                        // IdGenerator.next() gives each PendingIntent its own request code;
                        // PendingIntents whose intents differ only in extras and share a request
                        // code would be treated as one.
                        PendingIntent onPlaylistLoaded = PendingIntent.getService(context, IdGenerator.next(),
                                loadIntent,
                                0);
                        contentIntent.putExtra("com.mivorio.dev679836.app722924.extra.PLAYLIST_LOAD_INTENT", onPlaylistLoaded);
                        PendingIntent onTrackAvailable = PendingIntent.getService(
                                this,
                                notificationId,
                                contentIntent,
                                0
                        );
                        if (onTrackAvailable != null) {
                            // With the cache service bound the download starts directly; otherwise
                            // a DOWNLOAD intent with AUTOPLAY true and the PendingIntent starts
                            // the cache service to do it.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.uri, false, true, onTrackAvailable);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev679836.app722924.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY_INTENT", onTrackAvailable);
                                startService(downloadIntent);
                            }
                        } else {
                            Toast.makeText(this, R.string.playlist_err_create_intent_text, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download, through the same bound or intent paths as group 11 but with AUTOPLAY
            // false and no play intent.
            case 12:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev679836.app722924.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Cancels only while the cache map still shows the URI queued or downloading;
            // FileDownloader gets the URI, a timestamp and the current cache file name.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        AudioCacheService cacheService = audioCacheService;
                        String uri = audioItem.uri;
                        if (cacheService.currentMap != null && uri != null && uri.length() > 0) {
                            CacheItem.Status status = cacheService.currentMap.getStatus(uri);
                            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                                Intent cancelIntent = new Intent("com.mivorio.dev679836.app722924.FileDownloader.action.CANCEL",
                                        null, cacheService.getApplicationContext(), FileDownloader.class);
                                cancelIntent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", uri);
                                cancelIntent.putExtra("com.mivorio.dev679836.app722924.extra.TIMESTAMP",
                                        System.currentTimeMillis());
                                cancelIntent.putExtra("com.mivorio.dev679836.app722924.extra.AUDIO_CACHE_FILENAME",
                                        cacheService.currentFile);
                                cacheService.startService(cancelIntent);
                            }
                        }
                    }
                }
                break;
            // Plays through playTrack, which also makes the track current.
            case 14:
            case 15:
                playTrack(index);
                break;
            // Stop and pause act only on the current track of this playlist in the service, after
            // resetting its retry count and resuming flag.
            case 17:
                if ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(index)) {
                    audioService.retryCount = 0;
                    audioService.setResuming(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 16:
                if ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrent(index)) {
                    audioService.retryCount = 0;
                    audioService.setResuming(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Rewind: for the current track the player seeks to 0 and the stored position is
            // cleared; for any other track only the stored position is cleared, which needs the
            // cache service. The list is redrawn only when something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean notify = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(index)) {
                        audioService.retryCount = 0;
                        audioService.setResuming(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.getItemUri(index), 0);
                        }
                        notify = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.getItemUri(index), 0);
                            notify = true;
                        }
                    }
                    if (notify) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, directly or through a DELETE intent to the cache service.
            case 19:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.uri);
                        } else {
                            Intent cacheDeleter = new Intent("com.mivorio.dev679836.app722924.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheDeleter.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", audioItem.uri);
                            startService(cacheDeleter);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Access is checked again rather than read from resultCode; when granted, the remembered
     * ringtone request continues and may still ask for storage permission, and when refused it is
     * forgotten.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingRingtoneType != -1) && (pendingTrackIndex != -1)) {
                    setRingtoneWithPermission(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True for a non-null URI that differs from the last stream known to give no info.
     */
    private boolean hasNewTrackInfo(String html) {
        return ((html != null) && (!html.equals(lastBadHtml)));
    }

    /**
     * Looks the view up lazily, since onStop drops view fields; the blinker and stopStatusBlink
     * act on the same field.
     */
    private void setElapsedText(String text) {
        if (elapsedText == null) {
            elapsedText = findViewById(R.id.player_elapsed_text);
        }
        if (elapsedText != null) {
            elapsedText.setText(text);
        }
    }

    private void setDurationText(String text) {
        if (durationText == null) {
            durationText = findViewById(R.id.player_duration_text);
        }
        if (durationText != null) {
            durationText.setText(text);
        }
    }

    /**
     * The first call creates the adapter and later calls only swap its playlist; the list then
     * scrolls to the row savePlaybackState stored, 0 when none was stored.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        // Pending auto-play runs only when the service is stopped, or paused on another playlist,
        // so playback already going on is not interrupted; the flags are cleared either way. For
        // AutoPlayTrack 3 with the service stopped, track 3 plays; with the service playing
        // anything, nothing starts.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * Syncs the seek bar, times, status and buttons with the service. The seek bar is looked up
     * each time because onStop clears the field.
     */
    private void refreshSeekBar() {
        seekBar = findViewById(R.id.player_seek_bar);
        if (seekBar != null) {
            // When this playlist is the service's, the bar's range is the track duration in the
            // same units as getCurrentPosition, and -1 from either call shows 0:00.
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasActiveTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Now-playing text replaces the status only when none is shown or it is the
                    // placeholder, so an error message already shown stays visible.
                    if (statusTextView == null || statusText == null || statusText.equals(getString(R.string.placeholder_text))) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getCurrentPosition();
                    String elapsedText;
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        elapsedText = TimeFormatter.format(seekPosition);
                    } else {
                        seekBar.setProgress(0);
                        elapsedText = "0:00";
                    }
                    setElapsedText(elapsedText);
                    String durationText;
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        durationText = TimeFormatter.format(duration);
                    } else {
                        durationText = "0:00";
                    }
                    setDurationText(durationText);
                    // While playing, progressUpdater takes over and ticks once a second.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on each refresh; only drags by the user seek, and only
                // while this playlist is the service's, though the elapsed text follows the drag
                // either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && (audioService != null)) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setElapsedText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                setPlayerControlsVisible(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayerControlsVisible(false);
                setElapsedText("0:00");
                setDurationText("0:00");
                setStatusText(getString(R.string.placeholder_text));
                stopStatusBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Polls the position every 1000 ms and reposts itself only while the service is playing, so
     * the loop ends on pause or stop; a null service ends it as well.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) return;
            if (seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setElapsedText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }

    };

    /**
     * Checks in order that external storage is mounted, the playlist exists, the index is valid,
     * the item is not a stream, and a phone exists when the type is TYPE_RINGTONE; each failure
     * shows a toast. On success SetRingtoneService receives the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setRingtone(int index, int type) {
        String storageState = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(storageState);
        if (mounted) {
            if (playlist != null) {
                AudioItem item = null;
                Playlist workingPlaylist = playlist;
                if (workingPlaylist.isValidIndex(index)) {
                    item = workingPlaylist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isStream()) {
                        Toast.makeText(this,
                                this.getString(
                                        R.string.android_geared_error_ringtone_no_external_text,
                                        getRingtoneTypeLabel(type)
                                ),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev679836.app722924.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev679836.app722924.SetRingtoneService.AUDIO_FOLDER", workingPlaylist.folder);
                            intent.putExtra("com.mivorio.dev679836.app722924.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.android_setringtone_error_no_telephony_text, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.playlist_err_bad_index_text, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.playlist_err_playlist_unavailable_text, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    this.getString(
                            R.string.android_geared_error_ringtone_storage_unavailable_text,
                            getRingtoneTypeLabel(type)
                    ),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws for any other value; setRingtone is
     * only called with those three.
     */
    private String getRingtoneTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                label = this.getString(R.string.menu_alarm_label);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = this.getString(R.string.menu_ringtone_label);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = this.getString(R.string.menu_notification_label);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Types 1, 2 and 3 map to TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. The request is
     * stored first because, without storage permission, onRequestPermissionsResult reads
     * pendingTrackIndex later; with permission it runs at once and the pending values are cleared.
     */
    private void setRingtoneWithPermission(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            switch (ringtoneType) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        } else {
            // When the platform asks for an explanation, a dialog shows it before the request; the
            // request code is the ringtone type, so the result switch knows which type to set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showConfirmDialog(getString(R.string.rationale_store_ringtone_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(
                                                Audio242095.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    }
                                    default: {
                                        pendingRingtoneType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        }
    }

    /**
     * Request codes 1 to 3 are the ringtone types from setRingtoneWithPermission; an empty
     * grantResults, as when the request is interrupted, counts as refused. The pending values are
     * cleared after every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager to load Audio242095_playlist.json with a maximum age in
     * milliseconds; the outcome arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.action.LOAD", null, this,
                Audio242095_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev679836.app722924.PlaylistManager.extra.FILENAME", "Audio242095_playlist.json");
        loadIntent.putExtra("com.mivorio.dev679836.app722924.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Every key written here must match the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view, so a restored dialog opens at the
        // same place.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View infoScroll = trackInfoView.findViewById(R.id.info_scroll_view);
                if (infoScroll != null) {
                    trackInfoScrollY = infoScroll.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Sets up the toolbar controls, buttons and list, restores saved state, reads the auto-play
     * request and obtains a playlist, either from the playlist manager or built from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.audio__access_label);

        ViewStub toolbarStub = findViewById(R.id.toolbar_controls);
        if (toolbarStub != null) {
            toolbarStub.setLayoutResource(R.layout.toolbar_controls_layout);
            // NO_ID as the inflated id keeps whatever id the inflated layout's root declares.
            toolbarStub.setInflatedId(View.NO_ID);
            if (toolbarStub.inflate() == null) {
                toolbarStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are kept in fields because setPlayerControlsVisible toggles them; the
        // other buttons are only wired to onClick.
        if (playButton == null) {
            playButton = findViewById(R.id.player_play_button);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.player_pause_button);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = findViewById(R.id.player_prev_button);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = findViewById(R.id.player_next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = findViewById(R.id.player_shuffle_button);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = findViewById(R.id.player_repeat_button);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Finds this class among parent_activity_names by comparing its full name with the package
        // name, a dot and each entry; if entry 2 plus that prefix equals the class name,
        // parentIndex becomes 2, and it stays -1 when nothing matches.
        if (parentIndex == -1) {
            String[] parentNames = getResources().getStringArray(R.array.parent_activity_names);
            String defaultName = getClass().getName();
            String packagePrefix = getPackageName() + ".";
            int found = -1;
            for (int i = 0, n = parentNames.length; i < n; i++) {
                if (defaultName.equals(packagePrefix + parentNames[i])) {
                    found = i;
                    break;
                }
            }
            parentIndex = found;
        }

        // Set when a track info lookup was running before recreation; together with
        // showingTrackInfo it makes the playlist load use a maximum age of 0.
        boolean hasActiveRotation = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            hasActiveRotation |= (pendingTrackItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            // Missing extra gives -1, which means no auto-play.
            autoPlayTrack = activityIntent.getIntExtra("AutoPlayTrack", -1);
        }
        autoPlayFirst = false;

        // While the manager is already loading, nothing new is started here; its broadcast will
        // deliver the playlist.
        boolean playlistBusy = Audio242095_PlaylistManager.isBusyLoading(this);
        if (!playlistBusy) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age 0 is used while track info is showing or being fetched, and one day
                // otherwise.
                loadPlaylist(showingTrackInfo || hasActiveRotation ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // A playlist that is not expandable is built on the spot from four parallel
                // resource arrays, URLs, titles, descriptions and track types, with the order and
                // repeat mode from preferences.
                Playlist.PlaylistExpander playlistExpander;
                playlistExpander = new Playlist.PlaylistExpander(this);
                String baseName = "Audio242095";
                String playlistId = (baseName + "/playlist_722924_679836_242095");
                playlistExpander.id = playlistId;
                playlistExpander.origin = Playlist.PlaylistExpander.Origin.RESOURCES;
                Resources here = getResources();
                playlistExpander.setTracks(
                        here.getStringArray(R.array.playlist_urls),
                        here.getStringArray(R.array.playlist_titles),
                        here.getStringArray(R.array.alternate_description_arrays),
                        here.getStringArray(R.array.playlist_track_types)
                );
                playlistExpander.type = Playlist.Type.AUTOMATIC;
                playlistExpander.order = getPlaylistMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.ownerClassName = this.getClass().getName();
                playlist = playlistExpander.create();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start the flags are computed here; after recreation the saved values
            // already hold them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            // The menu usually does not exist yet, so updateProgressFlag may only mark the spinner
            // as wanted.
            if (Audio242095_PlaylistManager.isExpanding(this)) {
                updateProgressFlag();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout bannerLayout = findViewById(R.id.banner_ad_layout);

        // Loads the banner into banner_ad_layout; onDelayedAdLoad repeats this later.
        AdLoader.load(this, bannerLayout);

        Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            lastRotation = disp.getRotation();
        }

        // -1 takes the colors from the theme until onToolbarSwatchReady supplies new ones.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout bannerLayout = findViewById(R.id.banner_ad_layout);

        AdLoader.load(this, bannerLayout);
    }

    /**
     * The refresh item is kept only when needRefreshAction is set, and actionMenuItem then holds
     * it for the progress helpers; a spinner requested before the menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_audio242095, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_white_24dp);
            }
        } else {
            menu.removeItem(R.id.menu_share);
        }
        if (needRefreshAction) {
            actionMenuItem = menu.findItem(R.id.menu_refresh_playlist);
            if (startProgressWhenReady) {
                updateProgressFlag();
            }
        } else {
            actionMenuItem = null;
            menu.removeItem(R.id.menu_refresh_playlist);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Starts the spinner when the refresh item exists; otherwise it sets startProgressWhenReady so
     * onCreateOptionsMenu starts it later.
     */
    private void updateProgressFlag() {
        if (actionMenuItem != null) {
            ProgressHelper.start(actionMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any deferred start, so a spinner requested before the menu existed does not
     * appear after the work has ended.
     */
    private void hideProgress() {
        if (actionMenuItem != null) {
            ProgressHelper.stop(actionMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Checks the submenu entries that match the stored modes; any order other than SEQUENTIAL
     * checks shuffle, and a repeat mode other than the two named cases checks loop off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.playlist_order);
        if (item != null) {
            SubMenu orderMenu = item.getSubMenu();
            if (orderMenu != null) {
                item = orderMenu.findItem(
                        (getPlaylistMode() == Playlist.Order.SEQUENTIAL)
                                ? R.id.playlist_sequential : R.id.playlist_shuffle);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.playlist_repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                int modeId = R.id.playlist_loop_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        modeId = R.id.playlist_loop_one_track;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.playlist_loop_all_tracks;
                        break;
                }
                item = repeatMenu.findItem(modeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_help:
                Toast.makeText(this, R.string.help_text, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            // Prefers the service's now-playing text, unless empty or the placeholder, plus the
            // current item's URI when sharable; without an active track it formats the playlist's
            // current item; the source label for parentIndex is the last choice.
            case R.id.menu_share: {
                consumed = true;
                String message = "";
                if ((audioService != null) && audioService.hasActiveTrack()) {
                    String np = audioService.getNowPlayingText();
                    if ((np != null) && (np.length() > 0) && (!np.equals(getString(R.string.placeholder_text)))) {
                        message = getString(R.string.playlist_track_share_text, np);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if ((audioItem != null) && audioItem.hasSharableUri()) {
                        if (message.length() > 0) message += " ";
                        message += audioItem.uri;
                    }
                } else {
                    if ((playlist != null) && (playlist.getCurrentIndex() != RecyclerView.NO_POSITION)) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        String np = formatTrackTitle(audioItem);
                        if (np.length() > 0) {
                            message = np;
                        }
                    }
                }
                if (message.length() == 0) {
                    message = getString(
                            R.string.playlist_track_share_text,
                            SourceLabelFormatter.format(this, parentIndex)
                    );
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                break;
            }
            case R.id.playlist_sequential:
                setPlaylistMode(Playlist.Order.SEQUENTIAL, null);
                break;
            case R.id.playlist_shuffle:
                setPlaylistMode(Playlist.Order.SHUFFLE, null);
                break;
            case R.id.playlist_loop_off:
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.playlist_loop_one_track:
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.playlist_loop_all_tracks:
                if (playlist != null) {
                    consumed = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.player_stop_button:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;
            case R.id.menu_refresh_playlist:
                consumed = true;
                // Playback state is saved before the playlist is rebuilt, so the list position and
                // current track survive the refresh.
                savePlaybackState();
                expandPlaylist();
                break;
        }
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Saves list position and player state each time the screen leaves the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * For DIALOG_TRACK_INFO, fills the info view from the trackInfo fields; a missing title shows
     * the unknown-artist string, and each optional section shows its label, divider and text only
     * when its value is non-empty.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView headingText = trackInfoView.findViewById(R.id.info_text);
                    if (headingText != null) {
                        headingText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0)
                                ? trackInfoTitle : getString(R.string.artist_unknown_text));
                    }
                    View artistLabel = trackInfoView.findViewById(R.id.artist_label);
                    View artistDivider = trackInfoView.findViewById(R.id.artist_divider);
                    TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistLabel != null) artistLabel.setVisibility(View.VISIBLE);
                        if (artistDivider != null) artistDivider.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistLabel != null) artistLabel.setVisibility(View.GONE);
                        if (artistDivider != null) artistDivider.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }
                    View albumLabel = trackInfoView.findViewById(R.id.album_label);
                    View albumDivider = trackInfoView.findViewById(R.id.album_divider);
                    TextView albumText = trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumLabel != null) albumLabel.setVisibility(View.VISIBLE);
                        if (albumDivider != null) albumDivider.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumLabel != null) albumLabel.setVisibility(View.GONE);
                        if (albumDivider != null) albumDivider.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }
                    View yearLabel = trackInfoView.findViewById(R.id.year_label);
                    View yearDivider = trackInfoView.findViewById(R.id.year_divider);
                    TextView yearText = trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearLabel != null) yearLabel.setVisibility(View.VISIBLE);
                        if (yearDivider != null) yearDivider.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearLabel != null) yearLabel.setVisibility(View.GONE);
                        if (yearDivider != null) yearDivider.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }
                    View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_label);
                    View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_divider);
                    TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.VISIBLE);
                        if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastLabel != null) shoutcastLabel.setVisibility(View.GONE);
                        if (shoutcastDivider != null) shoutcastDivider.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionLabel = trackInfoView.findViewById(R.id.description_label);
                    View descriptionDivider = trackInfoView.findViewById(R.id.description_divider);
                    TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionLabel != null) descriptionLabel.setVisibility(View.VISIBLE);
                        if (descriptionDivider != null) descriptionDivider.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.info_scroll_view);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog lays out its
                                // text.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionLabel != null) descriptionLabel.setVisibility(View.GONE);
                        if (descriptionDivider != null) descriptionDivider.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_LOADING_TRACK_INFO:
                // Starts the lookup whenever the loading dialog is prepared. Streams are queried
                // only when the URI is not the last failing one, otherwise empty info shows at
                // once; assets are read through a file descriptor; anything else goes to
                // MetadataTask.
                if (pendingTrackItem != null) {
                    final AudioItem item = pendingTrackItem;
                    if (item.type.isStream()) {
                        if (hasNewTrackInfo(item.uri)) {
                            TrackTask.Listener listener = new TrackTask.Listener() {
                                @Override
                                public void onTrackInfo(TrackInfo info) {
                                    showTrackInfo(item, info);
                                }
                            };
                            TrackInfoTask task = new TrackInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, TrackInfo.empty());
                        }
                    } else {
                        TrackTask.Listener listener = new TrackTask.Listener() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        if (item.isAsset()) {
                            LocalTrackInfoTask task = new LocalTrackInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String src = item.uri;
                                // Asset paths are relative to the playlist folder: folder sounds
                                // and URI a.mp3 open sounds/a.mp3, while a null or empty folder
                                // leaves the URI as is.
                                String prefix = playlist.folder;
                                if (prefix != null && !"".equals(prefix)) {
                                    src = prefix + "/" + src;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(src)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTrackInfo(item, TrackInfo.empty());
                                    }
                                });
                            }
                        } else {
                            MetadataTask task = new MetadataTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With nothing pending, the loading dialog is removed in a posted step, after
                    // the current prepare call returns.
                    if (handler != null) handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    });
                }
                break;
        }
    }

    /**
     * trackInfoView is kept in a field because onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll offset; closing the dialog by OK or cancel clears showingTrackInfo so it is
     * not restored.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.info_dialog_view, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.metadata_heading_text)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_LOADING_TRACK_INFO: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.loading_text));
                progress.setIndeterminate(true);
                // Cancelling the spinner cancels the task and removes the dialog, so the next
                // showDialog creates and prepares it afresh.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                });
                dialog = progress;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Cancels any running lookup and drops references to the pending item and the service before
     * the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The playlist is handed over through the manager's static current playlist before the SAVE
     * intent starts, so the manager has it when it runs.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.action.SAVE", null, this,
                Audio242095_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev679836.app722924.PlaylistManager.extra.FILENAME", "Audio242095_playlist.json");
        Audio242095_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Stores the first fully visible row (0 when none is fully visible), and for a playlist its
     * player state and current track, in this activity's own preferences, which
     * refreshPlaylistView reads for scrolling; the mode settings live in the separate getPrefs
     * file.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;

            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Gives the manager a playlist carrying only id, type, modes and owner, plus the resource ids
     * of the four track arrays, and asks it to expand and then save to Audio242095_playlist.json;
     * the spinner runs until PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio242095_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander;
        playlistExpander = new Playlist.PlaylistExpander(this);
        String baseName = "Audio242095";
        String playlistId = (baseName + "/playlist_722924_679836_242095");
        playlistExpander.id = playlistId;
        playlistExpander.type = Playlist.Type.AUTOMATIC;
        playlistExpander.order = getPlaylistMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = this.getClass().getName();

        Playlist playlist = playlistExpander.create();
        Audio242095_PlaylistManager.setCurrentPlaylist(playlist);
        expandIntent.putExtra(
                "com.mivorio.dev679836.app722924.PlaylistManager.extra.FILES_RES_ID",
                R.array.playlist_urls
        );
        expandIntent.putExtra(
                "com.mivorio.dev679836.app722924.PlaylistManager.extra.TITLES_RES_ID",
                R.array.playlist_titles
        );
        expandIntent.putExtra(
                "com.mivorio.dev679836.app722924.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.alternate_description_arrays
        );
        expandIntent.putExtra(
                "com.mivorio.dev679836.app722924.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.playlist_track_types
        );
        expandIntent.putExtra("com.mivorio.dev679836.app722924.PlaylistManager.extra.FILENAME", "Audio242095_playlist.json");
        expandIntent.putExtra("com.mivorio.dev679836.app722924.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        updateProgressFlag();
    }

    /**
     * For an expandable playlist the manager's last status picks the step: EXPANDED expands again,
     * SAVED reloads with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audio242095_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the audio and cache services, registers three local receivers and refreshes the player
     * view; each step is guarded so repeated starts do not bind or register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerMode(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent svcIntent = new Intent("com.mivorio.dev679836.app722924.audio.action.START", null, this,
                    AudioService.class);
            // Player type 0 matches the value the play intents carry.
            svcIntent.putExtra("com.mivorio.dev679836.app722924.extra.PLAYER_TYPE", 0);
            bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent("com.mivorio.dev679836.app722924.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Registered on the local broadcast manager, so these receivers only see broadcasts
            // sent inside this app.
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev679836.app722924.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            broadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev679836.app722924.SetRingtoneService.RINGTONE_SET");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.SetRingtoneService.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            broadcastManager.registerReceiver(setRingtoneReceiver, broadcastFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter.addAction("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            broadcastManager.registerReceiver(playlistManagerReceiver, broadcastFilter);
        }
        // Shows what is known now; onServiceConnected refreshes again once the service arrives.
        refreshSeekBar();
    }

    /**
     * Undoes onStart. unbindService does not call onServiceDisconnected, so the bound flags are
     * cleared here; view fields are dropped so they are looked up again after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Saving is skipped while the manager is still busy saving.
            if (!Audio242095_PlaylistManager.isBusySaving(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        statusTextView = null;
        seekBar = null;
        hideProgress();
    }

    /**
     * -1 as foreground leaves the toolbar background alone; the accent value, -1 included, goes to
     * applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int foreground, int accent) {
        if (foreground != -1) {
            toolbarColor = foreground;
            LinearLayout toolbarLayout = findViewById(R.id.toolbar_controls);
            if (toolbarLayout != null) {
                toolbarLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(accent);
    }

    // A color of -1 means: take the foreground color from the toolbar text appearance
    private void applyThemeColors(int accent) {
        // foregroundColor paints play, pause, previous, next and the time and status texts;
        // accentColor, dimmed by getDimmedColor, paints shuffle and repeat, which the update
        // methods recolor by mode.
        if (accent == -1) {
            int attrId = ThemeUtils.resolveResourceId(this, R.attr.toolbarTextAppearance);
            if (attrId != 0) {
                foregroundColor = ThemeUtils.getDefaultColor(ThemeUtils.getTextColors(this, attrId));
            }
        } else {
            foregroundColor = accent;
        }
        // accentColor starts equal to the foreground and is dimmed only when the theme gives a
        // toolbar text appearance.
        accentColor = foregroundColor;

        int attrId = ThemeUtils.resolveResourceId(this, R.attr.toolbarTextAppearance);
        if (attrId != 0) {
            accentColor = ThemeUtils.getDimmedColor(ThemeUtils.getTextColors(this, attrId), foregroundColor);
        }

        ImageView playView = findViewById(R.id.player_play_button);
        if (playView != null) {
            playView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = findViewById(R.id.player_pause_button);
        if (pauseView != null) {
            pauseView.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }
        TextView statusView = findViewById(R.id.player_status_text);
        if (statusView != null) {
            statusView.setTextColor(foregroundColor);
        }
        TextView elapsedView = findViewById(R.id.player_elapsed_text);
        if (elapsedView != null) {
            elapsedView.setTextColor(foregroundColor);
        }
        ImageView prevButton = findViewById(R.id.player_prev_button);
        if (prevButton != null) {
            prevButton.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = findViewById(R.id.player_next_button);
        if (nextButton != null) {
            nextButton.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleButton = findViewById(R.id.player_shuffle_button);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = findViewById(R.id.player_repeat_button);
        if (repeatButton != null) {
            repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView durationView = findViewById(R.id.player_duration_text);
        if (durationView != null) {
            durationView.setTextColor(foregroundColor);
        }
    }

    /**
     * Routes the player buttons by view id; a null view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.player_play_button) {
                // Play hands the activity's playlist to the service and plays its current index,
                // or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev679836.app722924.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev679836.app722924.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.player_pause_button) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.player_stop_button) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.player_prev_button) {
                // When this playlist is in the service, previous and next go to it; otherwise only
                // the selection in the activity's list moves and nothing plays.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.playlist_err_playlist_unavailable_text, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.player_next_button) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(Playlist.Advance.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.playlist_err_playlist_unavailable_text, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.player_shuffle_button) {
                // Toggles between SEQUENTIAL and SHUFFLE and toasts the new order.
                if (getPlaylistMode() == Playlist.Order.SEQUENTIAL) {
                    setPlaylistMode(Playlist.Order.SHUFFLE, getString(R.string.audio__playlist_order_shuffle_text));
                } else {
                    setPlaylistMode(Playlist.Order.SEQUENTIAL, getString(R.string.audio__playlist_order_sequential_text));
                }
            } else if (viewId == R.id.player_repeat_button) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.playlist_loop_one_track_text));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.playlist_loop_all_tracks_text));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.playlist_loop_off_text));
                        break;
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * A negative index, such as NO_POSITION, is ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) return;
        playTrack(index);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Takes results from the playlist manager and installs the new playlist in the activity, the
     * list view and the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced: the service should take the new list when
                // it has none or holds one matching the old list.
                boolean restartPlaying = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode currentMode = getRepeatMode();
                Playlist.Order currentOrder = getPlaylistMode();
                Playlist newPlaylist = Audio242095_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // The loaded list takes the modes now in preferences, not those stored with
                    // it.
                    playlist.repeatMode = currentMode;
                    playlist.order = currentOrder;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleButton(getPlaylistMode());
                    updateRepeatButton(getRepeatMode());
                    // The loaded list is saved back straight away.
                    savePlaylist();
                    if (restartPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshSeekBar();
                    if ((audioService != null) && isPlayingThisPlaylist()
                            && (audioService.getState() == AudioService.State.Paused)) {
                        startStatusBlink();
                    }
                }
            } else if ("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding from resources.
                expandPlaylist();
            } else if ("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean restartPlaying = (audioService != null)
                        && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode currentMode = getRepeatMode();
                Playlist.Order currentOrder = getPlaylistMode();
                Playlist newPlaylist = Audio242095_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = currentMode;
                    playlist.order = currentOrder;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleButton(getPlaylistMode());
                    updateRepeatButton(getRepeatMode());
                    if (restartPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // Expansion ends the spinner whether or not a playlist came back.
                hideProgress();
            } else if ("com.mivorio.dev679836.app722924.Audio242095.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant; only an expansion error
                // needs the spinner stopped.
                String statusName = intent.getStringExtra("com.mivorio.dev679836.app722924.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideProgress();
                            break;
                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the track that is currently selected there
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds a playlist that differs field by field from the activity's yet
        // still matches the new one, the new list's current index is moved to the track the
        // service is playing.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.onSync();
                // current is the activity's field, which both callers have already set to
                // newPlaylist; same stays true when it is the very object the service holds.
                Playlist current = playlist;
                boolean same = true;
                if (current != audioPlaylist) {
                    // The instanceof test fails only for a null playlist.
                    if (current instanceof Playlist) {
                        if (!ObjectsCompat.equals(audioPlaylist.name, current.name)
                                || !ObjectsCompat.equals(audioPlaylist.id, current.id)
                                || !ObjectsCompat.equals(audioPlaylist.title, current.title)
                                || !ObjectsCompat.equals(audioPlaylist.folder, current.folder)
                                || !ObjectsCompat.equals(audioPlaylist.order, current.order)
                                || !ObjectsCompat.equals(audioPlaylist.type, current.type)
                                || !ObjectsCompat.equals(audioPlaylist.repeatMode, current.repeatMode)
                                || !ObjectsCompat.equals(audioPlaylist.ownerClassName, current.ownerClassName)
                                || !ObjectsCompat.equals(audioPlaylist.items, current.items)
                                || !ObjectsCompat.equals(audioPlaylist.shuffleOrder, current.shuffleOrder)) {
                            same = false;
                        }
                    } else {
                        same = false;
                    }
                }
                if (!same) {
                    // A service list that does not match is left alone, and the method returns
                    // without handing over the new list.
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when its item is the one playing;
                    // otherwise the playing item is searched for in the new list, first by equals
                    // and then by URI ignoring case. A playing item found at index 4 makes 4
                    // current; with no hit the index stays -1 and is not applied.
                    int trackIndex = audioPlaylist.getCurrentIndex();
                    if ((trackIndex == -1)
                            || !AudioItem.same(audioPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem oldTrack = audioService.getCurrentItem();
                        trackIndex = -1;
                        if (oldTrack != null) {
                            if (newPlaylist.items != null) {
                                int count = newPlaylist.items.size();
                                for (int i = 0; i < count; i++) {
                                    if (oldTrack.equals(newPlaylist.items.get(i))) {
                                        trackIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (trackIndex == -1) {
                                String url = oldTrack.uri;
                                if ((newPlaylist.items != null) && (url != null)) {
                                    int count = newPlaylist.items.size();
                                    for (int i = 0; i < count; i++) {
                                        if (url.equalsIgnoreCase(newPlaylist.items.get(i).uri)) {
                                            trackIndex = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied so the new list reports the same state as the
                // service.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Clears the lookup state at once, then on the handler closes the loading dialog, fills the
     * info fields and opens the info dialog. With info, the title gets the current song after two
     * line breaks and a block of listener, peak and bitrate lines follows; without it, only the
     * title and item description show.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_LOADING_TRACK_INFO);
                    String shoutCastInfo = "";
                    if (info != null && info != TrackInfo.empty()) {
                        String br = System.getProperty("line.separator");
                        if (info.getCurrentSong().length() > 0) {
                            trackInfoTitle = item.title + br + br + info.getCurrentSong();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero streamStatus picks the broadcaster wording, zero the listener
                        // wording.
                        shoutCastInfo = getString((info.streamStatus != 0) ? R.string.shoutcast_broadcaster_text : R.string.shoutcast_listener_text);
                        shoutCastInfo += br + getString(R.string.shoutcast_now_streaming_text, info.currentListeners, info.maxListeners);
                        shoutCastInfo += br + getString(R.string.shoutcast_unique_listeners_text, info.uniqueListeners);
                        shoutCastInfo += br + getString(R.string.shoutcast_peak_listeners_text, info.peakListeners);
                        shoutCastInfo += br + getString(R.string.shoutcast_stream_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutCastInfo;
                    // Artist, album and year are cleared so sections from an earlier track do not
                    // show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // A stream that gave no info is known to fail, and is not fetched again.
                    if (item.type.isStream() && shoutCastInfo.length() == 0 && hasNewTrackInfo(item.uri))
                        lastBadHtml = item.uri;
                }
            });
        }
    }

    // Static accessors used by the earlier track-info steps: Audio242095_TrackInfoPageListener,
    // Audio242095_TrackMetadataListener and Audio242095_EmptyTrackInfo.
    static void dropTrackInfoTask(Audio242095 audio) {
        // Clears the same lookup state that showTrackInfo clears.
        audio.trackInfoTask = null;
        audio.pendingTrackItem = null;
    }

    /**
     * Makes the next info dialog open at the top.
     */
    static void resetTrackInfoScroll(Audio242095 audio) {
        audio.trackInfoScrollY = 0;
    }

    /**
     * Removes the info dialog so the next showDialog creates it again.
     */
    static void removeTrackInfoDialog(Audio242095 audio) {
        audio.removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Parses the fetched text with TrackInfo.parse and shows the result.
     */
    static void showLoadedTrackInfo(Audio242095 audio, AudioItem item, LoadedContent content) {
        audio.showTrackInfo(item, TrackInfo.parse(content.text));
    }

    /**
     * One click listener serves OK and Cancel, so callers tell them apart by the which argument;
     * the cancel listener covers back presses and taps outside.
     */
    private void showConfirmDialog(String text,
                                   DialogInterface.OnClickListener onButtonClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(text)
                .setPositiveButton(android.R.string.ok, onButtonClickListener)
                .setNegativeButton(android.R.string.cancel, onButtonClickListener)
                .setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Makes index current in the activity's playlist, then plays only if the adapter's playlist
     * has an item there and the service is known; the service gets the playlist, reset retries and
     * a PLAY intent carrying the index.
     */
    private void playTrack(int index) {
        AudioItem item = null;
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null && adapter.playlist != null) {
            item = adapter.playlist.getItem(index);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setResuming(false);
                Intent svcIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                svcIntent.putExtra("com.mivorio.dev679836.app722924.extra.TRACK_INDEX", index);
                startService(svcIntent);
                // Dropped so the next status update looks the view up again.
                statusTextView = null;
                // When not bound, binding with the same intent brings onServiceConnected, which
                // refreshes the view; when bound, the view is refreshed now.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause; playing counts only when this playlist is the
     * service's, so another playlist's playback still shows play here.
     */
    private void setPlayerControlsVisible(boolean playing) {
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.player_play_button);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.player_pause_button);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Named preferences file for the order and repeat modes, separate from the activity's own
     * getPreferences file used for list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "com.mivorio.dev679836.app722924.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Empty or null messages are skipped.
     */
    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Every broadcast is ignored unless the service is playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev679836.app722924.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.STATE");
                // The STATE extra must name an AudioService.State constant.
                AudioService.State state = AudioService.State.valueOf(stateName);
                switch (state) {
                    // Paused shows the play button and blinks the elapsed time; Playing refreshes
                    // the seek bar, which restarts the one-second updater, and stops the blink.
                    case Paused:
                        setPlayerControlsVisible(false);
                        startStatusBlink();
                        break;
                    case Playing:
                        refreshSeekBar();
                        setPlayerControlsVisible(true);
                        stopStatusBlink();
                        break;
                    // Preparing shows the pause button and resets the time to 0:00 while the track
                    // loads.
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        setPlayerControlsVisible(true);
                        stopStatusBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedText("0:00");
                        break;
                    // Stopped resets the bar and times and clears the status unless it shows the
                    // placeholder.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.player_seek_bar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setElapsedText("0:00");
                        setPlayerControlsVisible(false);
                        stopStatusBlink();
                        if ((statusText != null) && !statusText.equals(getString(R.string.placeholder_text))) {
                            setStatusText("");
                        }
                        break;
                }
                // The list is redrawn after any state change so rows show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev679836.app722924.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The value feeds both the seek bar and the time text, so it is in the same
                    // units as the duration used for the bar's maximum.
                    int percentComplete = intent.getIntExtra("com.mivorio.dev679836.app722924.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(percentComplete);
                    setElapsedText(TimeFormatter.format(percentComplete));
                }
            } else if ("com.mivorio.dev679836.app722924.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the placeholder; while stopped with a real status already
                // shown, new text clears it instead.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.placeholder_text);
                } else {
                    if ((audioService != null) && (audioService.getState() == AudioService.State.Stopped)) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.placeholder_text))) {
                            text = "";
                        }
                    }
                }
                setStatusText(text);
            } else if ("com.mivorio.dev679836.app722924.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }

        }
    }

    /**
     * Posts the blink task after the blinker's interval only when it is not running, so repeated
     * calls do not stack posts.
     */
    private void startStatusBlink() {
        if (statusBlinker != null) {
            Blinker blinker = statusBlinker;
            if (!blinker.running) {
                blinker.handler.postDelayed(blinker.task, blinker.interval);
                blinker.running = true;
            }
        }
    }

    /**
     * Removes pending blink runs and leaves the elapsed time visible; while elapsedText has not
     * been looked up, nothing changes.
     */
    private void stopStatusBlink() {
        if (statusBlinker != null && elapsedText != null) {
            Blinker blinker = statusBlinker;
            blinker.handler.removeCallbacks(blinker.task);
            blinker.running = false;
            elapsedText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * retainingInstance is set here and cleared in onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    private boolean statusBlinkOn = false;
    /**
     * Created with the activity on the main thread; showTrackInfo and the loading dialog post
     * their UI work to it.
     */
    private final Handler handler = new Handler();

    /**
     * Checks the cache service's entries for this playlist's tracks against files on disk and
     * against the player, off the main thread, and redraws the list when anything changed;
     * activity must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio242095 activity;

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws only when not cancelled, as onStop does, and when the list view still exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean updateViews = (Boolean)result;

            if (!isCancelled() && updateViews && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist workingPlaylist = activity.playlist;
            boolean updateViews = false;

            if ((workingPlaylist != null) && (activity.audioCacheService != null)) {
                String state = Environment.getExternalStorageState();
                // A read-only mount still allows checking that a cached file exists.
                boolean mounted = (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
                // Queued downloads are sent again only when ConnectionPolicy allows downloading.
                boolean hasConnection = ConnectionPolicy.canDownload();
                if (activity.audioService != null) {
                    // The playing item is the service's current item only when this playlist is in
                    // the service; otherwise AudioItem.empty() is used.
                    boolean playingThisPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                    AudioItem playingItem;
                    if (playingThisPlaylist) {
                        playingItem = activity.audioService.getCurrentItem();
                    } else {
                        playingItem = AudioItem.empty();
                    }
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        if (isCancelled()) break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        String cacheUrl = item.uri;

                        boolean cachePlaying = false;

                        // A track is the playing one when its normalized URI equals the playing
                        // item's ignoring case.
                        if ((playingItem != null) && (item.uri != null) && (playingItem.uri != null)) {
                            cachePlaying = AudioItem.normalizeUri(item.uri).equalsIgnoreCase(AudioItem.normalizeUri(playingItem.uri));
                        }

                        if (activity.audioCacheService.hasItem(cacheUrl)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(cacheUrl);
                            // A saved entry whose file is gone loses its saved flag; an unsaved
                            // DOWNLOADED entry becomes saved when its file exists and goes back to
                            // NONE when it does not. A track marked saved whose file was deleted
                            // thus becomes unsaved and its row is redrawn.
                            if (cacheItem.saved) {
                                boolean hasCache = mounted
                                        && (activity.audioCacheService != null) && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0) && (new File(activity.audioCacheService.getFilePath(cacheUrl))).exists();
                                if (!hasCache) {
                                    activity.audioCacheService.setItemSaved(cacheUrl, false);
                                    updateViews = true;
                                }
                            } else {
                                if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                                    boolean hasCache = mounted
                                            && (activity.audioCacheService != null) && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0) && (new File(activity.audioCacheService.getFilePath(cacheUrl))).exists();
                                    if (hasCache) {
                                        activity.audioCacheService.setItemSaved(cacheUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(cacheUrl, CacheItem.Status.NONE);
                                    }
                                    updateViews = true;
                                }

                            }
                            // status is read from the entry fetched before the updates above.
                            CacheItem.Status status = cacheItem.status;
                            // Queued downloadable non-stream tracks are sent to download; a track
                            // still marked PLAYING or STREAMING that is not the one playing here
                            // is set to STOPPED.
                            if (hasConnection && (status == CacheItem.Status.QUEUED)) {
                                if (item.isDownloadable() && !item.type.isStream()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if (((status == CacheItem.Status.PLAYING) || (status == CacheItem.Status.STREAMING))
                                    && (!playingThisPlaylist || !cachePlaying)) {
                                activity.audioCacheService.setItemStatus(cacheUrl, CacheItem.Status.STOPPED);
                                updateViews = true;
                            }
                        }
                        // The playing track gets STREAMING or PLAYING while the service plays and
                        // PAUSED while paused; in any other state its entry is left unchanged.
                        if (playingThisPlaylist && cachePlaying) {
                            CacheItem.Status onlineStatus;
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    onlineStatus = CacheItem.Status.STREAMING;
                                } else {
                                    onlineStatus = CacheItem.Status.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                onlineStatus = CacheItem.Status.PAUSED;
                            }
                            activity.audioCacheService.setItemStatus(cacheUrl, onlineStatus);
                            updateViews = true;
                        }
                    }
                } else {
                    // Without a service only the file checks run.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        if (isCancelled()) break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        String cacheUrl = item.uri;
                        if (activity.audioCacheService.hasItem(cacheUrl)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(cacheUrl);
                            if (cacheItem.saved) {
                                boolean hasCache = mounted
                                        && (activity.audioCacheService != null) && (cacheItem.fileName != null)
                                        && (cacheItem.fileName.length() > 0) && (new File(activity.audioCacheService.getFilePath(cacheUrl))).exists();
                                if (!hasCache) {
                                    activity.audioCacheService.setItemSaved(cacheUrl, false);
                                    updateViews = true;
                                }
                            } else {
                                if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                                    boolean hasCache = mounted
                                            && (activity.audioCacheService != null) && (cacheItem.fileName != null)
                                            && (cacheItem.fileName.length() > 0) && (new File(activity.audioCacheService.getFilePath(cacheUrl))).exists();
                                    if (hasCache) {
                                        activity.audioCacheService.setItemSaved(cacheUrl, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(cacheUrl, CacheItem.Status.NONE);
                                    }
                                    updateViews = true;
                                }
                            }
                        }
                    }
                }
            }
            // Autoboxed to Boolean for onPostExecute.
            return updateViews;
        }
    }
}
