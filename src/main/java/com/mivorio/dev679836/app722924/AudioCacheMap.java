package com.mivorio.dev679836.app722924;

import unnamed.AudioCacheApi;

/**
 * The cache's entries by remote address. SKELETON: completed with the cache issue.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onFileDeleted(String fromUri, String toPath, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    public AudioCacheApi.StatusListener statusListener;
    public DeleteListener deleteListener;

    public AudioCacheMap(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public CacheItem getItem(String fromUri) { return CacheItem.empty(); }
    public boolean contains(String fromUri) { return false; }
    public boolean isCached(String fromUri) { return false; }
    public String getPath(String fromUri) { return ""; }
    public void setPath(String fromUri, String path) { }
    public String makePath(String fromUri) { return ""; }
    public String getDirectory() { return ""; }
    public void setProgress(String fromUri, int progress) { }
    public void setCached(String fromUri, boolean cached) { }
    public void setStatus(String fromUri, CacheItem.Status status) { }
    public CacheItem.Status getStatus(String fromUri) { return CacheItem.Status.NONE; }
    public void mergeFrom(AudioCacheMap other) { }
    public void setPosition(String fromUri, int position) { }
}
