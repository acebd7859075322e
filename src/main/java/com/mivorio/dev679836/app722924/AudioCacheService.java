/*
 * Runs a bound and started Android service that tracks cached audio items per cache file in an
 * AudioCacheMap, launches FileDownloader, AudioCacheLoader, AudioCacheSaver and AudioCacheUpdater
 * services with intents, and turns their local broadcasts back into its own AudioCache broadcasts.
 * The map for currentFile is held in currentMap and also kept in a static registry keyed by
 * filename, which setCurrentFile, mergeAndDelete and startSaver read and fill. Each download
 * started here raises activeCount and joins pendingDownloads. While any download is active the
 * service stays in the foreground with a progress notification, and when the last one finishes, is
 * cancelled or fails, changed state is saved and the foreground is left. loadingFile and
 * savingFile stop a second loader or saver for the same file and decide which worker broadcasts
 * are acted on, and onCreate must run first because it sets broadcastManager and registers the
 * receivers the other methods depend on.
 */
package com.mivorio.dev679836.app722924;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AudioCacheApi;
import unnamed.FileDeleteTask;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ServiceBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import unnamed.Storage;

/**
 * Serves callers in two ways: bound clients get this instance through ServiceBinder and call the
 * AudioCacheApi methods directly, while started callers send action intents that onStartCommand
 * maps onto the same methods.
 */
public class AudioCacheService extends Service implements AudioCacheApi {

    /**
     * Name of the cache file whose map is currentMap. startDownload stamps it into each download
     * intent, so a later downloader broadcast can be matched against it even if the current file
     * has changed in the meantime.
     */
    String currentFile = "";
    /**
     * Name of the file a saver was last started for, or empty when none is running. startSaver
     * refuses a second save of the same name, and AudioCacheSaverReceiver ignores broadcasts for
     * any other name.
     */
    private String savingFile;
    /**
     * Name of the file a loader was last started for, or empty when none is running. It plays the
     * same guarding and filtering role for loads that savingFile plays for saves.
     */
    private String loadingFile;
    /**
     * File to load once the running save has ended. Each saver outcome starts a loader for it and
     * clears it, and startLoader also clears it when that file is the one being loaded.
     */
    private String queuedFile = "";
    /**
     * URIs whose download was started here or reported as downloading. The set is created on first
     * use and set back to null whenever it empties, so null means that nothing is pending.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of downloads started by startDownload that have not yet finished, been cancelled or
     * failed. Each receiver that decrements it clamps it back to 0, and reaching 0 is what
     * triggers the save and the exit from the foreground.
     */
    private int activeCount;
    /**
     * Start time of the last save that the saver confirmed. hasUnsavedChanges compares it with
     * lastLoadTime.
     */
    private long lastSaveTime;
    /**
     * Time at which the running saver was started. It becomes lastSaveTime only once SAVED
     * arrives, so a cancelled or failed save leaves the changes counted as unsaved.
     */
    private long saveStartTime;
    /**
     * Time of the last load or item status change. A value newer than lastSaveTime marks the cache
     * as changed.
     */
    private long lastLoadTime;
    /**
     * Set in onCreate and used for every broadcast this service sends and for registering its
     * receivers.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Each receiver field is non-null exactly while that receiver is registered. onCreate checks
     * for null so that it never registers a receiver twice, and onDestroy nulls each one after
     * unregistering it.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Obtained in onCreate. It is used to create the notification channel and to replace the
     * progress notification.
     */
    private NotificationManager notificationManager;
    /**
     * Built once and reused, so each progress update rewrites the same notification under the same
     * id rather than building a new one.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Optional second receiver of item status changes. It is called after the STATUS_CHANGE
     * broadcast has been sent.
     */
    private AudioCacheApi.StatusListener externalListener;
    /**
     * Map for currentFile. It is replaced when the current file changes or another file is merged
     * in, and it is null after onDestroy.
     */
    AudioCacheMap currentMap;
    /**
     * Process-wide registry of maps by cache filename, shared by every instance of the service. It
     * is created on the first registration and is a ConcurrentHashMap, so lookups and updates can
     * come from any thread.
     */
    static private Map<String,AudioCacheMap> cacheMaps;

