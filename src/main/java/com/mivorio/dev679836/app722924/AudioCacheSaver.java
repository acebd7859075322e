package com.mivorio.dev679836.app722924;

import android.app.IntentService;
import android.content.Intent;

/**
 * SKELETON: completed with the cache issue.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
