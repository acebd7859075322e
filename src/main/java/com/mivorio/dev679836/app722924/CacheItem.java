package com.mivorio.dev679836.app722924;

/**
 * What the cache knows of one remote track: its status, whether a complete copy is saved, the
 * copy's path, the download progress and the playback position.
 */
public class CacheItem {
    public enum Status { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR }

    public Status status = Status.NONE;
    public boolean saved;
    public String fileName = "";
    public int progress;
    public int position;

    /**
     * A new item that the cache does not hold.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
