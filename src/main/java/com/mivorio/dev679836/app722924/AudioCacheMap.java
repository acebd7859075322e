package com.mivorio.dev679836.app722924;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AudioCacheApi;

/**
 * The cache's entries, keyed by the track's remote address.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onFileDeleted(String fromUri, String toPath, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    public AudioCacheApi.StatusListener statusListener;
    public DeleteListener deleteListener;
    final Map<String, CacheItem> items = new ConcurrentHashMap<>();

    public AudioCacheMap(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The entry for the address, or an empty one that the map does not hold.
     */
    public CacheItem getItem(String fromUri) {
        CacheItem item = (fromUri != null) ? items.get(fromUri) : null;
        return (item != null) ? item : CacheItem.empty();
    }

    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(fromUri, item);
        }
        return item;
    }

    public boolean contains(String fromUri) {
        return fromUri != null && items.containsKey(fromUri);
    }

    /**
     * True when a complete copy of the track is saved.
     */
    public boolean isCached(String fromUri) {
        return getItem(fromUri).saved;
    }

    public String getPath(String fromUri) {
        return getItem(fromUri).fileName;
    }

    public void setPath(String fromUri, String path) {
        entry(fromUri).fileName = path;
    }

    /**
     * A file in the cache directory named from the address: its last path segment, prefixed with
     * the address's hash so that equal names from different places do not clash.
     */
    public String makePath(String fromUri) {
        String name = AudioCacheService.fileNameFromPath(fromUri);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = Integer.toHexString(fromUri.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), name).getPath();
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "AudioCache").getPath();
    }

    public void setProgress(String fromUri, int progress) {
        entry(fromUri).progress = progress;
    }

    public void setCached(String fromUri, boolean cached) {
        entry(fromUri).saved = cached;
    }

    /**
     * Records the status and tells the status listener when it changed.
     */
    public void setStatus(String fromUri, CacheItem.Status status) {
        CacheItem item = entry(fromUri);
        if (item.status != status) {
            item.status = status;
            AudioCacheApi.StatusListener listener = statusListener;
            if (listener != null) {
                listener.onStatusChanged(fromUri, status);
            }
        }
    }

    public CacheItem.Status getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    public void setPosition(String fromUri, int position) {
        entry(fromUri).position = position;
    }

    /**
     * Takes the other map's entries; where both hold an address, the other map's entry wins.
     */
    public void mergeFrom(AudioCacheMap other) {
        if (other != null && other != this) {
            items.putAll(other.items);
        }
    }

    /**
     * Reads the entries of the app's private file into this map (missing file =
     * FileNotFoundException). Loader, saver and updater may reach one file at once, so file access
     * is one at a time.
     */
    public void load(Context context, String filename) throws IOException {
        synchronized (AudioCacheMap.class) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
                for (int count = in.readInt(); count > 0; count--) {
                    String fromUri = in.readUTF();
                    CacheItem item = CacheItem.empty();
                    item.status = CacheItem.Status.valueOf(in.readUTF());
                    item.saved = in.readBoolean();
                    item.fileName = in.readUTF();
                    item.progress = in.readInt();
                    item.position = in.readInt();
                    items.put(fromUri, item);
                }
            }
        }
    }

    /**
     * Writes the entries to the app's private file: their count, then for each the address,
     * status, saved flag, path, progress and position.
     */
    public void save(Context context, String filename) throws IOException {
        synchronized (AudioCacheMap.class) {
            Map<String, CacheItem> copy = new HashMap<>(items);
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                out.writeInt(copy.size());
                for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                    CacheItem item = entry.getValue();
                    out.writeUTF(entry.getKey());
                    out.writeUTF(item.status.name());
                    out.writeBoolean(item.saved);
                    out.writeUTF(item.fileName != null ? item.fileName : "");
                    out.writeInt(item.progress);
                    out.writeInt(item.position);
                }
            }
        }
    }
}
