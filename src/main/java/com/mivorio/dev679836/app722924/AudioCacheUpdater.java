package com.mivorio.dev679836.app722924;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/**
 * Records a finished download in a cache file other than AudioCacheService's current one
 * (SET_DOWNLOADED): KEY is cached at PATH in the map of AUDIO_CACHE_FILENAME, which is then
 * saved. It broadcasts SAVED, CANCELLED or ERROR with the request's extras (the downloader's, such
 * as AUTOPLAY and AUTOPLAY_INTENT, among them).
 */
public class AudioCacheUpdater extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startForeground(this);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.mivorio.dev679836.app722924.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.KEY");
        String result = "ERROR";
        try {
            // The registered map is the one in use; otherwise the file is read, if there is one.
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map == null) {
                map = new AudioCacheMap(null);
                if (getFileStreamPath(filename).exists()) {
                    map.load(this, filename);
                }
            }
            if (cancelled) {
                result = "CANCELLED";
            } else {
                map.setPath(key, intent.getStringExtra("com.mivorio.dev679836.app722924.extra.PATH"));
                map.setCached(key, true);
                map.setStatus(key, CacheItem.Status.DOWNLOADED);
                map.save(this, filename);
                result = "SAVED";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        AudioCacheLoader.broadcastResult(this, "com.mivorio.dev679836.app722924.AudioCacheUpdater.broadcast." + result, intent);
    }
}
