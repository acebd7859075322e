package com.mivorio.dev679836.app722924;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map file of the app's private files and hands the map to AudioCacheService by
 * registering it under the file's name, then broadcasts LOADED, FILE_NOT_FOUND, CANCELLED or
 * ERROR with the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        // A load still running when the service goes is reported as cancelled.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev679836.app722924.extra.FILENAME");
        String result;
        try {
            AudioCacheMap map = new AudioCacheMap(null);
            map.load(this, filename);
            if (cancelled) {
                result = "CANCELLED";
            } else {
                // Registered before LOADED is sent, so the service finds the map by name.
                AudioCacheService.registerMap(filename, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        AudioCacheLoader.broadcastResult(this, "com.mivorio.dev679836.app722924.AudioCacheLoader.broadcast." + result, intent);
    }

    /**
     * Sends the result of a cache file request with the request's extras, in the default
     * category that AudioCacheService's receivers filter on.
     */
    static void broadcastResult(Context context, String action, Intent request) {
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }
}
