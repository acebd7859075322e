package com.mivorio.dev679836.app722924;

/**
 * What the cache knows of one remote track. SKELETON: completed with the cache issue.
 */
public class CacheItem {
    public enum Status { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR }

    public Status status = Status.NONE;
    public boolean saved;
    public String fileName = "";

    public static CacheItem empty() {
        return new CacheItem();
    }
}