    /**
     * Turns a map's delete outcome into either a DELETED broadcast with the URI and path, or an
     * ERROR broadcast whose message is a string resource formatted with the path.
     */
    private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onFileDeleted(String fromUri, String toPath, boolean success) {
            if (success)
                AudioCacheService.this.broadcastDeleted(fromUri, toPath);
            else
                AudioCacheService.this.broadcastErrorMessage(fromUri, AudioCacheService.this.getString(2131558726, toPath));
        }
    };

    /**
     * Relays each item status change as a STATUS_CHANGE local broadcast that carries the status
     * name and the URI, and then passes the change on to externalListener.
     */
    private AudioCacheApi.StatusListener itemListener = new AudioCacheApi.StatusListener() {
        @Override
        public final void onStatusChanged(String fromUri, CacheItem.Status newStatus) {
            // Every status change stamps lastLoadTime, and that alone marks the cache as changed.
            // hasUnsavedChanges compares this stamp with lastSaveTime, so a change recorded after
            // the last confirmed save started triggers the next save.
            AudioCacheService.this.lastLoadTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev679836.app722924.extra.STATUS", newStatus.name());
            intent.putExtra("com.mivorio.dev679836.app722924.extra.FILE", fromUri);
            broadcastManager.sendBroadcast(intent);
            if (AudioCacheService.this.externalListener != null)
                AudioCacheService.this.externalListener.onStatusChanged(fromUri, newStatus);
        }
    };

    /**
     * Gives the service a map as soon as it is constructed, with only the delete listener
     * attached. onCreate adds the status listener afterwards.
     */
    public AudioCacheService() {
        currentMap = new AudioCacheMap(mapListener);
    }

    /**
     * Ignores a null or empty filename. A null map removes the entry, so registerMap("a", null)
     * makes getCacheMap("a") return null. Registering under an existing name replaces the earlier
     * map.
     */
    public static void registerMap(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null)
                cacheMaps = new ConcurrentHashMap<>();
            if (map != null)
                cacheMaps.put(filename, map);
            else
                cacheMaps.remove(filename);
        }
    }

    /**
     * Returns null for a null or empty name, before any map has been registered, or when nothing
     * is registered under the name.
     */
    static public AudioCacheMap getCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null)
            return cacheMaps.get(filename);
        return null;
    }

    /**
     * Reads the flag that markNotFound stores in the private "AudioCacheService" preferences under
     * "notfound_" plus the filename. It defaults to false, and an empty name always gives false.
     * The method calls length() on the name, so the name must not be null.
     */
    static boolean isNotFound(Context context, String filename) {
        if (filename.length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sp != null)
                return sp.getBoolean("notfound_" + filename, false);
        }
        return false;
    }

    /**
     * Sets the "notfound_" flag for the file to true. apply() updates the in-memory preferences at
     * once and writes them to disk in the background. A null or empty name is ignored.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor ed = sp.edit();
                if (ed != null) {
                    ed.putBoolean("notfound_" + filename, true);
                    ed.apply();
                }
            }
        }
    }

    /**
     * Called when the last active download ends and from onDestroy. It saves currentFile only when
     * hasUnsavedChanges reports a change.
     */
    private void saveIfChanged() {
        if (this.hasUnsavedChanges()) {
            this.startSaver(this.currentFile, this.currentMap);
        }
    }

    private boolean hasUnsavedChanges() {
        // The cache counts as changed when the last load or status change is newer than the start
        // of the last confirmed save. For example, a status change at 5000 ms after a save started
        // at 4000 ms gives true, while a save started at 6000 ms and confirmed gives false. Both
        // stamps start at 0, so nothing is saved until a load or status change happens.
        return this.lastLoadTime > this.lastSaveTime;
    }

    /**
     * Saves without checking for changes. startSaver still skips an empty name, a null map, or a
     * file that is already being saved.
     */
    final void save(String filename) {
        this.startSaver(filename, this.currentMap);
    }

    /**
     * Makes filename the current file. With no registered map, a fresh empty map is created,
     * registered under the name and filled by a loader, and AudioCacheLoaderReceiver calls this
     * method again with clearOld true once LOADED arrives. With a registered map, both listeners
     * are moved onto it, so its changes reach this service. currentFile is set last, after the map
     * is ready.
     */
    final void setCurrentFile(String filename, boolean clearOld) {
        AudioCacheMap map = getCacheMap(filename);
        if (map == null) {
            this.currentMap = new AudioCacheMap(this.mapListener);
            this.currentMap.statusListener = this.itemListener;
            registerMap(filename, this.currentMap);
            // The new map is registered before the loader starts, so it can already be found by
            // name while the load is running.
            this.startLoader(filename);
        } else {
            map.deleteListener = this.mapListener;
            map.statusListener = this.itemListener;
            // Merges the outgoing current map into the registered one only when the caller asks
            // for it and the two maps are different objects. This keeps entries that were added to
            // the temporary map while the load was running.
            if (clearOld && this.currentMap != null && map != this.currentMap) {
                map.mergeFrom(this.currentMap);
            }
            this.currentMap = map;
        }
        this.currentFile = filename;
    }

    /**
     * Folds another loaded cache file into the current one. The other file's map takes in
     * currentMap's entries, becomes currentMap and is registered under currentFile. Its file on
     * disk is then deleted in the background, it is flagged as not found and it is dropped from
     * the registry. Example: with currentFile "b" and filename "a", the map of "a" is
     * re-registered as "b", and "a" disappears from both the registry and disk. The method returns
     * false for an empty name, for the current file's own name, or when no map is registered for
     * the name.
     */
    private boolean mergeAndDelete(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(this.currentFile)) {
            AudioCacheMap map = getCacheMap(filename);
            if (map != null) {
                map.deleteListener = this.mapListener;
                map.statusListener = this.itemListener;
                if (map != this.currentMap && this.currentMap != null) {
                    map.mergeFrom(this.currentMap);
                }
                this.currentMap = map;
                registerMap(this.currentFile, this.currentMap);
                // getFileStreamPath resolves the name inside the app's private files directory,
                // which is where the cache file for that name is expected.
                File file = this.getFileStreamPath(filename);
                String path = file.getAbsolutePath();
                if (file.exists()) {
                    // Deletion runs in a FileDeleteTask, and its result is not acted on.
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.Callback() {
                        @Override
                        public final void onComplete(boolean success) {
                            // the outcome of removing the merged file is not needed
                        }
                    });
                    task.execute(new String[]{path});
                }
                // The not-found flag is set whether or not the file was present on disk.
                markNotFound(this, filename);
                // Removing the entry makes getCacheMap(filename) return null, while the merged map
                // stays reachable under currentFile.
                if (filename != null && filename.length() > 0 && cacheMaps != null) {
                    cacheMaps.remove(filename);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the current map, and returns CacheItem.empty() when there is none, for example
     * after onDestroy.
     */
    public final CacheItem getItem(String fromUri) {
        if (this.currentMap != null) {
            return this.currentMap.getItem(fromUri);
        }
        return CacheItem.empty();
    }

    /**
     * The query methods below answer false or an empty path when there is no current map, rather
     * than failing.
     */
    public final boolean hasItem(String fromUri) {
        return this.currentMap != null ? this.currentMap.contains(fromUri) : false;
    }

    public final boolean isCached(String fromUri) {
        return this.currentMap != null ? this.currentMap.isCached(fromUri) : false;
    }

    public final String getFilePath(String fromUri) {
        return this.currentMap != null ? this.currentMap.getPath(fromUri) : "";
    }

    /**
     * The setters below do nothing when there is no current map. Status changes made through the
     * map reach itemListener, which stamps lastLoadTime.
     */
    public final void setItemProgress(String fromUri, int progress) {
        if (this.currentMap != null) {
            this.currentMap.setProgress(fromUri, progress);
        }
    }

    public final void setItemSaved(String fromUri, boolean saved) {
        if (this.currentMap != null) {
            this.currentMap.setCached(fromUri, saved);
        }
    }

    public final void setItemStatus(String fromUri, CacheItem.Status status) {
        if (this.currentMap != null) {
            this.currentMap.setStatus(fromUri, status);
        }
    }

    public final void setPlaybackPosition(String fromUri, int position) {
        if (this.currentMap != null) {
            this.currentMap.setPosition(fromUri, position);
        }
    }

    /**
     * Shorthand for a plain download: no overwrite and no autoplay.
     */
    public final boolean download(String fromUri) {
        return this.startDownload(fromUri, false, false, null);
    }

    /**
     * Returns true when the URI is already pending, when it is already cached and its file exists,
     * or when a new download has been launched. It returns false when there is no map, the URI is
     * null or empty, or storage is unavailable. A cached entry whose file has gone missing falls
     * through and is downloaded again.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (this.isPending(fromUri)) {
            return true;
        }
        if (this.currentMap != null && fromUri != null && fromUri.length() > 0) {
            // With overwrite set, the cache check is skipped and the file is fetched again even if
            // it exists.
            if (!overwrite && this.currentMap.isCached(fromUri)) {
                String toPath = this.currentMap.getPath(fromUri);
                File file = new File(toPath);
                if (file.exists()) {
                    // Setting READY fires itemListener before ALREADY_IN_CACHE is sent, so
                    // listeners see the status first and then the path.
                    this.currentMap.setStatus(fromUri, CacheItem.Status.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev679836.app722924.extra.TO_PATH", toPath);
                    this.broadcastManager.sendBroadcast(intent);
                    return true;
                }
            }
            if (Storage.isAvailable()) {
                // Counted once per launched download. Each downloader or updater outcome for a
                // pending URI takes one back off.
                ++this.activeCount;
                Notification notification = this.getNotificationBuilder().setContentText("").build();
                // The service enters the foreground before the download starts and uses the same
                // notification id that progress updates later replace.
                this.startForeground(R.id.audio_cache_service_id, notification);
                // QUEUED is set before the downloader starts, so listeners see it before any
                // DOWNLOADING broadcast.
                this.currentMap.setStatus(fromUri, CacheItem.Status.QUEUED);
                // mkdirs creates the cache directory if it is missing, and its result is ignored.
                File cacheDir = new File(this.currentMap.getDirectory());
                cacheDir.mkdirs();
                // The path comes from makePath and is stored in the map, and the intent reads it
                // back, so the map and the downloader agree on the target file.
                String toPath = this.currentMap.makePath(fromUri);
                this.currentMap.setPath(fromUri, toPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev679836.app722924.extra.TO_PATH", this.currentMap.getPath(fromUri));
                // Asks the downloader for audio content and lists text/html as unacceptable.
                intent.putExtra("com.mivorio.dev679836.app722924.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY", autoplay);
                // Tags the download with the cache file that was current when it started, so
                // FileDownloaderReceiver can tell whether the result belongs to the current map or
                // must be handed to AudioCacheUpdater.
                intent.putExtra("com.mivorio.dev679836.app722924.extra.AUDIO_CACHE_FILENAME", this.currentFile);
                intent.putExtra("com.mivorio.dev679836.app722924.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                    intent.putExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY_INTENT", autoplayIntent);
                intent.putExtra("com.mivorio.dev679836.app722924.extra.OVERWRITE", overwrite);
                ArrayList<String> unacceptable=new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev679836.app722924.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                this.startService(intent);
                // The URI is marked pending only after the downloader intent has been sent. Any
                // further startDownload call for it then returns true without starting a second
                // download.
                this.addPending(fromUri);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any cached item with a non-empty path, even though a present file is
     * removed asynchronously, and the callback updates state and broadcasts only if removal
     * succeeds. It returns false when there is no map, the URI is empty, storage is unavailable or
     * the item is not cached. An empty path returns true without changing anything.
     */
    public final boolean delete(final String fromUri) {
        if (this.currentMap != null && fromUri != null && fromUri.length() > 0 && Storage.isAvailable() && this.currentMap.isCached(fromUri)) {
            final String toPath = this.currentMap.getPath(fromUri);
            if (toPath != null && toPath.length() > 0) {
                File file = new File(toPath);
                if (file.exists()) {
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.Callback() {
                        @Override
                        public final void onComplete(boolean success) {
                            // On success the item becomes uncached and READY before DELETED is
                            // broadcast. On failure the item is left as it was and an ERROR
                            // broadcast carries a string resource formatted with the path.
                            if (success) {
                                AudioCacheService.this.currentMap.setCached(fromUri, false);
                                AudioCacheService.this.currentMap.setStatus(fromUri, CacheItem.Status.READY);
                                AudioCacheService.this.broadcastDeleted(fromUri, toPath);
                            } else {
                                AudioCacheService.this.broadcastErrorMessage(fromUri, AudioCacheService.this.getString(2131558726, toPath));
                            }
                        }
                    });
                    task.execute(new String[]{toPath});
                    return true;
                }
                // The file is already gone, so the state is corrected straight away and no DELETED
                // broadcast is sent.
                this.currentMap.setCached(fromUri, false);
                this.currentMap.setStatus(fromUri, CacheItem.Status.READY);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the shared notification on the "audio_cache" channel created in onCreate. It is
     * ongoing and alerts only once, so repeated progress updates change it silently, and its title
     * comes from a string resource.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (this.notificationBuilder == null) {
            this.notificationBuilder = (new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache")).setContentTitle(this.getString(2131558699)).setCategory(NotificationCompat.CATEGORY_SERVICE).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
        }
        return this.notificationBuilder;
    }

    /**
     * Adding a URI that is already in the set leaves it unchanged, so being added both here and on
     * DOWNLOADING does no harm.
     */
    private void addPending(String fromUri) {
        if (this.pendingDownloads == null) {
            this.pendingDownloads = new ArraySet<>();
        }
        this.pendingDownloads.add(fromUri);
    }

    /**
     * False for a null URI and whenever the set is null, which means that nothing is pending.
     */
    final boolean isPending(String fromUri) {
        return this.pendingDownloads != null && fromUri != null && this.pendingDownloads.contains(fromUri);
    }

    /**
     * Skips a null or empty name and a file whose load is already running. loadingFile is set
     * before the service starts, so a repeated request arriving in the meantime is ignored.
     */
    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(this.loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev679836.app722924.extra.FILENAME", filename);
            this.loadingFile = filename;
            this.startService(intent);
            // A queued file that is now being loaded no longer needs to wait for a save to finish.
            if (filename.equals(this.queuedFile))
                this.queuedFile = "";
        }
    }

    /**
     * Registers the map under the filename before the saver starts, and records saveStartTime for
     * the SAVED handler. A null map, an empty name or a file whose save is already running makes
     * this a no-op. ContextCompat.startForegroundService uses startForegroundService on API 26 and
     * later.
     */
    private void startSaver(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(this.savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerMap(filename, map);
            intent.putExtra("com.mivorio.dev679836.app722924.extra.FILENAME", filename);
            this.savingFile = filename;
            this.saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * LOADED broadcast sent after a load or a merge has been applied to the current map.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent both for downloads into the current map and for downloads recorded by AudioCacheUpdater
     * into another file.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.TO_PATH", toPath);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Error with an empty FILE extra and no message. It is used when the loader, saver or
     * downloader gave no usable message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.FILE", "");
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Error tied to a URI or file name, with a readable message.
     */
    final void broadcastErrorMessage(String filename, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.FILE", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when a load or save is cancelled, but only for the file that this service is loading or
     * saving.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev679836.app722924.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Order matters here: broadcastManager must exist before any listener or receiver can
     * broadcast, and the channel must exist before startForeground posts a notification on it.
     * Receivers are registered only when their field is null, and registering the loader and saver
     * receivers also resets loadingFile and savingFile, so stale names cannot block new work.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", this.getString(2131558511), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
        // Replaces a missing map or the shared EMPTY map with a fresh one before the status
        // listener is attached, so the listener is never set on EMPTY.
        if (this.currentMap == null || this.currentMap == AudioCacheMap.EMPTY) {
            this.currentMap = new AudioCacheMap(this.mapListener);
        }
        this.currentMap.statusListener = this.itemListener;
        // Listens for all five downloader outcomes: DOWNLOADED, DOWNLOADING, PROGRESS, CANCELLED
        // and ERROR.
        if (this.downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev679836.app722924.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            this.broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
        }
        if (this.saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev679836.app722924.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            this.broadcastManager.registerReceiver(saverReceiver, intentFilter);
            this.savingFile = "";
        }
        if (this.loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            this.broadcastManager.registerReceiver(this.loaderReceiver, intentFilter);
            this.loadingFile = "";
        }
        // Listens for AudioCacheUpdater results, which come from downloads that belonged to
        // another cache file.
        if (this.updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev679836.app722924.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev679836.app722924.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            this.broadcastManager.registerReceiver(updaterReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed first, so no worker broadcast can change state while the service
        // is shutting down.
        if (this.downloaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            // Clearing savingFile before saveIfChanged means that a save still running for the
            // same file cannot block the final save.
            this.savingFile = "";
        }
        if (this.loaderReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFile = "";
        }
        if (this.updaterReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        // Saves pending changes while currentMap is still set, because it is nulled just below.
        this.saveIfChanged();
        // The map stays in the static registry after the service dies, so its listeners are
        // detached to keep it from calling back into this instance.
        if (this.currentMap != null) {
            this.currentMap.statusListener = null;
            this.currentMap.deleteListener = null;
        }
        this.currentMap = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Dispatches on the intent action. START only starts the service, and SET_ITEM is accepted but
     * not acted on. START_NOT_STICKY means the system does not recreate the service after killing
     * it unless more start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev679836.app722924.AudioCache.action.START")) {
            // nothing to do, starting the service is enough
        } else if (action.equals("com.mivorio.dev679836.app722924.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME falls back to the current file.
            String filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && this.currentFile != null && this.currentFile.length() > 0) {
                filename = this.currentFile;
            }
            // With ONLY_IF_CHANGED set, the save runs only when hasUnsavedChanges is true. Without
            // it, the save is unconditional.
            if (!intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.ONLY_IF_CHANGED", false) || this.hasUnsavedChanges()) {
                this.save(filename);
            }
        } else if (action.equals("com.mivorio.dev679836.app722924.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && this.currentFile != null && this.currentFile.length() > 0)
                filename = this.currentFile;
            this.startLoader(filename);
        } else if (action.equals("com.mivorio.dev679836.app722924.AudioCache.action.SET_ITEM")) {
            // not handled here
        } else if (action.equals("com.mivorio.dev679836.app722924.AudioCache.action.DOWNLOAD")) {
            // Passes the intent's URI, overwrite flag, autoplay flag and PendingIntent straight to
            // startDownload, whose boolean result is dropped here.
            this.startDownload(intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI"),
                    intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY_INTENT"));
        } else if (action.equals("com.mivorio.dev679836.app722924.AudioCache.action.DELETE")) {
            this.delete(intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI"));
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Returns the part after the last forward slash, or after the last backslash when there is no
     * forward slash, or the whole string when there is neither. Examples: "/music/a/song.mp3"
     * gives "song.mp3", "C:\\x\\y.mp3" gives "y.mp3", and "dir\\sub/file" gives "file". A null
     * path gives "".
     */
    static String fileNameFromPath(String path) {
        String name;
        if (path == null)
            return "";
        int slashindex = path.lastIndexOf('/');
        if (slashindex < 0)
            slashindex = path.lastIndexOf('\\');
        if (slashindex >= 0)
            name = path.substring(slashindex + 1);
        else
            name = path;
        return name;
    }

    /**
     * Applies downloader results to currentMap. A result counts as current when its
     * AUDIO_CACHE_FILENAME equals currentFile, and a result for another file is still applied when
     * currentMap holds its URI. The action checks are separate ifs, but at most one of them
     * matches, because the action is compared against a different fixed string in each.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.AUDIO_CACHE_FILENAME");
            boolean current = filename != null && filename.equals(AudioCacheService.this.currentFile);
            boolean pending;
            // DOWNLOADING also adds the URI to pendingDownloads, so a download that this instance
            // did not start can be matched by later outcomes. It then relays the event as the
            // service's own DOWNLOADING broadcast.
            if ("com.mivorio.dev679836.app722924.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (current || AudioCacheService.this.currentMap.contains(fromUri))) {
                    String toPath = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.TO_PATH");
                    AudioCacheService.this.currentMap.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    AudioCacheService.this.addPending(fromUri);
                    Intent bintent = new Intent();
                    bintent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.DOWNLOADING");
                    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                    bintent.putExtra("com.mivorio.dev679836.app722924.extra.FROM_URI", fromUri);
                    bintent.putExtra("com.mivorio.dev679836.app722924.extra.TO_PATH", toPath);
                    AudioCacheService.this.broadcastManager.sendBroadcast(bintent);
                }
            }
            // Marks the item cached and DOWNLOADED, fires the autoplay PendingIntent if one was
            // requested (a cancelled intent is ignored), updates the pending bookkeeping and
            // broadcasts DOWNLOADED.
            if ("com.mivorio.dev679836.app722924.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (current || AudioCacheService.this.currentMap.contains(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.TO_PATH");
                        AudioCacheService.this.currentMap.setCached(fromUri, true);
                        AudioCacheService.this.currentMap.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
                        if (intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY", false)) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Pending is worked out before the URI is removed, since isPending would
                        // return false afterwards. A current-file result always counts as pending.
                        pending = current || AudioCacheService.this.isPending(fromUri);
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                                AudioCacheService.this.pendingDownloads = null;
                            }
                        }
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        // Example: with two downloads active, the first DOWNLOADED takes
                        // activeCount from 2 to 1 and the service stays in the foreground. The
                        // second takes it to 0, saves if changed, and stopForeground(true) also
                        // removes the notification.
                        if (pending && --AudioCacheService.this.activeCount <= 0) {
                            AudioCacheService.this.activeCount = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                    // This block can run after the one above when the URI is in currentMap but the
                    // download was tagged with another file. In that case the URI is already out
                    // of pendingDownloads, so the updater's later SAVED does not decrement
                    // activeCount a second time.
                    if (!current) {
                        // the download belongs to another cache file, let the updater record it there
                        String toPath = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.TO_PATH");
                        if (filename != null && !filename.isEmpty() && fromUri != null && !fromUri.isEmpty() && toPath != null && !toPath.isEmpty()) {
                            Intent launchIntent = new Intent("com.mivorio.dev679836.app722924.AudioCacheUpdater.action.SET_DOWNLOADED", null, AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            // Copies all downloader extras, including the autoplay flag and
                            // intent, and adds the file name, KEY and PATH that
                            // AudioCacheUpdaterReceiver reads back.
                            launchIntent.putExtras(intent.getExtras());
                            launchIntent.putExtra("com.mivorio.dev679836.app722924.extra.AUDIO_CACHE_FILENAME", filename);
                            launchIntent.putExtra("com.mivorio.dev679836.app722924.extra.KEY", fromUri);
                            launchIntent.putExtra("com.mivorio.dev679836.app722924.extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, launchIntent);
                        }
                    }
                }
            }

            // Rewrites the single foreground notification with the target file name and the byte
            // counts cast to int. Example: 5,000,000 of 10,000,000 bytes gives a bar that is half
            // full, labelled with a name such as "song.mp3".
            if ("com.mivorio.dev679836.app722924.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (current || AudioCacheService.this.currentMap.contains(fromUri))) {
                    long progress = intent.getLongExtra("com.mivorio.dev679836.app722924.extra.PROGRESS_BYTES", 0L);
                    long total = intent.getLongExtra("com.mivorio.dev679836.app722924.extra.TOTAL_BYTES", 0L);
                    String toPath = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.TO_PATH");
                    if (toPath != null) {
                        toPath = AudioCacheService.fileNameFromPath(toPath);
                    } else {
                        toPath = "";
                    }
                    Notification notification = AudioCacheService.this.getNotificationBuilder().setContentText(toPath).setProgress((int) total, (int) progress, false).build();
                    AudioCacheService.this.notificationManager.notify(R.id.audio_cache_service_id, notification);
                }
            }
            // Sets CANCELLED and, for a pending download, removes it and decrements activeCount,
            // saving and leaving the foreground at 0. No cancellation broadcast is sent.
            if ("com.mivorio.dev679836.app722924.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (current || AudioCacheService.this.currentMap.contains(fromUri)) {
                        AudioCacheService.this.currentMap.setStatus(fromUri, CacheItem.Status.CANCELLED);
                        pending = current || AudioCacheService.this.isPending(fromUri);
                        if (pending) {
                            if (AudioCacheService.this.pendingDownloads != null) {
                                AudioCacheService.this.pendingDownloads.remove(fromUri);
                                if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                                    AudioCacheService.this.pendingDownloads = null;
                                }
                            }
                            if (--AudioCacheService.this.activeCount <= 0) {
                                AudioCacheService.this.activeCount = 0;
                                AudioCacheService.this.saveIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                }
            }
            // Sets ERROR and relays the downloader's message with the URI as FILE. With no
            // message, a bare error is sent. The pending bookkeeping then follows the same steps
            // as CANCELLED.
            if ("com.mivorio.dev679836.app722924.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (current || AudioCacheService.this.currentMap.contains(fromUri)) {
                        AudioCacheService.this.currentMap.setStatus(fromUri, CacheItem.Status.ERROR);
                        String msg = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.ERROR_MESSAGE");
                        if (msg != null && msg.length() > 0) {
                            Intent bintent = new Intent();
                            bintent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.ERROR");
                            bintent.addCategory(Intent.CATEGORY_DEFAULT);
                            bintent.putExtra("com.mivorio.dev679836.app722924.extra.ERROR_MESSAGE", msg);
                            bintent.putExtra("com.mivorio.dev679836.app722924.extra.FILE", fromUri);
                            AudioCacheService.this.broadcastManager.sendBroadcast(bintent);
                        } else {
                            AudioCacheService.this.broadcastError();
                        }
                        pending = current || AudioCacheService.this.isPending(fromUri);
                        if (pending) {
                            if (AudioCacheService.this.pendingDownloads != null) {
                                AudioCacheService.this.pendingDownloads.remove(fromUri);
                                if (AudioCacheService.this.pendingDownloads.isEmpty()) {
                                    AudioCacheService.this.pendingDownloads = null;
                                }
                            }
                            if (--AudioCacheService.this.activeCount <= 0) {
                                AudioCacheService.this.activeCount = 0;
                                AudioCacheService.this.saveIfChanged();
                                AudioCacheService.this.stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies loader results. A normal LOADED for the current file adopts the registered map,
     * merging in whatever the temporary map gained, and a LOADED with MERGE_AND_DELETE folds
     * another file into the current one. Results for files this service is not loading are
     * dropped, apart from the merge cases.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
            if ("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.MERGE_AND_DELETE", false)) {
                        // LOADED is broadcast and the load time stamped only when the merge
                        // happened, so the merged entries count as unsaved.
                        if (AudioCacheService.this.mergeAndDelete(filename)) {
                            AudioCacheService.this.lastLoadTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(filename);
                        }
                    } else {
                        if (filename.equals(AudioCacheService.this.currentFile)) {
                            // The second setCurrentFile call finds the map registered under the
                            // name and, with clearOld true, merges the map that was current while
                            // the load ran.
                            AudioCacheService.this.setCurrentFile(filename, true);
                            if (filename.equals(AudioCacheService.this.queuedFile))
                                AudioCacheService.this.queuedFile = "";
                            AudioCacheService.this.lastLoadTime = System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(filename);
                            AudioCacheService.this.loadingFile = "";
                        } else if (filename.equals(AudioCacheService.this.loadingFile)) {
                            // The other file's map stays registered under its name.
                            AudioCacheService.this.loadingFile = "";
                        }
                    }
                }
            } else if ("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // Only the cancellation of the file this service is loading is relayed.
                filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.loadingFile)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.loadingFile = "";
                }
            } else if ("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                // In merge mode a missing file is only flagged through markNotFound, and no error
                // is broadcast. Otherwise the error is reported only for the file being loaded.
                filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
                if (intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(AudioCacheService.this.loadingFile)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFile = "";
                }

            } else if ("com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                // Loader errors in merge mode are dropped. Otherwise they are reported only for
                // the file being loaded.
                filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
                if (!intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.MERGE_AND_DELETE", false))
                    if (filename != null && filename.equals(AudioCacheService.this.loadingFile)) {
                        AudioCacheService.this.broadcastError();
                        AudioCacheService.this.loadingFile = "";
                    }
            }
        }
    }

    /**
     * Handles saver outcomes for savingFile. Each of SAVED, CANCELLED and ERROR clears savingFile
     * before starting the loader for queuedFile, so that load cannot be blocked by the finished
     * save.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
            if ("com.mivorio.dev679836.app722924.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
                // Only the file this service is saving is confirmed. lastSaveTime becomes the time
                // the save started, so a change made while it ran is still unsaved.
                if (filename != null && filename.equals(AudioCacheService.this.savingFile)) {
                    AudioCacheService.this.lastSaveTime = AudioCacheService.this.saveStartTime;
                    // Relays the confirmation as the service's own SAVED broadcast, naming the
                    // file.
                    Intent bintent = new Intent();
                    bintent.setAction("com.mivorio.dev679836.app722924.AudioCache.broadcast.SAVED");
                    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                    bintent.putExtra("com.mivorio.dev679836.app722924.extra.FILENAME", filename);
                    AudioCacheService.this.broadcastManager.sendBroadcast(bintent);
                    AudioCacheService.this.savingFile = "";
                    // startLoader already clears queuedFile when it is the file that gets loaded,
                    // and clearing it again here also covers the case where the loader was
                    // skipped.
                    if (AudioCacheService.this.queuedFile != null && AudioCacheService.this.queuedFile.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.queuedFile);
                        AudioCacheService.this.queuedFile = "";
                    }
                }
            } else if ("com.mivorio.dev679836.app722924.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                // A cancelled save leaves lastSaveTime unchanged, so the changes still count as
                // unsaved and the next saveIfChanged tries again.
                filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFile)) {
                    AudioCacheService.this.broadcastCancelled(filename);
                    AudioCacheService.this.savingFile = "";
                    if (AudioCacheService.this.queuedFile != null && AudioCacheService.this.queuedFile.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.queuedFile);
                        AudioCacheService.this.queuedFile = "";
                    }
                }
            } else if ("com.mivorio.dev679836.app722924.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // A failed save likewise leaves lastSaveTime unchanged, and only a bare error is
                // broadcast.
                filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
                if (filename != null && filename.equals(AudioCacheService.this.savingFile)) {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFile = "";
                    if (AudioCacheService.this.queuedFile != null && AudioCacheService.this.queuedFile.length() > 0) {
                        AudioCacheService.this.startLoader(AudioCacheService.this.queuedFile);
                        AudioCacheService.this.queuedFile = "";
                    }
                }
            }

        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that were tagged with another cache file.
     * The URI arrives as KEY and the path as PATH. Only URIs still in pendingDownloads change
     * activeCount, so a download already counted down by FileDownloaderReceiver is not counted
     * twice.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev679836.app722924.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {

                    String toPath = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.PATH");
                    // The autoplay intent is fired only after the other file's entry has been
                    // recorded, using the extras that FileDownloaderReceiver copied through.
                    if (intent.getBooleanExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY", false)) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.mivorio.dev679836.app722924.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {

                            }
                        }
                    }
                    // A pending URI is removed and counted down, and the last one out saves and
                    // leaves the foreground. DOWNLOADED is broadcast either way.
                    if (AudioCacheService.this.isPending(fromUri)) {
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty())
                                AudioCacheService.this.pendingDownloads = null;
                        }
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                        AudioCacheService.this.activeCount--;
                        if (AudioCacheService.this.activeCount <= 0) {
                            AudioCacheService.this.activeCount = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    } else {
                        AudioCacheService.this.broadcastDownloaded(fromUri, toPath);
                    }
                }
            } else if ("com.mivorio.dev679836.app722924.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // A cancelled update only clears the pending state and the count. No status is set
                // and nothing is broadcast.
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (AudioCacheService.this.isPending(fromUri)) {
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty())
                                AudioCacheService.this.pendingDownloads = null;
                        }
                        AudioCacheService.this.activeCount--;
                        if (AudioCacheService.this.activeCount <= 0) {
                            AudioCacheService.this.activeCount = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            } else if ("com.mivorio.dev679836.app722924.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                // A failed update is handled like a cancelled one: pending state and count only,
                // with no error broadcast.
                String fromUri = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (AudioCacheService.this.isPending(fromUri)) {
                        if (AudioCacheService.this.pendingDownloads != null) {
                            AudioCacheService.this.pendingDownloads.remove(fromUri);
                            if (AudioCacheService.this.pendingDownloads.isEmpty())
                                AudioCacheService.this.pendingDownloads = null;
                        }
                        AudioCacheService.this.activeCount--;
                        if (AudioCacheService.this.activeCount <= 0) {
                            AudioCacheService.this.activeCount = 0;
                            AudioCacheService.this.saveIfChanged();
                            AudioCacheService.this.stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
