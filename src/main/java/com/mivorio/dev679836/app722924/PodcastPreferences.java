package com.mivorio.dev679836.app722924;

import android.content.Context;
import android.preference.PreferenceManager;

import unnamed.PlayerMode;

/**
 * The app's stored playback preferences.
 */
public class PodcastPreferences {
    static final String PLAYER_MODE_KEY = "PLAYER_MODE";

    /**
     * The stored player mode, STREAM when none is stored.
     */
    public static PlayerMode getPlayerMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_MODE_KEY, PlayerMode.STREAM.name());
        return PlayerMode.valueOf(name);
    }
}
